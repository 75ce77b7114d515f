/*
 * Fetches the ad config and the slot-to-positions map from the backend through ApiClient; both are
 * suspend calls and need a coroutine.
 */
package ba

import androidx.lifecycle.ViewModel
import com.drameto.ad_model.bean.AdConfig
import com.drameto.ad_model.bean.Position
import com.drameto.m_base.net.ApiClient

/** Ad data from the backend. */
class AdViewModel : ViewModel() {
    suspend fun getAdConfig(): AdConfig = ApiClient.api.getAdConfig()

    suspend fun getAdPositions(): Map<String, List<Position>> = ApiClient.api.getAdPositions()
}
