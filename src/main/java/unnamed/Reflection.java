package unnamed;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.ReflectionFactory;

public class Reflection {
    static {
        // Loads the full implementation by name, so it is used only when present at runtime.
        ReflectionFactory reflectionFactory = null;
        try {
            reflectionFactory = (ReflectionFactory) Class.forName(
                "kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
                .newInstance();
        } catch (ClassCastException|ClassNotFoundException|InstantiationException
            |IllegalAccessException e) {
            // full reflection is not available; the default factory is used below
        }
        // Any load failure leaves the plain factory, so factory is never null after class init.
        factory = reflectionFactory != null ? reflectionFactory : new ReflectionFactory();
    }

    public static final ReflectionFactory factory;

    /**
     * Passes f to the factory and returns the same object.
     */
    public static KFunctionModifiers mutableProperty0(MutableProperty0Ref f) {
        factory.mutableProperty0(f);
        return f;
    }

    public static KClassRef getOrCreateKotlinClass(Class jClass) {
        return factory.getOrCreateKotlinClass(jClass);
    }

    public static KPackageRef getOrCreatePackage(Class jClass) {
        // The module name is always empty.
        return factory.getOrCreatePackage(jClass, "");
    }

    public static KMutableProperty1Ref mutableProperty1(MutableProperty1Ref f) {
        factory.mutableProperty1(f);
        return f;
    }

    public static String renderType(TypeRef type) {
        return factory.renderType(type);
    }

    public static String renderLambda(Lambda lambda) {
        return factory.renderLambda(lambda);
    }
}
