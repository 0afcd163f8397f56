/*
 * Glide bitmap request listener whose two callbacks both return false, which tells Glide the event
 * is not consumed, so its default failure and success handling runs.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class AvatarRequestListener implements RequestListener<String, Bitmap> {
   @Override
   public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
      return false;
   }

   @Override
   public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
      return false;
   }
}
