/*
 * Fronts two injected data sources for the rest of the app and keeps no state of its own beyond
 * their two final references. Most synchronous methods read or write the local DatabaseSource.
 * Methods that take a Continuation forward to RemoteDataSource and hand back its coroutine result
 * unchanged. Nearly every method is a single delegation with no caching or conversion, and public
 * names often differ from the delegate they reach, so the delegate call is what shows which stored
 * value or request a method touches. A few methods add an order or shape a result: syncQueries and
 * fetchUserInfo open the socket through disconnectServer before their request, getLanguageCode
 * turns null into an empty string, and getRetryDelay returns a constant. Several public methods
 * share one delegate, so changing that delegate changes each of them.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@Singleton
public final class DataRepository implements BookDatabase {

    /**
     * Store behind almost every synchronous flag, getter, setter and saver below; it is public, so
     * code outside this class can also reach it directly, past these wrappers.
     */
    public final DatabaseSource localDataSource;
    /**
     * Target of every Continuation-taking method and of the socket controls (connect, disconnect,
     * state, token refresh); it is public like the local source.
     */
    public final RemoteDataSource remoteDataSource;

    /**
     * The injector supplies both sources; there is no other constructor, so the fields are only
     * ever set here.
     */
    @Inject
    public DataRepository(
            final DatabaseSource localDataSource,
            final RemoteDataSource remoteDataSource) {
        // A null source throws here, before any field is set, so once construction succeeds
        // neither final field is ever null and no method needs its own check on them.
        Intrinsics.checkNotNullParameter(localDataSource, "localDataSource");
        Intrinsics.checkNotNullParameter(remoteDataSource, "remoteDataSource");
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
    }

    /**
     * In this clear and reset group each method forwards one call and returns nothing; what gets
     * emptied is decided by the delegate, not by the method name, e.g. clear reaches clearCache
     * while clearCache reaches clearRemided.
     */
    @Override
    public void clear() {
        this.localDataSource.clearCache();
    }
    @Override
    public void refreshSession() {
        // Only clearCachedData is called here; nothing is fetched again afterwards, so a caller
        // wanting fresh data has to request it separately.
        this.localDataSource.clearCachedData();
    }
    public void clearAll() {
        // The whole effect is whatever clearSession does; clearAll calls nothing else, so books,
        // trips and cached values are left to the other clear methods.
        this.localDataSource.clearSession();
    }
    public void clearCache() {
        this.localDataSource.clearRemided();
    }
    public void clearRoute() {
        // Books have two delete paths: deleteAllBooks here and deleteBookData in clearBooks below;
        // which one a caller needs depends on those DatabaseSource methods.
        this.localDataSource.deleteAllBooks();
    }
    public void clearBooks() {
        this.localDataSource.deleteBookData();
    }
    public void clearPrefs() {
        // Writes rather than removes: the single call is saveVerifiedTime, so calling clearPrefs
        // stores a verified time.
        this.localDataSource.saveVerifiedTime();
    }
    public void clearRemoteCache() {
        // Goes to the remote source, not the local store: it asks RemoteDataSource to refresh the
        // token and touches no cached local data.
        this.remoteDataSource.refreshToken();
    }
    public void resetRemote() {
        // Afterwards isRemoteAvailable and getSocketState report whatever the remote source now
        // holds; the way back is disconnectServer, which calls connectSocket.
        this.remoteDataSource.disconnectSocket();
    }
    public void removeRemoteBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // A null bookId throws before the remote source is reached; otherwise the id is handed to
        // setTrackingBook and nothing local changes.
        this.remoteDataSource.setTrackingBook(bookId);
    }

    // Setting Methods
    public boolean isDirty() {
        // Each flag getter in this group reads one stored value per call with no caching, so it
        // reflects the store at that moment; the flag returned is the one named by the delegate,
        // e.g. isDirty returns isTutorialDone.
        return localDataSource.isTutorialDone();
    }
    public boolean isReady() {
        return localDataSource.isReady();
    }

    public boolean isTestMode() {return localDataSource.isExpired();}
    public boolean isMuted() {
        // This and the other consume-prefixed reads return exactly what the delegate returns;
        // whether a repeat call gives the same answer is up to DatabaseSource, not this class.
        return localDataSource.consumeToolTipAvailable();
    }
    public boolean isCompleted() { return localDataSource.consumeToolTip(); }
    public boolean isLocalOnly() { return localDataSource.consumeToolTipMore2(); }
    public boolean isConfigured() {
        return localDataSource.hasBooks();
    }
    public boolean isExpired() {
        return localDataSource.isWorkingHours();
    }
    public boolean isWaiting() {
        return localDataSource.isPaidUser();
    }
    public boolean isCharging() {
        return localDataSource.isAdminRole();
    }
    public boolean isNetworkAvailable(){
        return localDataSource.isUserVerified();
    }
    public boolean isUpToDate(){
        return localDataSource.isRefreshNeeded();
    }
    public boolean isLoggedIn() {
        return localDataSource.isSignedIn();
    }
    public boolean isSyncing() {
        return localDataSource.isStoreBlocked();
    }
    public boolean isLoaded() {return localDataSource.isLocationPermitted();}
    public boolean isLocked() {
        return localDataSource.isAutoPayEnabled();
    }
    public boolean isPremiumUser() {
        return localDataSource.isRvsEnabled();
    }
    public boolean isRefreshing() {
        return localDataSource.isTermsAccepted();
    }
    public boolean isRecording() { return localDataSource.consumeToolTipMessages(); }
    public boolean isSessionValid() {return localDataSource.consumeToolTipFilter();}
    public boolean isSecure() { return localDataSource.isTrackingEnabled(); }
    public boolean isActive() {
        return localDataSource.isOnboarded();
    }
    public boolean isEnabled() {return localDataSource.consumeRemindMiui();}
    public boolean isOpen() {
        return localDataSource.isOnDuty();
    }
    public boolean isFirstRun() {
        return localDataSource.isRecording();
    }
    public boolean isFlagSet() { return localDataSource.isPreferenceReady(); }
    public boolean isConnected() {
        // The only flag getter in this group written with an explicit this; it behaves like the
        // others.
        return this.localDataSource.isBackgroundAllowed();
    }
    public boolean isAuthenticated() {
        return localDataSource.consumeRunBackgroundReminder();
    }
    @Override
    public boolean isVisible(){
        // Part of the BookDatabase contract: callers holding only that interface get
        // isCachingAllowed through this method.
        return localDataSource.isCachingAllowed();
    }
    public boolean isDebugMode() {
        return localDataSource.isMapLoaded();
    }
    public boolean isNotificationsEnabled() {
        return localDataSource.isPhoneVerified();
    }
    public boolean hasNotifications() {
        return localDataSource.isPushEnabled();
    }
    public boolean isSynced(){
            return localDataSource.isVerified();
    }
    public boolean isAutoSync() {
        return localDataSource.isGpsEnabled();
    }
    public boolean isSaved() {
        return localDataSource.isBookReady();
    }
    public boolean hasBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // A null bookId throws before the store is asked; the id is then passed to
        // consumeFirstFaceMaskWarning unchanged.
        return localDataSource.consumeFirstFaceMaskWarning(bookId);
    }
    @Override
    public boolean hasTripBook(String tripId, int status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // status is passed as a plain int with no range check, so any value reaches hasTripStatus
        // and its meaning is set by that method.
        return localDataSource.hasTripStatus(tripId,status);
    }
    public boolean isDuplicate(String id){
        Intrinsics.checkNotNullParameter(id, "id");
        // The id is checked for null and then looked up with isBookPresent; no other comparison is
        // done here.
        return localDataSource.isBookPresent(id); }
    public boolean isBookSaved(String bookId) {
        // Unlike hasBook(String), there is no null check here, so a null bookId goes straight to
        // hasVehicle.
        return localDataSource.hasVehicle(bookId);
    }
    public boolean isPremium() {
        return localDataSource.isCameraAvailable();
    }
    public boolean isTripActive(String username){
        // username is forwarded without a null check to isVehicleActive, whose answer is returned
        // as is.
        return localDataSource.isVehicleActive(username);
    }
    public boolean isRegistrationOpen() {
        return localDataSource.isTripFinished();
    }
    public boolean isBiometricEnabled() {
        return localDataSource.consumeFirstMaskFaceVerify();
    }
    public boolean isWorking() {
        return localDataSource.isRegistered();
    }
    public boolean isAdmin(){ return localDataSource.isDeviceCheckPassed(); }
    public boolean isSupported(){ return localDataSource.isFlagEnabled(); }
    public boolean isBlocked() { return localDataSource.consumeHeatMapsInstruction(); }
    public boolean isAvailable(){return localDataSource.isSetupComplete(); }
    public boolean isSyncPending() {return localDataSource.isTokenValid(); }
    public boolean hasCompletedSetup() { return localDataSource. isCameraEnabled();}
    /**
     * The only boolean getter that asks the remote source; it reflects the socket as
     * RemoteDataSource sees it, which resetRemote and disconnectServer change.
     */
    public boolean isRemoteAvailable() { return this.remoteDataSource.isSocketConnected(); }
    public boolean hasCard() { return localDataSource.isTripActive();}
    public boolean isOnline(){return localDataSource.isShiftActive();}
    public boolean isRegisteredEmail(String email) {
        // email is not checked for null; it is passed to hasFeature and that result is returned.
        return localDataSource.hasFeature(email);
    }
    public boolean isValid(boolean shouldRefresh){
        // shouldRefresh is passed through untouched; any refresh it triggers happens inside
        // isFaceMaskVerified.
        return localDataSource.isFaceMaskVerified(shouldRefresh);
    }
    public boolean isLoggedOut() {
        return localDataSource.isDriverOnline();
    }
    public boolean isPaused() {
        return localDataSource.isLocked();
    }
    public boolean isRunning(){
        return localDataSource.isAllowNotifications();
    }
    @Override
    public boolean isEmpty(){
        // The BookDatabase emptiness check answers with isFirstLaunch; nothing here counts books
        // or trips.
        return localDataSource.isFirstLaunch();
    }
    public boolean isAutoRenew() {
        return localDataSource.isNetworkAvailable();
    }
    public boolean isReachable() {
        return localDataSource.consumeWelcomeMessage();
    }
    public boolean isSubscribed() {
        return localDataSource.isLoggedIn();
    }
    public boolean isRegistered() {
        return localDataSource.isSubscribed();
    }
    @Override
    public boolean isPremiumFeatureEnabled() { return localDataSource.isLikeDislikeEnabled(); }
    public boolean isHidden(){
        return localDataSource.isDataCleared();
    }
    @Override
    public boolean containsKey(String key) {
        // key is not checked for null before it reaches isWorkerActive.
        return localDataSource.isWorkerActive(key);
    }

    @Override
    public void setRetryCount(int retryCount){
        // The setters in this group write one value each with no validation, so negative or zero
        // counts and limits reach the store as given; the value written by setRetryCount is a
        // different delegate from the one getRetryCount reads (getCounter).
        this.localDataSource.setRetryCount(retryCount);
    }
    public void setPageSize(int recordsPerSync){
        // Writes through setRvsCount, which has a getter counterpart, getRvsCount, reached here
        // through getVersion.
        this.localDataSource.setRvsCount(recordsPerSync);
    }
    public void setDarkMode(boolean setting){
        // The boolean goes to setSyncEnabled unchanged.
        this.localDataSource.setSyncEnabled(setting); }
    public void setBookFlag(String bookId, boolean flag) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        localDataSource.setBookFlag(bookId, flag);
    }
    public void setOffline(boolean offline){
        // offline is passed as is, not inverted, to setNotificationsEnabled: true stores true.
        this.localDataSource.setNotificationsEnabled(offline);
    }
    @Override
    public void setAutoSync(boolean autoSync){
        // BookDatabase callers set auto refresh through this method; the flag is not read back
        // anywhere in this class.
        this.localDataSource.setAutoRefresh(autoSync);
    }
    public void setSyncInterval(int interval){
        // interval is stored with setRetryLimit without conversion, so its unit is whatever that
        // method expects.
        this.localDataSource.setRetryLimit(interval);
    }
    public void setTimeout(int limit){
        // limit is written with setStatus; no bound is applied here.
        this.localDataSource.setStatus(limit);
    }
    public void setLoggedIn(boolean isLoading){
        // Writes through setRvsEnabled, which has a getter counterpart, isRvsEnabled, reached here
        // through isPremiumUser.
        this.localDataSource.setRvsEnabled(isLoading);
    }

    // Data Methods
    @Override
    public List<Book> getBooks() {
        // The BookDatabase book list comes straight from getAllBooks; an empty store yields
        // whatever that method returns for no rows.
        return localDataSource.getAllBooks();
    }
    public int getCount() {
        // The no-argument getCount reads the local queue size; the overload taking a Continuation
        // below asks the remote source instead.
        return localDataSource.getQueueSize();
    }

    public long getLastUpdated(){
        return localDataSource.getLastSyncTime();
    }
    @Override
    public Trip getTrip(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // The id is null-checked, then findTripById decides what a miss returns; this method adds
        // no fallback.
        return localDataSource.findTripById(id);
    }
    public Trip getActiveTrip() {
        return localDataSource.getCurrentTrip();
    }
    public TrackSummary getBookTitle(String bookId){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Returns a TrackSummary from getBookStats after the null check; the same type also comes
        // from getBookDetails and getVehicleDetails below through other delegates.
        return localDataSource.getBookStats(bookId); }
    public double getRate(String key) {
        // key is not null-checked; getDistanceFor gives the double returned.
        return localDataSource.getDistanceFor(key);
    }
    public int getTripCount() {
        return localDataSource.getCardCount();
    }
    public PaymentMethod2 getCard(String card) {
        Intrinsics.checkNotNullParameter(card, "card");
        // The card number is null-checked and looked up with getCardByNumber; the full list is
        // available through getCards.
        return localDataSource.getCardByNumber(card);
    }
    public List<PaymentMethod2> getCards() {
        return localDataSource.getPaymentCards();
    }
    public int getRetryCount(){
        // Reads getCounter; the store's getRetryCount is reached through getVersionCode below
        // instead.
        return localDataSource.getCounter();
    }
    public int getVersionCode(){
        return localDataSource.getRetryCount();
    }
    public int getBookCount() {
        return localDataSource.getBookingsCount();
    }
    public int getMaxRetries() {
        return localDataSource.cachedCount();
    }
    public int getSyncCount() {
        return localDataSource.getIdleTime();
    }
    public int getErrorCount(){
        return localDataSource.getErrorCount();
    }
    public List<Book> getTripMessages(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        return localDataSource.getBooksForTrip(tripId);
    }
    public int getItemCount() {
        return localDataSource.getTimeout();
    }
    public int getUnreadCount() {
        return localDataSource.getVersion();
    }
    public int getCountFor(String key) {
        return localDataSource.getStatusCode(key);
    }
    public List<Trip> getTrips(int limit, int offset) {
        // limit comes first and offset second, both forwarded with no range check, so a negative
        // or zero limit reaches getTripsPage as given; getBooksRange below pages books the same
        // way.
        return localDataSource.getTripsPage(limit, offset);
    }
    public List<Book> getBooksRange(int limit, int offset){
        return localDataSource.getBooksPage(limit, offset);
    }
    @Override
    public String getAuthToken(){
        // The BookDatabase auth token is the value stored under getPrivacyVersion; nothing is
        // parsed or validated here.
        return localDataSource.getPrivacyVersion();
    }
    @Override
    public String getToken() {
        // Returns getCachedValue as the token; a null stays null.
        return localDataSource.getCachedValue();
    }
    @Override
    public String getDeviceId(){
        return localDataSource.getBookStatus();
    }
    @Override
    public int getVersion(){
        // Reads the count that setPageSize writes through setRvsCount.
        return localDataSource.getRvsCount();
    }
    @Override
    public int getLimit() {
        // BookDatabase limit comes from getArticlesCount with no default applied.
        return localDataSource.getArticlesCount();
    }
    public Double getBalance() {
        // Returned as a boxed Double, so a caller that unboxes it to double gets a
        // NullPointerException if the store yields null; getRating below has the same shape.
        return localDataSource.getPaymentLimit();
    }
    public Double getRating() {
        return localDataSource.getMaxDispatchDistance();
    }
    public String getLocale(){
        return localDataSource.getVehicleId();
    }
    public String getUserId(){
        // syncQueries and fetchUserInfo pass this value to disconnectServer, whose null check
        // makes a null here throw before any socket call.
        return localDataSource.getProvider();
    }
    public String getCountryCode(){
        return localDataSource.getFirmwareVersion();
    }
    public String getServerUrl() {
        return localDataSource.getAccount4Url();
    }
    public String getRegion(){
        return localDataSource.getTermsUrl();
    }
    public String getTimezone() {
        return localDataSource.getFleetToken();
    }
    public String getFeatures() {
        return localDataSource.getAppVersion();
    }
    public String getDescription() {
        return localDataSource.getFleet();
    }
    public String getServerName(){
        return localDataSource.getRegion();
    }
    public String getLabel(){
        return localDataSource.getQueueName();
    }
    public String getCountryName() {
        return localDataSource.getDeviceId();
    }
    public String getUserCode(){
        return localDataSource.getLocale();
    }
    public HashMap<String, String> getHeaderMap(){
        // The HashMap returned by getTranslations goes to the caller as given.
        return localDataSource.getTranslations();
    }
    public String getSessionToken(){
        return localDataSource.getOauthToken();
    }
    /**
     * isLocal is forwarded as the only argument to getPrivacyUrl, which picks the result.
     */
    public String getRegionName(boolean isLocal) {return localDataSource.getPrivacyUrl(isLocal); }
    public String getLocaleCode(){
        return localDataSource.getServerName();
    }
    public String getRefreshToken(){
        return localDataSource.getUserImage();
    }
    public String getTitle(){
        return localDataSource.getCompanyId();
    }
    public String getProfileName() {
        return localDataSource.getCompanyName();
    }
    public String getUserToken(){
        return localDataSource.getDriverId();
    }
    public String getUserEmail(){
        return localDataSource.getCountryCode();
    }
    public String getCategory(){
        return localDataSource.getServerUrl();
    }
    /**
     * Returns getMosaicKey unchanged; no formatting or null handling is done here.
     */
    public String getSecret(){ return localDataSource.getMosaicKey(); }
    /**
     * Sends the driver's position as [lat, lng, bookId...] over the socket as event "f1" (QUpService,
     * while the socket is connected).
     */
    public Object sendLocationArray(JSONArray params, Continuation<Object> continuation) {
        // Shares its delegate, sendFleetData, with uploadLocations, so both send through the same
        // remote call.
        return this.remoteDataSource.sendFleetData(params, continuation);
    }

    /**
     * Always 0: no stored fleet, driver or device setting holds this value. QUpService refuses fixes
     * from a mock location provider while it is 0, so mock fixes are always refused.
     */
    public int getRetryDelay() {
        // Reads neither data source, so no stored or remote setting can change this result.
        return 0;
    }
    public String getAuthUrl(){
        return localDataSource.getSignUpUrl();
    }
    public String getAddress(){
        return localDataSource.getAccessToken();
    }
    public String getLanguageCode(){
        // No fleet stored yet (a fresh install) reads as empty: the launcher then asks for the fleet code.
        String fleetId = localDataSource.getUsername();
        // The only string getter in this class that replaces null; the others hand a null from the
        // store straight to the caller.
        return fleetId != null ? fleetId : "";
    }
    public String getVersionName(){
        // displayName is the delegate; no fallback is applied, unlike getLanguageCode.
        return localDataSource.displayName();
    }
    public String getName(){
        return localDataSource.getStatusText();
    }
    public String getCustomerName() {
        return localDataSource.getCustomerName();
    }
    public String getDefaultValue(){
        return localDataSource.getFleetId();
    }
    public String getCurrencyCode() {
        return localDataSource.getAuthority();
    }
    public String[] getPermissions() {
        // The array getters in this group return the delegate's array unchanged; each reads a
        // different store method, e.g. getPermissions returns countries.
        return localDataSource.countries();
    }
    public String[] getFeatureList() {
        return localDataSource.getRegions();
    }
    public String[] getRolesList() {
        return localDataSource.getPermissions();
    }
    public String[] getZoneNames() {return localDataSource.getAllowedZones();}
    public String [] getAllowedRoles() {return localDataSource.getVehicleTypes();}
    public kotlin.Pair<String, String> getValuePair() {
        // Returns a kotlin.Pair of two strings from getVoipSipAccount; null in either slot is
        // passed on.
        return localDataSource.getVoipSipAccount();
    }
    public QueueInfo getAccountInfo() {
        // Same delegate as getPreferences below; both read what setPreferences stores through
        // saveDeviceInfo.
        return localDataSource.getDeviceInfo();
    }
    public DriverInfo getRouteInfo() {
        return localDataSource.getDriverSetting();
    }
    public List<CreditWallet> getPayments() {
        return localDataSource.getCardList();
    }
    public CommissionSummary getSubscription() {
        return localDataSource.getCommissionSummary();
    }
    public List<CreditWallet> getPaymentList(){ return localDataSource.getPaymentMethods(); }
    public CashWalletSetting getDeviceInfo() {
        return localDataSource.getCashWalletSetting();
    }
    public CurrencySettings.PlaybackSetting getSupport() {
        return localDataSource.getSubscription();
    }
    public BankingSetting getCurrentLocation(){
        return localDataSource.getDriverState();
    }
    public CurrencySettings.AboutSetting getListener(){
        // setListener below writes this setting through saveAccountSettings.
        return localDataSource.getAccountSettings();
    }
    public CurrencySettings.GeneralSetting getSessionData(){
        return localDataSource.getProfileSettings();
    }
    public CurrencySettings.CurrencyPrecision getItemSetting(String key) {
        // key goes to getTemplateByName without a null check.
        return localDataSource.getTemplateByName(key);
    }
    /**
     * The only getters here that read the remote source instead of the local one: the socket
     * state, under two names.
     */
    public SocketClient.State getRemoteSettings() { return remoteDataSource.socketConnectionState(); }
    /**
     * Same call as getRemoteSettings on the previous line; either name returns the current socket
     * state.
     */
    public SocketClient.State getSocketState() { return remoteDataSource.socketConnectionState(); }
    public NoShowSetting getSchedule(){ return localDataSource.getDriverProfile(); }
    /**
     * The same FaceMaskAuth type is written by saveFaceMaskAuth and fetched remotely by
     * fetchTripChanges; this class does not store a fetched value on its own.
     */
    public CurrencySettings.FaceMaskAuth getCurrentTrip(){ return localDataSource.getFaceMaskAuth(); }
    public Operation getAppConfig(){
        return localDataSource.getOperation();
    }
    public DriverProfile getCache() {
        return localDataSource.getDriverInfo();
    }
    public Vehicle getVehicle() {
        return localDataSource.getVehicleInfo();
    }
    public ReferralCodeData getProfile() {
        // saveProfile writes this type through saveSetupModel, a different delegate name from the
        // getReferralInfo read here.
        return localDataSource.getReferralInfo();
    }
    public TrackSummary getBookDetails(String bookId){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return localDataSource.getBookDetails(bookId);
    }
    public TrackSummary getVehicleDetails(){ return localDataSource.getBookSummary(); }
    public QueueInfo getPreferences(){ return localDataSource.getDeviceInfo(); }
    public ArrayList<String> getNames(){
        // Reads the zone names list; saveZones below writes zones through its own delegate.
        return localDataSource.zones();
    }
    public ArrayList<ChatMessage> getMessages(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return localDataSource.getMessagesForBook(bookId);
    }
    public ArrayList<ServiceOption> getServices(){
        // getServiceCategories below reads the same delegate; setServices writes it through
        // saveAdditionalRequirements.
        return localDataSource.getAdditionalRequirements();
    }
    public ArrayList<ServiceOption> getServiceList() {
        // Reads service types; saveServices writes them through saveServiceTypes.
        return localDataSource.getServicesTypes();
    }
    public ArrayList<ServiceOption> getServiceCategories() {
        return localDataSource.getAdditionalRequirements();
    }
    public List<Currency> getCurrencies() {
        return localDataSource.getCurrencies();
    }
    /**
     * A second currency list from getCurrencyList, separate from getCurrencies above;
     * getDefaultCurrency reads a single stored Currency.
     */
    public List<Currency> getCachedCurrencies(){ return localDataSource.getCurrencyList();}
    @Override
    public UsagePolicy getRoute(){
        return localDataSource.getTermAndPolicy();
    }
    public Currency getDefaultCurrency() {
        return localDataSource.getCurrency();
    }



    public List<Book> getTripsByStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        // Both arguments are null-checked; getBooksByStatus below filters through a different
        // delegate, getBooksByTripStatus.
        return localDataSource.getBooksByTripAndStatus(tripId, status);
    }
    public Receipt getBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Returns the Receipt for a book, not a Book; saveReceipt stores receipts.
        return localDataSource.getReceiptByBook(bookId);
    }
    @Override
    public Book findBook(String bookId){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.findBookById(bookId);
    }
    public long getBookLength(String bookId){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Returns a long from getBookCount for that one book; getBookCount() with no argument
        // reads a different store total.
        return localDataSource.getBookCount(bookId);
    }

    // Network Calls
    public Object getCount(Continuation<? super Integer> continuation) {
        // Methods taking a Continuation follow the Kotlin coroutine calling convention: the Object
        // returned is either the result or the suspension marker, with the result later delivered
        // through the continuation; this class passes both through untouched.
        return this.remoteDataSource.bookOff(continuation);
    }
    public Object getPendingCount(Continuation<? super Integer> continuation) {
        // Counterpart of getCount above on the remote side: bookIn here, bookOff there.
        return this.remoteDataSource.bookIn(continuation);
    }
    public Object fetchRegistrations(HashMap<String, Object> params, Continuation<? super JobResponse> continuation) {
        // params is handed to acceptBooking as is; postBatch and uploadFile reach other accept
        // calls.
        return this.remoteDataSource.acceptBooking(params,continuation);
    }
    public Object fetchCurrencies(HashMap<String, Object> params, Continuation<? super ReferralError> continuation) {
        return this.remoteDataSource.editReferralCode(params,continuation);
    }

    public Object fetchVersions(HashMap<String, Object> params, Continuation<? super ZoneResponse> continuation){
        return this.remoteDataSource.getSettingMarketPlace(params,continuation);
    }

    public Object fetchPayouts(JSONObject params, Continuation<? super DropExtraResponse> continuation) {
        return this.remoteDataSource.dropExtraDestination(params,continuation);
    }
    public Object fetchPreferences(HashMap<String, Object> params, Continuation<Object> continuation){
        return this.remoteDataSource.removeContact(params,continuation);
    }

    public Object fetchQuizzes(JSONObject params, Continuation<? super ReferUserResponse> continuation) {
        return this.remoteDataSource.referUser(params,continuation);
    }

    public Object fetchInvitations(JSONObject params, Continuation<? super StartTripResponse> continuation) {
        return this.remoteDataSource.startTripIntercity(params,continuation);
    }

    public Object fetchNearby(String fleetCode, String qcErlcSetup, String customerSessionStatus, Location heading, String dex, Continuation<? super FleetInfo> continuation) {
        // All five values are forwarded in the same order with no null checks; the Location object
        // is passed whole.
        return this.remoteDataSource.checkFleetCode(fleetCode,qcErlcSetup,customerSessionStatus,heading,dex,continuation);
    }
    public Object fetchBookmarks(int enableVerMetadata, String fd, Continuation<? super List<RouteModel>> continuation) {
        return this.remoteDataSource.getListRoute(enableVerMetadata,fd,continuation);
    }

    public Object fetchTransfers(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.updateContact(params,continuation);
    }

    public Object fetchPlans(int userName, int attrPath, String qOverrides, int total, Continuation<? super List<Trip>> continuation) {
        // The four values are forwarded positionally to getListTripsOfRoute, so the order of
        // arguments at the call site is what the remote side receives.
        return this.remoteDataSource.getListTripsOfRoute(userName,attrPath,qOverrides,total,continuation);

    }

    public Object fetchSuggestions(HashMap<String, Object> params, Continuation<? super SuggestionResponse> continuation) {
        // fetchReferral below calls the same delegate with the same params type but an untyped
        // continuation.
        return this.remoteDataSource.getReferralHistoryNew(params,continuation);
    }

    public Object fetchTrips(HashMap<String, Object> params, Continuation<? super Trip> continuation) {
        // Asks the remote source to accept a trip; the Trip delivered is not saved locally here,
        // so callers use saveTrip for that.
        return this.remoteDataSource.acceptTrip(params,continuation);
    }

    public Object fetchTokens(HashMap<String, Object> params, Continuation<? super TopUpResponse> continuation) {
        return this.remoteDataSource.topUpGCash(params,continuation);

    }

    public Object fetchUserId(JSONObject params, Continuation<Object> continuation) {
        // confirmPayment below reaches the same complete call.
        return this.remoteDataSource.complete(params,continuation);
    }


    public Object fetchBooksRemote(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.getTokenMapProvider(params,continuation);
    }
    public Object fetchWithdrawals(HashMap<String, Object> params, Continuation<? super WithdrawalResponse> continuation) {
        // fetchBankProfile below is the same call.
        return this.remoteDataSource.checkBankingStatus(params,continuation);
    }

    public Object fetchTripChanges(HashMap<String, Object> params, Continuation<? super CurrencySettings.FaceMaskAuth> continuation) {
        // The result is not written back; saveFaceMaskAuth stores it locally when a caller wants
        // that.
        return this.remoteDataSource.getFaceMaskAuthSetting(params,continuation);
    }

    public Object fetchTransactionsPage(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.trackNotify(params,continuation);
    }

    public Object fetchPoints(HashMap<String, Object> params, Continuation<? super ApiResponse2> continuation) {
        return this.remoteDataSource.topUpForPax(params,continuation);
    }

    public Object fetchAccounts(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.updateDriverLocation(params,continuation);
    }

    public Object fetchReceipts(HashMap<String, Object> params, Continuation<? super WithdrawResult> continuation) {
        return this.remoteDataSource.withdraw(params,continuation);
    }

    public Object fetchRatings(HashMap<String, Object> params, Continuation<? super BookResponse> continuation) {
        // fetchBook below is the same call with the same types.
        return this.remoteDataSource.getBook(params,continuation);
    }

    public Object fetchRides(HashMap<String, Object> params, Continuation<? super TransactionHistoryResponse2> continuation) {
        // fetchTopUpHistory below is the same call.
        return this.remoteDataSource.getListTransactionHistory(params,continuation);
    }

    public Object fetchAds(HashMap<String, Object> params, Continuation<? super AdResponse> continuation) {
        return this.remoteDataSource.offerTrip(params, continuation);
    }

    public Object fetchProgress(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.removeBankProfile(params,continuation);
    }

    public Object fetchNotes(HashMap<String, Object> params, Continuation<? super MarketplaceResponse> continuation) {
        // fetchMarketplaceTrips below is the same call.
        return this.remoteDataSource.getBookingMarketPlace(params,continuation);
    }

    public Object fetchNotifications(JSONObject params, Continuation<? super DeliveryResponse> continuation) {
        return this.remoteDataSource.deliveryDeliver(params,continuation);
    }

    public Object fetchOffers(HashMap<String, Object> params, Continuation<? super OffersResponse> continuation) {
        return this.remoteDataSource.getAboutSetting(params,continuation);
    }

    public Object fetchSuggestedTrips(HashMap<String, Object> params, Continuation<? super SuggestedTripsResponse> continuation) {
        return this.remoteDataSource.updateBankingInfo(params,continuation);
    }

    public Object fetchNews(HashMap<String, Object> params, Continuation<? super TransactionHistoryResponse> continuation) {
        return this.remoteDataSource.getCashWalletHistory(params,continuation);
    }
    public Object fetchAddresses(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.sendSms(params, continuation);

    }
    public Object fetchLoyalty(String tripId, Continuation<? super Trip> continuation){
        // fetchTripByCode below calls getTripDetail too; fetchCity asks for finished bookings with
        // the same tripId shape.
        return this.remoteDataSource.getTripDetail(tripId,continuation);

    }
    /** The trip with its finished bookings (intercity finishedtrips). */
    public Object fetchCity(String tripId, Continuation<? super Trip> continuation){
        return this.remoteDataSource.getBookingsFinished(tripId, continuation);
    }

    public Object fetchBookInfo(HashMap<String, Object> params, Continuation<Object> continuation) { return this.remoteDataSource.addContact(params, continuation);}

    public Object uploadFile(JSONObject v, boolean forTemplate, Continuation<? super JobResponse> continuation){
        // forTemplate is forwarded beside the JSON body to acceptJobAsync; postBatch sends a
        // HashMap to acceptJob with its own flag.
        return this.remoteDataSource.acceptJobAsync(v, forTemplate,continuation);
    }


    @Override
    public void saveBook(Book book){
        Intrinsics.checkNotNullParameter(book, "book");
        // The book is null-checked and stored; nothing is sent to the remote source.
        this.localDataSource.saveBook(book);}
    public void saveServices(ArrayList<ServiceOption> services){
        Intrinsics.checkNotNullParameter(services, "services");
        this.localDataSource.saveServiceTypes(services);
    }
    public void saveZones(ArrayList<String> zones){
        Intrinsics.checkNotNullParameter(zones, "zones");
        this.localDataSource.saveZones(zones);
    }
    @Override
    public void saveTrip(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        // A second write path, onTripChanged, stores trips through updateTrip instead of saveTrip.
        this.localDataSource.saveTrip(trip);}
    public void setAvatar(String avatar){
        Intrinsics.checkNotNullParameter(avatar, "avatar");
        this.localDataSource.setAvatarUrl(avatar);
    }
    public void deleteTrip(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // markTripCompleted calls the same deleteTrip, so completing a trip also removes it from
        // the store.
        this.localDataSource.deleteTrip(tripId);
    }
    public void setBookTimestamp(String bookId, long timeStamp){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookTimestamp(bookId,timeStamp);
    }
    public void saveLocation(Location location){
        // No null check here, so a null Location reaches saveLocation; updateLocation and
        // saveAddress check theirs.
        this.localDataSource.saveLocation(location);
    }
    public void updateLocation(Location location, String tripId) {
        Intrinsics.checkNotNullParameter(location, "location");
        // Only location is checked; tripId may be null when it reaches saveLocationForBook.
        this.localDataSource.saveLocationForBook(location, tripId); }
    public void saveAddress(Location location, String tripId) {
        Intrinsics.checkNotNullParameter(location, "location");
        // Same arguments as updateLocation but a different delegate, updateLocationForBook.
        this.localDataSource.updateLocationForBook(location, tripId);
    }
    public void updateMessageStatus(String messagesId,int status) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        // status is a plain int forwarded unchanged to setMessageStatus.
        this.localDataSource.setMessageStatus(messagesId, status);
    }
    public void updateServices(String trip, ArrayList<BookService> services) {
        Intrinsics.checkNotNullParameter(services, "services");
        // Only services is checked; trip may be null.
        this.localDataSource.saveServices(trip, services);
    }
    @Override
    public void removeBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // For BookDatabase callers, removing a book calls markBookRead; the store's removeBook is
        // reached through deleteBook and clearBook instead.
        this.localDataSource.markBookRead(bookId);
    }
    public void deleteBook(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // deleteBook and clearBook below do the same thing: a null check, then removeBook.
        this.localDataSource.removeBook(id);
    }
    public void clearBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.removeBook(bookId);
    }
    public void updateTripCount(String tripId, int count){
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // count is forwarded with no range check.
        this.localDataSource.setTripCount(tripId,count);
    }
    @Override
    public List<Book> getBooksByStatus(String tripId, Trip.TripStatus status){
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        return localDataSource.getBooksByTripStatus(tripId,status);
    }
    public void updateTripStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        // Both arguments are null-checked before the status is written; no remote call follows.
        this.localDataSource.updateTripStatus(tripId,status);
    }
    @Override
    public void markTripCompleted(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        this.localDataSource.deleteTrip(tripId);
    }

    @Override
    public boolean hasBook(Book book){
        Intrinsics.checkNotNullParameter(book, "book");
        // Overload of hasBook taking a whole Book; it asks isBookValid rather than looking up an
        // id.
        return this.localDataSource.isBookValid(book);
    }
    public void updateBookCount(String bookId, int value){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // setBookRating below writes the same setBookCount, so a rating and a count share one
        // delegate.
        this.localDataSource.setBookCount(bookId,value);
    }
    @Override
    public void setBookRating(String bookId, int rating) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookCount(bookId,rating);
    }
    @Override
    public void updateBookProgress(String bookId, int pos, int duration){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // pos and duration go through unchanged; their units are set by updateBookProgress.
        this.localDataSource.updateBookProgress(bookId,pos,duration);
    }
    public void updateBookInfo(String bookId, boolean flag, Integer value, boolean notify) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // value is a boxed Integer and is not null-checked, so null reaches updateBookSettings.
        this.localDataSource.updateBookSettings(bookId, flag, value, notify);
    }
    public void saveCards(List<PaymentMethod2> cards) {
        // No null check on the list; it goes to saveCards as given.
        this.localDataSource.saveCards(cards);
    }

    // Local Transaction
    @Override
    public void saveMessage(ChatMessage model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Both arguments are checked; updateBook below stores a message through saveMessageForBook
        // instead.
        this.localDataSource.saveMessage(model, bookId);
    }
    public void saveMessages(List<ChatMessage> messages){
        Intrinsics.checkNotNullParameter(messages, "messages");
        this.localDataSource.saveMessages(messages);
    }
    @Override
    public void saveReceipt(Receipt receipt) {
        Intrinsics.checkNotNullParameter(receipt, "receipt");
        this.localDataSource.saveReceipt(receipt);
    }
    public void saveTrips(List<Trip> trips) {
        this.localDataSource.saveTrips(trips);
    }
    public void saveBooks(List<Book> books, String tripId) {
        // Neither the list nor tripId is null-checked.
        this.localDataSource.saveBooks(books, tripId);
    }
    public void updateTags(String bookId, boolean flag, List<String> tags) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // flag and tags are not checked; only bookId is.
        this.localDataSource.updateBookAttachments(bookId,flag,tags);
    }
    public void saveVehicle(Vehicle vehicle){
        Intrinsics.checkNotNullParameter(vehicle, "vehicle");
        this.localDataSource.saveVehicle(vehicle);
    }
    @Override
    public void updateUser(boolean createUser, String number, String id) {
        // Nothing is null-checked; the three values go to updateQueueState in this order.
        this.localDataSource.updateQueueState(createUser,number,id);
    }
    public void saveTripPrices(HashMap<Long,Double> elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        // The map keys are Long and the values Double; the map is stored with saveDistances after
        // its null check.
        this.localDataSource.saveDistances(elements);
    }
    public void updateBookState(String bookId, BookingLocation location) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.updateBookRoute(bookId, location);
    }
    public void updateBookStates(String bookId, List<BookingLocation> distances) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // A list of BookingLocation goes to updateBookPhotos; the single-location form above goes
        // to updateBookRoute.
        this.localDataSource.updateBookPhotos(bookId,distances);
    }
    public void updateBook(ChatMessage model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.saveMessageForBook(model, bookId);
    }
    public void setBookStatus(String bookId, DeliveryTask status){
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // The DeliveryTask is not null-checked.
        this.localDataSource.updateBookStatus(bookId,status);
    }
    @Override
    public void addNote(String bookId, String note) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(note, "note");
        // Both bookId and note are checked before updateBookNote.
        this.localDataSource.updateBookNote(bookId, note); }
    public void saveProfile(ReferralCodeData model){
        Intrinsics.checkNotNullParameter(model, "model");
        localDataSource.saveSetupModel(model);
    }
    public void setListener(CurrencySettings.AboutSetting listener) {
        // No null check; a null setting reaches saveAccountSettings.
        this.localDataSource.saveAccountSettings(listener); }
    public void saveFaceMaskAuth(CurrencySettings.FaceMaskAuth faceMaskAuth) {
        Intrinsics.checkNotNullParameter(faceMaskAuth, "faceMaskAuth");
        this.localDataSource.setFaceMaskAuth(faceMaskAuth);
    }
    @Override
    public void setPreferences(QueueInfo preferences) {
        // Stores what getAccountInfo and getPreferences read back through getDeviceInfo.
        this.localDataSource.saveDeviceInfo(preferences);
    }
    public void setCurrency(Currency currency) {
        Intrinsics.checkNotNullParameter(currency, "currency");
        this.localDataSource.setCurrency(currency); }
    public void setServices(ArrayList<ServiceOption> services ){
        Intrinsics.checkNotNullParameter(services, "services");
        localDataSource.saveAdditionalRequirements(services);
    }
    public void updateProfile(String driverId, String driverEmail, String layerIdentifier, String rank, String level, String label) {
        // None of the six strings is checked; they reach saveLoginInfo in the same order.
        this.localDataSource.saveLoginInfo(driverId,driverEmail,layerIdentifier, rank,level,label);
    }
    public void setEmail(String email){
        Intrinsics.checkNotNullParameter(email, "email");
        this.localDataSource.setUserEmail(email);
    }
    public void saveUsername(String username) {
        Intrinsics.checkNotNullParameter(username, "username");
        this.localDataSource.setUsername(username);
    }
    @Override
    public void setEnabled(boolean value){
        // BookDatabase callers set the working flag through this method.
        this.localDataSource.setWorkingFlag(value);
    }
    public void initUi(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A Context is required and checked; the work is resetDatabase.
        this.localDataSource.resetDatabase(context); }
    public void initSdk(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The call made is the store's logout with the given Context.
        this.localDataSource.logout(context);
    }

    @Override
    public void onTripChanged(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "it");
        // The null check names the parameter "it", so its error message will show that name rather
        // than trip.
        this.localDataSource.updateTrip(trip);
    }

    public Object fetchCollections(JSONObject sources, Continuation<? super UiResult> continuation) {
        // Remote password request; changePassword below with a String only writes locally.
        return this.remoteDataSource.changePassword(sources,continuation);
    }

    public void syncQueries(JSONObject queries,SocketClient.Listener callback) {
        Intrinsics.checkNotNullParameter(queries, "queries");
        // The socket must be opened before login, so disconnectServer runs first with the stored
        // getUserId value; if that value is null the check in disconnectServer throws and login is
        // never sent.
        this.disconnectServer(getUserId());
        this.remoteDataSource.login(queries,callback);
    }

    public Object loginWith(MultipartBody.Part mode, RequestBody credentials, Continuation<? super List<String>> continuation){
        // The two multipart values go to uploadDeliveryImage; loginWithToken below sends the same
        // shapes to uploadImageChat.
        return this.remoteDataSource.uploadDeliveryImage(mode,credentials,continuation);
    }

    public Object fetchStops(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.received(params,continuation);
    }

    public Object getFields(String key, Continuation<Object> continuation) {
        // key is forwarded to getLogLevel without a null check.
        return this.remoteDataSource.getLogLevel(key,continuation);
    }

    public Object fetchBookingStatus(HashMap<String, Object> params, Continuation<? super PayoutProfileResponse> continuation) {
        return this.remoteDataSource.checkRequiredFields(params,continuation);
    }

    public Object fetchCarInfo(JSONObject params, Continuation<? super ArriveBookingResponse> continuation) {
        return this.remoteDataSource.noShowCountDown(params,continuation);
    }

    public Object fetchVehicles(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.getCars(params,continuation);
    }

    public Object login(String setting, String e, String password, String anchorHintEmail, Continuation<? super ReferralShareData> continuation) {
        // The four strings are forwarded positionally with no checks.
        return this.remoteDataSource.getContentShareReferral(setting,e,password,anchorHintEmail,continuation);
    }

    public Object fetchBookDetails(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.deleteListInbox(params,continuation);
    }

    public Object fetchDrivers(HashMap<String, Object> params, Continuation<? super DriversResponse> continuation){
        return this.remoteDataSource.getHeatMapsLocation(params,continuation);
    }
    public Object fetchLegalTerms(JSONObject params, Continuation<? super TripBookingData> continuation) {
        return this.remoteDataSource.getMyTrips(params,continuation);
    }

    public Object fetchOrders(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.deny(params,continuation);
    }

    public Object fetchPayments(JSONObject params, Continuation<? super ApiResponse> continuation) {
        return this.remoteDataSource.ticketDetail(params,continuation);
    }

    public Object fetchReports(JSONObject params, Continuation<? super PlaceholderData> continuation) {
        return this.remoteDataSource.pickup(params,continuation);
    }

    public Object fetchServices(JSONObject params, Continuation<? super DeliveryResponse> continuation) {
        return this.remoteDataSource.deliveryCollect(params,continuation);
    }

    public Object fetchFlights(JSONObject params, Continuation<? super ArriveBookingResponse> continuation) {
        return this.remoteDataSource.arriveBooking(params,continuation);
    }

    public Object fetchFlightStatus(JSONObject params, Continuation<? super FlightStatus> continuation) {
        return this.remoteDataSource.getFlightInfo(params,continuation);

    }

    /**
     * fetchFlightStatus above is the same call with the same types.
     */
    public Object fetchCoupons(JSONObject params, Continuation<? super FlightStatus> continuation) { return this.remoteDataSource.getFlightInfo(params,continuation); }

    public Object fetchDriverInfo(JSONObject params, Continuation<? super ArrayList<Document>> continuation) {
        return this.remoteDataSource.getDocuments(params,continuation);
    }


    public Object fetchTasks(Continuation<? super TaskListResponse> continuation) {
        // Takes no request parameters; the remote side decides what to return.
        return this.remoteDataSource.checkIntercityInList(continuation);
    }
    public Object fetchCurrencyRates(JSONObject params, Continuation<? super ArrayList<Queue2>> continuation) {
        return this.remoteDataSource.getListQueue(params,continuation);
    }
    public Object fetchDebts(JSONObject params, Continuation<? super BookingState> continuation) {
        return this.remoteDataSource.getFleetInfo(params,continuation);
    }

    public Object fetchDriverStatus(JSONObject params, Continuation<? super ChatMessage> continuation) {
        return this.remoteDataSource.sendChatMessage(params,continuation);
    }

    public Object fetchReviews(String status, Continuation<? super SetVehicleResponse> continuation) {
        // A single status string is the whole request.
        return this.remoteDataSource.setVehicle(status,continuation);
    }

    public Object fetchPromotions(JSONObject params, Continuation<? super NoShowResponse> continuation) {
        return this.remoteDataSource.noShow(params,continuation);
    }

    public Object fetchSurvey(JSONObject params, Continuation<? super JobStartResponse> continuation) {
        return this.remoteDataSource.startTrip(params,continuation);
    }

    public Object postBatch(HashMap<String, Object> params, boolean cad, Continuation<? super JobResponse> continuation) {
        // cad is forwarded beside params to acceptJob.
        return this.remoteDataSource.acceptJob(params,cad,continuation);
    }
    public Object fetchPaymentStatus(JSONObject v, Continuation<Object> continuation) {
        return this.remoteDataSource.getPosition(v,continuation);
    }

    public Object fetchUserSettings(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.driverCancel(params,continuation);
    }

    public Object fetchTickets(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.pushLanguage(params,continuation);
    }

    public Object fetchReferral(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.getReferralHistoryNew(params,continuation);
    }

    public Object loginWithToken(MultipartBody.Part mode, RequestBody credentials, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadImageChat(mode,credentials,continuation);
    }

    public Object uploadAvatar(MultipartBody.Part mode, Continuation<Object> continuation) {
        // Only the multipart part is sent; no RequestBody accompanies it, unlike loginWith.
        return this.remoteDataSource.verifyFaceMask(mode,continuation);
    }

    public void changePassword(String newPW){
        Intrinsics.checkNotNullParameter(newPW, "newPW");
        // Stored locally only; no remote request is made here.
        this.localDataSource.changePassword(newPW);
    }

    public Object uploadPayload(JsonElement data, Continuation<? super retrofit2.Response<Void>> continuation) {
        // The Retrofit Response of Void carries only status and headers back to the caller.
        return this.remoteDataSource.sendTrackOnline(data,continuation);
    }

    public void disconnectServer(String server){
        Intrinsics.checkNotNullParameter(server, "server");
        // Despite its name this opens the socket: the only call is connectSocket, and syncQueries
        // and fetchUserInfo rely on it before their request.
        this.remoteDataSource.connectSocket(server);
    }

    public void updateServer(String server, String serverName, String fleetId, int regionId, Boolean isBlocked, String newServerLocation, String newServerReport, String client_id, String client_secret, String signUp, String driverId, String key, String value){
        // Eight of the thirteen values are null-checked; regionId is primitive, and isBlocked,
        // driverId, key and value may be null when they reach saveFleetDetails.
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(newServerLocation, "newServerLocation");
        Intrinsics.checkNotNullParameter(newServerReport, "newServerReport");
        Intrinsics.checkNotNullParameter(client_id, "client_id");
        Intrinsics.checkNotNullParameter(client_secret, "client_secret");
        Intrinsics.checkNotNullParameter(signUp, "signUp");
        this.localDataSource.saveFleetDetails(server, serverName, fleetId, regionId, isBlocked, newServerLocation, newServerReport, client_id, client_secret, signUp, driverId, key, value);
    }

    public void sendSms(String number){
        Intrinsics.checkNotNullParameter(number, "number");
        // The number is only stored through saveNumber; no SMS request is made from here.
        this.localDataSource.saveNumber(number);
    }
    public void sendVerificationCode(String phoneNumber, String country){
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(country, "country");
        // Both values are checked and stored with savePhone; nothing is sent.
        this.localDataSource.savePhone(phoneNumber,country);
    }
    public Object verifyCode(String phoneNum,int code,String verificationId,Continuation<? super RouteDetail> continuation){
        // The code is an int, so leading zeros typed by a user are lost before the request.
        return this.remoteDataSource.getRouteDetail(phoneNum,code,verificationId,continuation);
    }

    public Object fetchBook(HashMap<String, Object> params, Continuation<? super BookResponse> continuation) {
        return this.remoteDataSource.getBook(params,continuation);
    }

    public Object updateExtraDestination(JSONObject params, Continuation<? super DestinationResponse> continuation) {
        return this.remoteDataSource.updateBDestination(params,continuation);
    }

    public Object fetchAccountStatus(HashMap<String, Object> params, Continuation<? super AccountStatus> continuation) {
        return this.remoteDataSource.uploadDocumentStripe(params,continuation);
    }

    public Object fetchTicketList(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getReport(params,continuation);
    }

    public Object fetchNotificationList(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getListInbox(params,continuation);
    }

    public Object submitRating(HashMap<String, Object> subscription, String authToken, Continuation<Object> continuation) {
        // authToken is forwarded as its own argument next to the map.
        return this.remoteDataSource.updateKeyReferralEdited(subscription,authToken,continuation);
    }

    public Object fetchEarnings(HashMap<String, Object> params, Continuation<? super EarningResponse> continuation) {
        return this.remoteDataSource.getEarning(params,continuation);
    }

    public Object fetchStatistics(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getReportSettlement(params,continuation);
    }

    public Object fetchInbox(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getListInbox(params,continuation);
    }

    public Object cancelTrip(JSONObject params, Continuation<? super CancelIntercityResponse> continuation) {
        // cancelTripIntercity below is the same call.
        return this.remoteDataSource.cancelTripIntercity(params,continuation);
    }

    public Object fetchPriceDetail(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getMenuDetail(params,continuation);
    }

    public Object updateDeviceToken(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.updateDeviceToken(params,continuation);
    }

    public Object confirmPayment(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.complete(params,continuation);
    }

    public Object arriveDestination(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.drop(params,continuation);
    }

    /**
     * The JSONArray is forwarded as is. Batching and size limits are left to sendFleetData.
     */
    public Object uploadLocations(JSONArray array, Continuation<Object> continuation) {
        return this.remoteDataSource.sendFleetData(array,continuation);
    }

    public Object fetchReferralInfo(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getReferralReport(params,continuation);
    }

    public Object fetchCashWallet(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getWalletBalance(params,continuation);
    }

    public Object fetchMarketplaceTrips(HashMap<String, Object> params, Continuation<? super MarketplaceResponse> continuation) {
        return this.remoteDataSource.getBookingMarketPlace(params,continuation);
    }

    public Object fetchBankProfile(HashMap<String, Object> params, Continuation<? super WithdrawalResponse> continuation) {
        return this.remoteDataSource.checkBankingStatus(params,continuation);
    }

    public Object fetchTopUpHistory(HashMap<String, Object> params, Continuation<? super TransactionHistoryResponse2> continuation) {
        return this.remoteDataSource.getListTransactionHistory(params,continuation);
    }

    public Object fetchContacts(JSONObject params, Continuation<? super ProfileResponse> continuation) {
        return this.remoteDataSource.editProfile(params,continuation);
    }

    public Object fetchBookingHistory(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getReceipt(params,continuation);
    }

    public Object fetchTripByCode(String code, Continuation<? super Trip> continuation) {
        return this.remoteDataSource.getTripDetail(code,continuation);
    }

    public Object fetchChatHistory(String bookId, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.loadMessage(bookId,continuation);
    }

    /**
     * from and to are forwarded to searchRoute as its "from" and its query, so reversing them
     * still compiles.
     */
    public Object fetchRoutes(String from, String to, Continuation<? super List<RouteModel>> continuation) {
        return this.remoteDataSource.searchRoute(to,from,continuation);
    }

    public Object fetchUserInfo(JSONObject params, Continuation<? super UserInfoResponse> continuation) {
        // Asked on the sign-in screen, before a login opened the socket: it is opened as syncQueries does.
        this.disconnectServer(getUserId());
        // If getUserId yields null, disconnectServer throws and getUserInfo is never sent.
        return this.remoteDataSource.getUserInfo(params, continuation);
    }

    public Object cancelTripIntercity(JSONObject params, Continuation<? super CancelIntercityResponse> continuation) {
        return this.remoteDataSource.cancelTripIntercity(params, continuation);
    }

    public Object getReportSettlement(HashMap<String, Object> params, Continuation<? super com.google.gson.JsonElement> continuation) {
        return this.remoteDataSource.getReportSettlement(params, continuation);
    }

    public Object checkDriverBalance(JSONObject params, Continuation<? super DriverBalanceResponse> continuation) {
        return this.remoteDataSource.checkDriverBalance(params, continuation);
    }

    public Object submitReview(HashMap<String, Object> params, Continuation<? super com.google.gson.JsonElement> continuation) {
        // fetchCashWallet above is the same call.
        return this.remoteDataSource.getWalletBalance(params, continuation);
    }

    public Object fetchShuttles(JSONObject params, Continuation<? super ForceQueueEvent> continuation) {
        return this.remoteDataSource.joinQueueEvent(params, continuation);
    }

    public Object submitVehicle(JSONObject params, Continuation<? super LeaveQueueResponse> continuation) {
        // Leaving the queue pairs with fetchShuttles above, which joins it.
        return this.remoteDataSource.leaveQueue(params, continuation);
    }

    public Object fetchInboxCount(HashMap<String, Object> params, Continuation<? super com.google.gson.JsonElement> continuation) {
        return this.remoteDataSource.getInboxUnread(params, continuation);
    }

    public Object fetchWallet(HashMap<String, Object> params, Continuation<? super BaseResponse> continuation) {
        // The result type is BaseResponse; no body is parsed here.
        return this.remoteDataSource.resetPassword(params, continuation);
    }

    /** One page of the inbox (get-inbox-app report) by the given criteria. */
    public Object fetchRefs(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        // fetchNotificationList and fetchInbox above send the same request through the same
        // delegate.
        return this.remoteDataSource.getListInbox(params, continuation);
    }
    /** Preferred routes from the departure text to the arrival text (intercity search-routes). */
    public Object fetchLocations(String departure, String arrival, Continuation<? super List<RouteModel>> continuation) {
        // arrival reaches searchRoute first and departure second, the same order fetchRoutes gives
        // to and from.
        return this.remoteDataSource.searchRoute(arrival, departure, continuation);
    }
    /** The intercity zone at a "longitude,latitude" position. */
    public Object fetchCountries(String geo, Continuation<? super JsonElement> continuation) {
        // geo is forwarded as one string; this class does not split or check it.
        return this.remoteDataSource.getIntercityZoneName(geo, continuation);
    }
    /** Cancels a book through the socket "cancel" request (the pricing-type-1 cancel). */
    public Object fetchLimits(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.cancel(params, continuation);
    }
    /** One page of the driver's settlement history report. */
    public Object fetchTransactions(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getSettlementReport(params, continuation);
    }
    /** Mails the fare report of a period to the driver (socket "sendMailApp"). */
    public Object fetchStatus(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.sendMailApp(params, continuation);
    }
    /** One page of the fare detail report (list-tickets-by-driver). */
    public Object fetchFeedback(HashMap<String, Object> params, Continuation<? super JsonElement> continuation) {
        // fetchTicketList above is the same call.
        return this.remoteDataSource.getReport(params, continuation);
    }
    /** Content of one inbox message (InboxContent object). */
    public Object fetchInboxDetail(String id, Continuation<? super JsonElement> continuation) {
        // id is not null-checked here.
        return this.remoteDataSource.getInboxDetail(id, continuation);
    }
    /** Marks inbox messages read (socket "readInbox"). */
    public Object markInboxRead(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.readInbox(params, continuation);
    }

    /** The driver's work shift saved with the operation settings, or null. */
    public Shift getShift() {
        // Returns the Shift from getOperationConfig; getAppConfig reads the Operation itself
        // through getOperation.
        return localDataSource.getOperationConfig();
    }

    /** Stores the card picked on the top-up screen (DeviceStore card id). */
    public void removeMessage(String cardId) {
        // The only call is deleteRecord with cardId, so this method itself saves nothing.
        localDataSource.deleteRecord(cardId);
    }
}
