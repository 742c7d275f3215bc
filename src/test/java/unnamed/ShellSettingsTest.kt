package unnamed

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The first-run welcome (the listener's name) and the skin choice, as the shell stores them. */
@RunWith(RobolectricTestRunner::class)
class ShellSettingsTest {
    @Test
    fun welcomeCompletesOnlyWithANonBlankName() = runBlocking {
        val profiles = ProfileRepository(ApplicationProvider.getApplicationContext())
        assertFalse(profiles.profile.first().welcomeCompleted)
        assertNull(profiles.saveName("   "))
        assertFalse(profiles.profile.first().welcomeCompleted)
        val saved = profiles.saveName("  Ada   Lovelace ")!!
        assertEquals("Ada Lovelace", saved.name)
        assertTrue(profiles.profile.first().welcomeCompleted)
    }

    @Test
    fun choosingASkinChangesTheColoursTheShellReads() {
        val settings = SettingsRepository(ApplicationProvider.getApplicationContext())
        val display = DisplaySettingsViewModel(settings)
        assertEquals(ColorSchemes.DEFAULT.id, runBlocking { settings.skinFlow.first() })
        display.selectSkin(ColorSchemes.MIDNIGHT.id)
        // The view model collects on the main looper: let it run until the stored choice arrives.
        val deadline = System.currentTimeMillis() + 20000
        while (display.skin.value != ColorSchemes.MIDNIGHT && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(ColorSchemes.MIDNIGHT, display.skin.value)
        assertEquals(ColorSchemes.MIDNIGHT.id, runBlocking { settings.skinFlow.first() })
    }
}
