/*
 * Lets the user crop an image passed in the intent and returns the saved file to the caller.
 * onCreate loads the source into a CropIwaView and prepares a timestamped output file in the app's
 * images directory, exposed through a FileProvider URI. The done action starts a JPEG crop into
 * that URI. The save listener keeps re-cropping at lower quality while the file exceeds 2 MB, then
 * returns the result. The companion builds the start intent and resolves the files and URIs.
 */
package com.ralvalix.driver.ui.main.more.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.mivitra.applecabs.driver.R;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;

import unnamed.UiUtils;

public final class CropActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    /**
     * Extra key under which newIntent stores the source image URI and onCreate reads it back.
     */
    private static final String KEY_URI = "https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg";

    /**
     * JPEG quality for note crops and for re-saves. Each oversized save lowers it by 10, and
     * retries stop once it reaches 20.
     */
    public int maxSize = 100;
    /**
     * Content URI of the output file, where every crop is saved.
     */
    public Uri uri;
    public boolean fromNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.crop_activity);

        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.setTitle("");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This local uri is the source image and shadows the field, which holds the output
        // destination.
        Uri uri = getIntent().getParcelableExtra(KEY_URI);
        File imageFile = Companion.createImageFile(this, null);
        this.uri = Companion.getUriForFile(this, imageFile);
        fromNote = getIntent().getBooleanExtra("fromNote", false);
        CropIwaView cropView = findViewById(R.id.crop_view);
        if (fromNote) {
            CropIwaOverlayConfig cropShapeConfig = cropView.configureOverlay();
            cropShapeConfig.setDynamicCrop(true);
            cropShapeConfig.apply();
        }

        cropView.setImageUri(uri);
        cropView.setCropSaveCompleteListener(savedUri -> {
            // Save again with lower quality while the result is larger than 2 MB
            if (imageFile.length() / 1024 / 1024.0f > 2 && maxSize > 20) {
                maxSize -= 10;
                // Example: a 3,500,000-byte file is 3417 KB after integer division, about 3.34 MB,
                // so quality drops from 100 to 90 and the crop is saved again. Starting from 100,
                // at most eight re-saves happen, down to quality 20.
                cropView.crop(new CropIwaSaveConfig.Builder(CropActivity.this.uri).setCompressFormat(Bitmap.CompressFormat.JPEG).setQuality(maxSize).build());
            } else {
                UiUtils.hideProgress();
                Intent data = new Intent();
                // The caller gets the saved URI under "data" and the absolute file path under
                // "file".
                data.putExtra("data", savedUri);
                data.putExtra("file", imageFile.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        cropView.setErrorListener(error -> {
            UiUtils.hideProgress();
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDone) {
            // The progress shown here is hidden by the save or error listener.
            UiUtils.showProgress(CropActivity.this);
            CropIwaView cropView = findViewById(R.id.crop_view);
            if (fromNote) {
                cropView.crop(new CropIwaSaveConfig.Builder(this.uri).setCompressFormat(Bitmap.CompressFormat.JPEG).setQuality(maxSize).build());
            } else {
                // Profile crops are scaled to 70×70 at quality 80. Later oversized re-saves use
                // maxSize instead.
                cropView.crop(new CropIwaSaveConfig.Builder(this.uri).setCompressFormat(Bitmap.CompressFormat.JPEG).setSize(70, 70).setQuality(80).build());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class Companion {
        public Companion() {}

        public final Intent newIntent(Context context, Uri imageUri, boolean fromNote) {
            return new Intent(context, CropActivity.class)
                    .putExtra(KEY_URI, imageUri)
                    .putExtra("fromNote", fromNote);
        }

        public final File createImageFile(Context context, String fileName) {
            File imagesDir = getImagesDir(context);
            // Without a name, the file is named with the current time in milliseconds.
            String newFileName = fileName == null ? System.currentTimeMillis() + ".png" : fileName;
            return new File(imagesDir, newFileName);
        }

        public final File createVideoFile(Context context) {
            File imagesDir = getImagesDir(context);
            return new File(imagesDir, System.currentTimeMillis() + ".m4p");
        }

        /**
         * The authority must match a FileProvider declared in the manifest. A null file is
         * replaced by a fresh image file.
         */
        public final Uri getUriForFile(Context context, File file) {
            return FileProvider.getUriForFile(
                    context,
                    "com.mivitra.applecabs.driver.provider",
                    file == null ? createImageFile(context, null) : file
            );
        }

        public final File getImagesDir(Context context) {
            File imagesDir = new File(context.getFilesDir(), "images");
            // Returns null when the directory is missing and cannot be created.
            if (!imagesDir.exists() && !imagesDir.mkdirs()) return null;
            return imagesDir;
        }
    }
}
