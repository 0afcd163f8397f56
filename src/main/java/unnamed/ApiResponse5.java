/*
 * Serializable holder pairing a Gson JsonObject response with an integer return code; both fields
 * are public, also reachable through plain getters and setters, and start as null and 0.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.io.Serializable;

public final class ApiResponse5 implements Serializable {

  public JsonObject response;
  public int returnCode;

  public ApiResponse5() {
  }

  public final JsonObject getResponse() {
    return this.response;
  }

  public final int getReturnCode() {
    return this.returnCode;
  }

  public final void setResponse(JsonObject response) {
    this.response = response;
  }

  public final void setReturnCode(int returnCode) {
    this.returnCode = returnCode;
  }
}
