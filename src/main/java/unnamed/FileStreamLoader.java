/*
 * Loads File models as InputStreams for Glide by passing them to a Uri-to-InputStream loader,
 * which the base FileLoader wraps. The nested factory fetches that Uri loader from the factories
 * registry on every build call. It keeps no state, so teardown has nothing to release.
 */
package unnamed;

import com.bumptech.glide.load.model.stream.StreamModelLoader;

import com.bumptech.glide.load.model.FileLoader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class FileStreamLoader extends FileLoader<InputStream> implements StreamModelLoader<File> {

    public FileStreamLoader(ModelLoader<Uri, InputStream> concreteLoader) {
        super(concreteLoader);
    }

    public static class FileStreamLoaderFactory implements ModelLoaderFactory<File, InputStream> {
        @Override
        public ModelLoader<File, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new FileStreamLoader(factories.buildModelLoader(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {

        }
    }
}
