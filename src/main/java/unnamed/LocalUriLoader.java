/*
 * Glide model loader base that turns a Uri into a data fetcher. File, content and android.resource
 * URIs go to the subclass hooks, and an asset URI is converted to an asset path first. http and
 * https URIs are wrapped in a GlideUrl and passed to the network loader; any other case returns
 * null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

public abstract class LocalUriLoader<T> implements ModelLoader<Uri, T> {
    public final Context context;
    public final ModelLoader<GlideUrl, T> networkLoader;

    public abstract DataFetcher<T> loadFromAssetPath(Context context, String assetPath);

    public abstract DataFetcher<T> loadFromUri(Context context, Uri uri);

    public LocalUriLoader(Context context, ModelLoader<GlideUrl, T> networkLoader) {
        this.context = context;
        this.networkLoader = networkLoader;
    }

    @Override
    public final DataFetcher<T> getResourceFetcher(Uri uri, int width, int height) {
        String scheme = uri.getScheme();
        if (isLocalScheme(scheme)) {
            if (AssetUriParser.isAssetUri(uri)) {
                return loadFromAssetPath(this.context, AssetUriParser.toAssetPath(uri));
            }
            return loadFromUri(this.context, uri);
        } else if (this.networkLoader == null || (!"http".equals(scheme) && !"https".equals(scheme))) {
            return null;
        } else {
            return this.networkLoader.getResourceFetcher(new GlideUrl(uri.toString()), width, height);
        }
    }

    /**
     * A null scheme matches none of the three, so it takes the non-local path.
     */
    public static boolean isLocalScheme(String scheme) {
        return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }
}
