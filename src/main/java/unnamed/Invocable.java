/*
 * Describes a callable Kotlin element by its parameters, return type, type parameters, visibility
 * and modifiers. call invokes it with positional arguments, and callBy invokes it with a map of
 * arguments.
 */
package unnamed;

import kotlin.reflect.KAnnotatedElement;

import java.util.List;
import java.util.Map;
import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

public interface Invocable<R> extends KAnnotatedElement {
    List<Object> getParameters();

    KType getReturnType();

    List<Object> getTypeParameters();

    KVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();

    R call(Object... args);

    R callBy(Map<Object, ? extends Object> args);
}
