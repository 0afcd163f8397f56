package unnamed;

/** Answer of a passenger top-up ("topUpForPax"). */
public class ApiResponse2 extends BaseResponse {
}
