/*
 * Holds the routes out of the learning programs screens. Screens listed in Screens open through
 * AndroidRouter.open with an argument object. The test, not-available and full image screens are
 * started by an implicit intent instead. Its action is the prefix plus a screen name, it is
 * limited to this app's package, and its extras are strings.
 */
package com.elberex.learningprograms

import android.content.Intent
import android.net.Uri
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.ScreenActivity
import com.elberex.core.app.Screens
import com.elberex.core.screens.presentation.html.HtmlArguments
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.core.screens.AndroidRouter
import com.elberex.core.screens.BaseRouter
import com.elberex.downloadable.DownloadStatus
import com.elberex.learningprograms.screens.details.LearningProgramDetailsPresenter
import com.elberex.learningprograms.screens.longread.LongreadScreenArguments
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsArguments
import com.elberex.screens.ResultScreenArguments

interface LearningProgramsRouter : BaseRouter {
    fun startHtmlScreen(title: String, url: String, status: DownloadStatus, callback: () -> Unit)

    fun startScormScreen(title: String, url: String, data: String, callback: (String) -> Unit)

    fun startLongreadScreen(id: Int, title: String, status: DownloadStatus)

    fun startMaterialNotAvailableScreen(isMaterial: Boolean, presenter: LearningProgramDetailsPresenter, id: Int)

    fun startTestProcess(programId: Int, testId: Int, name: String?)

    fun startTestResults(programId: Int, testId: Int, name: String?)

    fun startVideo(url: String)

    fun startLongreadContentsScreen(id: Int, uuid: String)

    fun startFullImageScreen(image: Image)

    /** Closes this screen, handing the result to the one below. */
    fun back(result: ResultScreenArguments)
}

/**
 * The test, the not-available and the full image screens are not held here: each route sends the
 * intent that its screen is started with.
 */
class LearningProgramsAndroidRouter(activity: ScreenActivity) : AndroidRouter(activity), LearningProgramsRouter {
    /**
     * Builds the action from the prefix, for example "com.elberex.learningprograms.TEST_PROCESS".
     * setPackage keeps the match inside this app.
     */
    private fun send(screen: String, vararg extras: Pair<String, Any?>) {
        val intent = Intent(ACTION_PREFIX + screen).setPackage(activity.packageName)
        // Every extra is put as a String: programId 5 becomes "5", true becomes "true" and null
        // stays null. Receiving screens must read strings.
        extras.forEach { (key, value) -> intent.putExtra(key, value?.toString()) }
        activity.startActivity(intent)
    }

    override fun startHtmlScreen(title: String, url: String, status: DownloadStatus, callback: () -> Unit) =
        open(Screens.HTML, HtmlArguments(url, title, callback, status))

    /**
     * An empty data string is passed to the arguments as null.
     */
    override fun startScormScreen(title: String, url: String, data: String, callback: (String) -> Unit) =
        open(Screens.SCORM, ScormArguments(url, title, data.ifEmpty { null }, callback))

    override fun startLongreadScreen(id: Int, title: String, status: DownloadStatus) =
        open(Screens.LONGREAD, LongreadScreenArguments(id, title, status))

    override fun startLongreadContentsScreen(id: Int, uuid: String) =
        open(Screens.LONGREAD_CONTENTS, LongreadContentsArguments(id, uuid))

    /**
     * Only the image's url is sent.
     */
    override fun startFullImageScreen(image: Image) = send("FULL_IMAGE", "url" to image.url)

    override fun back(result: ResultScreenArguments) = activity.back(result)

    /**
     * The presenter is not passed on. Only the flag and the id travel in the intent.
     */
    override fun startMaterialNotAvailableScreen(isMaterial: Boolean, presenter: LearningProgramDetailsPresenter, id: Int) =
        send("MATERIAL_NOT_AVAILABLE", "is_material" to isMaterial, "id" to id)

    override fun startTestProcess(programId: Int, testId: Int, name: String?) =
        send("TEST_PROCESS", "program_id" to programId, "test_id" to testId, "name" to name)

    override fun startTestResults(programId: Int, testId: Int, name: String?) =
        send("TEST_RESULTS", "program_id" to programId, "test_id" to testId, "name" to name)

    override fun startVideo(url: String) =
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))

    companion object {
        // The intent filters of the receiving activities must use this prefix followed by the
        // screen name.
        const val ACTION_PREFIX = "com.elberex.learningprograms."
    }
}
