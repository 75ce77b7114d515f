// Stand-in for the Adjust analytics SDK (not served): an event is logged, not sent.
package com.adjust.sdk

import android.util.Log

class AdjustEvent(val eventToken: String)

object Adjust {
    fun trackEvent(event: AdjustEvent) {
        Log.i("Adjust", "trackEvent ${event.eventToken}")
    }
}
