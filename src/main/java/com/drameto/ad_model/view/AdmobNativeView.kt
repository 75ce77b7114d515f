/*
 * Shows one slot's native ad and reloads it on a timer. load hides the view unless the slot has a
 * position and home_native is "1". Otherwise it asks NativeAd.load for the position's pos_id, with
 * show as the success handler and a hide on failure. The refresh loop only runs once the view
 * observes a lifecycle: it starts on resume, stops on pause, and on destroy the held ad is
 * released as well.
 */
package com.drameto.ad_model.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import ca.AdManager
import com.boost.gametoolboostest.R
import j5.NativeAd

/** Shows a slot's native ad; while resumed it reloads it every ad_refresh seconds. */
class AdmobNativeView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    DefaultLifecycleObserver {
    private val handler = Handler(Looper.getMainLooper())
    private var slot = ""
    private var nativeAd: NativeAd? = null
    /**
     * Reposts itself after each load, so it repeats until its callbacks are removed.
     */
    private val refresh = object : Runnable {
        override fun run() {
            load()
            handler.postDelayed(this, refreshMillis())
        }
    }

    /** One layout serves every nativeType. */
    fun showNativeAd(slot: String, nativeType: Int) {
        this.slot = slot
        load()
    }

    /**
     * Empty or non-numeric ad_refresh gives 10 s; "20" gives 20000 ms.
     */
    private fun refreshMillis() = (AdManager.instance.config.ad_refresh.toLongOrNull() ?: 10L) * 1000

    private fun load() {
        val position = AdManager.instance.position(slot)
        if (position == null || AdManager.instance.config.home_native != "1") {
            show(null)
            return
        }
        NativeAd.load(position.pos_id, ::show) { show(null) }
    }

    private fun show(ad: NativeAd?) {
        // The previous ad is destroyed first, so at most one is held.
        nativeAd?.destroy()
        nativeAd = ad
        removeAllViews()
        if (ad == null) {
            visibility = GONE
            return
        }
        LayoutInflater.from(context).inflate(R.layout.native_ad, this)
        findViewById<TextView>(R.id.nativeHeadline).text = ad.headline
        visibility = VISIBLE
    }

    override fun onResume(owner: LifecycleOwner) {
        handler.postDelayed(refresh, refreshMillis())
    }

    override fun onPause(owner: LifecycleOwner) {
        handler.removeCallbacks(refresh)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        handler.removeCallbacks(refresh)
        show(null)
    }
}
