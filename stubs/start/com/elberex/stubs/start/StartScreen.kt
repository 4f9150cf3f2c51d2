// The start command (README): opens the screen named by -Dscreen, with the arguments of -Dargs
// ("key=value,key=value"), prints the texts that it shows and saves a PNG of it under target/.
package com.elberex.stubs.start

import com.elberex.core.app.Screens
import com.elberex.core.screens.update_screen.UpdateArguments
import com.elberex.learningprograms.screens.details.LearningProgramDetailsArguments
import com.elberex.screens.ScreenArguments
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    /** Each screen's arguments from the command line's. */
    private val arguments: Map<String, (Map<String, String>) -> ScreenArguments?> = mapOf(
        Screens.UPDATE to { _ -> UpdateArguments() },
        Screens.LEARNING_PROGRAM to { args -> LearningProgramDetailsArguments(args["id"]?.toInt() ?: 5) }
    )

    @Test
    fun start() {
        val screen = System.getProperty("screen") ?: Screens.UPDATE
        val args = System.getProperty("args").orEmpty().split(',').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val host = AppHost().start()
        try {
            val activity = host.open(screen, arguments.getValue(screen)(args)).get()
            host.idleUntil { false.also { Thread.sleep(100) } }
            // Runs what the screen posted for later, such as animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val root = activity.window.decorView
            println("Screen $screen:")
            host.texts(root).forEach { println("  $it") }
            val png = File("target/screen-$screen.png")
            host.savePng(root, png)
            println("Saved ${png.absolutePath}")
        } finally {
            host.shutdown()
        }
    }
}
