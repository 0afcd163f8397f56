package unnamed;

import androidx.lifecycle.LiveData;

/**
 * Both overrides forward unchanged to LiveData. The subclass adds no state.
 */
public class MutableLiveData<T> extends LiveData<T> {
   @Override
   public void k(T value) {
      super.k(value);
   }

   @Override
   public void m(T value) {
      super.m(value);
   }
}
