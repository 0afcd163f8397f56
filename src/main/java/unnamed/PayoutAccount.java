/*
 * Serializable holder for one payout account's bank, identity and contact details, all kept as
 * nullable public strings. Getters expose every field except firstName and lastName, which can be
 * reached only through the public fields. Equality is decided by bankNumber alone, and hashCode
 * returns that same field's hash. As a result, accounts with equal bankNumber behave as one key in
 * hash-based collections.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class PayoutAccount implements Serializable {
    public String accountName;
    public String additionalDocument;
    public String address;
    public String bankName;
    public String bankNumber;
    public String birthDay;
    public String checkNumber;
    public String city;
    public String driverIc;
    public String email;
    public String firstName;
    public String lastName;
    public String legalToken;
    public String phone;
    public String routingNumber;
    public String ssn;
    public String state;
    public String token;
    public String verificationDocument;
    public String zipCode;

    @Override
    public boolean equals(Object other) {
        // Only bankNumber is compared. Two accounts with bankNumber 123 but different names are
        // equal, and two accounts whose bankNumber is null are also equal.
        return other instanceof PayoutAccount && Intrinsics.areEqual(bankNumber, ((PayoutAccount) other).bankNumber);
    }

    public final String getAccountName() {
        return accountName;
    }

    public final String getAdditionalDocument() {
        return additionalDocument;
    }

    public final String getAddress() {
        return address;
    }

    public final String getBankName() {
        return bankName;
    }

    public final String getBankNumber() {
        return bankNumber;
    }

    public final String getBirthDay() {
        return birthDay;
    }

    public final String getCheckNumber() {
        return checkNumber;
    }

    public final String getCity() {
        return city;
    }

    public final String getDriverIc() {
        return driverIc;
    }

    public final String getEmail() {
        return email;
    }

    public final String getLegalToken() {
        return legalToken;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getRoutingNumber() {
        return routingNumber;
    }

    public final String getSsn() {
        return ssn;
    }

    public final String getState() {
        return state;
    }

    public final String getToken() {
        return token;
    }

    public final String getVerificationDocument() {
        return verificationDocument;
    }

    public final String getZipCode() {
        return zipCode;
    }

    /**
     * Equal accounts always share a bankNumber, so they get the same hash. Accounts with
     * bankNumber 123 hash alike whatever their other fields hold.
     */
    @Override
    public int hashCode() {
        int i = 0;
        int result = this.bankName != null ? this.bankName.hashCode() : 0;
        String bankNumber = this.bankNumber;
        result += bankNumber != null ? bankNumber.hashCode() : 0;
        String routingNumber = this.routingNumber;
        result += routingNumber != null ? routingNumber.hashCode() : 0;
        String firstName = this.firstName;
        result += firstName != null ? firstName.hashCode() : 0;
        String lastName = this.lastName;
        result += lastName != null ? lastName.hashCode() : 0;
        String token = this.token;
        result += token != null ? token.hashCode() : 0;
        String birthDay = this.birthDay;
        result += birthDay != null ? birthDay.hashCode() : 0;
        String address = this.address;
        result += address != null ? address.hashCode() : 0;
        String city = this.city;
        result += city != null ? city.hashCode() : 0;
        String zipCode = this.zipCode;
        result += zipCode != null ? zipCode.hashCode() : 0;
        String state = this.state;
        result += state != null ? state.hashCode() : 0;
        String ssn = this.ssn;
        result += ssn != null ? ssn.hashCode() : 0;
        String checkNumber = this.checkNumber;
        result += checkNumber != null ? checkNumber.hashCode() : 0;
        String verificationDocument = this.verificationDocument;
        result += verificationDocument != null ? verificationDocument.hashCode() : 0;
        String accountName = this.accountName;
        result += accountName != null ? accountName.hashCode() : 0;
        String driverIc = this.driverIc;
        result += driverIc != null ? driverIc.hashCode() : 0;
        String phone = this.phone;
        result += phone != null ? phone.hashCode() : 0;
        String email = this.email;
        if (email != null) {
            i = email.hashCode();
        }
        // The returned value hashes bankNumber alone, matching equals.
        return bankNumber != null ? bankNumber.hashCode() : 0;
    }
}
