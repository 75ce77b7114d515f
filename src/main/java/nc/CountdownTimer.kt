package nc

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.TimeUnit

/** One-shot countdown on the main looper: after delay + count units it runs the finish action. */
class CountdownTimer(private val delay: Long, private val unit: TimeUnit, private val count: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var finishAction: () -> Unit = {}
    /**
     * A single runnable instance, so cancel removes what start posted.
     */
    private val finish = Runnable { finishAction() }

    /** Cancels the countdown when the owner is destroyed. */
    fun cancelOnDestroy(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = cancel()
        })
    }

    fun onFinish(action: () -> Unit) {
        finishAction = action
    }

    fun start() {
        // Fires once after delay + count units. For example, delay 1 and count 6 in SECONDS gives
        // 7000 ms.
        handler.postDelayed(finish, unit.toMillis(delay + count))
    }

    fun cancel() {
        handler.removeCallbacks(finish)
    }
}
