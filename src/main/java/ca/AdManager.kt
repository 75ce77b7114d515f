package ca

import android.app.Activity
import android.content.Context
import com.drameto.ad_model.bean.AdConfig
import com.drameto.ad_model.bean.AdLoadBean
import com.drameto.ad_model.bean.Position

/** The ad manager: the backend's ad config and positions, and one AdLoadBean per slot. */
class AdManager {
    var config = AdConfig()
    private var positions: Map<String, List<Position>> = emptyMap()
    val beans = HashMap<String, AdLoadBean>()

    /**
     * Stamps each position with its slot id and its index in that slot's list.
     */
    fun setPositions(map: Map<String, List<Position>>) {
        map.forEach { (slot, list) ->
            list.forEachIndexed { index, position ->
                position.positionId = slot
                position.order = index
            }
        }
        positions = map
        // Cached beans are dropped so the next use builds them from the new positions.
        beans.clear()
    }

    /** The slot's first position served by googledfp, or null. */
    fun position(slot: String): Position? = positions[slot]?.firstOrNull { it.adv == "googledfp" }

    /**
     * One bean per slot, built on first use and kept until setPositions. This is null when the
     * slot has no googledfp position.
     */
    private fun bean(slot: String): AdLoadBean? = position(slot)?.let {
        beans.getOrPut(slot) { AdLoadBean(it.pos_id, it.ad_type) }
    }

    /** Loads the slot's ad; without one the runnable runs at once. */
    fun loadAd(slot: String, context: Context, runnable: Runnable?) {
        val bean = bean(slot) ?: return run { runnable?.run() }
        bean.loadAd(context, runnable)
    }

    /** Shows the slot's ad when link_inter is "1", then runs the runnable. */
    fun showAd(slot: String, activity: Activity, runnable: Runnable) {
        val bean = bean(slot)
        // Any other link_inter value skips the ad but still runs the runnable.
        if (bean != null && config.link_inter == "1") bean.showAd(activity, runnable) else runnable.run()
    }

    companion object {
        val instance = AdManager()
        const val NATIVE_SLOT = "21001"
    }
}
