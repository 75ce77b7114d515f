// Stand-in for the Google Mobile Ads interstitial (an ad service, not served): see j5/Ads.kt.
package u5

import android.app.Activity
import android.content.Context
import j5.f_2
import j5.i_2
import j5.j_2
import j5.loadAd
import j5.showAd

/** An interstitial ad: c sets its callback, e shows it. */
class a_2 private constructor() {
    private var callback: i_2? = null

    fun c(callback: i_2?) {
        this.callback = callback
    }

    /**
     * The activity is ignored; nothing is ever drawn.
     */
    fun e(activity: Activity) = showAd(callback)

    companion object {
        fun b(context: Context, adUnitId: String, request: f_2, callback: b_2) =
            loadAd(adUnitId, { callback.onAdLoaded(a_2()) }, callback::onAdFailedToLoad)
    }
}

/** Load callback of an interstitial. */
abstract class b_2 {
    open fun onAdLoaded(interstitialAd: a_2) {}
    open fun onAdFailedToLoad(loadAdError: j_2) {}
}
