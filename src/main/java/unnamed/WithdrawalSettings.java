/*
 * Serializable withdrawal configuration made of three nested groups, cash wallet balances, a
 * credit transfer option and a bank transfer option, each reached through plain getters and
 * setters. The groups are inner classes, so each must be created from a WithdrawalSettings
 * instance and keeps a reference to it, which is serialized along with it. All three group fields
 * start null.
 */
package unnamed;

import java.io.Serializable;

public final class WithdrawalSettings implements Serializable {
   public WithdrawalSettings.CashWalletBalances cashWallet;
   public WithdrawalSettings.CreditTransferOptions creditTransfer;
   public WithdrawalSettings.BankTransferOptions bankTransfer;

   public final WithdrawalSettings.CashWalletBalances getCashWallet() {
      return this.cashWallet;
   }

   public final void setCashWallet(WithdrawalSettings.CashWalletBalances cashWallet) {
      this.cashWallet = cashWallet;
   }

   public final WithdrawalSettings.CreditTransferOptions getCreditTransfer() {
      return this.creditTransfer;
   }

   public final void setCreditTransfer(WithdrawalSettings.CreditTransferOptions creditTransfer) {
      this.creditTransfer = creditTransfer;
   }

   public final WithdrawalSettings.BankTransferOptions getBankTransfer() {
      return this.bankTransfer;
   }

   public final void setBankTransfer(WithdrawalSettings.BankTransferOptions bankTransfer) {
      this.bankTransfer = bankTransfer;
   }

   /**
    * Bank withdrawal switch and its minimum amount; the flag is a boxed Boolean that starts false
    * but can still be set to null.
    */
   public final class BankTransferOptions implements Serializable {
      public Boolean enableWithdrawToBank;
      /**
       * Null until set; no default minimum is applied.
       */
      public CreditWallet minimum;

      public BankTransferOptions() {
         this.enableWithdrawToBank = false;
      }

      public final Boolean getEnableWithdrawToBank() {
         return this.enableWithdrawToBank;
      }

      public final void setEnableWithdrawToBank(Boolean enableWithdrawToBank) {
         this.enableWithdrawToBank = enableWithdrawToBank;
      }

      public final CreditWallet getMinimum() {
         return this.minimum;
      }

      public final void setMinimum(CreditWallet minimum) {
         this.minimum = minimum;
      }
   }

   /**
    * Same shape as BankTransferOptions but gates withdrawals to credit, and it also starts
    * disabled.
    */
   public final class CreditTransferOptions implements Serializable {
      public Boolean enableWithdrawToCredit;
      public CreditWallet minimum;

      public CreditTransferOptions() {
         this.enableWithdrawToCredit = false;
      }

      public final Boolean getEnableWithdrawToCredit() {
         return this.enableWithdrawToCredit;
      }

      public final void setEnableWithdrawToCredit(Boolean enableWithdrawToCredit) {
         this.enableWithdrawToCredit = enableWithdrawToCredit;
      }

      public final CreditWallet getMinimum() {
         return this.minimum;
      }

      public final void setMinimum(CreditWallet minimum) {
         this.minimum = minimum;
      }
   }

   /**
    * Balance figures start at 0.0 rather than null, so a fresh object reads as empty, while
    * currencyISO has no default and stays null until set.
    */
   public final class CashWalletBalances implements Serializable {
      public String currencyISO;
      public Double currentBalance;
      public Double pendingBalance;
      /**
       * Stored on its own; nothing here derives it from the current and pending balances.
       */
      public Double availableBalance;

      public CashWalletBalances() {
         this.currentBalance = 0.0D;
         this.pendingBalance = 0.0D;
         this.availableBalance = 0.0D;
      }

      public final String getCurrencyISO() {
         return this.currencyISO;
      }

      public final void setCurrencyISO(String currencyISO) {
         this.currencyISO = currencyISO;
      }

      public final Double getCurrentBalance() {
         return this.currentBalance;
      }

      public final void setCurrentBalance(Double currentBalance) {
         this.currentBalance = currentBalance;
      }

      public final Double getPendingBalance() {
         return this.pendingBalance;
      }

      public final void setPendingBalance(Double pendingBalance) {
         this.pendingBalance = pendingBalance;
      }

      public final Double getAvailableBalance() {
         return this.availableBalance;
      }

      public final void setAvailableBalance(Double availableBalance) {
         this.availableBalance = availableBalance;
      }
   }
}
