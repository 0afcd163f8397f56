/*
 * Glide transcoder that turns a decoded Bitmap resource into a GlideBitmapDrawable built with the
 * given Resources. The drawable is wrapped in a resource that also holds the bitmap pool.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class GlideBitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, GlideBitmapDrawable> {
   public final Resources resources;
   public final BitmapPool bitmapPool;

   @Override
   public String getId() {
      // Fixed string that identifies this transcoder to Glide.
      return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
   }

   public GlideBitmapDrawableTranscoder(Resources resources, BitmapPool bitmapPool) {
      this.resources = resources;
      this.bitmapPool = bitmapPool;
   }

   @Override
   public Resource<GlideBitmapDrawable> transcode(Resource<Bitmap> toTranscode) {
      // The Bitmap is taken from the incoming resource with get() and wrapped; no resizing or
      // conversion happens here.
      GlideBitmapDrawable drawable = new GlideBitmapDrawable(this.resources, toTranscode.get());
      return new GlideBitmapDrawableResource(drawable, this.bitmapPool);
   }
}
