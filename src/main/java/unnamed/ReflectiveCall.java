/*
 * Immutable grouping of a class, one of its methods and a target object; it stores them for a
 * reflective call but invokes nothing itself.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ReflectiveCall {
    public final Class<?> clazz;
    public final Method method;
    public final Object target;

    public ReflectiveCall(Class<?> clazz, Method method, Object target) {
        this.clazz = clazz;
        this.method = method;
        this.target = target;
    }
}
