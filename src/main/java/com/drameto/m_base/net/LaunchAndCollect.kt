/*
 * Runs a suspend request in the owner's lifecycleScope and passes a successful result to the
 * callback set through setOnSuccess; with none set, the result is dropped.
 */
package com.drameto.m_base.net

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class ResultBuilder<T> {
    var successCallback: (T) -> Unit = {}

    fun setOnSuccess(callback: (T) -> Unit) {
        successCallback = callback
    }
}

/** Runs the request in the owner's lifecycleScope and hands its result to the builder's callback. */
fun <T> LifecycleOwner.launchAndCollect(requestBlock: suspend () -> T, listenerBuilder: ResultBuilder<T>.() -> Unit) {
    val builder = ResultBuilder<T>().apply(listenerBuilder)
    lifecycleScope.launch {
        val result = try {
            requestBlock()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("launchAndCollect", "request failed", e)
            return@launch
        }
        builder.successCallback(result)
    }
}
