package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

public abstract class BaseInjectedFragment extends Fragment implements HasAndroidInjector {
   @Inject
   public Provider2<Object> androidInjector;

   @Override
   public ActivityInjector<Object> androidInjector() {
      return this.androidInjector;
   }

   @Override
   public void onAttach(Context context) {
      // Injection runs before super.onAttach, so androidInjector is set before the rest of attach
      // runs.
      AndroidInjection.inject(this);
      super.onAttach(context);
   }
}
