/*
 * Coroutine cancellation exception that records the cancelled Job and an optional cause, and can
 * produce copies through CopyableThrowable.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CopyableThrowable;

public final class JobCancellationException extends CancellationException implements CopyableThrowable<JobCancellationException> {
   public final Job job;

   public JobCancellationException(String message, Throwable cause, Job job) {
      super(message);
      this.job = job;
      // The cause is attached through initCause only when it is non-null, and is left unset
      // otherwise.
      if (cause != null) {
         this.initCause(cause);
      }
   }

   // Stack traces are only captured in debug mode
   @Override
   public Throwable fillInStackTrace() {
      if (DebugKt.getDEBUG()) {
         return super.fillInStackTrace();
      }

      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }

   @Override
   public String toString() {
      // Appends the job's string form after "; job=", following the superclass text.
      return super.toString() + "; job=" + this.job;
   }

   @Override
   public boolean equals(Object other) {
      // Two instances are equal when their message, job and cause are all equal; areEqual lets
      // null match null.
      if (other != this) {
         if (other instanceof JobCancellationException) {
            JobCancellationException exception = (JobCancellationException)other;
            if (Intrinsics.areEqual(exception.getMessage(), this.getMessage()) && Intrinsics.areEqual(exception.job, this.job) && Intrinsics.areEqual(exception.getCause(), this.getCause())) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      String message = this.getMessage();
      Intrinsics.checkNotNull(message);
      // Combines message, job and cause in the same order equals compares them. A null cause
      // contributes 0, and a null message fails checkNotNull.
      int result = (message.hashCode() * 31 + this.job.hashCode()) * 31;
      Throwable cause = this.getCause();
      return result + (cause != null ? cause.hashCode() : 0);
   }

   @Override
   public JobCancellationException createCopy() {
      // Returns null when DebugKt.getDEBUG() is false. Otherwise the copy keeps this exception as its cause.
      if (DebugKt.getDEBUG()) {
         String message = this.getMessage();
         Intrinsics.checkNotNull(message);
         return new JobCancellationException(message, this, this.job);
      } else {
         return null;
      }
   }
}
