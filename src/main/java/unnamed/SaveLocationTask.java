/*
 * Zero-argument task that asks its fragment for a location, passing a LocationSaver bound to this
 * task so the reply reaches the fragment's view model together with this task's book.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SaveLocationTask extends Lambda implements Function0 {
  @Override
  public Object invoke() {
    fragment.requestLocation(new LocationSaver(this));
    return Unit.INSTANCE;
  }

  public SaveLocationTask(BookReservationDetailFragment fragment, Book book) {
    super(0);
    this.fragment = fragment;
    this.book = book;
  }

  public final BookReservationDetailFragment fragment;
  public final Book book;
}
