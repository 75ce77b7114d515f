// Stand-in for the Google Mobile Ads SDK (an ad service, not served), under the names that
// AdLoadBean calls. A load answers on the main looper: it fails with code 1 for a unit id that is
// not of the "ca-app-pub-" form and succeeds otherwise; a show reports shown, then dismissed.
package j5

import android.os.Handler
import android.os.Looper

/** Ad request, built from its builder. */
class f_2(builder: a_2) {
    class a_2
}

/** Error of a show: code a, message b. */
open class a_2(@JvmField val a: Int, @JvmField val b: String)

/** Error of a load: code a, message b, domain d. */
class j_2(a: Int, b: String, @JvmField val d: String) : a_2(a, b)

/** Full-screen content callback. */
abstract class i_2 {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: a_2) {}
    open fun onAdShowedFullScreenContent() {}
}

private val mainHandler = Handler(Looper.getMainLooper())

internal fun loadAd(adUnitId: String, onLoaded: () -> Unit, onFailed: (j_2) -> Unit) {
    mainHandler.post {
        if (adUnitId.startsWith("ca-app-pub-")) onLoaded()
        else onFailed(j_2(1, "Invalid ad unit id: $adUnitId", "stand-in"))
    }
}

internal fun showAd(callback: i_2?) {
    mainHandler.post {
        callback?.onAdShowedFullScreenContent()
        // Dismissal follows at once; the real SDK waits for the user to close the ad.
        callback?.onAdDismissedFullScreenContent()
    }
}

/** A native ad with its headline. */
class NativeAd private constructor(val headline: String) {
    /** The stand-in holds no views or network resources, so there is nothing to release. */
    fun destroy() {}

    companion object {
        fun load(adUnitId: String, onLoaded: (NativeAd) -> Unit, onFailed: (j_2) -> Unit) =
            loadAd(adUnitId, { onLoaded(NativeAd("Test ad")) }, onFailed)
    }
}
