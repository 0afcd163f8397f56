/*
 * Response wrapper whose response field carries wallet data mapped from JSON by Gson annotations:
 * driver and passenger balances, a transfer ceiling, a top-up amount, a receipt, a message, a
 * type, a client secret and a URL. Plain getters and setters expose each value with no checks or
 * conversion.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class WalletResponse extends BaseResponse {
    /**
     * Null until it is set, either by deserialization or through setResponse.
     */
    public WalletData response;

    public static final class WalletData implements Serializable {
        /**
         * Numeric fields start at 0.0, cache at FALSE, and type and url at empty strings; when
         * Gson builds the object through the default constructor, keys missing from the JSON keep
         * these values.
         */
        public Boolean cache = Boolean.FALSE;
        /**
         * clientSecret, message and ticket have no initial value and stay null unless they are
         * supplied.
         */
        public String clientSecret;
        public Double driverBalance = Double.valueOf(0.0d);
        public Double maxTransfer = Double.valueOf(0.0d);
        public String message;
        public Double paxBalance = Double.valueOf(0.0d);
        /**
         * Java serialization of WalletData also needs Receipt to be Serializable whenever ticket
         * is non-null.
         */
        public Receipt ticket;
        public Double topupAmount = Double.valueOf(0.0d);
        public String type = "";
        /**
         * Maps the JSON key "3ds_url" to this field, since a Java identifier cannot begin with a
         * digit.
         */
        @SerializedName("3ds_url")
        public String url = "";

        public final String getClientSecret() {
            return this.clientSecret;
        }

        public final Boolean getCache() {
            return this.cache;
        }

        public final Double getTopupAmount() {
            return this.topupAmount;
        }

        public final Receipt getTicket() {
            return this.ticket;
        }

        public final String getUrl() {
            return this.url;
        }

        public final String getMessage() {
            return this.message;
        }

        public final Double getMaxTransfer() {
            return this.maxTransfer;
        }

        public final Double getDriverBalance() {
            return this.driverBalance;
        }

        public final Double getPaxBalance() {
            return this.paxBalance;
        }

        public final String getType() {
            return this.type;
        }

        /**
         * Setters accept null, so callers reading the boxed values back must allow for null even
         * though the fields start with defaults.
         */
        public final void setCache(Boolean cache) {
            this.cache = cache;
        }

        public final void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public final void setDriverBalance(Double driverBalance) {
            this.driverBalance = driverBalance;
        }

        public final void setMaxTransfer(Double maxTransfer) {
            this.maxTransfer = maxTransfer;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setPaxBalance(Double paxBalance) {
            this.paxBalance = paxBalance;
        }

        public final void setTicket(Receipt ticket) {
            this.ticket = ticket;
        }

        public final void setTopupAmount(Double topupAmount) {
            this.topupAmount = topupAmount;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final void setUrl(String url) {
            this.url = url;
        }
    }

    public final WalletData getResponse() {
        return this.response;
    }

    public final void setResponse(WalletData walletData) {
        this.response = walletData;
    }
}
