/*
 * Retrofit converter factory that lets a service method declare Optional<T> as its response type.
 * For such types it asks Retrofit for the next converter able to read T. It then wraps that
 * converter's output in an Optional, which is empty when the output is null.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class OptionalConverterFactory extends Converter.Factory {
    public static final Converter.Factory FACTORY = new OptionalConverterFactory();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotationArr, Retrofit retrofit) {
        // Returning null tells Retrofit that this factory does not handle the type, so Retrofit
        // tries the other registered factories.
        if (getRawType(type) != Optional.class) {
            return null;
        }
        // The declared type must be parameterized; for Optional<User>, the first type argument
        // User is the type looked up below.
        Type parameterUpperBound = getParameterUpperBound(0, (ParameterizedType) type);
        Converter<ResponseBody, ?> converter = retrofit.responseBodyConverter(parameterUpperBound, annotationArr);
        return new OptionalConverter(converter);
    }

    public static final class OptionalConverter<T> implements Converter<ResponseBody, Optional<T>> {
        public final Converter<ResponseBody, T> delegate;

        @Override
        public Optional<T> convert(ResponseBody responseBody) throws IOException {
            Optional<T> ofNullable = Optional.ofNullable(this.delegate.convert(responseBody));
            return ofNullable;
        }

        public OptionalConverter(Converter<ResponseBody, T> converter) {
            this.delegate = converter;
        }
    }
}
