package com.elberex.core.screens.update_screen

/** Where the APK's download stands; filename is the path of the APK on disk. */
class UpdateFileState(val isDownloaded: Boolean, val isDownloading: Boolean, val filename: String?)
