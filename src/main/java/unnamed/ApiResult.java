/*
 * Serializable result holder carrying a status string plus two integer codes, which can be read
 * and written either as public fields or through plain getters and setters.
 */
package unnamed;

import java.io.Serializable;

public final class ApiResult implements Serializable {
    public String status;
    public int code;
    public int returnCode;

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final int getReturnCode() {
        return this.returnCode;
    }

    public final void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
}
