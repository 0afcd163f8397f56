/*
 * Immutable record of a reflected method and the arguments it was called with, printed as the
 * declaring class, the method name and the argument list.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public final class MethodCall {
    public final Method method;
    public final List<?> args;

    public MethodCall(Method method, List<?> args) {
        this.method = method;
        this.args = Collections.unmodifiableList(args);
    }

    public Method getMethod() {
        return method;
    }

    @Override
    public String toString() {
        // A call to String.length with no arguments prints as "java.lang.String.length() []".
        return String.format("%s.%s() %s",
                method.getDeclaringClass().getName(),
                method.getName(),
                args);
    }
}
