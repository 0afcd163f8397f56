/*
 * Driver menu screen: onViewCreated wires each row's click to a presenter navigation call, shows
 * or hides rows and their divider lines from presenter flags and settings, and then fills in the
 * avatar, name and rating. All view lookups go through findCachedView, whose map is emptied in
 * onDestroyView. The Otto @Subscribe methods update the unread badge and avatar when events are
 * posted, but only while the fragment is registered on a bus.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.inject.Inject;
import kotlin.Unit;

public final class ProfileFragment2 extends AppFragment<MainViewModel> {
   /**
    * Maps a view id to the view found for it. It is null until the first lookup and emptied in
    * onDestroyView.
    */
   public HashMap viewCache56;

   /**
    * Shows the badge only for a non-null count above zero; null, zero or a negative count sets
    * GONE (8) instead of VISIBLE (0). For example 3 shows it and null hides it. Nothing happens
    * when the badge view cannot be found.
    */
   public final void updateUnreadBadge(Integer unreadCount) {
      ImageView unreadView = (ImageView)this.findCachedView(R.id.viewUnread);
      if(unreadView != null) {
         boolean hasUnread;
         label17: {
            if(unreadCount != null) {
               int count = unreadCount.intValue();
               if(count > 0) {
                  hasUnread = true;
                  break label17;
               }
            }

            hasUnread = false;
         }

         int visibility = 0;
         if(!hasUnread) {
            visibility = 8;
         }

         unreadView.setVisibility(visibility);
      }

   }

   /**
    * Loads the URL as a bitmap into the round avatar view, showing the default avatar until the
    * bitmap arrives.
    */
   public final void loadAvatar(String url) {
      BitmapTypeRequest<String> request = Glide.with(this.getContext()).load(url).asBitmap();
      AvatarRequestListener listener = new AvatarRequestListener();
      request.listener(listener);
      request.placeholder(R.drawable.avatar_default);
      request.into((CircleImageView)this.findCachedView(R.id.imgAvatar));
   }

   public final void setDriverName(String name) {
      TextView nameView = (TextView)this.findCachedView(R.id.tvDriverName);
      nameView.setText((CharSequence)name);
   }

   /**
    * Shows the rating text only when it is non-empty. Otherwise the stars view is set to GONE so
    * it takes no space.
    */
   public final void updateStars() {
      MainViewModel presenter = this.getPresenter();
      CharSequence ratingText = presenter.getRatingText();
      boolean hasRating;
      if(ratingText.length() > 0) {
         hasRating = true;
      } else {
         hasRating = false;
      }

      if(hasRating) {
         TextView starsView = (TextView)this.findCachedView(R.id.tvStars);
         starsView.setText(ratingText);
         starsView = (TextView)this.findCachedView(R.id.tvStars);
         UiUtils.makeVisible((View)starsView);
      } else {
         TextView hiddenStarsView = (TextView)this.findCachedView(R.id.tvStars);
         UiUtils.gone((View)hiddenStarsView);
      }

   }

   @Subscribe
   public final void onAvatarResponse(ProfileResponse.ProfileUpdateBuilder response) {
      byte[] data = Base64.decode(response.getAvatar(), 0);
      Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
      if(bitmap != null) {
         ((CircleImageView)this.findCachedView(R.id.imgAvatar)).setImageBitmap(bitmap);
      }

   }

   @Subscribe
   public final void onNewInboxEvent(UnreadCountEvent newInboxEvent) {
      this.updateUnreadBadge(newInboxEvent.getCount());
   }

   /**
    * Rebuilds the badge from the presenter's stop count. With no presenter it passes null, which
    * hides the badge.
    */
   public final void refreshUnreadBadge() {
      MainViewModel presenter = this.getPresenter();
      Integer unreadCount;
      if(presenter != null) {
         unreadCount = Integer.valueOf(presenter.getStopCount());
      } else {
         unreadCount = null;
      }

      this.updateUnreadBadge(unreadCount);
   }

   @Override
   public void clearViewCache() {
      HashMap cache = this.viewCache56;
      if(cache != null) {
         cache.clear();
      }

   }

   @Override
   public int getLayoutResId() {
      return R.layout.more_frag;
   }

   // Looks up a view by id once and keeps it for later calls.
   public View findCachedView(int id) {
      if(this.viewCache56 == null) {
         this.viewCache56 = new HashMap();
      }

      View cachedView = (View)this.viewCache56.get(Integer.valueOf(id));
      // A cached null counts as a miss, so an id absent from the layout is searched again on every
      // call.
      if(cachedView == null) {
         View rootView = this.getView();
         // Before the view exists or after it is destroyed there is no root, so null is returned
         // and nothing is cached.
         if(rootView == null) {
            return null;
         }

         cachedView = rootView.findViewById(id);
         this.viewCache56.put(Integer.valueOf(id), cachedView);
      }

      return cachedView;
   }

   @Override
   public void onDestroyView() {
      // Clearing after super drops references to the destroyed views, so a recreated view gets
      // fresh lookups.
      super.onDestroyView();
      this.clearViewCache();
   }

   @Inject
   public ProfileFragment2() {
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ConstraintLayout profileLayout = (ConstraintLayout)this.findCachedView(R.id.ctlProfile);
      // addOnClick takes Kotlin lambdas, which is why each handler returns Unit.INSTANCE.
      UiUtils.addOnClick((View)profileLayout, it -> {
         this.getPresenter().openProfile();
         return Unit.INSTANCE;
      });
      // The banking row and its divider show only when a setting exists and is enabled; a null
      // setting hides both.
      BankingSetting bankingSetting = this.getPresenter().getCurrentSetting();
      if(bankingSetting != null && bankingSetting.getEnable()) {
         TextView bankingView = (TextView)this.findCachedView(R.id.tvBanking);
         UiUtils.addOnClick((View)bankingView, it -> {
            this.getPresenter().openBanking();
            return Unit.INSTANCE;
         });
         TextView shownBankingView = (TextView)this.findCachedView(R.id.tvBanking);
         UiUtils.makeVisible((View)shownBankingView);
         View bankingLine = this.findCachedView(R.id.lineBanking);
         UiUtils.makeVisible(bankingLine);
      } else {
         TextView hiddenBankingView = (TextView)this.findCachedView(R.id.tvBanking);
         UiUtils.gone((View)hiddenBankingView);
         View hiddenBankingLine = this.findCachedView(R.id.lineBanking);
         UiUtils.gone(hiddenBankingLine);
      }

      TextView settingView = (TextView)this.findCachedView(R.id.imgSetting);
      UiUtils.addOnClick((View)settingView, it -> {
         this.getPresenter().openSettings();
         return Unit.INSTANCE;
      });
      TextView walletView = (TextView)this.findCachedView(R.id.imgWallet);
      UiUtils.addOnClick((View)walletView, it -> {
         // Only an explicit FALSE blocks the wallet with a toast. A null online state is treated
         // like online and opens the wallet.
         if(Boolean.FALSE.equals(this.getPresenter().getDriverOnline())) {
            FragmentActivity activity = this.getActivity();
            if(activity != null) {
               UiUtils.showToastRes(activity, R.string.error_account_not_activated, false);
            }
         } else {
            this.getPresenter().openWallet();
         }

         return Unit.INSTANCE;
      });
      TextView referralView = (TextView)this.findCachedView(R.id.tvReferral);
      UiUtils.addOnClick((View)referralView, it -> {
         // Same rule as the wallet: only an explicit FALSE online state shows the toast instead of
         // opening referral.
         if(Boolean.FALSE.equals(this.getPresenter().getDriverOnline())) {
            FragmentActivity activity = this.getActivity();
            if(activity != null) {
               UiUtils.showToastRes(activity, R.string.error_account_not_activated, false);
            }
         } else {
            this.getPresenter().openReferral();
         }

         return Unit.INSTANCE;
      });
      TextView notificationView = (TextView)this.findCachedView(R.id.tvNotification);
      UiUtils.addOnClick((View)notificationView, it -> {
         this.getPresenter().openNotifications();
         return Unit.INSTANCE;
      });
      TextView aboutView = (TextView)this.findCachedView(R.id.tvAbout);
      UiUtils.addOnClick((View)aboutView, it -> {
         this.getPresenter().openAbout();
         return Unit.INSTANCE;
      });
      TextView emergencyClickView = (TextView)this.findCachedView(R.id.tvEmergency);
      UiUtils.addOnClick((View)emergencyClickView, it -> {
         this.getPresenter().openEmergency();
         return Unit.INSTANCE;
      });
      TextView locationAdviceView = (TextView)this.findCachedView(R.id.imvLocationAdvice);
      UiUtils.addOnClick((View)locationAdviceView, it -> {
         this.getPresenter().openLocationAdvice();
         return Unit.INSTANCE;
      });
      TextView supportView = (TextView)this.findCachedView(R.id.tvSupport);
      UiUtils.addOnClick((View)supportView, it -> {
         // Opens a call chooser from the payment method, queue id, help-centre title and pickup
         // flag, with null as the last argument.
         this.showCallOption(this.getPresenter().getPaymentMethod(), this.getPresenter().getQueueId(), this.getString(R.string.help_centre), this.getPresenter().isPickupEnabled(), (String)null);
         return Unit.INSTANCE;
      });
      // The document row is only ever made visible here, never hidden, so when documents are not
      // required it keeps the visibility it was inflated with.
      if(this.getPresenter().isDocumentRequired()) {
         TextView documentView = (TextView)this.findCachedView(R.id.tvDocument);
         UiUtils.makeVisible((View)documentView);
         View documentLine = this.findCachedView(R.id.lineDocument);
         UiUtils.makeVisible(documentLine);
         TextView documentClickView = (TextView)this.findCachedView(R.id.tvDocument);
         UiUtils.addOnClick((View)documentClickView, it -> {
            this.getPresenter().openDocuments();
            return Unit.INSTANCE;
         });
      }

      // Support entry is shown when either shuttle or pickup is enabled.
      if(this.getPresenter().isShuttleEnabled() || this.getPresenter().isPickupEnabled()) {
         TextView shownSupportView = (TextView)this.findCachedView(R.id.tvSupport);
         UiUtils.makeVisible((View)shownSupportView);
         View supportLine = this.findCachedView(R.id.lineSupport);
         UiUtils.makeVisible(supportLine);
      }

      DriverProfile driverProfile = this.getPresenter().getDriverSettings();
      if(driverProfile != null) {
         CharSequence avatar = driverProfile.getAvatar();
         if(avatar != null && avatar.length() != 0) {
            // The avatar URL is the driver status string with the avatar path appended; for
            // example "base/" plus "a.png" gives "base/a.png".
            this.loadAvatar(this.getPresenter().getDriverStatus() + driverProfile.getAvatar());
         }

         // A null first or last name appears as the text "null" through string concatenation.
         this.setDriverName(driverProfile.getFirstName() + " " + driverProfile.getLastName());
      }

      this.updateStars();
      // The referral row and its divider are visible only while the license is valid.
      if(this.getPresenter().isLicenseValid()) {
         TextView shownReferralView = (TextView)this.findCachedView(R.id.tvReferral);
         UiUtils.makeVisible((View)shownReferralView);
         View referralLine = this.findCachedView(R.id.lineReferral);
         UiUtils.makeVisible(referralLine);
      } else {
         TextView hiddenReferralView = (TextView)this.findCachedView(R.id.tvReferral);
         UiUtils.gone((View)hiddenReferralView);
         View hiddenReferralLine = this.findCachedView(R.id.lineReferral);
         UiUtils.gone(hiddenReferralLine);
      }

      CashWalletSetting walletSetting = this.getPresenter().getDriverProfile();
      if(walletSetting != null) {
         // The wallet row hides only when cash is disabled and the wallet setting is disabled too;
         // either one enabled shows it. With no wallet setting this whole block is skipped, so the
         // wallet and emergency rows keep their inflated visibility.
         if(!this.getPresenter().isCashEnabled() && !walletSetting.getEnable()) {
            TextView hiddenWalletView = (TextView)this.findCachedView(R.id.imgWallet);
            UiUtils.gone((View)hiddenWalletView);
            View hiddenWalletLine = this.findCachedView(R.id.lineWallet);
            UiUtils.gone(hiddenWalletLine);
         } else {
            TextView shownWalletView = (TextView)this.findCachedView(R.id.imgWallet);
            UiUtils.makeVisible((View)shownWalletView);
            View walletLine = this.findCachedView(R.id.lineWallet);
            UiUtils.makeVisible(walletLine);
         }

         TextView emergencyView = (TextView)this.findCachedView(R.id.tvEmergency);
         // The emergency row and its divider follow isOnDuty: VISIBLE when on duty and GONE
         // otherwise. The two ternaries are written inversely but give the same result.
         emergencyView.setVisibility(this.getPresenter().isOnDuty() ? View.VISIBLE : View.GONE);
         View emergencyLine = this.findCachedView(R.id.lineEmergency);
         emergencyLine.setVisibility(!this.getPresenter().isOnDuty() ? View.GONE : View.VISIBLE);
      }

   }
}
