/*
 * Exception extending my, with the four usual constructors each passing its arguments straight to
 * the matching super constructor.
 */
package unnamed;

public class QueryException extends my {
  static final long serialVersionUID = 1L;

  public QueryException() {
    super();
  }

  public QueryException(String message) {
    super(message);
  }

  public QueryException(String message, Throwable cause) {
    super(message, cause);
  }

  public QueryException(Throwable cause) {
    super(cause);
  }
}
