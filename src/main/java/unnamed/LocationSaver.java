/*
 * Callback that receives a Location, possibly null, and starts a job on the trip view model for
 * the book held by the owning SaveLocationTask.
 */
package unnamed;

import android.location.Location;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationSaver extends Lambda implements Function1 {
  @Override
  public Object invoke(Object o) {
    invoke((Location) o);
    return Unit.INSTANCE;
  }

  public final void invoke(Location location) {
    // A null location or a fragment no longer added to its host ends the call silently, so no job
    // starts once the screen is gone.
    if (location != null && saveLocationTask.fragment.isAdded()) {
      TripDetailViewModel presenter = saveLocationTask.fragment.getPresenter();
      Intrinsics.checkNotNull(presenter);
      TripDetailViewModel viewModel = (TripDetailViewModel) presenter;
      String bookId = saveLocationTask.book.getBookId();
      Intrinsics.checkNotNull(bookId);
      viewModel.startJob(bookId, location);
    }
  }

  public LocationSaver(SaveLocationTask saveLocationTask) {
    super(1);
    this.saveLocationTask = saveLocationTask;
  }

  public final SaveLocationTask saveLocationTask;
}
