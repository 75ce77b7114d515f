// Stand-in for XPopup's BasePopupView (not served): show() lays the popup's layout over the
// activity's content, centred; dismiss() takes it away.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo = v9.b_2()

    protected abstract fun getImplLayoutId(): Int

    /** Called once, after the layout is inflated. */
    protected open fun onCreate() {}

    fun show(): BasePopupView {
        if (parent != null) return this
        if (childCount == 0) {
            val content = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            addView(content, LayoutParams(content.layoutParams).apply { gravity = Gravity.CENTER })
            onCreate()
        }
        setBackgroundColor(if (popupInfo.c) 0x99000000.toInt() else Color.TRANSPARENT)
        setOnClickListener { if (popupInfo.f) dismiss() }
        (context as Activity).findViewById<ViewGroup>(android.R.id.content).addView(this)
        return this
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
