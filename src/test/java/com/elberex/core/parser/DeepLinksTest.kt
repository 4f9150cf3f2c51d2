/*
 * Checks deep links against a host started for each test. A VIEW intent with an app link goes
 * through ScreenActivity to a browser intent, and LearningProgramUrlConverter rewrites links by
 * their shape and the app state. The formatters build module, program and profile links,
 * ProfileParser reads profile pages, and Url splits and matches addresses. Converters and
 * formatters read the loaded configuration, so those tests call configured first. Two tests set a
 * web address template whose {company_id} becomes 1.
 */
package com.elberex.core.parser

import android.content.Intent
import android.net.Uri
import com.elberex.core.app.AppSettings
import com.elberex.core.app.BaseApp
import com.elberex.core.app.ScreenActivity
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.learningprograms.deeplinks.LearningProgramFormatter
import com.elberex.learningprograms.deeplinks.LearningProgramFormatterArguments
import com.elberex.learningprograms.deeplinks.LearningProgramUrlConverter
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.profile.deeplinks.ProfileParser
import com.elberex.stubs.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinksTest {
    private val host = AppHost().start()
    /**
     * The base that converted links carry while the settings hold no web address of their own.
     */
    private val web = "http://localhost:8080/app"

    @After
    fun stop() = host.shutdown()

    private fun configured() {
        val configuration = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
        // Blocks until the configuration is loaded, so module lookups in the converters succeed.
        kotlinx.coroutines.runBlocking { configuration.update(1) }
    }

    @Test
    fun viewIntentGoesThroughTheConverterToTheBrowser() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("elberex://app/lp/5/34"))).setup().get()
        // The activity hands the link on asynchronously, so the test waits until it has started
        // something.
        assertTrue(host.idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // In lp/5/34 the 5 is the module and the 34 the program; a link coming in as an intent
        // gets only isReplaceScreen.
        assertEquals("$web/learning_programs/5/program/34?isReplaceScreen=true", intent.dataString)
    }

    @Test
    fun learningProgramLinksConvertByShapeAndState() {
        configured()
        val converter = LearningProgramUrlConverter()
        fun convert(link: String, state: ApplicationState) = converter.convertUrlOrDefault(Url(link), state)?.stringUrl
        // With the app open, the bare module link both replaces the screen and skips home.
        assertEquals("$web/learning_programs/5?isReplaceScreen=true&isSkipHomeScreen=true",
            convert("elberex://app/lp/5", ApplicationState.OPENED_APP))
        // learning-programs/34 takes its module, 5, from the configuration; when minimized only
        // the skip flag is added.
        assertEquals("$web/learning_programs/5/program/34?isSkipHomeScreen=true",
            convert("elberex://app/learning-programs/34", ApplicationState.MINIMIZED_APP))
        // From a killed app, the module alone gets only isReplaceScreen.
        assertEquals("$web/learning_programs/5?isReplaceScreen=true", convert("elberex://app/learning-programs", ApplicationState.KILLED_APP))
        // The module's own links: a link past the module opens over the home screen, the module alone replaces it.
        assertEquals("$web/learning_programs/5/program/7?isSkipHomeScreen=true",
            convert("elberex://app/learning_programs/5/program/7", ApplicationState.OPENED_APP))
        assertEquals("$web/learning_programs/5?isReplaceScreen=true", convert("elberex://app/learning_programs/5", ApplicationState.OPENED_APP))
        // A module the company lacks, or another shape, gives nothing.
        assertNull(convert("elberex://app/lp/99", ApplicationState.OPENED_APP))
        // x is not a number, so the lp shape does not match.
        assertNull(convert("elberex://app/lp/x", ApplicationState.OPENED_APP))
        // forType accepts both spellings of the module but not other types.
        assertTrue(converter.forType("lp") && converter.forType("learning-programs") && !converter.forType("info"))
        // A company's own address takes its id.
        host.app.getSharedPreferences("settings", 0).edit().putString(AppSettings.WEB_URL, "http://c{company_id}.localhost/app").commit()
        // The template's {company_id} becomes 1, giving c1.localhost; a killed app adds only
        // isReplaceScreen.
        assertEquals("http://c1.localhost/app/learning_programs/5/program/77?isReplaceScreen=true",
            LearningProgramUrlConverter().convertUrlOrDefault(Url("elberex://app/lp/5/77"), ApplicationState.KILLED_APP)?.stringUrl)
    }

    @Test
    fun formattersBuildModuleProgramAndProfileLinks() {
        configured()
        host.app.getSharedPreferences("settings", 0).edit().putString(AppSettings.WEB_URL, "http://c{company_id}.localhost/app").commit()
        val module = "http://c1.localhost/app"
        // The path follows the module behind the id: 5 gives learning_programs/5, while 404 gives
        // attestation/3.
        assertEquals("$module/learning_programs/5", ModuleLinkFormatter().format(5))
        assertEquals("$module/attestation/3", ModuleLinkFormatter().format(404))
        // All four arguments add the program and category segments and the skip flag; with only
        // the module, no query is added.
        assertEquals("$module/learning_programs/5/program/34/category/2?isSkipHomeScreen=true",
            LearningProgramFormatter().format(LearningProgramFormatterArguments(5, 34, 2, true)))
        assertEquals("$module/learning_programs/5", LearningProgramFormatter().format(LearningProgramFormatterArguments(5)))
        assertEquals("$module/profile/13/info/favorites?isSkipHomeScreen=true",
            ProfileFormatter().format(ProfileFormatterArguments(13, ProfilePage.INFO, ProfilePage.FAVORITES, true)))
        // Unlike the program formatter, the profile formatter writes the skip flag even when
        // false.
        assertEquals("$module/profile/13?isSkipHomeScreen=false", ProfileFormatter().format(ProfileFormatterArguments(13)))

        // Each parse is reduced to the page pair, so one assertEquals covers both.
        fun parse(link: String) = ProfileParser().parse(Deeplink(Url(link))).let { it.page to it.nextPage }
        assertEquals(ProfilePage.INFO to ProfilePage.FAVORITES, parse("elberex://app/info/favorites"))
        // An unknown second segment leaves nextPage null but keeps the first page.
        assertEquals(ProfilePage.INFO to null, parse("elberex://app/info/other"))
        // favorites is accepted only after info, so on its own it gives no page at all.
        assertEquals(null to null, parse("elberex://app/favorites"))
    }

    @Test
    fun urlParsesAndMatches() {
        // Spaces around the address are trimmed before it is split.
        val url = Url(" https://web.example.com/lp/12/34?a=1&b=two ")
        assertEquals("https" to "web.example.com", url.schema to url.host)
        assertEquals(listOf("lp", "12", "34"), url.pathSegments)
        assertEquals(mapOf("a" to "1", "b" to "two"), url.queries)
        // like matches the pattern against the start of the path, segment by segment, where {int}
        // stands for a segment of digits; the path may go on past the pattern.
        assertTrue(url.like("/lp/{int}/{int}") && url.like("/lp/{int}") && url.like("lp"))
        assertFalse(url.like("/lp/{int}/{int}/{int}") || url.like("/lp/x") || url.like("/learning-programs"))
        // 1a is not all digits, so it fails {int}.
        assertFalse(Url("https://web.example.com/lp/1a").like("/lp/{int}"))
        // A Boolean value is written as true, appended after the existing parameters.
        url.addQuery("c", true)
        assertEquals("https://web.example.com/lp/12/34?a=1&b=two&c=true", url.stringUrl)
        assertEquals(emptyList<String>(), Url("https://web.example.com/").pathSegments)
        // A parameter without a value, one whose value holds "=" or "?", and an empty query.
        val query = Url("https://web.example.com/lp?flag&next=/a?b=1&")
        assertEquals(listOf("lp"), query.pathSegments)
        assertEquals(mapOf("flag" to "", "next" to "/a?b=1"), query.queries)
        assertEquals(emptyMap<String, String>(), Url("https://web.example.com/lp/5?").queries)
    }
}
