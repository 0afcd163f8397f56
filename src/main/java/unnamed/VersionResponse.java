package unnamed;

import java.util.ArrayList;

/**
 * Answer of the socket login: the return code, and the app revision the fleet offers (with its
 * package id and what's-new lines) for the update gate; a good login carries the driver's profile.
 */
public final class VersionResponse {

    public Integer returnCode;

    public String currentRev;

    public String packageId;

    public ArrayList<String> whatIsNew;

    public String msg;

    public DriverProfile response;

    /** A good login also carries the fleet's settings, its vehicle types and the driver's operation state. */
    public CurrencySettings settings;

    public ArrayList<VehicleType> vehicleTypes;

    public Operation operation;

    /** The driver's referral code, and the fleet's referral programme (null when it runs none). */
    public ReferralCodeData referralInfo;

    public CommissionSummary referralProgram;

    public final Integer getReturnCode() {
        return this.returnCode;
    }

    public final String getCurrentRev() {
        return this.currentRev;
    }

    public final String getPackageId() {
        return this.packageId;
    }

    public final ArrayList<String> getWhatIsNew() {
        return this.whatIsNew;
    }

    public final String getMsg() {
        return this.msg;
    }
}
