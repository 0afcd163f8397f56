/*
 * Static front for Kotlin reflection that picks its factory once, during class initialization. It
 * tries to instantiate kotlin-reflect's full ReflectionFactoryImpl by name and otherwise falls
 * back to the basic ReflectionFactory. Every method forwards to that single final factory.
 */
package unnamed;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.MutablePropertyReference1;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty1;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.ReflectionFactory;

public class Reflection {
    static {
        ReflectionFactory reflectionFactory = null;
        try {
            // Only the four listed exception types lead to the fallback; any other exception
            // escapes the static initializer.
            reflectionFactory = (ReflectionFactory) Class.forName(
                "kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
                .newInstance();
        } catch (ClassCastException|ClassNotFoundException|InstantiationException
            |IllegalAccessException e) {
            // full reflection is not available; the default factory is used below
        }
        factory = reflectionFactory != null ? reflectionFactory : new ReflectionFactory();
    }

    public static final ReflectionFactory factory;

    /**
     * The factory is called for its effect and its result is discarded, so the given reference
     * itself is returned; mutableProperty1 works the same way.
     */
    public static KMutableProperty0 mutableProperty0(MutablePropertyReference0 f) {
        factory.mutableProperty0(f);
        return f;
    }

    public static KClass getOrCreateKotlinClass(Class jClass) {
        return factory.getOrCreateKotlinClass(jClass);
    }

    public static KDeclarationContainer getOrCreatePackage(Class jClass) {
        return factory.getOrCreateKotlinPackage(jClass, "");
    }

    public static KMutableProperty1 mutableProperty1(MutablePropertyReference1 f) {
        factory.mutableProperty1(f);
        return f;
    }

    /**
     * renderType and renderLambda both go through renderLambdaToString.
     */
    public static String renderType(FunctionBase type) {
        return factory.renderLambdaToString(type);
    }

    public static String renderLambda(Lambda lambda) {
        return factory.renderLambdaToString(lambda);
    }
}
