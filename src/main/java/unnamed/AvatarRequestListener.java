package unnamed;

import android.graphics.Bitmap;

/**
 * Both callbacks return false and take no action of their own.
 */
public final class AvatarRequestListener implements ax<String, Bitmap> {
   @Override
   public boolean a(Exception e, String model, tx<Bitmap> target, boolean isFirstResource) {
      return false;
   }

   @Override
   public boolean b(Bitmap resource, String model, tx<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
      return false;
   }
}
