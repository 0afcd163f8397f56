/*
 * Abstract base activity that the app's screens extend to get a view model, a header toolbar,
 * event bus handling, system broadcast receivers and a binding to QUpService. onCreate builds the
 * view model and registers bus subscribers and receivers, and onDestroy undoes them. onStart binds
 * the service and onStop unbinds it, so qupService is set only after the connection arrives and
 * before the next stop. Connection events from the bus drive a status banner laid over the window,
 * forced sign-out dialogs, the update screen and the location warning screen. Location requests
 * made while no service is connected are queued and replayed in onServiceConnected.
 */
package com.ralvalix.driver

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.firebase.FirebaseApp
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.library.LifecycleTracker
import com.mivitra.mapprovider.utils.LocationUtils
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import dagger.android.support.DaggerAppCompatActivity

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.ActionMessage
import unnamed.AppViewModel
import unnamed.AppFragment
import unnamed.VersionResponse
import unnamed.ConnectionEvent
import unnamed.ConnectivityReceiver
import unnamed.CountryHelper
import unnamed.DeviceUtils
import unnamed.JsonUtils
import unnamed.Logger
import unnamed.ReportManager
import unnamed.SocketClient
import unnamed.UiUtils

/**
 * T is the view model type; subclasses supply viewModelClass and layoutId, and the activity itself
 * is the ServiceConnection passed to bindService and unbindService.
 */
abstract class AppActivity2<T : AppViewModel> : DaggerAppCompatActivity(), ServiceConnection {

  /**********
   *  VARS  *
   **********/

  @Inject
  lateinit var mAppLifecycleTracker: LifecycleTracker

  /**
   * One bus serves two registrations: this activity, for subclasses' own subscriber methods, and
   * busSubscriber, for connection events.
   */
  @Inject
  lateinit var bus: Bus

  /**
   * Set in onCreate and cleared in onDestroy; localeReceiver may recreate it while it is null.
   */
  var viewModel: T? = null
    private set

  private var header: Header? = null
  /**
   * Values are 1 created, 2 started, 3 resumed, 6 paused, 4 stopped and 5 destroyed, so compare by
   * equality: paused (6) is larger than stopped (4).
   */
  var lifecycleState: Int = 0
    private set
  /**
   * Keeps busSubscriber registered at most once, and lets onDestroy unregister it only when it was
   * registered.
   */
  private var busRegistered = false
  /**
   * Holds bindService's result and is checked before each unbindService, because unbinding a
   * connection that was never bound throws IllegalArgumentException.
   */
  private var serviceBound = false
  /**
   * Non-null only between onServiceConnected and either onServiceDisconnected or onStop.
   */
  private var qupService: QUpService? = null
  /**
   * Created by showStatus and dropped by hideStatus, so the next showStatus after a hide adds a
   * new TextView to the window.
   */
  private var statusView: TextView? = null
  /**
   * Holds the pending one-second timer from locationReceiver so each new broadcast can cancel the
   * previous one.
   */
  private var locationDisposable: Disposable? = null

  /**
   * A single Runnable instance is kept because removeCallbacks only cancels a post of the same
   * object.
   */
  private val hideStatusTask = Runnable { hideStatus() }
  /**
   * Callbacks waiting for the service to connect. Being a set, the same function object added
   * twice is stored once.
   */
  private val pendingLocationCallbacks = HashSet<(Location) -> Unit>()
  val activityName = javaClass.simpleName

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  /**
   * The provider is scoped to this activity, so repeated calls for the same class return the same
   * view model instance.
   */
  @Suppress("UNCHECKED_CAST")
  fun createViewModel(): T = ViewModelProvider(this, viewModelFactory).get(viewModelClass) as T

  protected abstract val viewModelClass: Class<T>

  protected abstract val layoutId: Int

  /**********************
   *  ACTIVITY EVENTS   *
   **********************/

  override fun onCreate(savedInstanceState: Bundle?) {

    // Runs before setContentView so that it is in effect when the layout is inflated.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    FirebaseApp.initializeApp(this)

    super.onCreate(savedInstanceState)

    if (savedInstanceState != null) {
      Logger.logEvent(activityName, "savedInstanceState:$savedInstanceState")
    }

    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    setTranslucentStatus()

    setContentView(layoutId)

    // 1: created
    lifecycleState = 1

    // A loading value of true shows the loading dialog; false or null dismisses it. Any error
    // first dismisses the loader, then shows the connection toast.
    viewModel = createViewModel().also { viewModel ->

      viewModel.loadingLiveData.observe(this, Observer {
        if (it == true) showConnected() else dismissLoader()
      })

      viewModel.errorLiveData.observe(this, Observer {
        dismissLoader()
        showConnectionError()
      })
    }

    // The header is optional in the layout. When it is missing, setTitle falls back to the default
    // activity title.
    findViewById<Header>(R.id.header)?.let {
      setHeader(it)
    }

    bus.register(this)

    // Launcher, sign-in and fleet screens never receive connection events, so they show no banner
    // and no forced sign-out or update.
    if (!busRegistered && this !is LauncherActivity && this !is SignInActivity && this !is FleetActivity) {
      busRegistered = true
      bus.register(busSubscriber)
      Logger.logEvent(activityName, "register")
    }

    // All three receivers stay registered until onDestroy, so they also fire while the activity is
    // stopped.
    registerReceiver(
        locationReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
    )

    registerReceiver(
        connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    )

    registerReceiver(
        localeReceiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED)
    )


    Logger.logEvent(activityName, "onCreate")
  }

  override fun onDestroy() {

    // 5: destroyed
    lifecycleState = 5

    bus.unregister(this)

    if (busRegistered) {
      busRegistered = false
      bus.unregister(busSubscriber)
      Logger.logEvent(activityName, "unregister")
    }

    unregisterReceiver(locationReceiver)
    unregisterReceiver(connectivityReceiver)
    unregisterReceiver(localeReceiver)

    viewModel = null

    Logger.logEvent(activityName, "onDestroy")

    super.onDestroy()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    // 1170 is the request code this class passes to LocationUtils.checkPlayServices; an OK result
    // starts location updates only if the service is currently connected.
    if (resultCode == Activity.RESULT_OK && requestCode == 1170) {
      qupService?.startLocationUpdates()
    }

    super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * 1108 matches the permission request made in onResume. If the permission is granted, updates
   * start. If it is denied and no rationale may be shown, the settings prompt opens. Otherwise
   * nothing happens here, and the next onResume asks again.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    when (requestCode) {
      1108 -> {
        if (!DeviceUtils.needsPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
          qupService?.startLocationUpdates()
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
          startActivity(Intent(this, MockLocationActivity::class.java).putExtra("warning", true))
        }
      }
      else -> {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
      }
    }
  }

  override fun onStart() {
    super.onStart()
    Logger.logEvent(activityName, "onStart")
    // 2: started
    lifecycleState = 2
    // Binds on each start with BIND_AUTO_CREATE, so the service is created if it is not running;
    // qupService is filled in later by onServiceConnected.
    serviceBound = bindService(Intent(this, QUpService::class.java), this, Context.BIND_AUTO_CREATE)
  }

  override fun onResume() {
    super.onResume()

    Logger.logEvent(activityName, "onResume")

    // 3: resumed
    lifecycleState = 3

    mAppLifecycleTracker.attach(this)

    // Reapplied on every resume, so a locale chosen while the activity was in the background
    // reaches its resources.
    applyLocale()

    // A missing permission takes priority over the Play Services check. DispatchActivity and
    // BooksActivity skip the check, so onLocationReady is never called for them from here.
    if (DeviceUtils.needsPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
      LocationUtils.requestPermission(this, 1108, Manifest.permission.ACCESS_FINE_LOCATION, true)
    } else if (this !is DispatchActivity && this !is BooksActivity) {
      LocationUtils.checkPlayServices(this, 1170, viewModel!!.pendingCount) {
        onLocationReady()
      }
    }

    // Runs in a scope not tied to the activity, so it is not cancelled on destroy, and any failure
    // is swallowed.
    CoroutineScope(Dispatchers.IO).launch {
      try {
        viewModel?.let {
          ReportManager.init(this@AppActivity2, it.repository.userId, it.repository.token)
        }
      } catch (ignored: Throwable) {
      }
    }
  }

  /**
   * Subclass hook, run from the Play Services check callback started in onResume.
   */
  protected open fun onLocationReady() {}

  override fun onPause() {
    super.onPause()
    // 6: paused
    lifecycleState = 6
  }

  override fun onStop() {

    super.onStop()

    Logger.logEvent(activityName, "onStop")

    // qupService is cleared by hand because onServiceDisconnected is not called when the client
    // itself unbinds.
    if (serviceBound) {
      serviceBound = false
      unbindService(this)
    }
    qupService = null

    // 4: stopped
    lifecycleState = 4
  }

  override fun onBackPressed() {
    // Back is ignored while any AppFragment returns true from allowsBackNavigation.
    if (!hasBlockingFragment()) {
      val focus = currentFocus
      // Only a focused EditText has its keyboard hidden first. MainActivity and BooksActivity send
      // the user to the home screen instead of finishing, so they stay in the back stack.
      if (focus != null && focus is EditText) {
        hideKeyboard()
      }
      if (this is MainActivity || this is BooksActivity) {
        goHome()
      } else {
        finish()
      }
    }
  }

  override fun setTitle(title: CharSequence) {
    // The title is parsed as HTML and goes to the header when there is one, otherwise to the
    // default activity title.
    header?.setTitle(HtmlCompat.fromHtml(title.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT)) ?: super.setTitle(HtmlCompat.fromHtml(title.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT))
  }

  fun cancelAllNotifications() {
    (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
  }

  fun cancelNotification(bookId: String) {
    (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel("direct_tag", bookId.hashCode())
  }

  fun setHeader(header: Header) {
    this.header = header
    setSupportActionBar(header.getToolBar())
  }

  fun setHeaderSubTitle(title: CharSequence) {
    header?.setSubTitle(HtmlCompat.fromHtml(title.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT))
  }

  fun setHomeUpEnabled(value: Boolean) {
    supportActionBar?.setDisplayHomeAsUpEnabled(value)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // The toolbar's up arrow takes the same path as the back key, so blocking fragments and the
      // home-screen case still apply.
      android.R.id.home -> {
        onBackPressed()
        return true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * Opens the device home screen and leaves this task in the background.
   */
  private fun goHome() {
    val startMain = Intent()
    startMain.action = Intent.ACTION_MAIN
    startMain.addCategory(Intent.CATEGORY_HOME)
    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(startMain)
  }

  inner class ShowKeyboardTask(private val v: View) : Runnable {
    override fun run() {
      val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      if (v.requestFocus()) {
        imm.showSoftInput(v, 0)
      }
    }
  }

  fun showKeyboard(view: View) {
    // The 100 ms delay lets the view finish attaching first; the keyboard is shown only if
    // requestFocus succeeds.
    view.postDelayed(ShowKeyboardTask(view), 100L)
  }

  private fun applyLocale() {
    resources.also {
      val cfg = it.configuration
      // Changes the Configuration of this activity's Resources in place, using the locale from
      // CountryHelper.
      cfg.setLocale(CountryHelper.INSTANCE.resolveLocale(this))
      it.updateConfiguration(cfg, it.displayMetrics)
    }
  }

  /**
   * With the service connected, a null location shows a toast and the callback is never called.
   * Without it, the callback is queued and the service rebound; onServiceConnected replays the
   * queue.
   */
  fun requestLocation(location: (Location) -> Unit) {

    qupService?.requestLocation {
      if (it != null) {
        location(it)
      } else {
        UiUtils.showToastRes(this@AppActivity2, R.string.location_cannot_determined, true)
      }
    } ?: run {
      // Unbinds first so that the connection is not bound twice.
      if (serviceBound) {
        unbindService(this)
      }
      pendingLocationCallbacks.add(location)
      serviceBound = bindService(Intent(this, QUpService::class.java), this, Context.BIND_AUTO_CREATE)
    }
  }

  @TargetApi(19)
  private fun setTranslucentStatus() {
    window.attributes.also {
      // The attributes are written back because changing the returned object alone does not update
      // the window.
      it.flags = it.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
      window.attributes = it
    }
  }

  /**
   * Shows the loading dialog; the loadingLiveData observer calls it when loading is true.
   */
  fun showConnected() {
    UiUtils.showLoadingDialog(this)
  }

  fun hideStatus() {
    val view = statusView
    statusView = null
    // The view stays in the window as GONE; only the reference is dropped.
    if (view != null && view.visibility == View.VISIBLE) {
      view.visibility = View.GONE
    }
  }

  fun showConnectionError() {
    UiUtils.showToastRes(this, R.string.error_connection, false)
  }

  /** connection events **/

  fun resetHeader() {
    header?.showToolBar()
  }

  /**
   * Event types: reconnect, reconnecting, error, duplicatedAccount, doAnything and location. Any
   * other type is ignored.
   */
  private fun onConnectionEvent(event: ConnectionEvent) {
    when (event.type) {
      "reconnect"    -> {
        val view = statusView
        when (event.code) {
          // For reconnect, code 3 shows the duplicated-account dialog. Code 7 stops the service,
          // opens UpdateActivity and closes every activity in the task. Code 10 shows the message
          // from a VersionResponse. Other codes show "connected" only if a banner already exists.
          3  -> doDuplicatedDevice()
          7  -> {
            stopService(Intent(this, QUpService::class.java))
            val packageId: String?
            val whatIsNew: ArrayList<String>?
            when (val data = event.data) {
              is VersionResponse -> {
                packageId = data.getPackageId()
                whatIsNew = data.getWhatIsNew()
              }
              else -> {
                packageId = null
                whatIsNew = null
              }
            }
            startActivity(UpdateActivity.createIntent(this, 0, packageId, whatIsNew).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finishAffinity()
          }
          10 -> {
            val anything = ActionMessage()
            // The data must be a VersionResponse or null; any other type throws
            // ClassCastException.
            anything.setMsg((event.data as VersionResponse?)?.getMsg())
            doAnything(anything)
          }
          else -> view?.also { showStatus(R.string.connected, R.color.connected) }
        }
        // Uses the view captured before the when block, so if no banner existed beforehand, no
        // hide is scheduled. For example, code 5 with no banner shows nothing and schedules
        // nothing.
        view?.postDelayed(hideStatusTask, 2000L)
      }
      "reconnecting" -> {
        // The pending hide is cancelled so that the "connecting" banner stays up.
        statusView?.removeCallbacks(hideStatusTask)
        showStatus(R.string.connecting, R.color.connecting)
      }
      "error"        -> {
        val view = statusView
        view?.removeCallbacks(hideStatusTask)
        // Code -1 always shows "cannot connect", even with no banner. Other codes only update a
        // banner already on screen.
        val txtResource = if (event.code == -1) R.string.error_can_not_connect else R.string.error_no_connection
        if (view != null || event.code == -1) {
          showStatus(txtResource, R.color.no_connect)
        }
      }
      "duplicatedAccount" -> {
        doDuplicatedDevice()
      }
      "doAnything"   -> {
        doAnything(event.data as ActionMessage?)
      }
      "location" -> {
        if (!isFinishing && this !is LauncherActivity && this !is FleetActivity && this !is SignInActivity) {
          // Code -2 opens the settings prompt and leaves the service running. Any other code opens
          // the mock location dialog, stops the service and closes all activities in the task.
          val isWarning = event.code == -2
          startActivity(
                  Intent(
                          this,
                          MockLocationActivity::class.java
                  ).putExtra("warning", isWarning)
          )
          if(!isWarning) {
            stopService(Intent(this, QUpService::class.java))
            finishAffinity()
          }
        }
      }
    }
  }

  private fun doDuplicatedDevice() {
    val dupData = ActionMessage()
    dupData.setMsg(getString(R.string.duplicated_account))
    doAnything(dupData)
  }

  /**
   * A null message is ignored. A null or empty text falls back to the duplicated-account string.
   * The dialog cannot be cancelled; OK clears notifications, stops the service and opens sign-in,
   * passing the same message, before closing the task.
   */
  fun doAnything(anything: ActionMessage?) {
    anything?.let {
      val dialogScanBinding = layoutInflater.inflate(R.layout.dialog_inform, null)
      val builder = JsonUtils.createBuilder(this)
      builder.setView(dialogScanBinding)
      builder.setCancelable(false)
      val content = dialogScanBinding.findViewById<TextView>(R.id.tv_content_mess)
      val btnOK = dialogScanBinding.findViewById<Button>(R.id.btnOK)
      val mess = if (anything.getMsg().isNullOrEmpty()) getString(R.string.duplicated_account) else anything.getMsg()
      content.text = mess
      val alert = builder.show()
      UiUtils.addOnClick(btnOK) {
        alert.cancel()
        this.cancelAllNotifications()
        stopService(Intent(this, QUpService::class.java))
        startActivity(SignInActivity.createIntent(this, anything))
        finishAffinity()
      }
    }
  }

  /**
   * Debounces provider changes: each broadcast disposes the pending timer and starts a new
   * one-second timer. For example, three broadcasts within one second lead to a single Play
   * Services check.
   */
  private val locationReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (this@AppActivity2 !is LauncherActivity) {
        // force update location immediately
        locationDisposable?.also {
          if (!it.isDisposed) {
            it.dispose()
          }
        }
        locationDisposable = Observable.timer(1_000L, TimeUnit.MILLISECONDS)
                .subscribe({
                  LocationUtils.checkPlayServices(
                          this@AppActivity2,
                          1170,
                          viewModel!!.pendingCount
                  ) {}
                }, {})
      }
    }
  }

  /**
   * Recreates the view model if it is null, then pushes the current default language code, for
   * example "en".
   */
  private val localeReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (this@AppActivity2 !is LauncherActivity) {
        val langCode = Locale.getDefault().language
        if (viewModel == null) {
          viewModel = createViewModel()
        }
        viewModel?.pushLanguage(langCode)
      }
    }
  }

  /**
   * Checks only fragments attached to this activity's supportFragmentManager, not their child
   * fragments.
   */
  private fun hasBlockingFragment(): Boolean {
    return supportFragmentManager.fragments.any {
      it is AppFragment<*> && it.allowsBackNavigation()
    }
  }

  private val connectivityReceiver = ConnectivityReceiver()

  /**
   * Kept separate from the activity so it can be registered only for some screens, independently
   * of bus.register(this).
   */
  private val busSubscriber = object {
    @Subscribe
    fun onEvent(event: ConnectionEvent) {
      this@AppActivity2.onConnectionEvent(event)
    }
  }

  /*******************
   *  QUPSERVICE    *
   *******************/

  override fun onServiceConnected(name: ComponentName, service: IBinder) {
    serviceBound = true
    // The cast holds only for QUpService.LocalBinder, which the service hands to in-process
    // clients.
    qupService = (service as QUpService.LocalBinder).service
    if (pendingLocationCallbacks.isNotEmpty()) {
      // Iterates over a copy because the original set is changed inside the loop, which would
      // throw ConcurrentModificationException.
      HashSet(pendingLocationCallbacks).forEach {
        pendingLocationCallbacks.remove(it)
        requestLocation(it)
      }
    }
  }

  override fun onServiceDisconnected(name: ComponentName) {
    qupService = null
  }

  fun startServiceIfNotRunning() {
    Logger.logEvent(activityName, "startServiceNotRunning")
    // Starts the service if it is not running, or if the repository socket reports NOT_CONNECTED.
    // The start waits 500 ms on the main thread, is marked with startByUser, and swallows any
    // failure.
    if (!DeviceUtils.isServiceRunning(this, QUpService::class.java) || viewModel?.repository?.socketState == SocketClient.State.NOT_CONNECTED) {
      Logger.logEvent(activityName, "service not running")
      val service = Intent(this, QUpService::class.java)
      service.putExtra("startByUser", true)
      CoroutineScope(Dispatchers.Main).launch {
        try {
          delay(500)
          ContextCompat.startForegroundService(this@AppActivity2, service)
        } catch (ignored : Throwable) {
        }
      }
    }
  }

  /***************
   *  UTILITY    *
   ***************/

  fun dismissLoader() {
    UiUtils.dismissDialog()
  }

  fun hideKeyboard() {
    currentFocus?.also {
      val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputManager.hideSoftInputFromWindow(it.windowToken, 0)
      it.clearFocus()
    }
  }

  fun showStatus(textResource: Int, color: Int) {
    // The banner is reused if it exists, otherwise created and added above the content. Its top
    // padding equals the status bar height, so the text sits below the translucent status bar.
    // color is a resource id for setBackgroundResource.
    val view = statusView ?: TextView(this).also {
      it.layoutParams = ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
      )
      it.setPadding(0, UiUtils.getStatusBarHeight(resources), 0, 1)
      it.gravity = Gravity.CENTER
      it.setTextColor(ContextCompat.getColor(this, R.color.colorButtonNormalSecondT))
      it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
      window.addContentView(it, it.layoutParams)
    }
    view.setBackgroundResource(color)
    view.setText(textResource)
    view.visibility = View.VISIBLE
    statusView = view
  }

  fun schedule(action: () -> Unit) {
    // Runs 100 ms later in the activity's lifecycle scope, so it is cancelled if the activity is
    // destroyed first; exceptions from the action are swallowed.
    lifecycleScope.launch {
      delay(100)
      try {
        action()
      } catch (ignored: Throwable) {
      }
    }
  }

  val lifecycleStateValue: Int get() = lifecycleState

  val activityNameValue: String get() = activityName

  /**
   * Throws if no header was set.
   */
  val toolbar: Toolbar get() = header!!.getToolBar()


  /**
   * Shows either a prompt that leads to this app's settings page or the mock location dialog,
   * depending on the "warning" extra.
   */
  class MockLocationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      showMockWarning(intent)
    }

    /**
     * If warning is true, asks the user to grant location access
     * in the app settings, then closes this screen.
     *
     * Otherwise, it shows the mock location dialog.
     */
    private fun showMockWarning(intent: Intent) {
      if (intent.getBooleanExtra("warning", false)) {
        val dialogScanBinding = layoutInflater.inflate(R.layout.dialog_inform, null)
        val builder = JsonUtils.createBuilder(this)
        builder.setView(dialogScanBinding)
        builder.setCancelable(false)
        val content = dialogScanBinding.findViewById<TextView>(R.id.tv_content_mess)
        val btnOK = dialogScanBinding.findViewById<Button>(R.id.btnOK)
        content.setText(R.string.requesting_location_access_rationale)
        val alert = builder.show()
        UiUtils.addOnClick(btnOK) {
          alert.cancel()
          try {
            // Failure to open the settings screen is ignored, and this screen finishes either way.
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName)))
          } catch (ignored: Throwable) {
          }
          finish()
        }
        btnOK.setText(R.string.go_setting)
      } else {
        LocationUtils.MockLocationDialog.newInstance(true).show(supportFragmentManager, "mockLocation")
      }
    }
  }

  /****************
   *  COMPANION   *
   ****************/

  companion object {
    /**
     * Companion fields are shared by every instance in the process; nothing in this class reads
     * them.
     */
    var idBookingReq: Long = 0L
    var idRejectBooking: Long = 0L
    var flagBookingReq: Int = -1
    var flagRejectBooking: Int = -1
    /** When a home / other banner was last closed or tapped (BannerDialog). */
    var lastHomeBannerTime: Long = 0L
    var lastOtherBannerTime: Long = 0L
  }
}
