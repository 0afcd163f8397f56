/*
 * Handles the accept-trip error stream the same way: a non-null error goes to handleError, and
 * null clears the view model's error.
 */
package unnamed;

import androidx.lifecycle.Observer;

public final class ErrorEventObserverAlt<T> implements Observer<APIErrorResponse> {
    public final ScheduleDetailViewModel viewModel;
    public final TripDetailFragment fragment;

    public ErrorEventObserverAlt(ScheduleDetailViewModel viewModel, TripDetailFragment fragment) {
        this.viewModel = viewModel;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(APIErrorResponse it) {
        if (it != null) {
            fragment.handleError(it);
        } else {
            viewModel.clearError();
        }
    }
}
