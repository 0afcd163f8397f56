/*
 * Shared stateless marker click listener that opens a marker's info window only when the marker
 * has a non-empty title.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import kotlin.jvm.internal.Intrinsics;

public final class ShowInfoWindowClickListener implements GoogleMap.OnMarkerClickListener {
   public static final ShowInfoWindowClickListener INSTANCE = new ShowInfoWindowClickListener();

   @Override
   public final boolean onMarkerClick(Marker marker) {
      Intrinsics.checkNotNullExpressionValue(marker, "marker");
      if (!TextUtils.isEmpty(marker.getTitle())) {
         marker.showInfoWindow();
      }

      // Every click is consumed, so markers without a title show nothing and the camera does not
      // recenter.
      return true;
   }

   public ShowInfoWindowClickListener() {
   }
}
