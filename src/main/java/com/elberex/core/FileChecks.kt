package com.elberex.core

import java.io.File

/** The largest file the server takes as an answer. */
const val MAX_UPLOAD_BYTES = 20L * 1024 * 1024

private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
private val FILE_EXTENSIONS = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "zip", "mp4", "3gp", "mov")

fun File.isAvailableSize() = length() <= MAX_UPLOAD_BYTES

fun File.isJpgJpegPngFile() = extension.lowercase() in setOf("jpg", "jpeg", "png")

fun File.isSupportImage() = extension.lowercase().isImage()

fun File.isSupportFile() = extension.lowercase() in FILE_EXTENSIONS

fun File.isSupportFormats() = isSupportImage() || isSupportFile()

/** True for an image file's extension. */
fun String.isImage() = lowercase() in IMAGE_EXTENSIONS
