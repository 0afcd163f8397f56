package unnamed;

/** Answer of accepting a job ("accept" / "acceptPre"): the return code and, when refused, the job limit reached. */
public class JobResponse extends BaseResponse {

    public Integer limit;

    public final Integer getLimit() {
        return this.limit;
    }
}
