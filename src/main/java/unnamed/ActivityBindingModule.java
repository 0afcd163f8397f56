package unnamed;

import com.ralvalix.driver.ui.banking_info.BankingInfoActivity;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.card.AddCardActivity;
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity;
import com.ralvalix.driver.ui.delivery.DeliveryActivity;
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity;
import com.ralvalix.driver.ui.dipatching.DispatchActivity;
import com.ralvalix.driver.ui.documents.DocumentsActivity;
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity;
import com.ralvalix.driver.ui.emergency.EmergencyActivity;
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity;
import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import com.ralvalix.driver.ui.fleetinfo.FleetActivity;
import com.ralvalix.driver.ui.history.HistoryActivity;
import com.ralvalix.driver.ui.launcher.LauncherActivity;
import com.ralvalix.driver.ui.location.LocationActivity;
import com.ralvalix.driver.ui.main.MainActivity;
import com.ralvalix.driver.ui.main.more.about.AboutActivity;
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity;
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity;
import com.ralvalix.driver.ui.main.more.setting.SettingActivity;
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity;
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity;
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity;
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity;
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity;
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity;
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity;
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity;
import com.ralvalix.driver.ui.messages.MessagesActivity;
import com.ralvalix.driver.ui.note.NoteActivity;
import com.ralvalix.driver.ui.notification.NotificationActivity;
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity;
import com.ralvalix.driver.ui.preferred.PreferredActivity;
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity;
import com.ralvalix.driver.ui.referral.ReferralActivity;
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity;
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity;
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity;
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity;
import com.ralvalix.driver.ui.schedule.ScheduleActivity;
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity;
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity;
import com.ralvalix.driver.ui.server.ServerActivity;
import com.ralvalix.driver.ui.signature.SignatureActivity;
import com.ralvalix.driver.ui.signin.SignInActivity;
import com.ralvalix.driver.ui.term.TermActivity;
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity;
import com.ralvalix.driver.ui.topup.TopupActivity;
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity;
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity;
import com.ralvalix.driver.ui.update.UpdateActivity;
import com.ralvalix.driver.ui.voip.CallActivity;
import com.ralvalix.driver.ui.wallets.ListWalletsActivity;
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity;
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity;
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity;
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity;
import com.ralvalix.driver.ui.withdraw.WithDrawActivity;

import androidx.annotation.Nullable;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.android.AndroidInjector;
import dagger.android.ContributesAndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import java.util.ArrayList;

/**
 * An injector for every screen. Each screen's subcomponent holds the injectors of the fragments it
 * shows, and the values its fragments are injected with, read from the screen's intent under the
 * keys its createIntent/newIntent puts them.
 */
@Module(subcomponents = {CashWalletHistorySubcomponent.class, LicensePlateSubcomponent.class, LocationAdviceSubcomponent.class})
public abstract class ActivityBindingModule {

    @Binds
    @IntoMap
    @ClassKey(CashWalletHistoryActivity.class)
    abstract AndroidInjector.Factory<?> bindCashWalletHistoryActivityInjectorFactory(CashWalletHistorySubcomponent.Factory factory);

    @Binds
    @IntoMap
    @ClassKey(LicensePlateActivity.class)
    abstract AndroidInjector.Factory<?> bindLicensePlateActivityInjectorFactory(LicensePlateSubcomponent.Factory factory);

    @Binds
    @IntoMap
    @ClassKey(LocationAdviceActivity.class)
    abstract AndroidInjector.Factory<?> bindLocationAdviceActivityInjectorFactory(LocationAdviceSubcomponent.Factory2 factory);

    @ContributesAndroidInjector(modules = ServerScreen.class)
    abstract ServerActivity serverActivity();

    @ContributesAndroidInjector(modules = FleetScreen.class)
    abstract FleetActivity fleetActivity();

    @ContributesAndroidInjector(modules = {RouteModule.class, ListRequestsTripScreen.class})
    abstract ListRequestsTripActivity listRequestsTripActivity();

    @ContributesAndroidInjector(modules = HistoryScreen.class)
    abstract HistoryActivity historyActivity();

    @ContributesAndroidInjector(modules = PreferredScreen.class)
    abstract PreferredActivity preferredActivity();

    @ContributesAndroidInjector(modules = DeliveryScreen.class)
    abstract DeliveryActivity deliveryActivity();

    @ContributesAndroidInjector(modules = TransactionHistoryScreen.class)
    abstract TransactionHistoryActivity transactionHistoryActivity();

    @ContributesAndroidInjector(modules = CreditWalletScreen.class)
    abstract CreditWalletActivity creditWalletActivity();

    @ContributesAndroidInjector(modules = CashWalletScreen.class)
    abstract CashWalletActivity cashWalletActivity();

    @ContributesAndroidInjector(modules = ListWalletsScreen.class)
    abstract ListWalletsActivity listWalletsActivity();

    @ContributesAndroidInjector(modules = ChangePasswordScreen.class)
    abstract ChangePasswordActivity changePasswordActivity();

    @ContributesAndroidInjector(modules = NotificationDetailModule.class)
    abstract NotificationDetailActivity notificationDetailActivity();

    @ContributesAndroidInjector(modules = NotificationScreen.class)
    abstract NotificationActivity notificationActivity();

    @ContributesAndroidInjector(modules = EmergencyScreen.class)
    abstract EmergencyActivity emergencyActivity();

    @ContributesAndroidInjector(modules = EmergencyAddScreen.class)
    abstract EmergencyAddActivity emergencyAddActivity();

    @ContributesAndroidInjector(modules = UpdateScreen.class)
    abstract UpdateActivity updateActivity();

    @ContributesAndroidInjector(modules = AddCardScreen.class)
    abstract AddCardActivity addCardActivity();

    @ContributesAndroidInjector(modules = {TopupBalanceModule.class, TopupCustomerScreen.class})
    abstract TopupCustomerActivity topupCustomerActivity();

    @ContributesAndroidInjector(modules = LocationScreen.class)
    abstract LocationActivity locationActivity();

    @ContributesAndroidInjector(modules = BankingInfoScreen.class)
    abstract BankingInfoActivity bankingInfoActivity();

    @ContributesAndroidInjector(modules = LauncherScreen.class)
    abstract LauncherActivity launcherActivity();

    @ContributesAndroidInjector(modules = {TopupModule.class, TopupScreen.class})
    abstract TopupActivity topupActivity();

    @ContributesAndroidInjector(modules = MarketPlaceDetailScreen.class)
    abstract MarketPlaceDetailActivity marketPlaceDetailActivity();

    @ContributesAndroidInjector(modules = DispatchScreen.class)
    abstract DispatchActivity dispatchActivity();

    @ContributesAndroidInjector(modules = SignInScreen.class)
    abstract SignInActivity signInActivity();

    @ContributesAndroidInjector
    abstract CallActivity callActivity();

    @ContributesAndroidInjector(modules = NoteScreen.class)
    abstract NoteActivity noteActivity();

    @ContributesAndroidInjector(modules = ScheduleDetailScreen.class)
    abstract ScheduleDetailActivity scheduleDetailActivity();

    @ContributesAndroidInjector(modules = ScheduleScreen.class)
    abstract ScheduleActivity scheduleActivity();

    @ContributesAndroidInjector(modules = CalendarScreen.class)
    abstract CalendarActivity calendarActivity();

    @ContributesAndroidInjector(modules = {TopUpGCashModule.class, ThirdPartyScreen.class})
    abstract ThirdPartyActivity thirdPartyActivity();

    @ContributesAndroidInjector(modules = PackageInfoScreen.class)
    abstract PackageInfoActivity packageInfoActivity();

    @ContributesAndroidInjector(modules = MessagesScreen.class)
    abstract MessagesActivity messagesActivity();

    @ContributesAndroidInjector(modules = ProfileScreen.class)
    abstract ProfileActivity profileActivity();

    @ContributesAndroidInjector(modules = SettingScreen.class)
    abstract SettingActivity settingActivity();

    @ContributesAndroidInjector(modules = ShiftScreen.class)
    abstract ShiftActivity shiftActivity();

    @ContributesAndroidInjector(modules = AboutScreen.class)
    abstract AboutActivity aboutActivity();

    @ContributesAndroidInjector(modules = MarketFilterScreen.class)
    abstract MarketFilterActivity marketFilterActivity();

    @ContributesAndroidInjector(modules = ReportSettlementScreen.class)
    abstract ReportSettlementActivity reportSettlementActivity();

    @ContributesAndroidInjector(modules = ReportBookingDetailScreen.class)
    abstract ReportBookingDetailActivity reportBookingDetailActivity();

    @ContributesAndroidInjector(modules = {ReportFareDetailModule.class, ReportFareDetailScreen.class})
    abstract ReportFareDetailActivity reportFareDetailActivity();

    @ContributesAndroidInjector(modules = {EarningActivityModule.class, EarningScreen.class})
    abstract EarningActivity earningActivity();

    @ContributesAndroidInjector(modules = SignatureScreen.class)
    abstract SignatureActivity signatureActivity();

    @ContributesAndroidInjector(modules = {ReceiptDetailModule.class, ReceiptDetailScreen.class})
    abstract ReceiptDetailActivity receiptDetailActivity();

    @ContributesAndroidInjector(modules = ReferralScreen.class)
    abstract ReferralActivity referralActivity();

    @ContributesAndroidInjector(modules = ReferralHistoryScreen.class)
    abstract ReferralHistoryActivity referralHistoryActivity();

    @ContributesAndroidInjector(modules = ReferralReportScreen.class)
    abstract ReferralReportActivity referralReportActivity();

    @ContributesAndroidInjector(modules = ReferralReportDetailScreen.class)
    abstract ReferralReportDetailActivity referralReportDetailActivity();

    @ContributesAndroidInjector(modules = {WithdrawBalanceModule.class, WithDrawScreen.class})
    abstract WithDrawActivity withDrawActivity();

    @ContributesAndroidInjector(modules = {DocumentModule.class, DocumentDetailScreen.class})
    abstract DocumentDetailActivity documentDetailActivity();

    @ContributesAndroidInjector(modules = DocumentsScreen.class)
    abstract DocumentsActivity documentsActivity();

    @ContributesAndroidInjector(modules = TripDetailScreen.class)
    abstract TripDetailActivity tripDetailActivity();

    @ContributesAndroidInjector(modules = TermScreen.class)
    abstract TermActivity termActivity();

    @ContributesAndroidInjector(modules = BooksScreen.class)
    abstract BooksActivity booksActivity();

    @ContributesAndroidInjector(modules = FaceMaskScreen.class)
    abstract FaceMaskActivity faceMaskActivity();

    @ContributesAndroidInjector(modules = MainScreen.class)
    abstract MainActivity mainActivity();

    /** What ServerActivity's fragments are injected with. */
    @Module
    abstract static class ServerScreen {

        @ContributesAndroidInjector
        abstract ServerFragment serverFragment();
    }

    /** What FleetActivity's fragments are injected with. */
    @Module
    abstract static class FleetScreen {

        @ContributesAndroidInjector
        abstract FleetFragment fleetFragment();
    }

    /** What ListRequestsTripActivity's fragments are injected with. */
    @Module
    abstract static class ListRequestsTripScreen {

        @ContributesAndroidInjector
        abstract ListRequestsTripFragment listRequestsTripFragment();
    }

    /** What HistoryActivity's fragments are injected with. */
    @Module
    abstract static class HistoryScreen {

        @ContributesAndroidInjector
        abstract HistoryFragment historyFragment();

        @ContributesAndroidInjector
        abstract ReceiptFragment receiptFragment();

        @ContributesAndroidInjector
        abstract DeliveryReceiptFragment deliveryReceiptFragment();

        @ContributesAndroidInjector
        abstract ReceiptListFragment receiptListFragment();
    }

    /** What PreferredActivity's fragments are injected with. */
    @Module
    abstract static class PreferredScreen {

        @ContributesAndroidInjector
        abstract PreferredFragment preferredFragment();

        @ContributesAndroidInjector
        abstract CreateRouteFragment createRouteFragment();
    }

    /** What DeliveryActivity's fragments are injected with. */
    @Module(subcomponents = MainSubcomponent.class)
    abstract static class DeliveryScreen {

        @Binds
        @IntoMap
        @ClassKey(DeliveryDetailFragment2.class)
        abstract AndroidInjector.Factory<?> bindDeliveryDetailFragment2InjectorFactory(MainSubcomponent.Factory2 factory);

        @Provides
        static Book provideBook(DeliveryActivity activity) {
            return DeliveryActivity.Launcher.getBook(activity.getIntent());
        }
    }

    /** What PackageInfoActivity's fragments are injected with. */
    @Module
    abstract static class PackageInfoScreen {

        @ContributesAndroidInjector
        abstract PackageInfoFragment packageInfoFragment();
    }

    /** What TransactionHistoryActivity's fragments are injected with. */
    @Module
    abstract static class TransactionHistoryScreen {

        @ContributesAndroidInjector
        abstract TransactionHistoryFragment transactionHistoryFragment();
    }

    /** What CreditWalletActivity's fragments are injected with. */
    @Module
    abstract static class CreditWalletScreen {

        @ContributesAndroidInjector
        abstract CreditWalletFragment creditWalletFragment();

        @Provides
        @Nullable
        static CreditWalletBalance provideCreditWalletBalance(CreditWalletActivity activity) {
            return (CreditWalletBalance) activity.getIntent().getSerializableExtra("CreditWalletBalance");
        }
    }

    /** What CashWalletActivity's fragments are injected with. */
    @Module
    abstract static class CashWalletScreen {

        @ContributesAndroidInjector
        abstract CashWalletFragment cashWalletFragment();

        @Provides
        @Nullable
        static PayoutInfoResponse provideCashWalletBalance(CashWalletActivity activity) {
            return (PayoutInfoResponse) activity.getIntent().getSerializableExtra("CashWalletBalance");
        }
    }

    /** What ListWalletsActivity's fragments are injected with. */
    @Module
    abstract static class ListWalletsScreen {

        @ContributesAndroidInjector
        abstract ListWalletsFragment listWalletsFragment();
    }

    /** What ChangePasswordActivity's fragments are injected with. */
    @Module
    abstract static class ChangePasswordScreen {

        @ContributesAndroidInjector
        abstract ChangePasswordFragment changePasswordFragment();
    }

    /** What NotificationActivity's fragments are injected with. */
    @Module
    abstract static class NotificationScreen {

        @ContributesAndroidInjector
        abstract NotificationListFragment notificationListFragment();
    }

    /** What EmergencyActivity's fragments are injected with. */
    @Module
    abstract static class EmergencyScreen {

        @ContributesAndroidInjector
        abstract EmergencyFragment emergencyFragment();
    }

    /** What EmergencyAddActivity's fragments are injected with. */
    @Module
    abstract static class EmergencyAddScreen {

        @ContributesAndroidInjector
        abstract EmergencyAddFragment emergencyAddFragment();

        /** The contact to edit; none when the screen adds a new one. */
        @Provides
        @Nullable
        static EmergencyContact provideContact(EmergencyAddActivity activity) {
            return (EmergencyContact) activity.getIntent().getSerializableExtra("contact");
        }
    }

    /** What UpdateActivity's fragments are injected with. */
    @Module
    abstract static class UpdateScreen {

        @ContributesAndroidInjector
        abstract UpdateFragment updateFragment();

        @Provides
        static int provideFromScreen(UpdateActivity activity) {
            return activity.getIntent().getIntExtra("FROM", 0);
        }

        @Provides
        @Nullable
        static String provideStorePackage(UpdateActivity activity) {
            return activity.getIntent().getStringExtra("packageId");
        }

        @Provides
        @Nullable
        static ArrayList<String> provideWhatsNew(UpdateActivity activity) {
            return activity.getIntent().getStringArrayListExtra("whatIsNew");
        }
    }

    /** What AddCardActivity's fragments are injected with. */
    @Module
    abstract static class AddCardScreen {

        @ContributesAndroidInjector
        abstract AddCardFragment addCardFragment();

        @Provides
        static AddCardModel provideAddCardModel(AddCardActivity activity) {
            return (AddCardModel) activity.getIntent().getSerializableExtra("AddCardIntent");
        }
    }

    /** What TopupCustomerActivity's fragments are injected with. */
    @Module
    abstract static class TopupCustomerScreen {

        @ContributesAndroidInjector
        abstract TopUpCustomerFragment topUpCustomerFragment();
    }

    /** What LocationActivity's fragments are injected with. */
    @Module
    abstract static class LocationScreen {

        @ContributesAndroidInjector
        abstract LocationSearchFragment locationSearchFragment();

        @Provides
        static String provideDestination(LocationActivity activity) {
            return activity.getIntent().getStringExtra("key_de");
        }
    }

    /** What BankingInfoActivity's fragments are injected with. */
    @Module
    abstract static class BankingInfoScreen {

        @ContributesAndroidInjector
        abstract BankingInfoFragment bankingInfoFragment();
    }

    /** What LauncherActivity's fragments are injected with. */
    @Module
    abstract static class LauncherScreen {

        @ContributesAndroidInjector
        abstract LauncherFragment launcherFragment();
    }

    /** What TopupActivity's fragments are injected with. */
    @Module
    abstract static class TopupScreen {

        @ContributesAndroidInjector
        abstract TopUpFragment topUpFragment();
    }

    /** What MarketPlaceDetailActivity's fragments are injected with. */
    @Module(subcomponents = ScreenComponent.class)
    abstract static class MarketPlaceDetailScreen {

        @Binds
        @IntoMap
        @ClassKey(MarketPlaceDetailFragment.class)
        abstract AndroidInjector.Factory<?> bindMarketPlaceDetailFragmentInjectorFactory(ScreenComponent.ScreenComponentFactory factory);

        @Provides
        static Book provideBook(MarketPlaceDetailActivity activity) {
            return MarketPlaceDetailActivity.Companion.getBook(activity.getIntent());
        }
    }

    /** What DispatchActivity's fragments are injected with. */
    @Module
    abstract static class DispatchScreen {

        @ContributesAndroidInjector
        abstract DispatchFragment dispatchFragment();

        @Provides
        static String provideBookId(DispatchActivity activity) {
            return activity.getIntent().getStringExtra("bookId");
        }
    }

    /** What SignInActivity's fragments are injected with. */
    @Module
    abstract static class SignInScreen {

        @ContributesAndroidInjector
        abstract SignInFragment signInFragment();

        @Provides
        @Nullable
        static ActionMessage provideMsg(SignInActivity activity) {
            return (ActionMessage) activity.getIntent().getSerializableExtra("msg");
        }
    }

    /** What NoteActivity's fragments are injected with. */
    @Module
    abstract static class NoteScreen {

        @ContributesAndroidInjector
        abstract NoteFragment noteFragment();

        @Provides
        @Nullable
        static BookingInstructions provideImageData(NoteActivity activity) {
            return (BookingInstructions) activity.getIntent().getSerializableExtra("imageData");
        }
    }

    /** What ScheduleDetailActivity's fragments are injected with. */
    @Module
    abstract static class ScheduleDetailScreen {

        @ContributesAndroidInjector
        abstract TripDetailFragment tripDetailFragment();

        @ContributesAndroidInjector
        abstract TripPageFragment tripPageFragment();

        @Provides
        static String provideTripId(ScheduleDetailActivity activity) {
            return activity.getIntent().getStringExtra("tripId");
        }

        @Provides
        static Integer provideShowCall(ScheduleDetailActivity activity) {
            return activity.getIntent().getIntExtra("from", 0);
        }
    }

    /** What ScheduleActivity's fragments are injected with. */
    @Module
    abstract static class ScheduleScreen {

        @ContributesAndroidInjector
        abstract ScheduleFragment scheduleFragment();
    }

    /** What CalendarActivity's fragments are injected with. */
    @Module
    abstract static class CalendarScreen {

        @ContributesAndroidInjector
        abstract CalendarFragment calendarFragment();
    }

    /** What ThirdPartyActivity's fragments are injected with. */
    @Module
    abstract static class ThirdPartyScreen {

        @ContributesAndroidInjector
        abstract ThirdPartyFragment thirdPartyFragment();
    }

    /** What MessagesActivity's fragments are injected with. */
    @Module(subcomponents = SettlementSubcomponent.class)
    abstract static class MessagesScreen {

        @Binds
        @IntoMap
        @ClassKey(ChatFragment.class)
        abstract AndroidInjector.Factory<?> bindChatFragmentInjectorFactory(SettlementSubcomponent.SettlementSubcomponentFactory factory);

        @Provides
        static String provideBookId(MessagesActivity activity) {
            return activity.getIntent().getStringExtra("bookId");
        }
    }

    /** What ProfileActivity's fragments are injected with. */
    @Module
    abstract static class ProfileScreen {

        @ContributesAndroidInjector
        abstract ProfileFragment profileFragment();
    }

    /** What SettingActivity's fragments are injected with. */
    @Module
    abstract static class SettingScreen {

        @ContributesAndroidInjector
        abstract SettingFragment settingFragment();
    }

    /** What ShiftActivity's fragments are injected with. */
    @Module
    abstract static class ShiftScreen {

        @ContributesAndroidInjector
        abstract ShiftFragment shiftFragment();
    }

    /** What AboutActivity's fragments are injected with. */
    @Module
    abstract static class AboutScreen {

        @ContributesAndroidInjector
        abstract AboutFragment aboutFragment();
    }

    /** What MarketFilterActivity's fragments are injected with. */
    @Module(subcomponents = TripsSubcomponent.class)
    abstract static class MarketFilterScreen {

        @Binds
        @IntoMap
        @ClassKey(MarketFilterFragment.class)
        abstract AndroidInjector.Factory<?> bindMarketFilterFragmentInjectorFactory(TripsSubcomponent.TripsSubcomponentFactory factory);

        @Provides
        static MarketFilterArgs provideFilterModel(MarketFilterActivity activity) {
            return (MarketFilterArgs) activity.getIntent().getSerializableExtra("FilterModel");
        }
    }

    /** What ReportSettlementActivity's fragments are injected with. */
    @Module
    abstract static class ReportSettlementScreen {

        @ContributesAndroidInjector
        abstract SettlementHistoryFragment settlementHistoryFragment();

        @Provides
        static String provideCurrency(ReportSettlementActivity activity) {
            return activity.getIntent().getStringExtra("Currency");
        }
    }

    /** What ReportBookingDetailActivity's fragments are injected with. */
    @Module
    abstract static class ReportBookingDetailScreen {

        @ContributesAndroidInjector
        abstract ReportBookingDetailFragment reportBookingDetailFragment();

        @Provides
        static String provideCurrency(ReportBookingDetailActivity activity) {
            return activity.getIntent().getStringExtra("Currency");
        }
    }

    /** What ReportFareDetailActivity's fragments are injected with. */
    @Module(subcomponents = ScreenSubcomponent.class)
    abstract static class ReportFareDetailScreen {

        @Binds
        @IntoMap
        @ClassKey(ReportFareDetailFragment.class)
        abstract AndroidInjector.Factory<?> bindReportFareDetailFragmentInjectorFactory(ScreenSubcomponent.Factory2 factory);
    }

    /** What EarningActivity's fragments are injected with. */
    @Module
    abstract static class EarningScreen {

        @ContributesAndroidInjector
        abstract EarningsInfoFragment earningsInfoFragment();
    }

    /** What SignatureActivity's fragments are injected with. */
    @Module
    abstract static class SignatureScreen {

        @ContributesAndroidInjector
        abstract SignatureFragment signatureFragment();
    }

    /** What ReceiptDetailActivity's fragments are injected with. */
    @Module
    abstract static class ReceiptDetailScreen {

        @ContributesAndroidInjector
        abstract DeliveryDetailFragment deliveryDetailFragment();

        @ContributesAndroidInjector
        abstract PackageInfoFragment packageInfoFragment();

        @ContributesAndroidInjector
        abstract ReceiptDetailFragment receiptDetailFragment();
    }

    /** What ReferralActivity's fragments are injected with. */
    @Module
    abstract static class ReferralScreen {

        @ContributesAndroidInjector
        abstract ReferralFragment referralFragment();
    }

    /** What ReferralHistoryActivity's fragments are injected with. */
    @Module
    abstract static class ReferralHistoryScreen {

        @ContributesAndroidInjector
        abstract ReferralHistoryFragment referralHistoryFragment();
    }

    /** What ReferralReportActivity's fragments are injected with. */
    @Module
    abstract static class ReferralReportScreen {

        @ContributesAndroidInjector
        abstract ReferralReportFragment referralReportFragment();

        /** The currency the screen was opened with ("Currency"), the fragment's referralKey. */
        @Provides
        static String provideCurrency(ReferralReportActivity activity) {
            return activity.getIntent().getStringExtra("Currency");
        }

        /** The report request of the currency the screen was opened with ("Currency"). */
        @Provides
        static ReferralReportModel provideReferralRequest(ReferralReportActivity activity) {
            ReferralReportModel request = new ReferralReportModel();
            request.setCurrency(activity.getIntent().getStringExtra("Currency"));
            return request;
        }
    }

    /** What ReferralReportDetailActivity's fragments are injected with. */
    @Module
    abstract static class ReferralReportDetailScreen {

        @ContributesAndroidInjector
        abstract ReferralReportDetailFragment referralReportDetailFragment();

        @Provides
        static ReferralReportModel provideReferralRequest(ReferralReportDetailActivity activity) {
            return (ReferralReportModel) activity.getIntent().getSerializableExtra("intentReferralReport");
        }
    }

    /** What WithDrawActivity's fragments are injected with. */
    @Module
    abstract static class WithDrawScreen {

        @ContributesAndroidInjector
        abstract WithdrawFragment withdrawFragment();
    }

    /** What DocumentDetailActivity's fragments are injected with. */
    @Module
    abstract static class DocumentDetailScreen {

        @ContributesAndroidInjector
        abstract DocumentDetailFragment documentDetailFragment();
    }

    /** What DocumentsActivity's fragments are injected with. */
    @Module
    abstract static class DocumentsScreen {

        @ContributesAndroidInjector
        abstract DocumentsFragment documentsFragment();
    }

    /** What TripDetailActivity's fragments are injected with. */
    @Module
    abstract static class TripDetailScreen {

        @ContributesAndroidInjector
        abstract BookReservationDetailFragment bookReservationDetailFragment();

        @Provides
        static String provideBookId(TripDetailActivity activity) {
            return activity.getIntent().getStringExtra("eventAssignReservation");
        }
    }

    /** What TermActivity's fragments are injected with. */
    @Module
    abstract static class TermScreen {

        @ContributesAndroidInjector
        abstract TermsFragment termsFragment();
    }

    /** What BooksActivity's fragments are injected with. */
    @Module
    abstract static class BooksScreen {

        @ContributesAndroidInjector
        abstract BookDetailFragment bookDetailFragment();

        @ContributesAndroidInjector
        abstract PaymentFragment paymentFragment();

        @ContributesAndroidInjector
        abstract FeeAdjustFragment feeAdjustFragment();

        @ContributesAndroidInjector
        abstract PaymentCompletedDoneFragment paymentCompletedDoneFragment();

        /** An intercity trip not yet started is shown with its detail, to be started. */
        @ContributesAndroidInjector
        abstract TripDetailFragment tripDetailFragment();

        @ContributesAndroidInjector
        abstract TripPageFragment tripPageFragment();

        @Provides
        static String provideTripId(BooksActivity activity) {
            return activity.getViewModel().getSelectedTripId();
        }

        @Provides
        static Integer provideShowCall(BooksActivity activity) {
            return 1;
        }
    }

    /** What FaceMaskActivity's fragments are injected with. */
    @Module
    abstract static class FaceMaskScreen {

        @ContributesAndroidInjector
        abstract FaceMaskFragment faceMaskFragment();

        @ContributesAndroidInjector
        abstract FaceMaskRequiredFragment faceMaskRequiredFragment();
    }

    /** What MainActivity's fragments are injected with. */
    @Module(subcomponents = {DriverSubcomponent.class, SubcomponentBase.class})
    abstract static class MainScreen {

        @ContributesAndroidInjector
        abstract HomeFragment homeFragment();

        @ContributesAndroidInjector
        abstract MyTripsFragment myTripsFragment();

        @ContributesAndroidInjector
        abstract NearbyTripsFragment nearbyTripsFragment();

        @ContributesAndroidInjector
        abstract IntercityScheduleFragment intercityScheduleFragment();

        @ContributesAndroidInjector
        abstract IntercityTripsFragment intercityTripsFragment();

        @ContributesAndroidInjector
        abstract ReportFragment reportFragment();

        @ContributesAndroidInjector
        abstract MorePageFragment morePageFragment();

        @ContributesAndroidInjector
        abstract ProfileFragment2 profileFragment2();

        @Binds
        @IntoMap
        @ClassKey(TripsFragment.class)
        abstract AndroidInjector.Factory<?> bindTripsFragmentInjectorFactory(DriverSubcomponent.SubcomponentFactory factory);

        @Binds
        @IntoMap
        @ClassKey(IntercityRequestsFragment.class)
        abstract AndroidInjector.Factory<?> bindIntercityRequestsFragmentInjectorFactory(SubcomponentBase.Factory2 factory);
    }
}
