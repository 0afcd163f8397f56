package unnamed;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transforming {@link ImageResource}s.
 *
 * @param <T> The type of {@link ImageResource} this transformation can handle.
 */
public interface Transformation<T> {

    /**
     * Returns the transformed {@link ImageResource} for the given resource and target size.
     *
     * @param resource The original {@link ImageResource} container.
     * @param outWidth The requested width.
     * @param outHeight The requested height.
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    /**
     * Returns the id of this transformation.
     */
    String getId();
}
