/*
 * Response wrapper whose payload is a single Receipt, read through getResponse.
 */
package unnamed;

public final class ApiResponse extends BaseResponse {

    public Receipt response;

    public final Receipt getResponse() {
        return response;
    }
}
