package unnamed;

import kotlin.Unit;

/**
 * Cancel action of the connection-error dialog; finishes the host activity.
 */
public final class ConnectionErrorFinisher extends LambdaBase implements ZeroArgFunction {
   public final HostActivity activity;

   public final void invoke_2() {
      this.activity.finish();
   }

   @Override
   public Object invoke() {
      this.invoke_2();
      return Unit.INSTANCE;
   }

   public ConnectionErrorFinisher(HostActivity activity) {
      super(0);
      this.activity = activity;
   }
}
