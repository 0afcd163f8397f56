/*
 * Base fragment that has Dagger inject its fields when it attaches and offers the injected
 * dispatcher so that child fragments can be injected through it.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import javax.inject.Inject;

public abstract class BaseInjectedFragment extends Fragment implements HasAndroidInjector {
   @Inject
   public DispatchingAndroidInjector<Object> androidInjector;

   @Override
   public AndroidInjector<Object> androidInjector() {
      return this.androidInjector;
   }

   @Override
   public void onAttach(Context context) {
      // Injection runs before super.onAttach, so injected fields are already set when later
      // lifecycle callbacks use them.
      AndroidSupportInjection.inject(this);
      super.onAttach(context);
   }
}
