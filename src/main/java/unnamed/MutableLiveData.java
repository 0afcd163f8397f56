/*
 * Makes LiveData's protected postValue and setValue public, passing each value straight to the
 * superclass.
 */
package unnamed;

import androidx.lifecycle.LiveData;

public class MutableLiveData<T> extends LiveData<T> {
   @Override
   public void postValue(T value) {
      super.postValue(value);
   }

   @Override
   public void setValue(T value) {
      super.setValue(value);
   }
}
