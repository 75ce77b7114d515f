// Stand-in for the Google Mobile Ads app open ad (an ad service, not served): see j5/Ads.kt.
package l5

import android.app.Activity
import android.content.Context
import j5.f_2
import j5.i_2
import j5.j_2
import j5.loadAd
import j5.showAd

/** An app open ad: c sets its callback, d shows it. */
class a_2 private constructor() {
    private var callback: i_2? = null

    fun c(callback: i_2?) {
        this.callback = callback
    }

    /**
     * The activity is ignored; nothing is ever drawn.
     */
    fun d(activity: Activity) = showAd(callback)

    /** Load callback of an app open ad. */
    abstract class a_3 {
        open fun onAdLoaded(ad: a_2) {}
        open fun onAdFailedToLoad(loadAdError: j_2) {}
    }

    companion object {
        fun b(context: Context, adUnitId: String, request: f_2, callback: a_3) =
            loadAd(adUnitId, { callback.onAdLoaded(a_2()) }, callback::onAdFailedToLoad)
    }
}
