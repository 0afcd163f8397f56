package unnamed;

import com.nimbusds.jose.Requirement;
import net.minidev.json.JSONAware;
import net.minidev.json.JSONValue;

import java.io.Serializable;

/**
 * Identity is the name alone. The requirement level plays no part in equals or hashCode.
 */
public class Algorithm implements JSONAware, Serializable {

  public static final long serialVersionUID = 1L;


  /**
   * The "none" algorithm.
   */
  public static final Algorithm NONE = new Algorithm("none", Requirement.REQUIRED);


  /**
   * The algorithm name.
   */
  public final String name;


  /**
   * The algorithm requirement level.
   *
   */
  public final Requirement requirement;


  /**
   * Creates a new algorithm with the specified name.
   *
   * @param name The algorithm. Must not be {@code null}.
   */
  public Algorithm(final String name) {

    // The requirement level stays null, meaning not specified.
    this(name, null);
  }


  /**
   * Creates a new algorithm with the specified name an requirement level.
   *
   * @param name        The algorithm. Must not be {@code null}.
   * @param requirement The algorithm requirement level, {@code null} if not
   *                    specified.
   *
   */
  public Algorithm(final String name, final Requirement requirement) {

    // Rejected here because hashCode, toString and toJSONString all dereference name.
    if (name == null)
      throw new IllegalArgumentException("The algorithm name must not be null");

    this.name = name;

    this.requirement = requirement;
  }


  /**
   * Gets the algorithm name.
   *
   * @return The algorithm name.
   */
  public final String getName() {

    return name;
  }


  /**
   * <p>Gets the requirement level for the algorithm.
   *
   * @return The requirement level, {@code null} if not specified.
   *
   */
  public final Requirement getRequirement() {

    return requirement;
  }


  /**
   * Returns the hash code of the algorithm {@code name}.
   *
   * @return The hash code.
   */
  @Override
  public final int hashCode() {

    return name.hashCode();
  }


  /**
   * Tests this algorithm for equality with the specified object.
   *
   * @param object The object to compare, {@code null} returns {@code false}.
   *
   * @return {@code true} if the object is of the {@code Algorithm} class or
   * subclass and the {@code name} fields are equal, else
   * {@code false}.
   */
  @Override
  public boolean equals(final Object object) {

    // toString is final and returns name, so this compares names. An instance and a subclass
    // instance with the same name are equal.
    return object != null && object instanceof Algorithm && toString().equals(object.toString());
  }


  /**
   * Gets a JSON representation of this algorithm.
   *
   * @return The JSON representation of the algorithm:
   *
   * <pre>
   *     "algorithm_name"
   * </pre>
   */
  @Override
  public final String toJSONString() {

    // Escaping keeps quotes or backslashes in the name from breaking the JSON string.
    return "\"" + JSONValue.escape(name) + "\"";
  }


  /**
   * Returns the algorithm name.
   *
   * @return The algorithm name.
   */
  @Override
  public final String toString() {

    return name;
  }
}
