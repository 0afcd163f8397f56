/*
 * Zero-argument Kotlin function that finishes the captured activity. LauncherFragment passes it as
 * the cancel action of its connection-error dialog, and invoke() returns Unit after invoke_2()
 * runs.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConnectionErrorFinisher extends Lambda implements Function0 {
   public final FragmentActivity activity;

   public final void invoke_2() {
      this.activity.finish();
   }

   @Override
   public Object invoke() {
      this.invoke_2();
      return Unit.INSTANCE;
   }

   public ConnectionErrorFinisher(FragmentActivity activity) {
      super(0);
      this.activity = activity;
   }
}
