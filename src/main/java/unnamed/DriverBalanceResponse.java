package unnamed;

/** Answer of the socket "checkDriverBalance" request. */
public class DriverBalanceResponse extends BaseResponse {
    /** The answer's flag: true stops further deposit checks, false asks the driver to top up. */
    public Boolean code;
    public DriverDeposit driverDeposit;
    public String zoneCurrencyISO;

    public final Boolean getCode() {
        return this.code;
    }

    public final DriverDeposit getDriverDeposit() {
        return this.driverDeposit;
    }

    /** The deposit the zone asks for, in each currency. */
    public static class DriverDeposit {
        public java.util.List<CreditWallet> valueByCurrencies;
    }
}
