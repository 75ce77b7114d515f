package nc

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.TimeUnit

/** One-shot countdown on the main looper: after delay + count units it runs the finish action. */
class b_2(private val delay: Long, private val unit: TimeUnit, private val count: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var onFinish: () -> Unit = {}
    private val finish = Runnable { onFinish() }

    /** Cancels the countdown when the owner is destroyed. */
    fun h(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = a()
        })
    }

    fun e(action: () -> Unit) {
        onFinish = action
    }

    fun o() {
        handler.postDelayed(finish, unit.toMillis(delay + count))
    }

    fun a() {
        handler.removeCallbacks(finish)
    }
}
