package unnamed;

import com.google.gson.reflect.TypeToken;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

/**
 * The type helpers CallAdapter.Factory2 hands on; Retrofit keeps its own (Utils) package-private.
 */
public final class TypeUtils {
    /** The index-th type argument of type, a wildcard read as its upper bound. */
    public static Type getParameterUpperBound(int index, ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException("Index " + index + " not in range [0," + types.length + ") for " + type);
        }
        Type paramType = types[index];
        return paramType instanceof WildcardType ? ((WildcardType) paramType).getUpperBounds()[0] : paramType;
    }

    /** The class behind type: List for List<String>, its bound for a wildcard, Object for a type variable. */
    public static Class<?> getRawType(Type type) {
        return TypeToken.get(type).getRawType();
    }
}
