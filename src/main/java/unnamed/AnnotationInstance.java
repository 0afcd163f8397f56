package unnamed;

import retrofit2.SkipCallbackExecutor;

import java.lang.annotation.Annotation;

public final class AnnotationInstance implements SkipCallbackExecutor {
	public static final SkipCallbackExecutor INSTANCE = new AnnotationInstance();

	/**
	 * Returns the array unchanged if it already holds a SkipCallbackExecutor; otherwise a new array of length n
	 * + 1 with this marker first.
	 */
	public static Annotation[] appendMarker(final Annotation[] original) {
		if (AnnotationUtils.contains(original, SkipCallbackExecutor.class)) {
			return original;
		}
		final Annotation[] result = new Annotation[original.length + 1];
		result[0] = INSTANCE;
		System.arraycopy(original, 0, result, 1, original.length);
		return result;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return SkipCallbackExecutor.class;
	}

	@Override
	public boolean equals(final Object object) {
		return object instanceof SkipCallbackExecutor;
	}

	/**
	 * Zero matches the annotation hash rule for a type with no members.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public String toString() {
		return "@" + SkipCallbackExecutor.class.getName() + "()";
	}
}
