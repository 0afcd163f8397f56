package com.ralvalix.driver.ui.main

import android.webkit.WebView
import com.mivitra.applecabs.driver.R
import java.util.concurrent.TimeUnit
import unnamed.Banner
import unnamed.BannerDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShowBannerAction internal constructor(
    private val activity: MainActivity,
    private val banners: List<Banner>,
    private val banner: Banner,
    private val imageUrl: String,
    private val url: String
) : () -> Unit {

    override fun invoke() {
        val lifecycleState = activity.lifecycleState
        // Any lifecycle state outside these three values skips the banner entirely.
        if (lifecycleState !in arrayOf(3, 1, 2)) return

        // A single banner never rotates. With more, the timer pre-increments the index after
        // banner.duration seconds, so index 2 plays 3.
        if (banners.size > 1) {
            val bannerTask = Observable.timer(banner.duration.toLong(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ activity.playBannerAt(++activity.bannerIndex, banners, imageUrl) }, BannerErrorConsumer)
            // This is kept so the 0 callback can dispose it. The one it replaces (pending after a swipe
            // or an arrow) is disposed, so it cannot also advance the index.
            activity.imageLoadTask?.dispose()
            activity.imageLoadTask = bannerTask
        }

        // The dialog is built once; the callback is set on every call so it refers to the current banner.
        val isNewDialog = activity.bannerDialog == null
        if (isNewDialog) {
            activity.bannerDialog = BannerDialog()
        }
        (activity.bannerDialog)?.callback = { itemId ->
            // -2 reloads the current banner, 0 stops the rotation, any other value moves the index by that amount
            when (itemId) {
                -2 -> {
                    activity.bannerDialog?.loadBanner(url, banner, banners.size, banners.indexOf(banner))
                }

                0 -> {
                    // The pending timer is disposed before startBannerRotationFor, so the old
                    // timer cannot also advance the index.
                    val imageLoadTask = activity.imageLoadTask
                    if (imageLoadTask != null) {
                        if (!imageLoadTask.isDisposed) {
                            activity.imageLoadTask?.dispose()
                        }
                    }
                    activity.startBannerRotationFor()
                }

                else -> {
                    // The index shifts by the raw value, so 4 with -1 gives 3. It is passed to
                    // playBannerAt unchanged.
                    activity.bannerIndex += itemId
                    activity.playBannerAt(activity.bannerIndex, banners, imageUrl)
                }
            }
            true
        }

        if (isNewDialog) {
            val mWebView = activity.findViewById<WebView>(R.id.mWebView)
            // The dialog is created and loaded even when the web view is visible; it is only not
            // shown.
            if (!mWebView.isShown) {
                (activity.bannerDialog)?.show(activity.supportFragmentManager, "")
            }
        }
        (activity.bannerDialog)?.loadBanner(url, banner, banners.size, banners.indexOf(banner))
    }
}
