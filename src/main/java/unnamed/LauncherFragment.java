/*
 * Drives the launch screen. onViewCreated asks the view model to load its config, and a
 * VersionResponse arriving at the @Subscribe method onResponse is routed by its return code in
 * handleResponse to sign-in, update, fleet, main or error screens. Codes that need fleet data go
 * through loadFleetData, which first requests a location and then observes checkFleetCode. That
 * result may lead to observeStatus, whose login LiveData feeds each new code back into
 * handleResponse without a response. The navigation and dialog methods return without effect when
 * getActivity() is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.ralvalix.driver.ui.fleetinfo.FleetActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.ralvalix.driver.ui.signin.SignInActivity;
import com.ralvalix.driver.ui.update.UpdateActivity;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import androidx.lifecycle.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LauncherFragment extends AppFragment<LauncherViewModel> {
   /**
    * Subscription of the pending retry timer; it is null until scheduleRetry first sets it,
    * scheduleRetry replaces it, and onPause disposes it.
    */
   public Disposable disposable;
   /**
    * Last code seen by onResponse, 0 by default. The fleet-data observer in loadFleetData reads it
    * to send codes 5 and 16 to sign-in; codes arriving through observeStatus never update it.
    */
   public int returnCode;
   /**
    * Cache that clearViewCache empties when the view is destroyed.
    */
   public HashMap viewCache50;
   public final int layoutId;

   @Inject
   public LauncherFragment() {
      this.layoutId = com.mivitra.applecabs.driver.R.layout.launcher_frag;
   }

   /**
    * Static forwarders through which the inner observer and lambda classes reach the fragment's
    * methods; each one only calls the matching instance method.
    */
   public static final void access$loadFleetData(LauncherFragment fragment, boolean hasLocation, Location location) {
      fragment.loadFleetData(hasLocation, location);
   }

   public static final void access$observeStatus(LauncherFragment fragment) {
      fragment.observeStatus();
   }

   public static final void access$openFleetActivity(LauncherFragment fragment) {
      fragment.openFleetActivity();
   }

   public static final void access$openSignIn(LauncherFragment fragment) {
      fragment.openSignIn();
   }

   public static final void access$showConnectionError(LauncherFragment fragment) {
      fragment.showConnectionError();
   }

   public static final void access$showFleetInactive(LauncherFragment fragment) {
      fragment.showFleetInactive();
   }

   public static final void access$showInvalidFleet(LauncherFragment fragment) {
      fragment.showInvalidFleet();
   }

   @Subscribe
   public final void onResponse(VersionResponse response) {
      Intrinsics.checkNotNullParameter(response, "response");
      // The code is stored before dispatch so that a later fleet-data result can see it. For
      // example, code 5 is stored, loadFleetData runs, and any result other than -3, -2, -1 or an
      // inactive FleetInfo then opens sign-in instead of observeStatus.
      this.returnCode = response.getReturnCode();
      this.handleResponse(response.getReturnCode(), response);
   }

   public final void openUpdate(int updateType, VersionResponse response) {
      Activity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         // updateType is passed through unchanged: handleResponse uses 2 for an outdated revision
         // and 0 for code 7. A null response, as on the observeStatus path, gives a null package
         // id and null what's-new text.
         Intent intent = UpdateActivity.Launcher.createIntent(activity, updateType,
                 response != null ? response.getPackageId() : null,
                 response != null ? response.getWhatIsNew() : null);
         this.startActivity(intent);
         // Finishing after the start removes the launcher activity, so back navigation does not
         // return to it.
         activity.finish();
      }

   }

   public final void showConnectionError() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         // "try again" reloads the fleet data with the default arguments
         final class RetryLoad extends Lambda implements Function0 {
            @Override
            public Object invoke() {
               this.invoke_2();
               return Unit.INSTANCE;
            }

            public final void invoke_2() {
               LauncherFragment.loadFleetData$default(LauncherFragment.this, false, null, 3, null);
            }

            RetryLoad() {
               super(0);
            }
         }
         // Cancel finishes the activity through ConnectionErrorFinisher. The retry restarts at the
         // location request, because loadFleetData$default with mask 3 becomes
         // loadFleetData(false, null).
         UiUtils.showConfirmResTwoListeners(activity, com.mivitra.applecabs.driver.R.string.error_connection,
                 com.mivitra.applecabs.driver.R.string.cancel, com.mivitra.applecabs.driver.R.string.try_again,
                 new ConnectionErrorFinisher(activity), new RetryLoad());
      }

   }

   public final void scheduleRetry() {
      // An earlier timer that is still pending is disposed first, so at most one retry is queued
      // at a time.
      if (this.disposable != null) {
         Disposable current = this.disposable;
         Intrinsics.checkNotNull(current);
         if (!current.isDisposed()) {
            current = this.disposable;
            if (current != null) {
               current.dispose();
            }
         }
      }

      // After 500 ms the tick is delivered on the main-thread scheduler and restarts fleet loading
      // from the location request; timer errors go to ErrorIgnorer.
      Observable<Long> timer = Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(MainThreadSchedulers.getMainThreadScheduler());
      Consumer onTick = new Consumer<Long>() {
         @Override
         public final void accept(Long value) {
            LauncherFragment.loadFleetData$default(LauncherFragment.this, false, null, 3, null);
         }
      };
      this.disposable = timer.subscribe(onTick, ErrorIgnorer.instance);
   }

   public final void showMaintenance() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         // The maintenance message's listener is MaintenanceFinisher, which finishes the activity.
         UiUtils.showMessageResWithListener(activity, com.mivitra.applecabs.driver.R.string.error_server_maintenance, new MaintenanceFinisher(activity));
      }

   }

   @Override
   public int getLayoutResId() {
      return this.layoutId;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Disposing here keeps a pending retry from loading fleet data while the fragment is paused.
      if (this.disposable != null) {
         Disposable current = this.disposable;
         Intrinsics.checkNotNull(current);
         if (!current.isDisposed()) {
            current = this.disposable;
            if (current != null) {
               current.dispose();
            }
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Loading starts once the view exists; the presenter must already be set, or checkNotNull
      // throws.
      LauncherViewModel presenter = this.getPresenter();
      Intrinsics.checkNotNull(presenter);
      ((LauncherViewModel)presenter).loadConfig();
   }

   public final void requestLocation() {
      final class LocationReceived extends Lambda implements Function1 {
         @Override
         public Object invoke(Object location) {
            this.invoke((Location)location);
            return Unit.INSTANCE;
         }

         public final void invoke(Location location) {
            // The location can arrive after the fragment has been removed, so the result is
            // dropped unless isAdded() is still true. Otherwise loading continues with hasLocation
            // true, which skips another location request.
            if (!LauncherFragment.this.isAdded()) {
               return;
            }
            LauncherFragment.access$loadFleetData(LauncherFragment.this, true, location);
         }

         LocationReceived() {
            super(1);
         }
      }
      this.requestLocation(new LocationReceived());
   }

   public final void showMessage(String message) {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         // Shows the server-supplied text; the dialog's listener is CancelFinisher, which finishes
         // the activity.
         UiUtils.showMessageWithListener(activity, message, new CancelFinisher(activity));
      }

   }

   public final void showFleetInactive() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         // FleetInactiveFinisher finishes the activity once the message's listener runs.
         UiUtils.showMessageResWithListener(activity, com.mivitra.applecabs.driver.R.string.error_fleet_inactive, new FleetInactiveFinisher(activity));
      }

   }

   public final void showInvalidFleet() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         // Unlike the other errors, this only shows a toast and leaves the activity open.
         UiUtils.showToastRes(activity, com.mivitra.applecabs.driver.R.string.error_fleet_invalid, false);
      }

   }

   public final void openFleetActivity() {
      Activity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         // Starts the fleet screen and finishes this activity; openSignIn follows the same pattern
         // with the sign-in screen.
         Intent intent = new Intent(activity, FleetActivity.class);
         this.startActivity(intent);
         activity.finish();
      }

   }

   public final void openSignIn() {
      Activity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         Intent intent = new Intent(activity, SignInActivity.class);
         this.startActivity(intent);
         activity.finish();
      }

   }

   public final void handleResponse(Integer code, VersionResponse response) {
      // A null code is handled like an unrecognized one and shows the connection-error dialog.
      if (code == null) {
         this.showConnectionError();
         return;
      }

      // Codes not listed below, such as 0, 13, 15 or 17, fall through to the default
      // connection-error dialog.
      switch (code) {
         case -2:
            this.openFleetActivity();
            break;
         // A null response, or a missing or empty revision, skips the version check and opens
         // the main screen.
         case 1: {
            // Fleet info is refreshed before the version decision, whichever branch follows.
            LauncherViewModel presenter = this.getPresenter();
            Intrinsics.checkNotNull(presenter);
            ((LauncherViewModel)presenter).loadNewFleetInfo();
            CharSequence currentRev = response != null ? response.getCurrentRev() : null;
            boolean revisionMissing = currentRev == null || currentRev.length() == 0;
            if (!revisionMissing) {
               CurrencyHelper versionHelper = CurrencyHelper.INSTANCE;
               String revision = response.getCurrentRev();
               Intrinsics.checkNotNull(revision);
               // Only an outdated revision combined with isLoggedIn() returning false goes to the
               // update screen with type 2; an outdated revision for a logged-in user still opens
               // main.
               if (versionHelper.isVersionOutdated(revision, "4.6.4700")) {
                  LauncherViewModel loginPresenter = this.getPresenter();
                  Intrinsics.checkNotNull(loginPresenter);
                  if (!((LauncherViewModel)loginPresenter).isLoggedIn()) {
                     this.openUpdate(2, response);
                     return;
                  }
               }
            }
            this.openMain();
            break;
         }
         case 2:
         case 3:
         case 4:
         case 9:
         case 11:
         case 18:
            this.openSignIn();
            break;
         // Both codes restart from the location request, and the stored returnCode later makes the
         // fleet-data observer open sign-in.
         case 5:
         case 16:
            loadFleetData$default(this, false, null, 3, null);
            break;
         case 6:
            this.showMaintenance();
            break;
         case 7:
            this.openUpdate(0, response);
            break;
         // The toast needs an activity, but openSignIn runs regardless and does its own activity
         // check.
         case 8: {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               UiUtils.showToastRes(activity, com.mivitra.applecabs.driver.R.string.error_account_inactive, false);
            }
            this.openSignIn();
            break;
         }
         // A dialog appears only for a non-null response carrying a non-null message; otherwise
         // nothing happens and the launcher stays on screen. Through observeStatus, where response
         // is null, code 10 is therefore silent.
         case 10:
            if (response != null) {
               String message = response.getMsg();
               if (message != null) {
                  this.showMessage(message);
                  return;
               }
            }
            return;
         case 12:
            this.showFleetInactive();
            break;
         // Hands off to the login LiveData, whose codes re-enter this method.
         case 14:
            this.observeStatus();
            break;
         default:
            this.showConnectionError();
            break;
      }

   }

   public final void loadFleetData(boolean hasLocation, Location location) {
      // Without a location the method only requests one. The location callback calls back in with
      // hasLocation true, so checkFleetCode runs only after that callback.
      if (!hasLocation) {
         this.requestLocation();
      } else {
         // A missing view model or a null LiveData ends the flow with no message.
         LauncherViewModel viewModel = this.getPresenter();
         if (viewModel != null) {
            Context context = this.getContext();
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNullExpressionValue(context, "context!!");
            LiveData fleetData = viewModel.checkFleetCode(context, location);
            if (fleetData != null) {
               // Each call adds a new observer bound to the view lifecycle, so results stop
               // arriving once the view is destroyed.
               fleetData.observe(this.getViewLifecycleOwner(), new Observer<Serializable>() {
                  @Override
                  public final void onChanged(Serializable result) {
                     // The sentinels -3, -2 and -1 are compared by equality with boxed integers,
                     // so a FleetInfo never matches them.
                     if (Intrinsics.areEqual(result, -3)) {
                        LauncherFragment.access$showInvalidFleet(LauncherFragment.this);
                     } else if (Intrinsics.areEqual(result, -2)) {
                        LauncherFragment.access$openFleetActivity(LauncherFragment.this);
                     } else if (Intrinsics.areEqual(result, -1)) {
                        LauncherFragment.access$showConnectionError(LauncherFragment.this);
                     } else {
                        // Any value that is not a FleetInfo becomes null here and is then treated
                        // like an active fleet.
                        Object candidate = result;
                        if (!(result instanceof FleetInfo)) {
                           candidate = null;
                        }

                        FleetInfo fleetInfo = (FleetInfo)candidate;
                        if (fleetInfo != null && !fleetInfo.isActive()) {
                           LauncherFragment.access$showFleetInactive(LauncherFragment.this);
                        } else if (ArraysKt.contains(new Integer[]{5, 16}, LauncherFragment.this.getReturnCode())) {
                           LauncherFragment.access$openSignIn(LauncherFragment.this);
                        } else {
                           LauncherFragment.access$observeStatus(LauncherFragment.this);
                        }
                     }

                  }
               });
            }
         }
      }

   }

   public final int getReturnCode() {
      return this.returnCode;
   }

   @Override
   public void clearViewCache() {
      // Clearing is skipped while no cache has been created.
      HashMap cache = this.viewCache50;
      if (cache != null) {
         cache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   /**
    * Kotlin default-argument bridge: bit 1 of mask replaces hasLocation with false, and bit 2
    * replaces location with null. The mask 3 used throughout gives loadFleetData(false, null),
    * which is a fresh location request.
    */
   public static void loadFleetData$default(LauncherFragment fragment, boolean hasLocation, Location location, int mask, Object unused) {
      if ((mask & 1) != 0) {
         hasLocation = false;
      }

      if ((mask & 2) != 0) {
         location = null;
      }

      fragment.loadFleetData(hasLocation, location);
   }

   /**
    * Bit 2 of mask nulls the response, and bit 1 is not checked, so code always passes through as
    * given; observeStatus uses mask 2 to dispatch bare codes.
    */
   public static void handleResponse$default(LauncherFragment fragment, Integer code, VersionResponse response, int mask, Object unused) {
      if ((mask & 2) != 0) {
         response = null;
      }

      fragment.handleResponse(code, response);
   }

   public final void observeStatus() {
      LauncherViewModel viewModel = (LauncherViewModel)this.getPresenter();
      // Unlike the fleet path, this throws when the presenter or context is missing, because
      // checkNotNull fails on null.
      Intrinsics.checkNotNull(viewModel);
      Context context = this.getContext();
      Intrinsics.checkNotNull(context);
      Intrinsics.checkNotNullExpressionValue(context, "context!!");
      LiveData statusData = viewModel.login(context);
      Observer statusObserver = new Observer<Integer>() {
         @Override
         public final void onChanged(Integer code) {
            // Codes arrive without a VersionResponse. So code 1 opens main without a version
            // check, and codes 7 and 10 run with a null response.
            LauncherFragment.handleResponse$default(LauncherFragment.this, code, null, 2, null);
         }
      };
      statusData.observe(this.getViewLifecycleOwner(), statusObserver);
   }

   public final void openMain() {
      Activity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkNotNullExpressionValue(activity, "activity ?: return");
         // fetchPushToken runs before navigation and only on this path to the main screen.
         this.fetchPushToken();
         Intent intent = MainActivity.newIntent(activity, null);
         activity.startActivity(intent);
         activity.finish();
      }

   }
}
