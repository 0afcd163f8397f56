/*
 * Holds a payout profile reply: a single PayoutSettings payload made of a bank list and a set of
 * true/false flags, plus a small bank code and name record used inside that list. All types are
 * plain data holders whose getters and setters read and write the public fields directly, with no
 * checks and no copying. A settings object built through its constructor starts with every flag
 * false, so a flag that is never set reads as false.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class PayoutProfileResponse extends BaseResponse {
   /**
    * Null until set; nothing here creates a default PayoutSettings.
    */
   public PayoutSettings response;

   public PayoutSettings getResponse() {
      return this.response;
   }

   public void setResponse(PayoutSettings response) {
      this.response = response;
   }

   /**
    * Static nested, so it can be created without an enclosing PayoutProfileResponse; both strings
    * are null until set.
    */
   public static final class BankInfo implements Serializable {
      public String bankCode;
      public String bankName;

      public String getBankCode() {
         return this.bankCode;
      }

      public String getBankName() {
         return this.bankName;
      }

      public void setBankCode(String bankCode) {
         this.bankCode = bankCode;
      }

      public void setBankName(String bankName) {
         this.bankName = bankName;
      }
   }

   /**
    * Unlike BankInfo, this class is not static, so each instance holds a hidden reference to an
    * enclosing PayoutProfileResponse. Creating one needs such an instance, as in outer.new
    * PayoutSettings().
    */
   public final class PayoutSettings implements Serializable {
      /**
       * No initializer, so the list is null rather than empty until setBankInfo is called.
       */
      public ArrayList<PayoutProfileResponse.BankInfo> bankInfo;
      /**
       * These two fields use boxed Boolean, so unlike the primitive flags below they can hold
       * null, for instance after setAdditionalDocument(null).
       */
      public Boolean additionalDocument;
      public Boolean legalToken;
      /**
       * Primitive flags take the language default false and can never be null.
       */
      public boolean ssn;
      public boolean bankNumber;
      public boolean bankName;
      public boolean routingNumber;
      public boolean checkNumber;
      public boolean email;
      public boolean address;
      public boolean city;
      public boolean state;
      public boolean zipCode;
      public boolean verificationDocument;
      public boolean driverIc;
      public boolean accountName;
      public boolean birthDay;
      public boolean phone;
      public boolean hideCheckNumber;
      public boolean hideSsn;
      public boolean hideBankName;
      public boolean hideVerificationDocument;

      /**
       * Sets the two boxed flags to false so that, on a fresh instance, every flag reports false
       * instead of the boxed ones being null.
       */
      public PayoutSettings() {
         this.additionalDocument = Boolean.valueOf(false);
         this.legalToken = Boolean.valueOf(false);
      }

      /**
       * Returns the stored list itself, so changes made through it are seen by this object.
       */
      public ArrayList<PayoutProfileResponse.BankInfo> getBankInfo() {
         return this.bankInfo;
      }

      /**
       * May return null if null was stored through the setter, so unboxing the result into a
       * boolean can throw a NullPointerException.
       */
      public Boolean getAdditionalDocument() {
         return this.additionalDocument;
      }

      public Boolean getLegalToken() {
         return this.legalToken;
      }

      /**
       * The primitive flags use get rather than is prefixes; each getter returns the field as
       * stored.
       */
      public boolean getSsn() {
         return this.ssn;
      }

      public boolean getBankNumber() {
         return this.bankNumber;
      }

      public boolean getBankName() {
         return this.bankName;
      }

      public boolean getRoutingNumber() {
         return this.routingNumber;
      }

      public boolean getCheckNumber() {
         return this.checkNumber;
      }

      public boolean getEmail() {
         return this.email;
      }

      public boolean getAddress() {
         return this.address;
      }

      public boolean getCity() {
         return this.city;
      }

      public boolean getState() {
         return this.state;
      }

      public boolean getZipCode() {
         return this.zipCode;
      }

      public boolean getVerificationDocument() {
         return this.verificationDocument;
      }

      public boolean getDriverIc() {
         return this.driverIc;
      }

      public boolean getAccountName() {
         return this.accountName;
      }

      public boolean getBirthDay() {
         return this.birthDay;
      }

      public boolean getPhone() {
         return this.phone;
      }

      public boolean getHideCheckNumber() {
         return this.hideCheckNumber;
      }

      public boolean getHideSsn() {
         return this.hideSsn;
      }

      public boolean getHideBankName() {
         return this.hideBankName;
      }

      public boolean getHideVerificationDocument() {
         return this.hideVerificationDocument;
      }

      /**
       * Keeps the caller's list reference as it is, so later edits by the caller show up here too.
       */
      public void setBankInfo(ArrayList<PayoutProfileResponse.BankInfo> bankInfo) {
         this.bankInfo = bankInfo;
      }

      /**
       * Accepts null, which replaces the false set by the constructor.
       */
      public void setAdditionalDocument(Boolean additionalDocument) {
         this.additionalDocument = additionalDocument;
      }

      public void setLegalToken(Boolean legalToken) {
         this.legalToken = legalToken;
      }

      public void setSsn(boolean ssn) {
         this.ssn = ssn;
      }

      public void setBankNumber(boolean bankNumber) {
         this.bankNumber = bankNumber;
      }

      public void setBankName(boolean bankName) {
         this.bankName = bankName;
      }

      public void setRoutingNumber(boolean routingNumber) {
         this.routingNumber = routingNumber;
      }

      public void setCheckNumber(boolean checkNumber) {
         this.checkNumber = checkNumber;
      }

      public void setEmail(boolean email) {
         this.email = email;
      }

      public void setAddress(boolean address) {
         this.address = address;
      }

      public void setCity(boolean city) {
         this.city = city;
      }

      public void setState(boolean state) {
         this.state = state;
      }

      public void setZipCode(boolean zipCode) {
         this.zipCode = zipCode;
      }

      public void setVerificationDocument(boolean verificationDocument) {
         this.verificationDocument = verificationDocument;
      }

      public void setDriverIc(boolean driverIc) {
         this.driverIc = driverIc;
      }

      public void setAccountName(boolean accountName) {
         this.accountName = accountName;
      }

      public void setBirthDay(boolean birthDay) {
         this.birthDay = birthDay;
      }

      public void setPhone(boolean phone) {
         this.phone = phone;
      }

      /**
       * The hide flags are independent fields; setting one does not change the matching
       * checkNumber, ssn, bankName or verificationDocument flag.
       */
      public void setHideCheckNumber(boolean hideCheckNumber) {
         this.hideCheckNumber = hideCheckNumber;
      }

      public void setHideSsn(boolean hideSsn) {
         this.hideSsn = hideSsn;
      }

      public void setHideBankName(boolean hideBankName) {
         this.hideBankName = hideBankName;
      }

      public void setHideVerificationDocument(boolean hideVerificationDocument) {
         this.hideVerificationDocument = hideVerificationDocument;
      }
   }
}
