/*
 * Drives AdManager with a slot "s" under Robolectric and checks how its AdLoadBean loads, reuses,
 * retries and shows ads. Loads finish when the main looper is idled, so each test counts the
 * runnable's runs before and after idle(). AdManager is a singleton kept between tests. setUp
 * resets its config, and each slot() call replaces the positions, which also clears the beans.
 */
package ca

import android.app.Activity
import android.os.Looper
import com.drameto.ad_model.bean.AdConfig
import com.drameto.ad_model.bean.Position
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** AdLoadBean through the ad manager, as MainActivity uses it. */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val manager = AdManager.instance
    private lateinit var activity: Activity
    private var runs = 0
    private val counter = Runnable { runs++ }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.config = AdConfig()
    }

    /**
     * The googledfp position sits second, after another adv, so position() skips the first and
     * order becomes 1; adType picks the ad kind the tests use as interstitial (1) or open (2).
     */
    private fun slot(adType: Int, unitId: String = "ca-app-pub-0/1") = manager.setPositions(
        mapOf("s" to listOf(Position(3, "xf", "other", 1, 1, "", 0, 0), Position(adType, "googledfp", unitId, 1, 1, "", 0, 0)))
    )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Exists only after a load or show on "s" has created the bean.
     */
    private fun bean() = manager.beans["s"]!!

    @Test
    fun slotTakesItsFirstGoogleDfpPosition() {
        slot(1)
        val position = manager.position("s")!!
        assertEquals("ca-app-pub-0/1", position.pos_id)
        assertEquals("s", position.positionId)
        assertEquals(1, position.order)
        // An unknown slot runs the runnable at once for both load and show, hence 2.
        manager.loadAd("none", activity, counter)
        manager.showAd("none", activity, counter)
        assertEquals(2, runs)
    }

    @Test
    fun interstitialIsReusedForAnHourThenReloadedAndShown() {
        slot(1)
        manager.loadAd("s", activity, counter)
        assertEquals(0, runs)
        idle()
        assertEquals(1, runs)
        // A fresh ad is reused: the runnable runs at once without idling.
        manager.loadAd("s", activity, counter)
        assertEquals(2, runs)
        // An hour older counts as stale, so the next load starts a new request.
        bean().loadTime -= 3_600_000
        manager.loadAd("s", activity, counter)
        assertTrue(bean().isLoading)
        idle()
        assertEquals(3, runs)
        // Showing runs the runnable only after the looper idles, and then the shown ad is dropped.
        manager.showAd("s", activity, counter)
        assertEquals(3, runs)
        idle()
        assertEquals(4, runs)
        assertNull(bean().mInterstitialAd)
    }

    @Test
    fun failedLoadIsRetriedOnceOnly() {
        slot(1, "bad-unit")
        manager.loadAd("s", activity, counter)
        idle()
        // Two load errors mean the first failure is retried once, and the runnable never runs.
        assertEquals(2, ShadowLog.getLogsForTag("aaa").count { it.msg.contains("load error") })
        assertFalse(bean().isLoading)
        assertEquals(0, runs)
    }

    @Test
    fun linkInterZeroSkipsTheAd() {
        slot(1)
        manager.loadAd("s", activity, null)
        idle()
        manager.config = AdConfig(link_inter = "0")
        manager.showAd("s", activity, counter)
        assertEquals(1, runs)
        assertNotNull(bean().mInterstitialAd)
    }

    @Test
    fun openAdIsReusedForFourHoursAndWaitsThreeSecondsWhenMissing() {
        slot(2)
        manager.loadAd("s", activity, counter)
        idle()
        // Two hours older is still fresh for an open ad, so load runs the runnable at once.
        bean().loadTime -= 2 * 3_600_000
        manager.loadAd("s", activity, counter)
        assertEquals(2, runs)
        manager.showAd("s", activity, counter)
        idle()
        assertEquals(3, runs)
        assertNull(bean().mOpenAd)
        manager.showAd("s", activity, counter)
        // With no open ad, show waits 3000 ms: nothing at 2999, the run at 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999))
        assertEquals(3, runs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(4, runs)
    }
}
