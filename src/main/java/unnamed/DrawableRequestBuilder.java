/*
 * Fluent builder for image load requests that produce DrawableImage results, layered on
 * BaseRequestBuilder. Each public setter forwards to the matching super apply method and returns
 * this for chaining. The overridden apply methods route back through those setters, so calls from
 * base-class code and from callers both reach the same super logic. Construction installs a
 * cross-fade animation, and centerCrop and fitCenter add the image loader's matching
 * transformation.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

public class DrawableRequestBuilder<ModelType>
        extends BaseRequestBuilder<ModelType, SourceData, DecodedImage, DrawableImage> {
    public DrawableRequestBuilder(Context context, Class<ModelType> modelClass, ModelLoadProvider<ModelType, SourceData, DecodedImage, DrawableImage> streamModelLoader, ImageLoader glide, RequestQueueTracker requestTracker , RequestLifecycle lifecycle) {
        super(context, modelClass, streamModelLoader, DrawableImage.class, glide, requestTracker, lifecycle);
        // Every new builder starts with a cross-fade animation before any caller setting is
        // applied.
        useDefaultCrossFade();
    }

    public DrawableRequestBuilder<ModelType> centerCrop() {
        return transform(imageLoader.centerCropTransformation());
    }

    @Override
    @SuppressWarnings("unchecked")
    public DrawableRequestBuilder<ModelType> clone() {
        // The cast narrows the base-class copy to this builder type so chained calls keep the
        // subclass API.
        return (DrawableRequestBuilder<ModelType>) super.clone();
    }

    public final DrawableRequestBuilder<ModelType> useDefaultCrossFade() {
        super.applyAnimation(new CrossFadeFactory<>());
        return this;
    }

    public DrawableRequestBuilder<ModelType> setDecoder(
            SourceDecoder<SourceData, DecodedImage> decoder) {
        super.applyDecoder(decoder);
        return this;
    }

    public DrawableRequestBuilder<ModelType> setEncoder(
            ResultEncoder encoder) {
        super.applyEncoder(encoder);
        return this;
    }

    public DrawableRequestBuilder<ModelType> setPlaceholder(int resourceId) {
        super.applyPlaceholder(resourceId);
        return this;
    }

    public DrawableRequestBuilder<ModelType> fitCenter() {
        return transform(imageLoader.fitCenterTransformation());
    }

    public DrawableRequestBuilder<ModelType> setModel(ModelType model) {
        super.applyModel(model);
        return this;
    }

    public DrawableRequestBuilder<ModelType> setOverride(int width, int height) {
        super.applyOverride(width, height);
        return this;
    }

    public DrawableRequestBuilder<ModelType> setErrorResId(int resourceId) {
        super.applyError(resourceId);
        return this;
    }

    public DrawableRequestBuilder<ModelType> setTransition(RequestTransition _transition) {
        super.applyTransition(_transition);
        return this;
    }

    public DrawableRequestBuilder<ModelType> setCacheable(boolean cacheWrites) {
        super.applyCacheable(cacheWrites);
        return this;
    }

    public DrawableRequestBuilder<ModelType> setThumbnail(Thumbnail<SourceData> val) {
        super.applyThumbnail(val);
        return this;
    }

    /**
     * The varargs array is handed to the base class as given; several transformations can be
     * passed in one call.
     */
    public DrawableRequestBuilder<ModelType> transform(Transformation<DecodedImage>... transformations) {
        super.applyTransformations(transformations);
        return this;
    }

    /**
     * Hooks that let base-class code trigger the fit-center and center-crop shortcuts defined
     * here.
     */
    @Override
    public void applyFitCenter() {
        fitCenter();
    }

    @Override
    public void applyCenterCrop() {
        centerCrop();
    }

    @Override
    public BaseRequestBuilder applyDecoder(SourceDecoder decoder) {
        // setDecoder calls super.applyDecoder, so this override does not call itself again. The
        // same pattern holds for the other apply overrides.
        return setDecoder(decoder);
    }

    @Override
    public BaseRequestBuilder applyEncoder(ResultEncoder encoder) {
        return setEncoder(encoder);
    }

    @Override
    public LoadTarget<DrawableImage> into(ImageView imageView) {
        return super.into(imageView);
    }

    @Override
    public BaseRequestBuilder applyModel(Object model) {
        // Unchecked cast: because of erasure, a model of the wrong type is not caught here.
        return setModel((ModelType) model);
    }

    @Override
    public BaseRequestBuilder applyOverride(int width, int height) {
        return setOverride(width, height);
    }

    @Override
    public BaseRequestBuilder applyTransition(RequestTransition _transition) {
        return setTransition(_transition);
    }

    @Override
    public BaseRequestBuilder applyCacheable(boolean cacheWrites) {
        return setCacheable(cacheWrites);
    }

    @Override
    public BaseRequestBuilder applyThumbnail(Thumbnail val) {
        return setThumbnail(val);
    }

    @Override
    public BaseRequestBuilder applyTransformations(Transformation[] transformations) {
        // A raw array is passed to the generic varargs transform method.
        return transform(transformations);
    }
}
