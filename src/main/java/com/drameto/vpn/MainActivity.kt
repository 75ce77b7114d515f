/*
 * Runs the main VPN screen. A single toggle button starts or stops the connection, and the states
 * reported by the base activity's state service are shown through the button image, the animation,
 * the error label and the connected-time row. A connect first goes through VpnService.prepare. If
 * consent is granted, getVpnInfo is called. If it is refused, the screen shows a connecting state
 * for seven seconds and then the error view. Ad config and positions are fetched during initView,
 * an ad key is loaded when a connect or disconnect begins, and the result screen opens from the
 * showAd callback. Server data moves through ServerStore and Prefs, and getViewBinding builds the
 * binding by hand.
 */
package com.drameto.vpn

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewbinding.ViewBindings
import ba.AdViewModel
import ca.AdManager
import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.airbnb.lottie.LottieAnimationView
import com.boost.gametoolboostest.R
import com.drameto.ad_model.view.AdmobNativeView
import com.drameto.m_base.net.launchAndCollect
import com.drameto.m_base.ui.WebViewActivity
import com.drameto.vpn.pop.PopServerList
import ea.ConnectedTime
import ha.Prefs
import ja.ActivityMainBinding
import java.util.concurrent.TimeUnit
import k4.LastClick
import la.ServerStore
import nc.CountdownTimer
import org.strongswan.android.BaseVpnActivity
import org.strongswan.android.logic.VpnStateService

class MainActivity : BaseVpnActivity<ActivityMainBinding>() {
    /**
     * Holds the pending delayed action. down cancels it before starting a new one, so two delayed
     * actions from this activity do not run at once.
     */
    private var downTimer: CountdownTimer? = null
    /**
     * Set in initView and null before that, so connectToVpn's safe call does nothing if it runs
     * earlier.
     */
    private var vpnServiceResult: ActivityResultLauncher<Intent>? = null
    /**
     * Launcher for ResultActivity. A RESULT_OK return triggers a simulated tap on the toggle.
     */
    private var successResult: ActivityResultLauncher<Intent>? = null

    private val adModel: AdViewModel by viewModels()


    /**
     * VpnService.prepare returns null when the app already holds VPN consent, so the connection
     * info is requested directly. Otherwise the system consent screen is launched and its answer
     * arrives in the vpnServiceResult callback.
     */
    private fun connectToVpn() {
        val intent: Intent? = VpnService.prepare(this)
        if (intent != null) {
            vpnServiceResult?.launch(intent)
        } else {
            //权限同意成功
            getVpnInfo(isConnect = true)
        }
    }

    /**
     * Runs a delayed step after the given number of seconds. State 1 disconnects through the state
     * service and follows the 3 second disconnect delay. State 2 shows the error view and follows
     * the 7 second delay after refused consent. Any other value only clears isConnecting.
     */
    private fun down(next: Long, state: Int) {
        downTimer?.cancel()
        val timer = CountdownTimer(0L, TimeUnit.SECONDS, next)
        timer.cancelOnDestroy(this)
        timer.onFinish {
            // Cleared before either branch so the toggle accepts taps again after the delay.
            isConnecting = false
            when (state) {
                1 -> {
                    mStateService?.disconnect()
                }

                2 -> {
                    updateStateView(null)
                    needChangeStatus = false
                }
            }
        }
        downTimer = timer
        timer.start()
    }


    override fun initData() {
    }

    override fun initView() {
        super.initView()
        isShowToolbar(false)
        Adjust.trackEvent(AdjustEvent("testAdjust"))
        // Both requests run asynchronously, and only success results reach the AdManager
        // singleton. Failures are not handled here.
        launchAndCollect({ adModel.getAdConfig() }) {
            setOnSuccess { AdManager.instance.config = it }
        }
        launchAndCollect({ adModel.getAdPositions() }) {
            setOnSuccess { AdManager.instance.setPositions(it) }
        }

        mBinding.nativeView.showNativeAd(AdManager.NATIVE_SLOT, nativeType = 1)
        // Registering the native view as an observer lets it receive this activity's lifecycle
        // events.
        lifecycle.addObserver(mBinding.nativeView)
        mBinding.iconMine.setOnClickListener {
            mBinding.drawerLayout.openDrawer(Gravity.START)
        }

        mBinding.closeMenu.setOnClickListener { closeDrawer(it) }
        mBinding.aboutLayout.setOnClickListener { openActivity(AboutActivity::class.java) }
        mBinding.privacyPolicyLayout.setOnClickListener { openPrivacyPolicy(it) }




        // Fetched up front so the server popup usually has data when first opened.
        getVpnServer()

        mBinding.serverLayout.setOnClickListener {
            onServerListClicked()
        }

        // Observed with this activity as lifecycle owner. Each emitted second count is reformatted
        // by showConnectedTime.
        ConnectedTime.seconds.observe(this) { showConnectedTime(it) }

        // If consent is refused, no connection is attempted. The connecting visuals and ad load
        // still run, and down(7, 2) turns them into the error view, which opens the result screen
        // with type 0.
        vpnServiceResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                //权限同意成功
                getVpnInfo(isConnect = true)
            } else {
                updateStateView(VpnStateService.State.CONNECTING)
                isConnecting = true
                AdManager.instance.loadAd("21005", this, null)
                down(7L, 2)
            }
        }

        mBinding.iconBg.setOnClickListener {
            //fast click
            val time = System.currentTimeMillis()
            val fast = time - LastClick.time < 500
            LastClick.time = time
            if (fast) return@setOnClickListener
            // Blocks taps while a connect, a disconnect or a delayed step is still in progress.
            if (isConnecting) return@setOnClickListener
            // When connected, the disconnect is held back 3 seconds while disconnecting visuals
            // show and the "21006" ad loads. down(3, 1) then calls disconnect.
            if (mStateService?.state == VpnStateService.State.CONNECTED) {
                updateStateView(VpnStateService.State.DISCONNECTING)
                isConnecting = true
                AdManager.instance.loadAd("21006", this, null)
                down(3L, 1)
            } else {
                connectToVpn()
            }
        }

        // On OK this re-taps the toggle, which disconnects when connected and starts a connect
        // otherwise.
        successResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                mBinding.iconBg.performClick()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Shows the native ad again when the activity is reused with a new intent.
        mBinding.nativeView.showNativeAd(AdManager.NATIVE_SLOT, nativeType = 1)
    }


    /**
     * Loads the same key that vpnStateChange shows when the state reaches CONNECTED.
     */
    override fun startConnect() {
        AdManager.instance.loadAd("21005", this, null)
        updateStateView(VpnStateService.State.CONNECTING)
    }

    private fun closeDrawer(view: View?) {
        mBinding.drawerLayout.closeDrawer(Gravity.START, true)
    }

    /**
     * Opens the page in an external viewer when queryIntentActivities finds one for ACTION_VIEW.
     * Otherwise it falls back to WebViewActivity, which receives the address under the "url" key.
     */
    private fun openPrivacyPolicy(view: View?) {
        val url = "https://res.privacy-host.example/PrivacyPolicy.html"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
            startActivity(intent)
        } else {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("url", url)
            startActivity(intent.putExtras(bundle))
        }
    }

    private fun onServerListClicked() {
        // A missing or empty list triggers a new fetch, but that fetch is asynchronous. The popup
        // below is built straight away with whatever server list the store holds at that moment.
        if (ServerStore.instance.servers.isNullOrEmpty()) {
            getVpnServer()
        }
        val popupInfo = v9.b_2()
        popupInfo.f = true
        popupInfo.c = false
        // The lambda handed to the popup calls connectToVpn, so a selection goes through the
        // consent check again.
        val popup = PopServerList(this, ServerStore.instance.servers) { connectToVpn() }
        popup.popupInfo = popupInfo
        popup.show()
    }

    /**
     * The type comes from the callers: 0 after the error view, 1 after a connect and 2 after a
     * disconnect.
     */
    private fun goResult(type: Int) {
        val intent = Intent(this, ResultActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("type", type)
        intent.putExtras(bundle)
        successResult?.launch(intent)
    }


    /**
     * An empty saved name shows the R.string.auto label. The saved image is loaded with Coil and
     * circle-cropped, and an empty string is passed as data when nothing was saved.
     */
    override fun updateServerInfo() {
        val prefs = Prefs.instance
        val vpnName = prefs.getString("vpnName", "")
        if (vpnName.isEmpty()) {
            mBinding.vpnName.text = getString(R.string.auto)
        } else {
            mBinding.vpnName.text = vpnName
        }
        val imageView = mBinding.vpnImage
        val imageLoader = imageView.context.imageLoader
        val request = ImageRequest.Builder(imageView.context)
        request.data(prefs.getString("vpnImage", ""))
        request.target(imageView)
        request.transformations(CircleCropTransformation())
        imageLoader.enqueue(request.build())
    }


    /**
     * Any error state other than NO_ERROR skips the per-state bookkeeping. It clears isConnecting
     * and shows the error view, which also launches the result screen with type 0.
     */
    override fun vpnStateChange(showResult: Boolean) {
        if (mStateService?.errorState == VpnStateService.ErrorState.NO_ERROR) {
            when (mStateService?.state) {
                VpnStateService.State.CONNECTING -> {
                    isConnecting = true
                }

                VpnStateService.State.CONNECTED -> {
                    isConnecting = false
                    // The result screen opens only when showResult is true. Type 1 follows a connect
                    // and type 2 follows a disconnect.
                    if (showResult) {
                        AdManager.instance.showAd("21005", this) {
                            goResult(1)
                        }
                    }
                }

                VpnStateService.State.DISABLED -> {
                    isConnecting = false
                    if (showResult) {
                        AdManager.instance.showAd("21006", this) {
                            goResult(2)
                        }
                    }

                }

                VpnStateService.State.DISCONNECTING -> {
                    isConnecting = true
                }
                else -> {

                }
            }
            // Runs for every state after the flags above are set, including states the when
            // ignores.
            updateStateView(mStateService?.state)
        } else {
            isConnecting = false
            updateStateView(null)
        }
    }

    /**
     * A null state means error. Any exception thrown while updating views is caught and printed,
     * so it does not reach the caller.
     */
    private fun updateStateView(state: VpnStateService.State?) {
        try {
            if (state != null) {
                when (state) {
                    VpnStateService.State.CONNECTED -> {
                        isShowTimeAndError(View.GONE, View.VISIBLE)
                        mBinding.iconBg.setImageResource(R.mipmap.icon_success)
                        mBinding.animationView.visibility = View.GONE

                    }

                    VpnStateService.State.CONNECTING -> {
                        isShowTimeAndError(View.GONE, View.GONE)
                        mBinding.iconBg.setImageResource(R.mipmap.icon_connecting)
                        mBinding.animationView.visibility = View.VISIBLE
                    }

                    VpnStateService.State.DISCONNECTING -> {
                        isShowTimeAndError(View.GONE, View.GONE)
                        mBinding.iconBg.setImageResource(R.mipmap.icon_disconnect)
                        mBinding.animationView.visibility = View.VISIBLE
                    }

                    VpnStateService.State.DISABLED -> {
                        isShowTimeAndError(View.GONE, View.GONE)
                        mBinding.iconBg.setImageResource(R.mipmap.icon_connect)
                        mBinding.animationView.visibility = View.GONE
                    }

                    else -> {}
                }
            } else {
                // Resets the flag here as well, since the delayed path in down reaches this branch
                // directly.
                isConnecting = false
                mBinding.iconBg.setImageResource(R.mipmap.icon_error)
                isShowTimeAndError(View.VISIBLE, View.GONE)
                mBinding.animationView.visibility = View.GONE
                goResult(0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The first argument sets the error label and the second sets the connected-time row. Only
     * CONNECTED shows the time row.
     */
    private fun isShowTimeAndError(error: Int, connected: Int) {
        mBinding.conError.visibility = error
        mBinding.connectTimeLayout.visibility = connected
    }

    override fun serverError() {
        // Clears the flag so the toggle can be tapped again after a server failure.
        isConnecting = false
    }

    /**
     * A successful result replaces the whole list in ServerStore, and failures leave it unchanged.
     */
    private fun getVpnServer() {
        launchAndCollect({
            vpnModel.getVpnServer()
        }) {
            setOnSuccess { ServerStore.instance.servers = it }
        }
    }


    /**
     * A null value keeps the previous text. For example, 3725 seconds gives mm 62 and hh 1, so it
     * shows "01 : 02 : 05". Hours are not wrapped at 24.
     */
    private fun showConnectedTime(time: Long?) {
        if (time != null) {
            val mm: Int = (time / 60).toInt()
            val hh = (mm / 60)
            mBinding.tvConnectedTime.text = String.format(
                "%1\$02d : %2\$02d : %3\$02d",
                hh,
                if (mm >= 60) mm % 60 else mm,
                (time % 60).toInt()
            )
        }
    }

    /**
     * Views are checked in a fixed order, and missingId is updated before each lookup. The first
     * lookup that returns null leaves the run block, and its id is reported.
     */
    override fun getViewBinding(): ActivityMainBinding {
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // id of the required view that is checked last, reported when it is missing
        var missingId = R.id.aboutLayout
        run {
            val aboutLayout = ViewBindings.findChildViewById<RelativeLayout>(view, missingId) ?: return@run
            missingId = R.id.animationView
            val animationView = ViewBindings.findChildViewById<LottieAnimationView>(view, missingId) ?: return@run
            missingId = R.id.closeMenu
            val closeMenu = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.conError
            val conError = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.connectTimeLayout
            val connectTimeLayout = ViewBindings.findChildViewById<RelativeLayout>(view, missingId) ?: return@run
            // The inflated root is the drawer itself. It is passed both as the binding root and as
            // its drawer field.
            val drawerLayout = view as DrawerLayout
            missingId = com.gyf.immersionbar.R.id.icon
            // This lookup and the later ones without a variable only check that the view exists.
            // Their results are not passed to the binding.
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.iconBg
            val iconBg = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.iconMine
            val iconMine = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.nativeView
            val nativeView = ViewBindings.findChildViewById<AdmobNativeView>(view, missingId) ?: return@run
            missingId = R.id.privacyPolicyLayout
            val privacyPolicyLayout = ViewBindings.findChildViewById<RelativeLayout>(view, missingId) ?: return@run
            missingId = R.id.serverLayout
            val serverLayout = ViewBindings.findChildViewById<RelativeLayout>(view, missingId) ?: return@run
            missingId = com.gyf.immersionbar.R.id.title
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv1
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.tv2
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv3
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.tv4
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tvConnectedTime
            val tvConnectedTime = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.vpnImage
            val vpnImage = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.vpnName
            val vpnName = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            return ActivityMainBinding(
                drawerLayout, aboutLayout, animationView, closeMenu,
                conError, connectTimeLayout, drawerLayout, iconBg, iconMine,
                nativeView, privacyPolicyLayout, serverLayout, tvConnectedTime, vpnImage,
                vpnName
            )
        }
        // Reached only when a lookup returned null, since the complete path returns from inside
        // run.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
