// Stand-in for the unserved CropIwa library (com.steelkiwi:cropiwa): only the members the app calls.
// It shows the image and saves the centred crop area (square, or the whole image with dynamic crop).
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends FrameLayout {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private final ImageView imageView;
    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig();
    private Uri imageUri;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropIwaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public void setImageUri(Uri uri) {
        this.imageUri = uri;
        // Decoded as crop() reads it (ImageView's own URI loading needs the platform's image decoder).
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            imageView.setImageDrawable(null);
        }
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        this.cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void crop(CropIwaSaveConfig saveConfig) {
        final Uri source = imageUri;
        final Context context = getContext().getApplicationContext();
        final boolean dynamicCrop = overlayConfig.isDynamicCrop();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Bitmap bitmap;
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) throw new IllegalArgumentException("Cannot decode " + source);
                Bitmap cropped = bitmap;
                if (!dynamicCrop) {
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                            (bitmap.getHeight() - side) / 2, side, side);
                }
                if (saveConfig.getWidth() > 0 && saveConfig.getHeight() > 0) {
                    cropped = Bitmap.createScaledBitmap(cropped, saveConfig.getWidth(), saveConfig.getHeight(), true);
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(saveConfig.getDstUri())) {
                    cropped.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out);
                }
                main.post(() -> {
                    if (cropSaveCompleteListener != null) {
                        cropSaveCompleteListener.onCroppedRegionSaved(saveConfig.getDstUri());
                    }
                });
            } catch (Throwable e) {
                main.post(() -> {
                    if (errorListener != null) errorListener.onError(e);
                });
            }
        }).start();
    }
}
