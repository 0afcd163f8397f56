/*
 * Serializable response model for payout information. Its payload holds up to three payout
 * sources: a bank account, a cash wallet and a credit wallet. Each source stays null until it is
 * set.
 */
package unnamed;

import java.io.Serializable;

public final class PayoutInfoResponse extends BaseResponse implements Serializable {
   public PaymentMethods response;

   public final PaymentMethods getResponse() {
      return this.response;
   }

   public final void setResponse(PaymentMethods response) {
      this.response = response;
   }

   /**
    * Bank account details. isVerified starts as false, so an instance whose flag is never set
    * reads as unverified. Because it is a Boolean, it can still be set to null.
    */
   public static final class BankAccount implements Serializable {
      public String accountName;
      public String bankNumber;
      public Boolean isVerified = false;

      public final String getAccountName() {
         return this.accountName;
      }

      public final String getBankNumber() {
         return this.bankNumber;
      }

      /**
       * Returns the boxed flag, so a caller that unboxes it must allow for null after
       * setVerified(null).
       */
      public final Boolean isVerified() {
         return this.isVerified;
      }

      public final void setAccountName(String accountName) {
         this.accountName = accountName;
      }

      public final void setBankNumber(String bankNumber) {
         this.bankNumber = bankNumber;
      }

      public final void setVerified(Boolean isVerified) {
         this.isVerified = isVerified;
      }
   }

   /**
    * Groups the payout sources. Each getter returns whatever was set, including null.
    */
   public static final class PaymentMethods implements Serializable {
      public PayoutInfoResponse.BankAccount bankAccount;
      public WithdrawalSettings cashWallet;
      public CreditWalletBalance creditWallet;

      public final PayoutInfoResponse.BankAccount getBankAccount() {
         return this.bankAccount;
      }

      public final WithdrawalSettings getCashWallet() {
         return this.cashWallet;
      }

      public final CreditWalletBalance getCreditWallet() {
         return this.creditWallet;
      }

      public final void setBankAccount(PayoutInfoResponse.BankAccount bankAccount) {
         this.bankAccount = bankAccount;
      }

      public final void setCashWallet(WithdrawalSettings cashWallet) {
         this.cashWallet = cashWallet;
      }

      public final void setCreditWallet(CreditWalletBalance creditWallet) {
         this.creditWallet = creditWallet;
      }
   }
}
