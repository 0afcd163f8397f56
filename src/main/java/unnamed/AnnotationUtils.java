package unnamed;

import java.lang.annotation.Annotation;

/**
 * The annotation look-up AnnotationInstance calls; Retrofit keeps its own (Utils) package-private.
 */
public final class AnnotationUtils {
    /** Whether any of the annotations is of the given type. */
    public static boolean contains(Annotation[] annotations, Class<? extends Annotation> type) {
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                return true;
            }
        }
        return false;
    }
}
