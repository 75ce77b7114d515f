/*
 * AdLoadBean manages one ad slot, named by adUnitId, that is either type 1 (kept in
 * mInterstitialAd) or type 2 (kept in mOpenAd). loadAd reuses a cached ad while it is still fresh,
 * and otherwise starts a request with at most one retry. On success it stores the ad and its load
 * time, then runs the caller's runnable. showAd shows the cached ad and runs the runnable once it
 * is dismissed or fails to show, so callers should call loadAd first. The isLoading flag and the
 * count field are shared by both load paths.
 */
package com.drameto.ad_model.bean

import aa.AdTransition
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import j5.f_2
import j5.i_2
import j5.j_2
import java.util.Date
import u5.a_2
import u5.b_2

/**
 * For an adType other than 1 or 2, loadAd and showAd do nothing at all, and the runnable is never
 * run.
 */
class AdLoadBean(var adUnitId: String = "",  var adType: Int = 1) {


    /**
     * Only the field that matches adType is ever filled; the other one stays null.
     */
    var mInterstitialAd: a_2? = null
    var mOpenAd: l5.a_2? = null

    /**
     * Epoch milliseconds of the last successful load; the freshness check compares against it.
     */
    var loadTime :Long= 0
    var isLoading = false
   /**
    * Failure counter shared by loadInter and loadOpen; loadAd resets it to 0 before each new load
    * so that every loadAd call gets one retry.
    */
   private var count = 0

    /**
     * The else branch is reached only when adType is neither 1 nor 2, and loadAd never calls this
     * method with such a type.
     */
    private fun isAdAvailable(hours: Long): Boolean {
        return when (adType) {
            1 -> {
                null != mInterstitialAd && wasLoadTimeLessThanNHoursAgo(hours)
            }
            //开屏广告
            2 -> {
                null != mOpenAd && wasLoadTimeLessThanNHoursAgo(hours)
            }
            else -> {
                null != mInterstitialAd && wasLoadTimeLessThanNHoursAgo(hours)
            }
        }
    }


    /**
     * Example: with hours = 4 the limit is 14,400,000 ms, so an ad loaded 3 hours ago (10,800,000
     * ms) still counts as available.
     */
    private fun wasLoadTimeLessThanNHoursAgo(hours: Long): Boolean {
        val dateDifference = Date().time - this.loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * hours
    }

    /**
     * 加载插屏
     */
    private fun loadInter(context: Context, successRunnable: Runnable?) {
        // Set before the request so that loadAd returns early until one of the callbacks clears
        // the flag.
        isLoading = true
        val request = f_2(f_2.a_2())
        a_2.b(context, adUnitId, request, object : b_2() {
            override fun onAdLoaded(interstitialAd: a_2) {
                mInterstitialAd = interstitialAd
                isLoading = false
                loadTime = Date().time
                successRunnable?.run()

                Log.e("aaa", "log: -- 日志 -- google inter  load success 广告id = ${adUnitId}")
            }

            override fun onAdFailedToLoad(loadAdError: j_2) {
                Log.e(
                    "aaa",
                    "log: -- 日志 -- google inter  load error  -  广告id = $adUnitId -- ${loadAdError.b} ---- ${loadAdError.a} --- ${loadAdError.d}"
                )
                // The first failure makes count 1 and triggers a retry; a second failure makes it
                // 2 and stops. A load that fails both attempts never runs successRunnable.
                count += 1
                isLoading = false
                mInterstitialAd = null
                //失败后重试一次
                if (count <= 1) {
                    loadInter(context, successRunnable)
                }
            }
        })
    }


    /**
     * 加载开屏
     */
    private fun loadOpen(context: Context, successRunnable: Runnable?) {
        isLoading = true
        val request = f_2(f_2.a_2())

        l5.a_2.b(
            context,
            adUnitId,
            request,
            object : l5.a_2.a_3() {
                override fun onAdFailedToLoad(loadAdError: j_2) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.e(
                        "aaa",
                        "log: -- 日志 --  google open ad  load error ---广告id = ${adUnitId}---- ${loadAdError.b} ------- ${loadAdError.a}"
                    )
                    // Same single-retry rule as loadInter, using the same shared count.
                    count += 1
                    isLoading = false
                    mOpenAd = null
                    if (count <= 1) {
                        loadOpen(context, successRunnable)
                    }
                }

                override fun onAdLoaded(ad: l5.a_2) {
                    super.onAdLoaded(ad)
                    mOpenAd = ad
                    loadTime = Date().time
                    Log.e(
                        "aaa",
                        "log: -- 日志 -- google open ad  load success  广告id = $adUnitId-- "
                    )
                    isLoading = false
                    successRunnable?.run()
                }
            })
    }

    /**
     * 插屏广告展示
     */
    private fun showInter(activity: Activity, runnable: Runnable){
        if (null != mInterstitialAd) {
            mInterstitialAd?.c(object : i_2() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // The runnable runs before the cache is cleared; the next loadAd then sees no
                    // ad and fetches a new one.
                    runnable.run()
                    mInterstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: j5.a_2) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    // The runnable runs in both branches. With code 3 the cached ad is kept, and
                    // with any other code it is cleared.
                    if (adError.a == 3) {//过期
                        runnable.run()
                    } else {
                        runnable.run()
                        mInterstitialAd = null
                    }
                    Log.e(
                        "aaa",
                        "log: -- 日志 --  inter  ad is show error -- ${adError.b} "
                    )
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    Log.e("aaa", "log: -- 日志 --  inter  ad is showing ")
                }
            })
            // The transition from AdTransition is applied right after the show call, in the
            // caller's activity.
            mInterstitialAd?.e(activity)
                val pendingOverrideData = AdTransition.instance.pendingTransition()
                activity.overridePendingTransition(pendingOverrideData[0], pendingOverrideData[1])
        }else{
            // With no cached ad, the caller continues immediately.
            runnable.run()
        }
    }

    /**
     * 开屏广告展示
     */
    private fun showOpen(activity: Activity, runnable: Runnable) {
        if (null != mOpenAd) {
            mOpenAd!!.c(object : i_2() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    runnable.run()
                    mOpenAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: j5.a_2) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    if (adError.a == 3) {//过期
                        runnable.run()
                    } else {
                        runnable.run()
                        mOpenAd = null
                    }
                    Log.e(
                        "aaa",
                        "log: -- 日志 --  open ad  show error -- ${adError.b} "
                    )
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    Log.e(
                        "aaa", "log: -- 日志 --  open ad is showing  "
                    )
                }
            })
            mOpenAd!!.d(activity)
            val pendingOverrideData = AdTransition.instance.pendingTransition()
            activity.overridePendingTransition(pendingOverrideData[0], pendingOverrideData[1])
        } else {
            // With no cached open ad, the runnable runs on the main looper after 3000 ms, whatever
            // thread called this method.
            Handler(Looper.getMainLooper()).postDelayed({
                runnable.run()
            }, 3000)
        }
    }

    fun loadAd(context: Context, runnable: Runnable?=null) {
        // A call made while a load is in flight is dropped, and its runnable is never run or
        // queued.
        if (isLoading) {
            return
        }
        // An empty adUnitId makes this call do nothing, without running the runnable.
        if(adUnitId.isNotEmpty()) {
            when (adType) {
                1 -> {
                    // A loaded interstitial is reused for 1 hour; an open ad is reused for 4 hours
                    // (below).
                    if (isAdAvailable(1)) {
                        runnable?.run()
                    } else {
                        count = 0
                        loadInter(context, runnable)
                    }
                }
                2 -> {
                    if (isAdAvailable(4)) {
                        runnable?.run()
                    } else {
                        count = 0
                        loadOpen(context, runnable)
                    }
                }
            }
        }
    }

    /**
     * No freshness check is made here: whatever ad is cached gets shown, even one older than the
     * windows used in loadAd.
     */
    fun showAd(activity: Activity, runnable: Runnable){
        when (adType) {
            1 -> {
                showInter(activity, runnable)
            }
            2 -> {
                showOpen(activity, runnable)
            }
        }
    }
}
