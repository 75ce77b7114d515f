/*
 * Holds the main screen's views, handed over in constructor order; nothing here looks them up.
 */
package ja

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.drameto.ad_model.view.AdmobNativeView

/** View binding of activity_main: the views in the order MainActivity.getViewBinding() passes them. */
class ActivityMainBinding(
    val rootView: DrawerLayout,
    val aboutLayout: RelativeLayout,
    val animationView: LottieAnimationView,
    val closeMenu: ImageView,
    val conError: TextView,
    val connectTimeLayout: RelativeLayout,
    val drawerLayout: DrawerLayout,
    val iconBg: ImageView,
    val iconMine: ImageView,
    val nativeView: AdmobNativeView,
    val privacyPolicyLayout: RelativeLayout,
    val serverLayout: RelativeLayout,
    val tvConnectedTime: TextView,
    val vpnImage: ImageView,
    val vpnName: TextView
) : ViewBinding {
    /**
     * BaseVpnActivity passes this root to setContentView, so rootView is what the screen shows.
     */
    override fun getRoot(): View = rootView
}
