/*
 * Abstract host contract: reports whether a view exists, looks views up by id, and builds
 * fragments through Fragment.instantiate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentHost {
   public abstract boolean hasView();

   public abstract View findViewById(int viewId);

   @Deprecated
   public Fragment instantiateFragment(Context context, String fragmentClass, Bundle args) {
      return Fragment.instantiate(context, fragmentClass, args);
   }
}
