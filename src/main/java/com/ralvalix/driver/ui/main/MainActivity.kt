package com.ralvalix.driver.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.mivitra.applecabs.driver.R
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import dagger.Lazy
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.Banner
import unnamed.BannerDialog
import unnamed.BusRegistrar
import unnamed.EnterQueueIntentModel
import unnamed.ForceQueueEvent
import unnamed.HomeFragment
import unnamed.KickOutEvent
import unnamed.MainViewModel
import unnamed.MorePageFragment
import unnamed.ReportFragment
import unnamed.TripsFragment

/**
 * The main screen: four pages (home map, jobs, report, more) under a bottom navigation bar, all
 * sharing the one MainViewModel. Notification intents pick the page and hand queue answers to the
 * home page.
 */
class MainActivity : AppActivity2<MainViewModel>() {

    @Inject
    @JvmField
    var homeFragmentProvider: Lazy<HomeFragment>? = null

    @Inject
    @JvmField
    var tripsFragmentProvider: Lazy<TripsFragment>? = null

    @Inject
    @JvmField
    var reportFragmentProvider: Lazy<ReportFragment>? = null

    @Inject
    @JvmField
    var moreFragmentProvider: Lazy<MorePageFragment>? = null

    override val layoutId: Int = R.layout.main_act

    override val viewModelClass: Class<MainViewModel> = MainViewModel::class.java

    /** Banner rotation state, driven by ShowBannerAction. */
    var bannerIndex = 0
    var imageLoadTask: Disposable? = null
    var bannerDialog: BannerDialog? = null

    /** The web page's file chooser callback; ActivityResultUploadCoroutine answers it once. */
    var fileUploadCallback: ValueCallback<Array<Uri>>? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Gives the chooser an empty answer when reading the picked file takes too long. */
    private val imageTimeoutTask = Runnable {
        dismissLoader()
        fileUploadCallback?.onReceiveValue(null)
        fileUploadCallback = null
    }

    private var navigation: BottomNavigationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BusRegistrar.register(this, bus)

        // Only a fleet that turned face mask verification on asks for the one-time check.
        isFaceMaskRequired = viewModel?.repository?.getCurrentTrip()?.isTurnOnVerify == true &&
            viewModel?.repository?.isBiometricEnabled() == true

        findViewById<WebView>(R.id.mWebView)?.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // A chooser still open gets an empty answer before the new one replaces it.
                fileUploadCallback?.onReceiveValue(null)
                fileUploadCallback = filePathCallback
                return try {
                    startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER)
                    true
                } catch (e: Throwable) {
                    fileUploadCallback = null
                    false
                }
            }
        }

        navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)?.also {
            it.setOnItemSelectedListener { item ->
                showPage(item.itemId)
                true
            }
        }
        if (savedInstanceState == null) {
            navigation?.selectedItemId = R.id.navHome
        }

        handleIntent(intent)
        startServiceIfNotRunning()
        // Where the fleet has banner ads, the first plays; ShowBannerAction schedules the next.
        viewModel?.getBanners()?.asLiveData()?.observe(this) { playBannerAt(0, it, viewModel!!.getImageServer()) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The face mask check opens once; only FaceMaskFragment's skip clears the showing flag.
        if (isFaceMaskRequired && !faceMaskShowing) {
            faceMaskShowing = true
            startActivity(Intent(this, FaceMaskActivity::class.java))
        }
        // The server's unread inbox count, stored by the view model, shows on the More page's badge.
        lifecycleScope.launch { viewModel?.getInboxUnread()?.collect { refreshUnreadBadge() } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_FILE_CHOOSER -> {
                val dataString = data?.data
                if (resultCode == Activity.RESULT_OK && dataString != null) {
                    showConnected()
                    val results = Ref.ObjectRef<Array<Uri>?>()
                    lifecycleScope.launch(Dispatchers.IO) {
                        ActivityResultUploadCoroutine(this@MainActivity, dataString, results).run()
                    }
                } else {
                    fileUploadCallback?.onReceiveValue(null)
                    fileUploadCallback = null
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        mainHandler.removeCallbacks(imageTimeoutTask)
        imageLoadTask?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first leaves a web page on top of the main screen.
        val webView = findViewById<WebView>(R.id.mWebView)
        if (webView != null && webView.visibility == View.VISIBLE) {
            if (webView.canGoBack()) webView.goBack() else webView.visibility = View.GONE
            return
        }
        super.onBackPressed()
    }

    /** Shows the jobs page. */
    fun selectJobTab() {
        navigation?.selectedItemId = R.id.navJobs
    }

    fun openReferral() {
        startActivity(Intent(this, ReferralActivity::class.java))
    }

    /**
     * Shows banners[index] through ShowBannerAction, which schedules the next one. An index past
     * either end closes the rotation.
     */
    fun playBannerAt(index: Int, banners: List<Banner>, imageUrl: String) {
        if (index < 0 || index >= banners.size) {
            startBannerRotationFor()
            return
        }
        val banner = banners[index]
        ShowBannerAction(this, banners, banner, imageUrl, imageUrl + banner.image).invoke()
    }

    /** Ends the banner rotation: the dialog closes and the next rotation starts from the first. */
    fun startBannerRotationFor() {
        imageLoadTask?.let { if (!it.isDisposed) it.dispose() }
        imageLoadTask = null
        bannerDialog?.let { if (it.isAdded) it.dismissAllowingStateLoss() }
        bannerDialog = null
        bannerIndex = 0
    }

    fun startImageTimeoutFor() {
        mainHandler.removeCallbacks(imageTimeoutTask)
        mainHandler.postDelayed(imageTimeoutTask, IMAGE_TIMEOUT_MS)
    }

    fun clearImageTimeoutFor() {
        mainHandler.removeCallbacks(imageTimeoutTask)
    }

    private fun pageFragment(itemId: Int): Fragment? {
        supportFragmentManager.findFragmentByTag(pageTag(itemId))?.let { return it }
        return when (itemId) {
            R.id.navHome -> homeFragmentProvider?.get()
            R.id.navJobs -> tripsFragmentProvider?.get()
            R.id.navReport -> reportFragmentProvider?.get()
            R.id.navMore -> moreFragmentProvider?.get()
            else -> null
        }
    }

    private fun pageTag(itemId: Int) = "main_page_$itemId"

    /** Pages are kept once added and only hidden, so the map and lists keep their state. */
    private fun showPage(itemId: Int) {
        val fragment = pageFragment(itemId) ?: return
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        fm.fragments.filter { it !== fragment && it.id == R.id.contentFrame && !it.isHidden }
            .forEach { transaction.hide(it) }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.contentFrame, fragment, pageTag(itemId))
        }
        transaction.commitAllowingStateLoss()
        // After the page transaction, so the More page has its child.
        if (itemId == R.id.navMore) schedule { refreshUnreadBadge() }
    }

    private fun refreshUnreadBadge() =
        (supportFragmentManager.findFragmentByTag(pageTag(R.id.navMore)) as? MorePageFragment)?.refreshChildFragment()

    private fun homeFragment(): HomeFragment? = pageFragment(R.id.navHome) as? HomeFragment

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val gson = Gson()

        val isFromNotification = intent.getBooleanExtra("is_from_notification", false)
        val campaignId = intent.getStringExtra("campaignId")
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.callApiTrackNotify(campaignId)
        }

        intent.getStringExtra(EXTRA_ENTER_QUEUE)?.let { json ->
            intent.removeExtra(EXTRA_ENTER_QUEUE)
            val queueAction = gson.fromJson(json, EnterQueueIntentModel::class.java) ?: return@let
            val queue = queueAction.model ?: return@let
            // The notification has three intents (no, yes, open); any of them closes it.
            NotificationManagerCompat.from(this).cancel("direct_tag", queue.hashCode())
            if (queueAction.action == 0) return@let
            navigation?.selectedItemId = R.id.navHome
            val home = homeFragment() ?: return@let
            home.queueAction = queueAction
            if (home.view != null) {
                if (queueAction.action == 1) home.joinQueue(queue.queueId)
                if (queueAction.action == 2) home.confirmJoinQueue(queue)
            }
        }

        intent.getStringExtra(EXTRA_FORCE_JOIN_QUEUE)?.let { json ->
            intent.removeExtra(EXTRA_FORCE_JOIN_QUEUE)
            val result = gson.fromJson(json, ForceQueueEvent::class.java) ?: return@let
            navigation?.selectedItemId = R.id.navHome
            val home = homeFragment() ?: return@let
            home.pendingJoinResult = result
            if (home.view != null) home.handleQueueResult(result)
        }

        intent.getStringExtra(EXTRA_KICK_OUT)?.let { json ->
            intent.removeExtra(EXTRA_KICK_OUT)
            val event = gson.fromJson(json, KickOutEvent::class.java) ?: return@let
            navigation?.selectedItemId = R.id.navHome
            val home = homeFragment() ?: return@let
            home.kickOutEvent = event
            if (home.view != null) home.onKickedOut(event)
        }

        when (intent.getStringExtra("actionInMain")) {
            "job" -> {
                selectJobTab()
                val subTab = intent.getStringExtra("actionInJob")
                if (!subTab.isNullOrEmpty()) {
                    // After the page transaction, so the jobs page has its tabs.
                    schedule { (pageFragment(R.id.navJobs) as? TripsFragment)?.selectTabByName(subTab) }
                }
            }
            "report" -> navigation?.selectedItemId = R.id.navReport
            "map" -> navigation?.selectedItemId = R.id.navHome
        }
        intent.removeExtra("actionInMain")

        // A booking notification ("event" holds a BookUpdateEvent) opens the jobs page.
        if (intent.hasExtra("event")) {
            intent.removeExtra("event")
            selectJobTab()
        }
    }

    companion object {
        private const val REQUEST_FILE_CHOOSER = 1201
        private const val IMAGE_TIMEOUT_MS = 30_000L

        private const val EXTRA_ENTER_QUEUE = "enterQueue"
        private const val EXTRA_FORCE_JOIN_QUEUE = "forceJoinQueue"
        private const val EXTRA_KICK_OUT = "kickOut"

        /** Set when the fleet asks for a face mask check; cleared once a mask is detected. */
        @JvmStatic
        var isFaceMaskRequired = false

        private var faceMaskShowing = false

        @JvmStatic
        fun setFaceMaskShowing(showing: Boolean) {
            faceMaskShowing = showing
        }

        /**
         * The main screen on top of a cleared task. isPaidCash is passed on only when given: the
         * home page reloads the earnings a minute later whenever the extra is present.
         */
        @JvmStatic
        fun newIntent(context: Context, isPaidCash: Boolean? = null): Intent {
            return Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                isPaidCash?.let { putExtra("isPaidCash", it) }
            }
        }

        /** Action 0 declines, 1 joins, 2 opens the main screen to confirm. */
        @JvmStatic
        fun getEnterQueueIntent(context: Context, model: EnterQueueIntentModel): Intent {
            return newIntent(context).putExtra(EXTRA_ENTER_QUEUE, Gson().toJson(model))
        }

        @JvmStatic
        fun getForceJoinQueueIntent(context: Context, model: ForceQueueEvent): Intent {
            return newIntent(context).putExtra(EXTRA_FORCE_JOIN_QUEUE, Gson().toJson(model))
        }

        @JvmStatic
        fun getKickOutIntent(context: Context, model: KickOutEvent): Intent {
            return newIntent(context).putExtra(EXTRA_KICK_OUT, Gson().toJson(model))
        }
    }
}
