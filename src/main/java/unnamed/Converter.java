package unnamed;

/**
 * A converter to convert the request data into out object.
 */
public interface Converter<T> {

    /**
     * Turns one request's data into a T.
     */
    T convert(RequestData requestData) ;
}
