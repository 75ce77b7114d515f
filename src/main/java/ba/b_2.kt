package ba

import androidx.lifecycle.ViewModel
import com.drameto.ad_model.bean.AdConfig
import com.drameto.ad_model.bean.Position
import com.drameto.m_base.net.ApiClient

/** Ad data from the backend. */
class b_2 : ViewModel() {
    suspend fun a(): AdConfig = ApiClient.api.getAdConfig()

    suspend fun b(): Map<String, List<Position>> = ApiClient.api.getAdPositions()
}
