package unnamed;

import retrofit2.Response;

import java.util.Objects;

/** Exception for an unexpected response. */
public class HttpException extends RuntimeException {
  public final int code;
  public final String message;
  public final transient Response<?> response;

  /**
   * getMessage runs before any field is assigned. A null response therefore throws
   * NullPointerException with message "response == null".
   */
  public HttpException(Response<?> response) {
    super(getMessage(response));
    this.code = response.code();
    this.message = response.message();
    this.response = response;
  }

  public static String getMessage(Response<?> response) {
    Objects.requireNonNull(response, "response == null");
    return "HTTP " + response.code() + " " + response.message();
  }

  /** HTTP status code. */
  public int code() {
    return code;
  }

  /** HTTP status message. */
  public String message() {
    return message;
  }

  /**
   * The full HTTP response. This may be null if the exception was serialized.
   */
  public Response<?> response() {
    return response;
  }
}
