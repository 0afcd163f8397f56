package unnamed;

import java.lang.annotation.Annotation;

public final class AnnotationInstance implements Marker {
	public static final Marker INSTANCE = new AnnotationInstance();

	/**
	 * Returns the array unchanged if it already holds a Marker; otherwise a new array of length n
	 * + 1 with this marker first.
	 */
	public static Annotation[] appendMarker(final Annotation[] original) {
		if (AnnotationUtils.contains(original, Marker.class)) {
			return original;
		}
		final Annotation[] result = new Annotation[original.length + 1];
		result[0] = INSTANCE;
		System.arraycopy(original, 0, result, 1, original.length);
		return result;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return Marker.class;
	}

	@Override
	public boolean equals(final Object object) {
		return object instanceof Marker;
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
		return "@" + Marker.class.getName() + "()";
	}
}
