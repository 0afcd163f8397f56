/*
 * Base class for screens shown inside an AppActivity2 host. It inflates the subclass's layout,
 * picks a view model from the host, registers itself on the Otto bus, and passes toolbar,
 * keyboard, notification, location and calling requests on to the host. onCreateView sets the host
 * and presenter and registers with the bus; onDestroy unregisters and clears both, so helpers that
 * check for a host do nothing outside that window. Each lifecycle callback stores a numeric code
 * in lifecycleState, and onResume fetches the host again and calls the presenter's onAttach.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.Header
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.ralvalix.driver.ui.voip.CallActivity
import com.squareup.otto.Bus
import com.mivitra.applecabs.driver.R
import java.lang.reflect.ParameterizedType
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class AppFragment<T : AppViewModel> : BaseInjectedFragment() {
    @Inject
    lateinit var bus: Bus

    /**
     * Null before onCreateView, after onDestroy, and whenever the fragment is not hosted by an
     * AppActivity2.
     */
    var presenter: T? = null
        private set
    private var activity: AppActivity2<*>? = null

    /**
     * Lets repeated onCreateView calls on one instance register with the bus only once, and lets
     * onDestroy unregister only what was registered.
     */
    @JvmField
    protected var registered = false

    /**
     * Codes set by the callbacks: 0 before onCreateView, 1 view created, 2 started, 3 resumed, 6
     * paused, 4 stopped, 5 destroyed.
     */
    var lifecycleState = 0
        private set
    private var tag: String = javaClass.simpleName
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(layoutResId, container, false)
        // A safe cast, so a host of another type leaves both activity and presenter null.
        activity = getActivity() as? AppActivity2<*>
        lifecycleState = 1
        presenter = if (activity != null) {
            viewModelFor(activity!!)
        } else null

        Logger.logEvent(tag, "onCreateView")
        if (!registered) {
            registered = true
            bus.register(this)
            Logger.logEvent(tag, "register")
        }
        return v
    }

    /**
     * The host screen's view model; a fragment typed with another view model (the trip screen showing an intercity
     * trip's detail) gets one of its own class from the host's factory.
     */
    private fun viewModelFor(host: AppActivity2<*>): T? {
        val shared = host.createViewModel()
        // Reads T from the direct superclass declaration, e.g. class TripFragment :
        // AppFragment<TripViewModel>; if that superclass is not parameterized, or its argument is
        // not a concrete Class, own is null.
        val own = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull() as? Class<*>
        // Falls back to the host's own model when T is unknown, the shared model already is a T,
        // or T is not a ViewModel.
        if (own == null || own.isInstance(shared) || !ViewModel::class.java.isAssignableFrom(own)) return shared as? T
        // Scoped to the host and built by its factory, so fragments of the same host that ask for
        // the same class get the same instance.
        return ViewModelProvider(host, host.viewModelFactory).get(own.asSubclass(ViewModel::class.java)) as? T
    }

    abstract val layoutResId: Int
    override fun onDestroy() {
        lifecycleState = 5
        if (registered) {
            registered = false
            bus.unregister(this)
            Logger.logEvent(tag, "unregister")
        }
        // Dropped so the destroyed fragment holds neither the host nor the model.
        activity = null
        presenter = null
        Logger.logEvent(tag, "onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        lifecycleState = 6
    }

    override fun onResume() {
        super.onResume()
        lifecycleState = 3
        Logger.logEvent(tag, "onResume")
        // Read again on each resume; onAttach gets it force-unwrapped, so a presenter is assumed
        // to exist only under an AppActivity2 host.
        activity = getActivity() as? AppActivity2<*>
        if (presenter != null) {
            presenter!!.onAttach(activity!!)
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleState = 2
    }

    override fun onStop() {
        super.onStop()
        lifecycleState = 4
    }

    protected val activityCode: Int
        get() = if (activity != null) activity!!.lifecycleState else 5
    protected val toolbar: Toolbar?
        protected get() = if (activity != null) activity!!.toolbar else null

    protected fun setDrawerEnabled(enabled: Boolean) {
        if (activity != null) {
            activity!!.setHomeUpEnabled(enabled)
        }
    }

    protected fun setToolbarTitle(title: CharSequence) {
        if (activity != null) {
            activity!!.setHeaderSubTitle(title)
        }
    }

    fun setActivityTitle(title: CharSequence) {
        if (activity != null) {
            activity!!.setTitle(title)
        }
    }

    fun setHeader(header: Header) {
        if (activity != null) {
            activity!!.setHeader(header)
        }
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
    }

    /**
     * Its only effect is hiding the presenter's loading state; it does nothing while presenter is
     * null.
     */
    protected fun startPresenter() {
        if (presenter != null) {
            presenter!!.hideLoading()
        }
    }

    protected fun resetActivityState() {
        if (activity != null) {
            activity!!.resetHeader()
        }
    }

    protected fun hideLoading() {
        if (activity != null) {
            activity!!.hideKeyboard()
        }
    }

    open fun allowsBackNavigation(): Boolean {
        return false
    }

    protected fun fetchPushToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        // Runs once the ID task finishes; a failed task, a missing result or token, or any thrown
        // error ends it with no action.
        instanceId.instanceId.addOnCompleteListener { task: Task<InstanceIdResult> ->
            try {
                if (task.isSuccessful) {
                    val result = task.result
                    if (result != null) {
                        val token = result.token ?: return@addOnCompleteListener
                        // The presenter may already be null if the fragment was destroyed, and
                        // then the token is dropped.
                        presenter?.updateDeviceToken(token)
                    }
                }
            } catch (ignore: Throwable) {
            }
        }.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
                // do nothing
            }
        })
    }

    protected fun requestLocation(location: (Location) -> Unit) {
        if (activity != null) {
            activity!!.requestLocation(location)
        }
    }

    protected fun resumePresenter() {
        if (presenter != null) {
            presenter!!.showLoading()
        }
    }

    protected fun pausePresenter() {
        if (presenter != null) {
            presenter!!.clearError()
        }
    }

    protected fun showKeyboardFor(view: View) {
        if (activity != null) {
            activity!!.showKeyboard(view)
        }
    }

    protected fun dialPhone(no: String?) {
        try {
            // Null or empty becomes null. Lowercasing serves only the placeholder check, so "No
            // Phone" also counts as absent, while the dial URI keeps the original string.
            val phone = if (no == null || no.isEmpty()) null else no.toLowerCase(Locale.US)
            if (phone == null || "no phone" == phone) {
                if (activity != null) {
                    UiUtils.showToastRes(activity!!, R.string.error_none_phone, false)
                }
                return
            }
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$no"))
            startActivity(intent)
        } catch (ex: Throwable) {
            if (activity != null) {
                UiUtils.showToastRes(activity!!, R.string.device_not_support_call, true)
            }
        }
    }

    @SuppressLint("InflateParams")
    protected fun showCallOption(
        voipId: String?,
        phone: String?,
        name: String?,
        showCallBtn: Boolean = true,
        bookId: String? = null
    ) {
        // without a VoIP id only a regular call is possible
        if (voipId == null || voipId.isEmpty()) {
            dialPhone(phone)
            return
        }
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.call_option_dialog, null)
        val btnFreeCall = layout.findViewById<Button>(R.id.btnFreeCall)
        val btnRegularCall = layout.findViewById<Button>(R.id.btnRegularCall)
        val btnCancel = layout.findViewById<Button>(R.id.btnCancel)
        // Leaves only the free-call and cancel buttons.
        if (!showCallBtn) {
            UiUtils.gone(btnRegularCall)
        }
        // Needs a host: activity is force-unwrapped here and again in the free-call handler.
        val jsonDialog = UiUtils.getBuilder(activity!!)
        jsonDialog.setView(layout)
        // Not cancelable, so only the three buttons close it, and each one calls cancel() first.
        jsonDialog.setCancelable(false)
        val dialog = jsonDialog.show()
        UiUtils.addOnClick(btnFreeCall) {
            dialog.cancel()
            // If the VoIP core already has a call, the call screen for that call opens instead of
            // a second call being placed.
            val call = VoipManager.currentCore()?.currentCall
            if (call != null) {
                startActivity(CallActivity.createIntent(activity!!, call.state, name = name))
            } else {
                // Needs context and presenter to be non-null when the button is pressed.
                QUpVoipImpl.checkAndCall(
                    context!!,
                    presenter!!.repository.localDataSource,
                    voipId,
                    name,
                    bookId
                )
            }
        }
        UiUtils.addOnClick(btnRegularCall) {
            dialog.cancel()
            dialPhone(phone)
        }
        UiUtils.addOnClick(btnCancel) { dialog.cancel() }
    }

    protected fun closeScreen() {
        if (activity != null) {
            // Its only effect is cancelling the host's notifications.
            activity!!.cancelAllNotifications()
        }
    }

    protected fun openBookDetails(bookId: String) {
        if (activity != null) {
            // Its only effect is cancelling the host's notification for this booking id.
            activity!!.cancelNotification(bookId)
        }
    }

    protected fun schedule(action: () -> Unit) {
        // Tied to the view lifecycle: if the view is destroyed within the 100 ms, the action is
        // cancelled. viewLifecycleOwner throws when there is no view, and any error from action is
        // swallowed.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            try {
                action()
            } catch (ex: Throwable) {
            }
        }
    }

    /** Drops the views a fragment cached by id; fragments that cache views override it. */
    open fun clearViewCache() {}

    companion object
}
