package unnamed;

public final class ApiResponse extends BaseModel {

    /**
     * May be null; getResponse returns it unchecked.
     */
    public Receipt response;

    public final Receipt getResponse() {
        return response;
    }
}
