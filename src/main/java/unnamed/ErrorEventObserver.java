/*
 * Forwards each start-trip error to the fragment's handleError. A null value asks the view model
 * to clear its error instead.
 */
package unnamed;

import androidx.lifecycle.Observer;

public final class ErrorEventObserver<T> implements Observer<APIErrorResponse> {
    public final ScheduleDetailViewModel viewModel;
    public final TripDetailFragment fragment;

    public ErrorEventObserver(ScheduleDetailViewModel viewModel, TripDetailFragment fragment) {
        this.viewModel = viewModel;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(APIErrorResponse aPIErrorResponse) {
        if (aPIErrorResponse != null) {
            fragment.handleError(aPIErrorResponse);
        } else {
            viewModel.clearError();
        }
    }
}
