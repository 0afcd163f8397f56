/*
 * Dagger members injector for LocationSearchFragment. Its only work is the static injectField,
 * which writes destinationText straight into the fragment; injectMembers assigns nothing.
 */
package unnamed;

import dagger.MembersInjector;

public final class FieldInjector implements MembersInjector<LocationSearchFragment> {

    @Override
    public void injectMembers(LocationSearchFragment instance) {
        // The value is assigned through injectField.
    }

    public static void injectField(LocationSearchFragment mLocationSearchFragment, String destinationText) {
        mLocationSearchFragment.destinationText = destinationText;
    }
}
