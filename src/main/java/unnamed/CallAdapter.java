/*
 * Declares an adapter that turns a Retrofit Call<R> into a T, with getResponseType giving the
 * response type. It also declares an abstract factory that picks an adapter from a method's return
 * type and annotations.
 */
package unnamed;

import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import retrofit2.Call;

public interface CallAdapter<R, T> {
   Type getResponseType();

   T adapt(Call<R> call);

   public abstract static class Factory2 {
      public abstract CallAdapter<?, ?> getCallAdapter(Type returnType, Annotation[] annotations, Retrofit client);

      public static Type getParameterUpperBound(int index, ParameterizedType type) {
         return TypeUtils.getParameterUpperBound(index, type);
      }

      public static Class<?> getRawType(Type type) {
         return TypeUtils.getRawType(type);
      }
   }
}
