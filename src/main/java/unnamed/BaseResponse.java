package unnamed;

/**
 * Common part of the backend's answers: the return code (1 or 200 for success), the message, and
 * the no-show countdown some booking answers carry.
 */
public class BaseResponse {

    public int returnCode;

    public String msg;

    public Integer durationCountdownNoshow;

    public final int getReturnCode() {
        return this.returnCode;
    }

    public final void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public final Integer getDurationCountdownNoshow() {
        return this.durationCountdownNoshow;
    }
}
