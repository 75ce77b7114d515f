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
class c_2(
    val a: DrawerLayout,
    val b: RelativeLayout,
    val c: LottieAnimationView,
    val d: ImageView,
    val e: TextView,
    val f: RelativeLayout,
    val g: DrawerLayout,
    val h: ImageView,
    val i: ImageView,
    val j: AdmobNativeView,
    val k: RelativeLayout,
    val l: RelativeLayout,
    val m: TextView,
    val n: ImageView,
    val o: TextView
) : ViewBinding {
    override fun getRoot(): View = a
}
