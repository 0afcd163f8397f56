package unnamed;

import kotlin.Unit;

public final class MaintenanceFinisher extends LambdaBase implements ZeroArgFunction {
   public final HostActivity activity;

   public final void invoke_2() {
      this.activity.finish();
   }

   @Override
   public Object invoke() {
      this.invoke_2();
      return Unit.INSTANCE;
   }

   public MaintenanceFinisher(HostActivity activity) {
      super(0);
      this.activity = activity;
   }
}
