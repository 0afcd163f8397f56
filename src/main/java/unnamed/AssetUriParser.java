package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Asset URIs (file:///android_asset/...) for LocalUriLoader; Glide 3.7 keeps its own parser
 * package-private.
 */
public final class AssetUriParser {
    public static final String ASSET_PATH_SEGMENT = "android_asset";
    public static final String ASSET_PREFIX = ContentResolver.SCHEME_FILE + ":///" + ASSET_PATH_SEGMENT + "/";

    /** A file URI whose first path segment is android_asset. */
    public static boolean isAssetUri(Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && ASSET_PATH_SEGMENT.equals(uri.getPathSegments().get(0));
    }

    /** The path inside the assets: what follows file:///android_asset/. */
    public static String toAssetPath(Uri uri) {
        return uri.toString().substring(ASSET_PREFIX.length());
    }
}
