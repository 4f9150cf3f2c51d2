package com.elberex.learningprograms

import android.content.Intent
import android.net.Uri
import com.elberex.core.app.ScreenActivity
import com.elberex.core.screens.AndroidRouter
import com.elberex.core.screens.BaseRouter
import com.elberex.downloadable.DownloadStatus
import com.elberex.learningprograms.screens.details.LearningProgramDetailsPresenter

interface LearningProgramsRouter : BaseRouter {
    fun startHtmlScreen(title: String, url: String, status: DownloadStatus, callback: () -> Unit)

    fun startScormScreen(title: String, url: String, data: String, callback: (String) -> Unit)

    fun startLongreadScreen(id: Int, title: String, status: DownloadStatus)

    fun startMaterialNotAvailableScreen(isMaterial: Boolean, presenter: LearningProgramDetailsPresenter, id: Int)

    fun startTestProcess(programId: Int, testId: Int, name: String?)

    fun startTestResults(programId: Int, testId: Int, name: String?)

    fun startVideo(url: String)
}

/**
 * The HTML, SCORM and longread screens, the test and the not-available screen are not held here:
 * each route sends the intent that its screen is started with.
 */
class LearningProgramsAndroidRouter(activity: ScreenActivity) : AndroidRouter(activity), LearningProgramsRouter {
    private fun send(screen: String, vararg extras: Pair<String, Any?>) {
        val intent = Intent(ACTION_PREFIX + screen).setPackage(activity.packageName)
        extras.forEach { (key, value) -> intent.putExtra(key, value?.toString()) }
        activity.startActivity(intent)
    }

    override fun startHtmlScreen(title: String, url: String, status: DownloadStatus, callback: () -> Unit) =
        send("HTML", "title" to title, "url" to url, "status" to status)

    override fun startScormScreen(title: String, url: String, data: String, callback: (String) -> Unit) =
        send("SCORM", "title" to title, "url" to url, "data" to data)

    override fun startLongreadScreen(id: Int, title: String, status: DownloadStatus) =
        send("LONGREAD", "id" to id, "title" to title, "status" to status)

    override fun startMaterialNotAvailableScreen(isMaterial: Boolean, presenter: LearningProgramDetailsPresenter, id: Int) =
        send("MATERIAL_NOT_AVAILABLE", "is_material" to isMaterial, "id" to id)

    override fun startTestProcess(programId: Int, testId: Int, name: String?) =
        send("TEST_PROCESS", "program_id" to programId, "test_id" to testId, "name" to name)

    override fun startTestResults(programId: Int, testId: Int, name: String?) =
        send("TEST_RESULTS", "program_id" to programId, "test_id" to testId, "name" to name)

    override fun startVideo(url: String) =
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))

    companion object {
        const val ACTION_PREFIX = "com.elberex.learningprograms."
    }
}
