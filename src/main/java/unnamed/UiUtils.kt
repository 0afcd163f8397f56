/*
 * Provides Android UI helpers as Kotlin extension functions, plus the UiUtils object that exposes
 * them as static methods for Java callers. Dialog helpers inflate a confirm or inform layout and
 * wire its buttons through addOnClick, so each tap calls dismissDialog before the caller's
 * listener. They then hand a non-cancelable builder to JsonUtils.showDialog. Toast helpers build
 * custom-view toasts, and marker and share images come from inflating a layout, measuring it
 * unconstrained, laying it out and drawing it into an ARGB_8888 bitmap. Request helpers run a
 * suspend call on Dispatchers.IO and report success or error on Dispatchers.Main.
 */
package unnamed

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.Slide
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.mivitra.applecabs.driver.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Maps a payment method or card brand name to its drawable, comparing in lower case under
 * Locale.US so "VISA" and "Visa" both match whatever the device locale. Several spellings share an
 * icon: "American Express" lowercases to "american express" and picks the amex drawable. A null
 * brand makes the when subject null, which matches no branch and falls to the generic payment
 * icon, as any unknown name does. Spacing must be exact, so "diners  club" with two spaces does
 * not match.
 */
internal fun getCardBrandIcon(cardBrand: String?) =
   when (cardBrand?.lowercase(Locale.US)) {
      "visa" -> R.drawable.ic_visa_in_app
      "mastercard", "master" -> R.drawable.ic_master_in_app
      "prepaid" -> R.drawable.ic_pre_paid
      "amex", "americanexpress", "american express" -> R.drawable.ic_amex_in_app
      "discover" -> R.drawable.ic_discover_in_app
      "diners club" -> R.drawable.ic_diner_club_in_app
      "jcb" -> R.drawable.ic_jcb_in_app
      "unionpay" -> R.drawable.ic_union_in_app
      "cash", "cashbysender", "cashbyrecipient" -> R.drawable.ic_cash
      "paxwallet" -> R.drawable.ic_wallet
      "directbilling" -> R.drawable.ic_direct
      "fleetcard" -> R.drawable.ic_extenal
      "tngewallet" -> R.drawable.ic_tng_wallet
      "verve" -> R.drawable.ic_verve
      else -> R.drawable.ic_payment_method
   }

/**
 * Shows the confirm layout with custom labels: boOk goes on the Yes button and boBack on the No
 * button. Yes calls dismissDialog and then listener, while No only calls dismissDialog.
 */
internal fun FragmentActivity.showMessageConfirm(
   @StringRes messageId: Int, @StringRes boBack: Int, @StringRes boOk: Int,
   listener: () -> Unit
) {
   // Inflated with a null parent because the dialog builder takes the view; the apply block wires
   // both buttons before the view is handed on.
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {

      findViewById<TextView>(R.id.tv_content_mess).setText(messageId)

      findViewById<Button>(R.id.btnYes).let {
         it.setText(boOk)
         // addOnClick ignores a second tap within a second, so a double tap cannot run the
         // listener twice.
         it.addOnClick {
            dismissDialog()
            listener()
         }
      }
      findViewById<Button>(R.id.btnNo).let {
         it.setText(boBack)
         it.addOnClick {
            dismissDialog()
         }
      }

   }.run {
      // run turns the wired view into an unshown builder; inside it this@run is the inflated view
      // and this@showMessageConfirm the activity.
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         // Not cancelable, so back presses and outside taps do not close the dialog and only its
         // buttons end it.
         setCancelable(false)
      }
   }

   // The builder is shown only here, after both buttons are wired.
   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Same as the label overload above, but No also runs listenerBottom after dismissDialog. The
 * parameters list listenerBottom before listenerTop, the reverse of the plain two-listener
 * overloads, so a caller passing lambdas by position must follow this order.
 */
internal fun FragmentActivity.showMessageConfirm(
   @StringRes messageId: Int,
   @StringRes boBack: Int, @StringRes boOk: Int, listenerBottom: () -> Unit,
   listenerTop: () -> Unit
) {
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {

      findViewById<TextView>(R.id.tv_content_mess).setText(messageId)

      findViewById<Button>(R.id.btnYes).let {
         it.setText(boOk)
         it.addOnClick {
            dismissDialog()
            listenerTop()
         }
      }
      findViewById<Button>(R.id.btnNo).let {
         it.setText(boBack)
         it.addOnClick {
            dismissDialog()
            listenerBottom()
         }
      }

   }.run {
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         setCancelable(false)
      }
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * String overload that parses the message as compact HTML, so tags such as <b> show as styling;
 * the buttons keep the labels from the layout.
 */
internal fun FragmentActivity.showMessageConfirm(message: String, listener: () -> Unit) {
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {
      findViewById<TextView>(R.id.tv_content_mess).text =
         HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
      findViewById<Button>(R.id.btnYes).addOnClick {
         dismissDialog()
         listener()
      }
      findViewById<Button>(R.id.btnNo).addOnClick {
         dismissDialog()
      }
   }.run {
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         setCancelable(false)
      }
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Plain-text two-listener form: the message is set as is, without HTML parsing. listenerTop runs
 * from Yes and listenerBottom from No, each after dismissDialog.
 */
internal fun FragmentActivity.showMessageConfirm(
   message: String, listenerTop: () -> Unit,
   listenerBottom: () -> Unit
) {
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {
      findViewById<TextView>(R.id.tv_content_mess).text = message
      findViewById<Button>(R.id.btnYes).addOnClick {
         dismissDialog()
         listenerTop()
      }
      findViewById<Button>(R.id.btnNo).addOnClick {
         dismissDialog()
         listenerBottom()
      }
   }.run {
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         setCancelable(false)
      }
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Resource-text confirm with one listener: only Yes runs it, and No merely calls dismissDialog.
 */
internal fun FragmentActivity.showMessageConfirm(@StringRes messageId: Int, listener: () -> Unit) {
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {

      findViewById<TextView>(R.id.tv_content_mess).setText(messageId)

      findViewById<Button>(R.id.btnYes).addOnClick {
         dismissDialog()
         listener()
      }
      findViewById<Button>(R.id.btnNo).addOnClick {
         dismissDialog()
      }

   }.run {
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         setCancelable(false)
      }
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Resource-text confirm with a listener for each button, given top (Yes) first and bottom (No)
 * second.
 */
internal fun FragmentActivity.showMessageConfirm(
   @StringRes messageId: Int,
   listenerTop: () -> Unit, listenerBottom: () -> Unit
) {
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {

      findViewById<TextView>(R.id.tv_content_mess).setText(messageId)

      findViewById<Button>(R.id.btnYes).addOnClick {
         dismissDialog()
         listenerTop()
      }
      findViewById<Button>(R.id.btnNo).addOnClick {
         dismissDialog()
         listenerBottom()
      }

   }.run {
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         setCancelable(false)
      }
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Inform dialog with a single OK button that only calls dismissDialog; tvTitle is left as the
 * layout defines it.
 */
internal fun FragmentActivity.showMessage(@StringRes messageId: Int) {
   val view = layoutInflater.inflate(R.layout.dialog_inform, null)
   view.findViewById<TextView>(R.id.tv_content_mess).setText(messageId)
   view.findViewById<Button>(R.id.btnOK).addOnClick {
      dismissDialog()
   }

   val dialogBuilder = JsonUtils.createBuilder(this).apply {
      setView(view)
      setCancelable(false)
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * String form of the inform dialog; the text is set as plain text, not HTML.
 */
internal fun FragmentActivity.showMessage(message: String) {
   val view = layoutInflater.inflate(R.layout.dialog_inform, null)
   view.findViewById<TextView>(R.id.tv_content_mess).text = message
   view.findViewById<Button>(R.id.btnOK).addOnClick {
      dismissDialog()
   }

   val dialogBuilder = JsonUtils.createBuilder(this).apply {
      setView(view)
      setCancelable(false)
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * OK calls dismissDialog first and then listener, so the listener runs after JsonUtils.dismiss has
 * been called.
 */
internal fun FragmentActivity.showMessage(
   @StringRes messageId: Int,
   listener: () -> Unit
) {
   val view = layoutInflater.inflate(R.layout.dialog_inform, null)
   view.findViewById<TextView>(R.id.tv_content_mess).setText(messageId)
   view.findViewById<Button>(R.id.btnOK).addOnClick {
      dismissDialog()
      listener()
   }

   val dialogBuilder = JsonUtils.createBuilder(this).apply {
      setView(view)
      setCancelable(false)
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Titled inform dialog: the title text is set and tvTitle is made visible, which no other inform
 * overload does.
 */
internal fun FragmentActivity.showMessage(title: String, message: String) {
   val view = layoutInflater.inflate(R.layout.dialog_inform, null)
   view.findViewById<TextView>(R.id.tv_content_mess).text = message
   view.findViewById<TextView>(R.id.tvTitle).apply {
      text = title
      // visibility() is the helper below that sets View.VISIBLE, not a property read.
      visibility()
   }
   view.findViewById<Button>(R.id.btnOK).addOnClick {
      dismissDialog()
   }

   val dialogBuilder = JsonUtils.createBuilder(this).apply {
      setView(view)
      setCancelable(false)
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * String inform dialog whose OK button runs listener after dismissDialog.
 */
internal fun FragmentActivity.showMessage(message: String, listener: () -> Unit) {
   val view = layoutInflater.inflate(R.layout.dialog_inform, null)
   view.findViewById<TextView>(R.id.tv_content_mess).text = message

   view.findViewById<Button>(R.id.btnOK).addOnClick {
      dismissDialog()
      listener()
   }

   val dialogBuilder = JsonUtils.createBuilder(this).apply {
      setView(view)
      setCancelable(false)
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * String confirm with custom labels: forwardHome labels Yes and forwardBack labels No, and only
 * Yes runs listener.
 */
internal fun FragmentActivity.showMessageConfirm(
   message: String,
   @StringRes forwardBack: Int, @StringRes forwardHome: Int,
   listener: () -> Unit
) {
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {

      findViewById<TextView>(R.id.tv_content_mess).text = message

      findViewById<Button>(R.id.btnYes).run {
         setText(forwardHome)
         addOnClick {
            dismissDialog()
            listener()
         }
      }
      findViewById<Button>(R.id.btnNo).run {
         setText(forwardBack)
         addOnClick {
            dismissDialog()
         }
      }
   }.run {
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         setCancelable(false)
      }
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Like the overload above, but No runs listenerBottom; as in the resource-label overload,
 * listenerBottom comes before listenerTop in the parameter list.
 */
internal fun FragmentActivity.showMessageConfirm(
   message: String,
   @StringRes forwardBack: Int, @StringRes forwardHome: Int,
   listenerBottom: () -> Unit, listenerTop: () -> Unit
) {
   val dialogBuilder = layoutInflater.inflate(R.layout.dialog_confirm, null).apply {

      findViewById<TextView>(R.id.tv_content_mess).text = message

      findViewById<Button>(R.id.btnYes).run {
         setText(forwardHome)
         addOnClick {
            dismissDialog()
            listenerTop()
         }
      }
      findViewById<Button>(R.id.btnNo).run {
         setText(forwardBack)
         addOnClick {
            dismissDialog()
            listenerBottom()
         }
      }
   }.run {
      JsonUtils.createBuilder(this@showMessageConfirm).apply {
         setView(this@run)
         setCancelable(false)
      }
   }

   JsonUtils.showDialog(this, dialogBuilder)
}

/**
 * Shows a custom toast from the transient_notification layout with a close button, and does
 * nothing once the activity is finishing. The whole build runs inside runCatching, so any
 * exception while creating or showing the toast is swallowed and simply leaves no toast.
 */
internal fun FragmentActivity.showToast(@StringRes messageId: Int, isLongDuration: Boolean) {
   if (isFinishing) return
   runCatching {
      val toast = Toast(this)
      val toastRoot = layoutInflater.inflate(R.layout.transient_notification, null, false)

      // The close button cancels this toast, debounced by addOnClick like the dialog buttons.
      toastRoot.findViewById<ImageButton>(R.id.btn_close)
         .addOnClick {
            toast.cancel()
         }

      toast.apply {
         view = toastRoot
         // Pinned to the top, offset 40 down; Toast offsets are raw pixels, so the gap looks
         // smaller on denser screens.
         setGravity(Gravity.TOP, 0, 40)
         duration = if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
         // The text goes through Toast.setText after the custom view is attached.
         setText(messageId)
         // This resolves to the top-level dismissDialog, since Toast has no such member, so
         // showing a toast also calls JsonUtils.dismiss.
         dismissDialog()
         show()
      }
   }
}

/**
 * String version of showToast; the text is set as plain text.
 */
internal fun FragmentActivity.showToast(message: String, isLongDuration: Boolean) {
   if (isFinishing) return
   runCatching {
      val toast = Toast(this)
      val toastRoot = layoutInflater.inflate(R.layout.transient_notification, null, false)

      toastRoot.findViewById<ImageButton>(R.id.btn_close)
         .addOnClick {
            toast.cancel()
         }

      toast.apply {
         view = toastRoot
         setGravity(Gravity.TOP, 0, 40)
         duration = if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
         setText(message)
         dismissDialog()
         show()
      }
   }
}

/**
 * Same as showToast but built from the transient_notification_p layout.
 */
internal fun FragmentActivity.showToastP(@StringRes messageId: Int, isLongDuration: Boolean) {
   if (isFinishing) return
   runCatching {
      val toast = Toast(this)
      val toastRoot = layoutInflater.inflate(R.layout.transient_notification_p, null, false)

      toastRoot.findViewById<ImageButton>(R.id.btn_close)
         .addOnClick {
            toast.cancel()
         }

      toast.apply {
         view = toastRoot
         setGravity(Gravity.TOP, 0, 40)
         duration = if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
         setText(messageId)
         dismissDialog()
         show()
      }
   }
}

/**
 * Unlike the other toast helpers, this string form parses the message as compact HTML before
 * setting it.
 */
internal fun FragmentActivity.showToastP(message: String, isLongDuration: Boolean) {
   if (isFinishing) return
   runCatching {
      val toast = Toast(this)
      val toastRoot = layoutInflater.inflate(R.layout.transient_notification_p, null, false)

      toastRoot.findViewById<ImageButton>(R.id.btn_close).addOnClick {
         toast.cancel()
      }

      toast.apply {
         view = toastRoot
         setGravity(Gravity.TOP, 0, 40)
         duration = if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
         setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT))
         dismissDialog()
         show()
      }
   }
}

/**
 * Builds a navigation intent to geo, which is inserted into the URI without encoding, for example
 * "10.77,106.70". A keyMode of "cycling" in any case gives mode b; anything else, null included,
 * gives d, because a null String? equals only null. The Pair's first value tells the caller
 * whether any installed activity resolves the intent, and the second is the intent to start.
 */
internal fun Context.openGoogleMap(geo: String, keyMode: String?): Pair<Boolean, Intent> {
   val mode = if (keyMode.equals("cycling", true)) "b" else "d"
   val intentz: Intent = Intent(Intent.ACTION_VIEW)
      .setData(Uri.parse("google.navigation:q=$geo&mode=$mode"))
   // A fixed package means resolveActivity finds nothing unless that one app is installed.
   intentz.setPackage("com.google.android.apps.maps")
   return Pair(intentz.resolveActivity(packageManager) != null, intentz)
}

/**
 * No package is set, so the first value is true whenever any installed activity handles this URI
 * scheme.
 */
internal fun Context.openWaze(geo: String): Pair<Boolean, Intent> {
   val intentz: Intent = Intent(
      Intent.ACTION_VIEW,
      Uri.parse("waze://?ll=$geo&navigate=yes")
   )
   return Pair(intentz.resolveActivity(packageManager) != null, intentz)
}

/**
 * Route-plan intent from the current location to geo, which fills tocoord unencoded; keyMode
 * "cycling" in any case picks the bike type, anything else drive.
 */
internal fun Context.openTencent(geo: String, keyMode: String?): Pair<Boolean, Intent> {
   val mode = if (keyMode.equals("cycling", true)) "bike" else "drive"
   val intentz = Intent(
      Intent.ACTION_VIEW,
      Uri.parse(
         "qqmap://map/routeplan?type=$mode&fromcoord=CurrentLocation" +
               "&tocoord=$geo&referer=YOUR_TENCENT_MAP_KEY"
      )
   )
   return Pair(intentz.resolveActivity(packageManager) != null, intentz)
}

/**
 * Uses a custom action string with a directions URI, so it resolves only to an activity declaring
 * that action and scheme.
 */
internal fun Context.openHereMap(geo: String): Pair<Boolean, Intent> {
   val intentz = Intent(
      "com.here.maps.DIRECTIONS",
      Uri.parse("here.directions://v1.0/mylocation/$geo?ref=<Referrer>&m=d")
   )
   return Pair(intentz.resolveActivity(packageManager) != null, intentz)
}


/**
 * Returns the primary locale of the context argument, not of the receiver activity. From API 24
 * the configuration holds a locale list and its first entry is used; older versions only have the
 * single deprecated locale field, hence the Suppress.
 */
@Suppress("DEPRECATION")
internal fun FragmentActivity.currentLocale(context: Context): Locale {
   return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0]
   else context.resources.configuration.locale
}

/**
 * Delegates to JsonUtils.showProgress; UiUtils.hideProgress reaches the matching
 * JsonUtils.dismissProgress.
 */
internal fun FragmentActivity.showProgress() {
   JsonUtils.showProgress(this)
}

internal fun View.gone() {
   visibility = View.GONE
}

internal fun View.invisible() {
   visibility = View.INVISIBLE
}

/**
 * Named visibility but sets View.VISIBLE; the aliases makeVisible, visible and show further down
 * all call it.
 */
internal fun View.visibility() {
   visibility = View.VISIBLE
}

/**
 * Width in pixels for each of number items across the screen after taking out number gaps. With
 * 1080 px, number 3 and gap 10 the result is (1080 - 30) / 3 = 350. The division is done in Float
 * and toInt truncates toward zero, so 350.9 becomes 350.
 */
internal fun Context.calculateWidth(number: Float, gap: Float) =
   ((resources.displayMetrics.widthPixels - (number * gap)) / number).toInt()

/**
 * Launches fetch on Dispatchers.IO in the given scope and returns the Job. saveCallResult runs on
 * the IO thread right after fetch, then success runs on Dispatchers.Main. Any throwable from
 * fetch, saveCallResult or success is caught and passed to error on Main, so both success and
 * error run if success itself throws. crossinline lets these lambdas be called from inside the
 * coroutine body of this inline function.
 */
internal inline fun <Response> networkBoundResource2(
   viewModelScope: CoroutineScope,
   crossinline fetch: suspend () -> Response,
   crossinline success: (Response) -> Unit = {},
   crossinline saveCallResult: (Response) -> Unit = {},
   crossinline error: (Throwable) -> Unit = {}
) = viewModelScope.launch(Dispatchers.IO) {
   try {
      // apply returns the response itself, so saveCallResult sees it before success does.
      val response = fetch().apply {
         saveCallResult(this)
      }
      // Switching to Main lets success update views.
      withContext(Dispatchers.Main) {
         success(response)
      }
   } catch (throwable: Throwable) {
      withContext(Dispatchers.Main) {
         error(throwable)
      }
   }
}

/**
 * Sets the same start and end padding on every direct child of the TabLayout, with top and bottom
 * at 0. Relative padding means start and end follow layout direction, so right-to-left layouts get
 * the same spacing.
 */
internal fun TabLayout.setCenterContent(extraSpace: Int) {
   for (i in 0 until childCount)
      ViewCompat.setPaddingRelative(getChildAt(i), extraSpace, 0, extraSpace, 0)
}

/**
 * Bottom sheet dialog made by JsonUtils.createBottomSheetDialog for this context.
 */
internal fun Context.createDialog(): BottomSheetDialog =
   JsonUtils.createBottomSheetDialog(this)

/**
 * Renders the qup_marker layout into a bitmap: pinView shows drawableId and tvNumber shows the
 * number, or no text when number is null, since a null text leaves the view empty. The view is
 * never attached to a window, so it has to be measured and laid out by hand before draw. The
 * Suppress covers inflating without a parent.
 */
@SuppressLint("InflateParams")
internal fun Context.getIcon(@DrawableRes drawableId: Int, number: Int?): Bitmap {
   val markerView = LayoutInflater.from(this).inflate(R.layout.qup_marker, null, false).apply {
      findViewById<ImageView>(R.id.pinView).setImageResource(drawableId)
      findViewById<TextView>(R.id.tvNumber).text = number?.toString()
   }

   // Unconstrained measure so the marker takes its natural size
   val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
   // Both dimensions use UNSPECIFIED with size 0, so wrap_content content reports its full size.
   markerView.measure(measureSpec, measureSpec)

   val width = markerView.measuredWidth
   val height = markerView.measuredHeight

   // layout gives the view its bounds; without bounds draw would render nothing.
   markerView.layout(0, 0, width, height)

   // createBitmap throws IllegalArgumentException if the measured width or height is 0, so the
   // layout needs a non-empty natural size.
   val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
   // Clears to transparent so areas the marker does not paint stay see-through.
   bitmap.eraseColor(Color.TRANSPARENT)
   markerView.draw(Canvas(bitmap))
   return bitmap
}

/**
 * The same builder factory the dialog helpers use, returned unshown for callers to configure.
 */
internal fun FragmentActivity.getBuilder() = JsonUtils.createBuilder(this)

/**
 * Must be called before changing this group's children: beginDelayedTransition records the current
 * state and animates the changes made before the next frame, here sliding views in or out at the
 * end edge.
 */
internal fun ViewGroup.slideFromRight() {
   TransitionManager.beginDelayedTransition(
      this,
      Slide(Gravity.END)
   )
}

/**
 * Mirror of slideFromRight using the start edge, which is the right side in right-to-left layouts.
 */
internal fun ViewGroup.slideFromLeft() {
   TransitionManager.beginDelayedTransition(
      this,
      Slide(Gravity.START)
   )
}

/**
 * Same delayed transition, with the transition inflated from R.transition.slide_from_bottom
 * through this context.
 */
internal fun Context.slideFromBottom(viewGroup: ViewGroup) {
   TransitionManager.beginDelayedTransition(
      viewGroup,
      with(TransitionInflater.from(this)) {
         inflateTransition(R.transition.slide_from_bottom)
      }
   )
}

/**
 * Builds the referral share image. The code bitmap, the name with its avatar icon, the code, the
 * website and the HTML description are set on referral_export_image_view_2. The view is then
 * measured, laid out and drawn into an ARGB_8888 bitmap of its natural size. A null logo bitmap
 * keeps whatever imvLogo shows in the layout.
 */
@SuppressLint("InflateParams")
internal fun FragmentActivity.createImage2(
   codeBitmap: Bitmap, bitmap: Bitmap?,
   website: String, description: String, code: String, name: String
): Bitmap = layoutInflater.inflate(R.layout.referral_export_image_view_2, null, false).apply {
   findViewById<ImageView>(R.id.imvCodeToExport).setImageBitmap(codeBitmap)
   findViewById<TextView>(R.id.tvDriverName).apply {
      text = name
      setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_avatar_export, 0, 0, 0)
   }
   findViewById<TextView>(R.id.tvCode).text = code
   findViewById<TextView>(R.id.tvWebsite).text = website
   findViewById<TextView>(R.id.tvDescription).text =
      HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT)
   val imvLogo = findViewById<ImageView>(R.id.imvLogo)
   if (bitmap != null) imvLogo.setImageBitmap(bitmap)
}.run {
   // Unconstrained measure so the view takes its natural size
   val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
   measure(measureSpec, measureSpec)

   val w = measuredWidth
   val h = measuredHeight

   // Bounds must be set before draw, as in getIcon.
   layout(0, 0, w, h)

   // Inside apply this is the bitmap, but Bitmap has no draw(Canvas), so draw resolves to the view
   // from the outer run and paints it onto the canvas wrapping the bitmap.
   Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
      eraseColor(Color.TRANSPARENT)
      Canvas(this).also { draw(it) }
   }
}

/**
 * Calls listener with the whole current text on every onTextChanged: each keystroke, paste or
 * programmatic setText. A null CharSequence becomes the string "null" through Kotlin's nullable
 * toString. Each call adds another watcher, so calling it twice on one view runs both listeners.
 */
internal fun TextView.addTextChange(listener: (String) -> Unit) =
   addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) = Unit

      override fun beforeTextChanged(
         s: CharSequence?,
         start: Int, count: Int, after: Int
      ) {
      }

      override fun onTextChanged(
         s: CharSequence?, start: Int,
         before: Int, count: Int
      ) {
         listener(s.toString())
      }
   })

/**
 * Passes every new bottom sheet state, such as STATE_EXPANDED, to listener and ignores slide
 * offsets. setBottomSheetCallback replaces any callback set earlier, so only the last listener
 * registered this way is told.
 */
internal fun BottomSheetBehavior<*>.addCallBack(
   listener: (newState: Int) -> Unit
) = setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
   override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

   override fun onStateChanged(bottomSheet: View, newState: Int) {
      listener(newState)
   }
})

// Ignores clicks that come within a second of the last accepted one
internal fun View.addOnClick(b: ((View) -> Unit)? = null) {
   // lastClickTime is captured per call, so each listener keeps its own timer, and calling
   // addOnClick again starts a fresh one. Taps at 5000 ms and 5600 ms since boot run b once, since
   // 600 < 1000; a tap at 6100 ms runs it again. The timer moves only on accepted taps. With b
   // null the listener still takes clicks but does nothing.
   var lastClickTime = 0L
   setOnClickListener { v ->
      if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return@setOnClickListener
      lastClickTime = SystemClock.elapsedRealtime()
      b?.invoke(v)
   }
}

/**
 * Returns the color int resolved through ContextCompat for this context.
 */
internal fun Context.getColors(@ColorRes colorId: Int) = ContextCompat.getColor(this, colorId)

/**
 * Calls JsonUtils.dismiss; every dialog button and every toast helper here goes through it.
 * UiUtils.dismissDialog, the Java entry point, calls JsonUtils.dismissProgress instead.
 */
internal fun dismissDialog() {
   JsonUtils.dismiss()
}

/**
 * Reads the platform status_bar_height dimen. getIdentifier returns 0 when no such resource
 * exists, and the result then stays 0 pixels.
 */
internal fun Resources.getStatusBarHeight(): Int {
   var result = 0
   val resourceId = getIdentifier("status_bar_height", "dimen", "android")
   if (resourceId > 0) {
      result = getDimensionPixelSize(resourceId)
   }
   return result
}

/**
 * Returns the drawable, or null, as ContextCompat.getDrawable gives it for this context.
 */
internal fun Context.getDrawables(@DrawableRes drawableId: Int) =
   ContextCompat.getDrawable(this, drawableId)

/**
 * With a number, the marker layout is drawn through getIcon instead of the bare drawable.
 * Otherwise the drawable is drawn at its intrinsic size; a drawable without one reports -1, which
 * createBitmap rejects with an exception. Returns null when the drawable is not found.
 */
internal fun Context.getBitmapFromVectorDrawable(
   @DrawableRes drawableId: Int, number: Int?
): Bitmap? {
   if (number != null) return getIcon(drawableId, number)

   var drawable = ContextCompat.getDrawable(this, drawableId) ?: return null
   // Below API 21 the drawable goes through DrawableCompat, and mutate keeps the wrapped copy from
   // sharing state with other users of the same resource.
   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      drawable = DrawableCompat.wrap(drawable).mutate()
   }
   val bitmap = Bitmap.createBitmap(
      drawable.intrinsicWidth,
      drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
   )
   if (bitmap != null) {
      val canvas = Canvas(bitmap)
      // Bounds cover the whole bitmap, so the drawable fills it.
      drawable.setBounds(0, 0, canvas.width, canvas.height)
      drawable.draw(canvas)
      return bitmap
   }
   return null
}

/**
 * Same steps as getIcon but with the qup_marker_address layout.
 */
@SuppressLint("InflateParams")
internal fun Context.getIconAddress(@DrawableRes drawableId: Int, number: Int?): Bitmap = LayoutInflater.from(this).inflate(
   R.layout.qup_marker_address, null, false
).apply {
   findViewById<ImageView>(R.id.pinView).setImageResource(drawableId)
   findViewById<TextView>(R.id.tvNumber).text = number?.toString()
}.run {
   // Unconstrained measure so the marker takes its natural size
   val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
   measure(measureSpec, measureSpec)

   val width = measuredWidth
   val height = measuredHeight

   layout(0, 0, width, height)

   val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
   bitmap.eraseColor(Color.TRANSPARENT)
   // draw here is the view's method from run, painting onto the new bitmap; the final bitmap
   // expression is the return value.
   Canvas(bitmap).also { draw(it) }
   bitmap
}

internal fun String.checkPhotoUrl() =
   when {
      isEmpty() -> -1
      startsWith("http") && (endsWith("png") || endsWith("jpg")) -> 0
      startsWith("http") && (endsWith("3gp") || endsWith("m4p")) -> 1
      else -> -1
   }

/**
 * Animates rotation from the current angle to angle, in degrees, with ObjectAnimator's default
 * duration and interpolator. It returns Unit rather than the animator, so callers cannot cancel
 * it.
 */
internal fun View.rotation(angle: Float) =
   ObjectAnimator.ofFloat(this, "rotation", rotation, angle).start()

/**
 * Swaps the background to the highlight border and back over 2000 ms, then calls listener.
 */
internal fun View.highLight(listener: () -> Unit) {
   val colorFade = ObjectAnimator.ofInt(
      this, "backgroundResource",
      R.drawable.border_receipt,
      R.drawable.border_receipt_highlight,
      R.drawable.border_receipt
   )
   colorFade.duration = 2000
   // Without this evaluator the default int evaluator would blend two resource ids and pass
   // in-between numbers to setBackgroundResource. This one jumps to the next keyframe at the
   // middle of each interval, so with three keyframes the highlight shows from a quarter to three
   // quarters of the interpolated progress.
   colorFade.setEvaluator(TypeEvaluator<Int> { fraction, startValue, endValue ->
      if (fraction < 0.5f) startValue else endValue
   })
   colorFade.addListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator?) = Unit

      // onAnimationEnd also fires after a cancel, so listener runs whether the animation completes
      // or is cancelled.
      override fun onAnimationEnd(animation: Animator?) {
         listener()
      }

      override fun onAnimationCancel(animation: Animator?) = Unit

      override fun onAnimationStart(animation: Animator?) = Unit
   })
   colorFade.start()
}

/**
 * Loads url with Glide only to learn when it is ready; the loaded image is neither shown nor
 * returned. A url ending in gif is decoded as a GIF and anything else as a bitmap, with a
 * case-sensitive test. listener runs once the resource arrives non-null and never on a failed
 * load, since the targets do not override the failure callback.
 */
internal fun Context.loadImageUrl(url: String, listener: () -> Unit) {
   if (url.endsWith("gif")) Glide.with(this)
      .load(url)
      .asGif()
      .into(object : SimpleTarget<GifDrawable>() {
         override fun onResourceReady(
            resource: GifDrawable?,
            glideAnimation: GlideAnimation<in GifDrawable>?
         ) {
            resource?.let { listener() }
         }
      })
   else Glide.with(this)
      .load(url)
      .asBitmap()
      .into(object : SimpleTarget<Bitmap>() {
         override fun onResourceReady(
            resource: Bitmap?,
            glideAnimation: GlideAnimation<in Bitmap>?
         ) {
            resource?.let { listener() }
         }
      })
}

/**
 * Runs block in the caller's coroutine context and returns its result, or null if it throws any
 * Throwable. A null result can mean either that block returned null or that it failed, and callers
 * cannot tell which.
 */
internal suspend inline fun <Response> networkBoundResource(
   crossinline block: suspend () -> Response?,
): Response? = try {
   block()
} catch (throwable: Throwable) {
   null
}

// The helpers above under the names and forms Kotlin callers use.
internal fun View.makeVisible() = visibility()
/**
 * Further aliases of visibility; each sets View.VISIBLE.
 */
internal fun View.visible() = visibility()
internal fun View.show() = visibility()
/**
 * Both click aliases install the same debounced listener as addOnClick, replacing any earlier
 * click listener.
 */
internal fun View.onClick(b: (View) -> Unit) = addOnClick(b)
internal fun View.setOnClick(b: (View) -> Unit) = addOnClick(b)
internal fun TextView.addTextChangeListener(listener: (String) -> Unit) = addTextChange(listener)
/**
 * The second argument becomes showToast's isLongDuration, so true picks Toast.LENGTH_LONG.
 */
internal fun FragmentActivity.showToastRes(@StringRes messageId: Int, isError: Boolean) = showToast(messageId, isError)
internal fun FragmentActivity.showToastText(message: String, isLongDuration: Boolean) = showToast(message, isLongDuration)
/**
 * This top-level function, taking the activity as its first parameter, has the same JVM signature
 * as the showToastRes extension above. JvmName gives it another JVM name, and Kotlin callers still
 * call it showToastRes.
 */
@JvmName("showToastResIn") internal fun showToastRes(activity: FragmentActivity, @StringRes messageId: Int, isLongDuration: Boolean) =
   activity.showToast(messageId, isLongDuration)
/**
 * Same JVM signature clash with the showToastText extension, settled with its own JvmName.
 */
@JvmName("showToastTextIn") internal fun showToastText(activity: FragmentActivity, message: String, isLongDuration: Boolean) =
   activity.showToast(message, isLongDuration)
/**
 * The two extension forms and the top-level form all pass the same arguments to
 * FragmentReplacer.replace.
 */
internal fun FragmentActivity.replace(fragment: Fragment, @IdRes containerId: Int) =
   FragmentReplacer.replace(this, fragment, containerId)
internal fun FragmentActivity.replaceFragment(fragment: Fragment, @IdRes containerId: Int) =
   FragmentReplacer.replace(this, fragment, containerId)
/**
 * JvmName avoids the JVM signature clash with the replaceFragment extension.
 */
@JvmName("replaceFragmentIn") internal fun replaceFragment(activity: FragmentActivity, fragment: Fragment, @IdRes containerId: Int) =
   FragmentReplacer.replace(activity, fragment, containerId)
/** The view of a fragment's layout with this id, or null before the view is created. */
internal fun Fragment.findCachedViewById(@IdRes id: Int): View? = view?.findViewById(id)
/**
 * Named launchRequestIn on the JVM because the CoroutineScope.launchRequest extension below
 * compiles to the same parameter list. Neither passes saveCallResult, so its default no-op
 * applies.
 */
@JvmName("launchRequestIn") internal fun <Response> launchRequest(
   scope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
   onError: (Throwable) -> Unit = {}
) = networkBoundResource2(scope, request, onSuccess, error = onError)
/**
 * Extension form with the scope as receiver; success and error arrive on Main as in
 * networkBoundResource2.
 */
internal fun <Response> CoroutineScope.launchRequest(
   request: suspend () -> Response, onSuccess: (Response) -> Unit = {}, onError: (Throwable) -> Unit = {}
) = networkBoundResource2(this, request, onSuccess, error = onError)

/**
 * Static entry points for Java callers: every member is JvmStatic and forwards to the helpers
 * above or to JsonUtils, several under more than one name.
 */
internal object UiUtils {
   @JvmStatic fun gone(view: View) = view.gone()
   @JvmStatic fun hide(view: View) = view.gone()
   @JvmStatic fun invisible(view: View) = view.invisible()
   @JvmStatic fun makeVisible(view: View) = view.visibility()
   @JvmStatic fun show(view: View) = view.visibility()
   @JvmStatic fun visible(view: View) = view.visibility()
   // Replaces the view's click listener with a debounced one that does nothing, so taps have no
   // effect.
   @JvmStatic fun reset(view: View) = view.addOnClick()
   @JvmStatic fun addOnClick(view: View, b: ((View) -> Unit)? = null) = view.addOnClick(b)
   @JvmStatic fun onClick(view: View, b: (View) -> Unit) = view.addOnClick(b)
   @JvmStatic fun setOnClick(view: View, b: (View) -> Unit) = view.addOnClick(b)
   @JvmStatic fun setClickListener(view: View, b: (View) -> Unit) = view.addOnClick(b)
   // Installs the debounced listener b through addOnClick, as the other click entry points do.
   @JvmStatic fun disableClick(view: View, b: ((View) -> Unit)?, mask: Int, marker: Any?) = view.addOnClick(b)
   @JvmStatic fun animateRotation(view: View, angle: Float) = view.rotation(angle)
   @JvmStatic fun addTextChangeListener(view: TextView, listener: (String) -> Unit) = view.addTextChange(listener)
   @JvmStatic fun addBottomSheetCallback(behavior: BottomSheetBehavior<*>, listener: (Int) -> Unit) =
      behavior.addCallBack(listener)
   @JvmStatic fun setCenterContent(tabLayout: TabLayout, extraSpace: Int) = tabLayout.setCenterContent(extraSpace)
   @JvmStatic fun slideFromLeft(viewGroup: ViewGroup) = viewGroup.slideFromLeft()
   @JvmStatic fun slideFromRight(context: Context, viewGroup: ViewGroup) = viewGroup.slideFromRight()
   @JvmStatic fun slideFromBottom(viewGroup: ViewGroup) = viewGroup.context.slideFromBottom(viewGroup)
   @JvmStatic fun getDrawables(context: Context, @DrawableRes drawableId: Int) = context.getDrawables(drawableId)
   @JvmStatic fun getColors(context: Context, @ColorRes colorId: Int) = context.getColors(colorId)
   @JvmStatic fun getBitmapFromVectorDrawable(context: Context, @DrawableRes drawableId: Int, number: Int?) =
      context.getBitmapFromVectorDrawable(drawableId, number)
   @JvmStatic fun getStatusBarHeight(resources: Resources) = resources.getStatusBarHeight()
   // Qualified with the package because inside this object the bare name would resolve to this
   // member and call itself.
   @JvmStatic fun getCardBrandIcon(cardBrand: String?) = unnamed.getCardBrandIcon(cardBrand)
   @JvmStatic fun createDialog(context: Context) = context.createDialog()
   @JvmStatic fun openGoogleMap(context: Context, geo: String, keyMode: String?) = context.openGoogleMap(geo, keyMode)
   @JvmStatic fun openWazeMap(context: Context, geo: String) = context.openWaze(geo)
   @JvmStatic fun openHereMap(context: Context, geo: String) = context.openHereMap(geo)
   @JvmStatic fun openTencentMap(context: Context, geo: String, keyMode: String?) = context.openTencent(geo, keyMode)

   @JvmStatic fun getBuilder(activity: FragmentActivity) = activity.getBuilder()
   @JvmStatic fun showProgress(activity: FragmentActivity) = activity.showProgress()
   // A second name for showProgress.
   @JvmStatic fun showLoadingDialog(activity: FragmentActivity) = activity.showProgress()
   // Callers hide the loading spinner (loader off, page loaded): a message dialog stays up.
   @JvmStatic fun hideProgress() = JsonUtils.dismissProgress()
   // Calls JsonUtils.dismissProgress, as hideProgress does, whereas the top-level dismissDialog
   // calls JsonUtils.dismiss.
   @JvmStatic fun dismissDialog() = JsonUtils.dismissProgress()
   @JvmStatic fun showToast(activity: FragmentActivity, @StringRes messageId: Int, isLongDuration: Boolean) =
      activity.showToast(messageId, isLongDuration)
   @JvmStatic fun showToastRes(activity: FragmentActivity, @StringRes messageId: Int, isLongDuration: Boolean) =
      activity.showToast(messageId, isLongDuration)
   @JvmStatic fun showToastText(activity: FragmentActivity, message: String, isLongDuration: Boolean) =
      activity.showToast(message, isLongDuration)
   @JvmStatic fun showPinnedToastRes(activity: FragmentActivity, @StringRes messageId: Int, isLongDuration: Boolean) =
      activity.showToastP(messageId, isLongDuration)
   @JvmStatic fun showPinnedToastText(activity: FragmentActivity, message: String, isLongDuration: Boolean) =
      activity.showToastP(message, isLongDuration)
   @JvmStatic fun showMessage(activity: FragmentActivity, message: String) = activity.showMessage(message)
   // Despite the showMessage name, this overload shows a toast through showToast, not a dialog.
   @JvmStatic fun showMessage(activity: FragmentActivity, @StringRes messageId: Int, isLongDuration: Boolean) =
      activity.showToast(messageId, isLongDuration)
   @JvmStatic fun showMessageText(activity: FragmentActivity, message: String) = activity.showMessage(message)
   @JvmStatic fun showMessageRes(activity: FragmentActivity, @StringRes messageId: Int) = activity.showMessage(messageId)
   @JvmStatic fun showMessageRes(activity: FragmentActivity, @StringRes messageId: Int, listener: () -> Unit) =
      activity.showMessage(messageId, listener)
   @JvmStatic fun showMessageResWithListener(activity: FragmentActivity, @StringRes messageId: Int, listener: () -> Unit) =
      activity.showMessage(messageId, listener)
   @JvmStatic fun showMessageWithListener(activity: FragmentActivity, message: String, listener: () -> Unit) =
      activity.showMessage(message, listener)
   // The one-argument form has no title and shows the plain inform dialog; the two-argument form
   // below sets and shows the title.
   @JvmStatic fun showTitledMessage(activity: FragmentActivity, message: String) = activity.showMessage(message)
   @JvmStatic fun showTitledMessage(activity: FragmentActivity, title: String, message: String) =
      activity.showMessage(title, message)
   @JvmStatic fun showConfirmMessage(activity: FragmentActivity, message: String, listener: () -> Unit) =
      activity.showMessageConfirm(message, listener)
   @JvmStatic fun showConfirmMessage(activity: FragmentActivity, @StringRes messageId: Int, listener: () -> Unit) =
      activity.showMessageConfirm(messageId, listener)
   // Same call as showConfirmMessage with a resource id: the No button is still there and only
   // calls dismissDialog.
   @JvmStatic fun showConfirmYesOnly(activity: FragmentActivity, @StringRes messageId: Int, listener: () -> Unit) =
      activity.showMessageConfirm(messageId, listener)
   @JvmStatic fun showConfirmTopBottom(
      activity: FragmentActivity, @StringRes messageId: Int, listenerTop: () -> Unit, listenerBottom: () -> Unit
   ) = activity.showMessageConfirm(messageId, listenerTop, listenerBottom)
   // Plain-text confirm where listenerTop runs from Yes and listenerBottom from No.
   @JvmStatic fun showConfirmTopBottomMessage(
      activity: FragmentActivity, message: String, listenerTop: () -> Unit, listenerBottom: () -> Unit
   ) = activity.showMessageConfirm(message, listenerTop, listenerBottom)
   @JvmStatic fun showConfirmRes(
      activity: FragmentActivity, @StringRes messageId: Int, @StringRes boBack: Int, @StringRes boOk: Int,
      listener: () -> Unit
   ) = activity.showMessageConfirm(messageId, boBack, boOk, listener)
   // listenerBottom comes before listenerTop here, matching the extension it calls;
   // showConfirmDialog below makes the same call under another name.
   @JvmStatic fun showConfirmResTwoListeners(
      activity: FragmentActivity, @StringRes messageId: Int, @StringRes boBack: Int, @StringRes boOk: Int,
      listenerBottom: () -> Unit, listenerTop: () -> Unit
   ) = activity.showMessageConfirm(messageId, boBack, boOk, listenerBottom, listenerTop)
   @JvmStatic fun showConfirmDialog(
      activity: FragmentActivity, @StringRes messageId: Int, @StringRes boBack: Int, @StringRes boOk: Int,
      listenerBottom: () -> Unit, listenerTop: () -> Unit
   ) = activity.showMessageConfirm(messageId, boBack, boOk, listenerBottom, listenerTop)
   @JvmStatic fun showConfirmMessageRes(
      activity: FragmentActivity, message: String, @StringRes forwardBack: Int, @StringRes forwardHome: Int,
      listener: () -> Unit
   ) = activity.showMessageConfirm(message, forwardBack, forwardHome, listener)
   // Despite the name, it takes one listener and makes the same call as showConfirmMessageRes.
   @JvmStatic fun showConfirmMessageResTwo(
      activity: FragmentActivity, message: String, @StringRes forwardBack: Int, @StringRes forwardHome: Int,
      listener: () -> Unit
   ) = activity.showMessageConfirm(message, forwardBack, forwardHome, listener)

   // Qualified with the package so the call reaches the top-level inline function rather than this
   // member.
   @JvmStatic suspend fun <Response> networkBoundResource(block: suspend () -> Response?) =
      unnamed.networkBoundResource(block)
   // Java does not see Kotlin default values without JvmOverloads, so Java callers pass every
   // callback.
   @JvmStatic fun <Response> networkBoundResource2(
      coroutineScope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      storeResult: (Response) -> Unit = {}, onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(coroutineScope, request, onSuccess, storeResult, onError)
   // launch, execute, launchWithResult and launchWithCallbacks all make this same call, with no
   // storeResult step.
   @JvmStatic fun <Response> launch(
      scope: CoroutineScope, work: suspend () -> Response, success: (Response) -> Unit = {},
      error: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(scope, work, success, error = error)
   @JvmStatic fun <Response> execute(
      scope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(scope, request, onSuccess, error = onError)
   @JvmStatic fun <Response> launchWithResult(
      scope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(scope, request, onSuccess, error = onError)
   @JvmStatic fun <Response> launchWithCallbacks(
      scope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(scope, request, onSuccess, error = onError)
   // The five launchRequest members share one Kotlin signature apart from parameter names. Each
   // JvmName gives Java a distinct method name, and the Suppress lets the compiler accept them.
   // This one, without JvmName, keeps launchRequest as its JVM name.
   @Suppress("CONFLICTING_OVERLOADS")
   @JvmStatic fun <Response> launchRequest(
      scope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(scope, request, onSuccess, error = onError)
   // onFail has no default here, so Kotlin callers must supply it.
   @Suppress("CONFLICTING_OVERLOADS")
   @JvmStatic @JvmName("launchRequestOnFail") fun <Response> launchRequest(
      scope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onFail: (Throwable) -> Unit
   ) = unnamed.networkBoundResource2(scope, request, onSuccess, error = onFail)
   @Suppress("CONFLICTING_OVERLOADS")
   @JvmStatic @JvmName("launchRequestBlock") fun <Response> launchRequest(
      scope: CoroutineScope, block: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(scope, block, onSuccess, error = onError)
   @Suppress("CONFLICTING_OVERLOADS")
   @JvmStatic @JvmName("launchRequestAction") fun <Response> launchRequest(
      cancellationJob: CoroutineScope, action: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(cancellationJob, action, onSuccess, error = onError)
   // Its JVM name matches the top-level launchRequestIn, but that function belongs to the file
   // class and this one to the object, so the two do not clash.
   @Suppress("CONFLICTING_OVERLOADS")
   @JvmStatic @JvmName("launchRequestIn") fun <Response> launchRequest(
      coroutineScope: CoroutineScope, request: suspend () -> Response, onSuccess: (Response) -> Unit = {},
      onError: (Throwable) -> Unit = {}
   ) = unnamed.networkBoundResource2(coroutineScope, request, onSuccess, error = onError)
}

/** The text with each word's first letter in upper case, for screen titles ("Add new card" gives "Add New Card"). */
internal fun String.formatTitle(): String =
   split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }
