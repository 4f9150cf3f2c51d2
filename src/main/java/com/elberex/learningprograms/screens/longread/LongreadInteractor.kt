/*
 * Loads a longread's pages from the server and stores their uuids, titles and percents in the
 * material and statistic rows. It saves the image of each page that has one under the app's files
 * directory and turns every page into a row for the view. Progress, the last page and the time
 * spent go back to the server through send, which wraps a JSON body; progress is merged into the
 * stored statistic first. Calls started by inCoroutine report to an emitter built with no handlers
 * set. deleteFiles expects the image path that loadPages put in each row.
 */
package com.elberex.learningprograms.screens.longread

import android.content.Context
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsLastComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.UuidComponent
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.utils.JsonBuilder
import com.elberex.core.utils.json
import com.elberex.learningprograms.data.api.LearningProgramsApiService
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.types.base.interactor.Interactor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import javax.inject.Inject

class LongreadInteractor @Inject constructor(
    @AppContext private val context: Context,
    private val api: LearningProgramsApiService,
    private val database: LearningProgramsCompoundProvider,
    private val client: OkHttpClient
) : Interactor() {
    /**
     * Runs loadPages in a coroutine and hands the rows, or the failure, to the emitter.
     */
    fun getTitleList(id: Int, emitter: EmitListener<List<ComponentData>>) = runCoroutineWithEmitter(emitter) { loadPages(id) }

    /** The pages from the server, their images kept on the device; the material keeps the pages and what was read. */
    suspend fun loadPages(id: Int): List<ComponentData> {
        val pages = api.retrofitService.getLongread(id).success.pages
        database.updateMaterial(id) { it.longreadPages = pages.map { page -> ProgramMaterialLongreadPage(page.uuid, page.title) } }
        database.updateStatistic(id) { it.longreadPages = pages.map { page -> LongreadPageStatistic(page.uuid, page.percent) } }
        // Positions follow the server's order. Only the final page gets IsLastComponent, and an
        // empty page list gives an empty result.
        return pages.mapIndexed { position, page ->
            ComponentData {
                +AdapterPositionComponent(position)
                +UuidComponent(page.uuid)
                +TitleComponent(page.title)
                +DescriptionComponent(page.text)
                +ProgressComponent(page.percent, 100f)
                // The image is fetched before the row is built, and the Image holds the local file
                // path instead of the url.
                page.image?.url?.let { +ImageComponent(Image(download(it).path)) }
                if (position == pages.lastIndex) +IsLastComponent
            }
        }
    }

    private fun download(url: String): File {
        // The name is the url's last path segment, so a url ending in /cover.png maps to
        // longread/cover.png. An existing file is returned without a request.
        val file = File(context.filesDir, "longread/" + url.substringAfterLast('/'))
        // execute blocks the calling thread, and use closes the response after the body is copied.
        if (!file.exists()) client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            file.parentFile!!.mkdirs()
            file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
        }
        return file
    }

    fun updateMaterialDurarion(id: Int, seconds: Long, emitter: EmitListener<Unit>) =
        runCoroutineWithEmitter(emitter) { send(id) { "duration" to seconds } }

    fun setLastWatchedPage(id: Int, page: String) = inCoroutine { send(id) { "last_page" to page } }

    /** Keeps the page's best percent; the material's progress is the share of pages read through. */
    fun saveProgressInCoroutine(id: Int, uuid: String, progress: Int, timeMs: Long, pagesCount: Int) = inCoroutine {
        database.updateStatistic(id) { statistic ->
            val best = maxOf(progress.toFloat(), statistic.longreadPages.find { it.uuid == uuid }?.percent ?: 0f)
            // The old entry is removed and the new one appended, so the updated page moves to the
            // end of the list.
            statistic.longreadPages = statistic.longreadPages.filter { it.uuid != uuid } + LongreadPageStatistic(uuid, best)
            // Overall progress only grows: with pagesCount 4 and three pages at 100 or more, it
            // becomes 3 * 100 / 4 = 75.
            statistic.progress = maxOf(statistic.progress, statistic.longreadPages.count { it.percent >= 100 } * 100f / pagesCount)
        }
        // The server gets this report's percent, not the stored best.
        send(id) {
            "page" to uuid
            "percent" to progress
            "time" to timeMs
        }
    }

    /** Deletes the pages' image files. */
    fun deleteFiles(pages: List<ComponentData>) = pages.forEach {
        (it.data[ImageComponent::class.java] as? ImageComponent)?.image?.url?.let { path -> File(path).delete() }
    }

    private suspend fun send(id: Int, body: JsonBuilder.() -> Unit) {
        api.retrofitService.updateLongread(id, json(body))
    }

    private fun inCoroutine(block: suspend () -> Unit) = runCoroutineWithEmitter(EmitBuilder<Unit>().build()) { block() }
}
