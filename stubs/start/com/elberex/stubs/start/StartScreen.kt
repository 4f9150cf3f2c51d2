// The start command (README): opens the screen named by -Dscreen, with the arguments of -Dargs
// ("key=value,key=value"), prints the texts that it shows and saves a PNG of it under target/; or, with
// -Dlink, sends that deep link to the launcher and prints the address it opens.
package com.elberex.stubs.start

import android.content.Intent
import android.net.Uri
import com.elberex.core.app.ScreenActivity
import com.elberex.attestation.screens.interviews.details.InterviewDetailsArguments
import com.elberex.attestation.screens.tests.details.TestDetailsArguments
import com.elberex.core.app.BaseApp
import com.elberex.core.app.Screens
import com.elberex.core.screens.rewards_cmn.rewards_category.RewardsCategoryScreenArguments
import com.elberex.core.screens.rewards_cmn.rewards_infinity.RewardsInfinityScreenArguments
import com.elberex.core.screens.update_screen.UpdateArguments
import com.elberex.info.screens.details.InfoMaterialDetailsArguments
import com.elberex.screens.ScreenArguments
import com.elberex.tasks.screens.process.TasksDetailsArguments
import com.elberex.learningprograms.screens.details.LearningProgramDetailsArguments
import com.elberex.learningprograms.services.LearningProgramsService
import kotlinx.coroutines.runBlocking
import android.os.Looper
import android.webkit.WebView
import com.elberex.core.screens.presentation.html.HtmlArguments
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.downloadable.DownloadStatus
import com.elberex.learningprograms.screens.longread.LongreadInteractor
import com.elberex.learningprograms.screens.longread.LongreadScreenArguments
import com.elberex.learningprograms.screens.longread_contents.LongreadContentsArguments
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    /** Each screen's arguments from the command line's. */
    private val arguments: Map<String, (Map<String, String>) -> ScreenArguments?> = mapOf(
        Screens.UPDATE to { _ -> UpdateArguments() },
        Screens.REWARDS_CATEGORY to { a ->
            RewardsCategoryScreenArguments(host.server.rewardsOf(a["userId"]?.toInt() ?: 1), a["isBoss"] == "true",
                a["details"]?.toInt(), a["userId"]?.toLong(), a["managerId"]?.toInt(), a["fromModuleName"])
        },
        Screens.REWARDS_INFINITY to { a ->
            RewardsInfinityScreenArguments(a["details"]?.toInt(), a["userId"]?.toLong(), a["isRating"] == "true",
                a["managerId"]?.toInt(), a["isShowFab"] == "true", a["isBoss"] == "true", a["fromModuleName"])
        },
        Screens.INFO_MATERIAL to { a -> InfoMaterialDetailsArguments(a["id"]?.toInt() ?: 12) },
        Screens.TEST_DETAILS to { args -> TestDetailsArguments(args["id"]?.toInt() ?: 7) },
        Screens.INTERVIEW_DETAILS to { args -> InterviewDetailsArguments(args["id"]?.toInt() ?: 3) },
        Screens.TASK_PROCESS to { args -> TasksDetailsArguments(args["id"]?.toInt() ?: 42) },
        Screens.LEARNING_PROGRAM to { args -> LearningProgramDetailsArguments(args["id"]?.toInt() ?: 5) },
        // The programs the user opened before, so the device keeps them.
        Screens.PROFILE_DOWNLOADS to { args ->
            val service = BaseApp.getApplication().assembly.getInstance(LearningProgramsService::class.java)
            runBlocking { (args["programs"] ?: "5+6").split('+').forEach { service.sync(it.toInt()) } }
            null
        },
        Screens.HTML to { a -> HtmlArguments(files + (a["file"] ?: "sales-welcome.zip"), a["title"] ?: "Welcome", {}) },
        Screens.SCORM to { a ->
            ScormArguments(files + (a["file"] ?: "sales-negotiation.zip"), a["title"] ?: "Negotiation course", a["data"], {})
        },
        Screens.LONGREAD to { a -> LongreadScreenArguments(a["id"]?.toInt() ?: 54, a["title"] ?: "Sales handbook", DownloadStatus.NONE) },
        // The contents read the device's program, so program 5 and its longread's pages are fetched first.
        Screens.LONGREAD_CONTENTS to { a ->
            val assembly = BaseApp.getApplication().assembly
            runBlocking {
                assembly.getInstance(LearningProgramsService::class.java).sync(5)
                assembly.getInstance(LongreadInteractor::class.java).loadPages(54)
            }
            LongreadContentsArguments(54, a["uuid"] ?: "p2")
        }
    )

    private val host = AppHost()
    private val files get() = host.server.baseUrl.replace("/api/", "/files/")

    @Test
    fun start() {
        System.getProperty("link")?.let { return openLink(it) }
        val screen = System.getProperty("screen") ?: Screens.UPDATE
        val args = System.getProperty("args").orEmpty().split(',').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        host.start()
        try {
            val activity = host.open(screen, arguments.getValue(screen)(args)).get()
            host.idleUntil { false.also { Thread.sleep(100) } }
            // Runs what the screen posted for later, such as animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val root = activity.window.decorView
            println("Screen $screen:")
            host.texts(root).forEach { println("  $it") }
            activity.findViewById<WebView?>(com.elberex.core.R.id.web_layout)?.let { println("  Web page ${shadowOf(it).lastLoadedUrl}") }
            val png = File("target/screen-$screen.png")
            host.savePng(root, png)
            println("Saved ${png.absolutePath}")
        } finally {
            host.shutdown()
        }
    }

    /** Sends the link as the VIEW intent that Android sends the launcher, and prints what it opens. */
    private fun openLink(link: String) {
        val host = AppHost().start()
        try {
            val activity = Robolectric.buildActivity(ScreenActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
            host.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            println("Link $link opens: ${shadowOf(activity).nextStartedActivity?.dataString ?: "nothing"}")
        } finally {
            host.shutdown()
        }
    }
}
