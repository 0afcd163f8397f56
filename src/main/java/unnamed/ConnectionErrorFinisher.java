package unnamed;

import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;

/**
 * Cancel action of the connection-error dialog; finishes the host activity.
 */
public final class ConnectionErrorFinisher extends LambdaBase implements ZeroArgFunction {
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
