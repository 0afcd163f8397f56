package unnamed;

import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;

public final class MaintenanceFinisher extends LambdaBase implements ZeroArgFunction {
   public final FragmentActivity activity;

   public final void invoke_2() {
      this.activity.finish();
   }

   @Override
   public Object invoke() {
      this.invoke_2();
      return Unit.INSTANCE;
   }

   public MaintenanceFinisher(FragmentActivity activity) {
      super(0);
      this.activity = activity;
   }
}
