/*
 * Starts MainActivity under Robolectric against BackendServer on the base_url port and checks the
 * main screen. It covers start-up data, drawer links, server picking, connect and disconnect with
 * result screens, consent refusal, lookup failure, dropped taps and a stopped backend. Requests
 * run on real threads, so waitUntil polls while idling the main looper. Timers such as the
 * connected-time tick are driven by idleFor, which advances looper time. One VPN state service
 * instance is shared with the activity through the shadow binding, so its state can be read
 * directly.
 */
package com.drameto.vpn

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import ca.AdManager
import com.boost.gametoolboostest.R
import com.drameto.ad_model.bean.AdConfig
import com.drameto.m_base.ui.WebViewActivity
import com.drameto.vpn.pop.PopServerList
import ha.Prefs
import java.io.File
import java.net.URL
import java.time.Duration
import k4.LastClick
import la.ServerStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService
import org.strongswan.android.logic.VpnStateService

/** The main screen's features through MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: VpnStateService

    @Before
    fun setUp() {
        // ApiClient uses base_url, so the server listens on its port.
        BackendServer.start(URL(app.getString(R.string.base_url)).port)
        // These singletons survive between tests, so their state is reset here.
        ServerStore.instance.servers = null
        AdManager.instance.config = AdConfig()
        AdManager.instance.setPositions(emptyMap())
        LastClick.time = 0
        // A null prepare result means no consent screen is needed, so a tap connects at once.
        ShadowVpnService.setPrepareResult(null)
        // The system binds the VPN state service; under Robolectric the test hands it over.
        service = Robolectric.setupService(VpnStateService::class.java)
        // The activity's bindService then gets this same instance, so service.state is what the
        // screen sees.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java), service.onBind(null)
        )
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Ten seconds of real time; a missed deadline fails the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping lets the network threads progress between idles.
            Thread.sleep(10)
        }
    }

    /**
     * Advances the main looper's clock, running delayed posts such as the one-second tick.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun startLoaded(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both the server list and the 21005 ad position must have arrived before taps act on
        // them.
        waitUntil { ServerStore.instance.servers != null && AdManager.instance.position("21005") != null }
        return activity
    }

    private fun tap(activity: MainActivity) {
        // Cleared so the tap is not dropped as too soon after the last one.
        LastClick.time = 0
        activity.mBinding.iconBg.performClick()
    }

    private fun nextResultType(activity: MainActivity): Int {
        // Takes the oldest started intent not yet read; -1 flags a missing type.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, intent.component?.className)
        return intent.getIntExtra("type", -1)
    }

    private fun connected(activity: MainActivity): MainActivity {
        tap(activity)
        assertEquals(View.VISIBLE, activity.mBinding.animationView.visibility)
        // isConnecting must also clear, so the whole connect flow is over and not just the state
        // change.
        waitUntil { service.state == VpnStateService.State.CONNECTED && !activity.isConnecting }
        // One second gives the first tick.
        idleFor(1)
        return activity
    }

    /** The README's start: opens the main screen, prints it and writes target/main-screen.png. */
    @Test
    fun start() {
        val activity = startLoaded()
        // Twenty seconds of looper time let start-up delays run before the screen is read.
        idleFor(20)
        val binding = activity.mBinding
        // No name is stored, so the label shows auto.
        assertEquals(app.getString(R.string.auto), binding.vpnName.text.toString())
        assertEquals(3, ServerStore.instance.servers!!.size)
        assertEquals("20", AdManager.instance.config.ad_refresh)
        assertEquals(View.VISIBLE, binding.nativeView.visibility)
        assertTrue(ShadowLog.getLogsForTag("Adjust").any { it.msg.contains("testAdjust") })
        val headline = binding.nativeView.findViewById<TextView>(R.id.nativeHeadline).text
        println("Server: ${binding.vpnName.text}; servers: ${ServerStore.instance.servers!!.map { it.name }}")
        println("Connect button: ${service.state}; native ad: $headline; ad slots: 21005, 21006, ${AdManager.NATIVE_SLOT}")
        // Drawing needs the NATIVE graphics mode and the window size set by the qualifiers.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // outputStream does not create folders, so target must exist in the working directory.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/main-screen.png")
    }

    @Test
    fun drawerAboutAndPrivacyPolicy() {
        val activity = startLoaded()
        val drawer = activity.mBinding.drawerLayout
        activity.mBinding.iconMine.performClick()
        idleFor(1)
        // computeScroll steps the drawer's settle, and idleFor(0) runs what it posts, before the
        // open state is checked.
        drawer.computeScroll()
        idleFor(0)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        activity.mBinding.closeMenu.performClick()
        idleFor(1)
        drawer.computeScroll()
        idleFor(0)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        activity.mBinding.aboutLayout.performClick()
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, about.component?.className)
        val aboutScreen = Robolectric.buildActivity(AboutActivity::class.java, about).setup().get()
        assertEquals("Version 1.0", aboutScreen.findViewById<TextView>(R.id.aboutVersion).text.toString())

        activity.mBinding.privacyPolicyLayout.performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        // The privacy row hands its address over in the url extra, which WebViewActivity loads.
        assertEquals("https://res.privacy-host.example/PrivacyPolicy.html", web.getStringExtra("url"))
        val page = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        assertEquals(web.getStringExtra("url"), shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun pickedServerIsStoredShownAndConnected() {
        val activity = startLoaded()
        activity.mBinding.serverLayout.performClick()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        val popup = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<PopServerList>().single()
        val list = popup.findViewById<ListView>(R.id.serverList)
        // Auto comes first, then the servers in the backend's order.
        assertEquals(listOf("Auto", "United States", "Germany", "Unreachable"), (0 until list.count).map { list.getItemAtPosition(it) })
        // Row 2 maps to servers[1].
        list.performItemClick(null, 2, 0)
        assertEquals("Germany", Prefs.instance.getString("vpnName", ""))
        // A null parent shows the popup was dismissed.
        assertNull(popup.parent)
        assertEquals("Germany", activity.mBinding.vpnName.text.toString())
        waitUntil { service.state == VpnStateService.State.CONNECTED }
    }

    @Test
    fun connectThenResultThenDisconnect() {
        val activity = connected(startLoaded())
        assertEquals(1, nextResultType(activity))
        // The 21005 interstitial was shown on connect and dropped, while its load time is kept.
        assertNull(AdManager.instance.beans["21005"]!!.mInterstitialAd)
        assertTrue(AdManager.instance.beans["21005"]!!.loadTime > 0)
        idleFor(1)
        idleFor(1)
        // Three seconds: one idle in connected() plus these two.
        assertEquals("00 : 00 : 03", activity.mBinding.tvConnectedTime.text.toString())
        assertEquals(View.VISIBLE, activity.mBinding.connectTimeLayout.visibility)

        // Built directly with type 1, so its button offers disconnect.
        val result = Robolectric.buildActivity(ResultActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        val button = result.findViewById<Button>(R.id.resultButton)
        assertEquals(app.getString(R.string.disconnect), button.text.toString())
        button.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
        assertTrue(result.isFinishing)

        LastClick.time = 0
        // RESULT_OK fed back to MainActivity brings its connect animation back.
        shadowOf(activity).receiveResult(Intent(activity, ResultActivity::class.java), Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, activity.mBinding.animationView.visibility)
        idleFor(2)
        // The state stays CONNECTED right after the tap and is DISABLED a second of looper time
        // later, with a type 2 result.
        tap(activity)
        assertEquals(VpnStateService.State.CONNECTED, service.state)
        idleFor(1)
        assertEquals(VpnStateService.State.DISABLED, service.state)
        assertEquals(2, nextResultType(activity))
    }

    @Test
    fun refusedConsentShowsErrorAfterSevenSeconds() {
        val activity = startLoaded()
        val consent = Intent("consent")
        // VpnService.prepare now returns this intent, so the tap starts it to ask for consent.
        ShadowVpnService.setPrepareResult(consent)
        tap(activity)
        val asked = shadowOf(activity).nextStartedActivity
        // RESULT_CANCELED means consent was refused.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null)
        assertEquals(View.VISIBLE, activity.mBinding.animationView.visibility)
        // Six seconds after the refusal the error is still hidden and a tap starts nothing; at
        // seven seconds the error shows, with a type 0 result.
        idleFor(6)
        tap(activity)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.mBinding.conError.visibility)
        idleFor(1)
        assertEquals(View.VISIBLE, activity.mBinding.conError.visibility)
        assertEquals(0, nextResultType(activity))
    }

    @Test
    fun unresolvableServerShowsError() {
        // Stored before start, so the connect resolves this server, whose host the lookup cannot
        // find.
        Prefs.instance.put("vpnName", "Unreachable")
        val activity = startLoaded()
        tap(activity)
        waitUntil { activity.mBinding.conError.visibility == View.VISIBLE }
        assertEquals(VpnStateService.ErrorState.LOOKUP_FAILED, service.errorState)
        // The failure clears isConnecting and ends on the failed result.
        assertFalse(activity.isConnecting)
        assertEquals(0, nextResultType(activity))
    }

    @Test
    fun fastTapsAndTapsWhileConnectingAreDropped() {
        val activity = startLoaded()
        // A last click at the current time makes the next tap too soon, so it is dropped.
        LastClick.time = System.currentTimeMillis()
        activity.mBinding.iconBg.performClick()
        assertEquals(VpnStateService.State.DISABLED, service.state)
        // Taps while connecting are dropped as well.
        activity.isConnecting = true
        tap(activity)
        assertEquals(VpnStateService.State.DISABLED, service.state)
        activity.isConnecting = false
        tap(activity)
        assertEquals(VpnStateService.State.CONNECTING, service.state)
    }

    @Test
    fun backendDownLeavesAppRunning() {
        BackendServer.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One log per failed request; three means every start-up request has failed.
        waitUntil { ShadowLog.getLogsForTag("launchAndCollect").size == 3 }
        assertNull(ServerStore.instance.servers)
        assertFalse(activity.isFinishing)
        // With no server list the tap does not start connecting.
        tap(activity)
        assertFalse(activity.isConnecting)
        assertEquals(VpnStateService.State.DISABLED, service.state)
    }
}
