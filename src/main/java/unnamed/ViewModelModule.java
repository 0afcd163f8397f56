package unnamed;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;

/**
 * The view model map behind MapViewModelFactory: one provider per view model class the screens
 * and their fragments ask for.
 */
@Module
public abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AboutViewModel.class)
    abstract ViewModel bindAboutViewModel(AboutViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(AccountPresenter.class)
    abstract ViewModel bindAccountPresenter(AccountPresenter viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(AddCardViewModel.class)
    abstract ViewModel bindAddCardViewModel(AddCardViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(BankingInfoViewModel.class)
    abstract ViewModel bindBankingInfoViewModel(BankingInfoViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(BookingPresenter.class)
    abstract ViewModel bindBookingPresenter(BookingPresenter viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(BooksViewModel.class)
    abstract ViewModel bindBooksViewModel(BooksViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(CallViewModel.class)
    abstract ViewModel bindCallViewModel(CallViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(CashWalletHistoryViewModel.class)
    abstract ViewModel bindCashWalletHistoryViewModel(CashWalletHistoryViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(CashWalletPresenter.class)
    abstract ViewModel bindCashWalletPresenter(CashWalletPresenter viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ChangePasswordViewModel.class)
    abstract ViewModel bindChangePasswordViewModel(ChangePasswordViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ContactPresenter.class)
    abstract ViewModel bindContactPresenter(ContactPresenter viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(CreditWalletViewModel.class)
    abstract ViewModel bindCreditWalletViewModel(CreditWalletViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(DeliveryViewModel.class)
    abstract ViewModel bindDeliveryViewModel(DeliveryViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(DispatchViewModel.class)
    abstract ViewModel bindDispatchViewModel(DispatchViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(DocumentViewModel.class)
    abstract ViewModel bindDocumentViewModel(DocumentViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(DocumentsViewModel.class)
    abstract ViewModel bindDocumentsViewModel(DocumentsViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(EarningsPresenter.class)
    abstract ViewModel bindEarningsPresenter(EarningsPresenter viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(EmergencyViewModel.class)
    abstract ViewModel bindEmergencyViewModel(EmergencyViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(FaceMaskViewModel.class)
    abstract ViewModel bindFaceMaskViewModel(FaceMaskViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(FleetViewModel.class)
    abstract ViewModel bindFleetViewModel(FleetViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(LauncherViewModel.class)
    abstract ViewModel bindLauncherViewModel(LauncherViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(LicensePlateViewModel.class)
    abstract ViewModel bindLicensePlateViewModel(LicensePlateViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ListRequestsTripViewModel.class)
    abstract ViewModel bindListRequestsTripViewModel(ListRequestsTripViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(LocationAdviceViewModel.class)
    abstract ViewModel bindLocationAdviceViewModel(LocationAdviceViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(LocationViewModel.class)
    abstract ViewModel bindLocationViewModel(LocationViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel.class)
    abstract ViewModel bindMainViewModel(MainViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(MarketPlaceDetailViewModel.class)
    abstract ViewModel bindMarketPlaceDetailViewModel(MarketPlaceDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(MessagesViewModel.class)
    abstract ViewModel bindMessagesViewModel(MessagesViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(NotePresenter.class)
    abstract ViewModel bindNotePresenter(NotePresenter viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(NotificationDetailViewModel.class)
    abstract ViewModel bindNotificationDetailViewModel(NotificationDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(NotificationViewModel.class)
    abstract ViewModel bindNotificationViewModel(NotificationViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(PackageInfoViewModel.class)
    abstract ViewModel bindPackageInfoViewModel(PackageInfoViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(PreferredViewModel.class)
    abstract ViewModel bindPreferredViewModel(PreferredViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ProfileViewModel.class)
    abstract ViewModel bindProfileViewModel(ProfileViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ReceiptDetailViewModel.class)
    abstract ViewModel bindReceiptDetailViewModel(ReceiptDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ReferralHistoryViewModel.class)
    abstract ViewModel bindReferralHistoryViewModel(ReferralHistoryViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ReferralReportDetailViewModel.class)
    abstract ViewModel bindReferralReportDetailViewModel(ReferralReportDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ReferralReportViewModel.class)
    abstract ViewModel bindReferralReportViewModel(ReferralReportViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ReferralViewModel.class)
    abstract ViewModel bindReferralViewModel(ReferralViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ReportFareDetailViewModel.class)
    abstract ViewModel bindReportFareDetailViewModel(ReportFareDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleDetailViewModel.class)
    abstract ViewModel bindScheduleDetailViewModel(ScheduleDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleViewModel.class)
    abstract ViewModel bindScheduleViewModel(ScheduleViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ServerViewModel.class)
    abstract ViewModel bindServerViewModel(ServerViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(SettingViewModel.class)
    abstract ViewModel bindSettingViewModel(SettingViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(SettlementReportViewModel.class)
    abstract ViewModel bindSettlementReportViewModel(SettlementReportViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ShiftViewModel.class)
    abstract ViewModel bindShiftViewModel(ShiftViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(SignInViewModel.class)
    abstract ViewModel bindSignInViewModel(SignInViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(SignatureViewModel.class)
    abstract ViewModel bindSignatureViewModel(SignatureViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(StartupPresenter.class)
    abstract ViewModel bindStartupPresenter(StartupPresenter viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(TermViewModel.class)
    abstract ViewModel bindTermViewModel(TermViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ThirdPartyViewModel.class)
    abstract ViewModel bindThirdPartyViewModel(ThirdPartyViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(TopupCustomerViewModel.class)
    abstract ViewModel bindTopupCustomerViewModel(TopupCustomerViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(TopupViewModel.class)
    abstract ViewModel bindTopupViewModel(TopupViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(TransactionHistoryViewModel.class)
    abstract ViewModel bindTransactionHistoryViewModel(TransactionHistoryViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(TripDetailViewModel.class)
    abstract ViewModel bindTripDetailViewModel(TripDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(WalletBalanceViewModel.class)
    abstract ViewModel bindWalletBalanceViewModel(WalletBalanceViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(WithDrawViewModel.class)
    abstract ViewModel bindWithDrawViewModel(WithDrawViewModel viewModel);
}
