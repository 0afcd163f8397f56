/*
 * Holds a call record as four strings (id, name, phone and timestamp) alongside whatever
 * BaseResponse adds, with plain getters and setters.
 */
package unnamed;

public final class CallInfo extends BaseResponse {
    /**
     * Fields are public, so code can change them without going through the setters.
     */
    public String callId;

    public String name;

    public String phone;

    public String timestamp;

    public final String getCallId() {
        return this.callId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final void setCallId(String paramString) {
        this.callId = paramString;
    }

    public final void setName(String paramString) {
        this.name = paramString;
    }

    public final void setPhone(String paramString) {
        this.phone = paramString;
    }

    public final void setTimestamp(String paramString) {
        this.timestamp = paramString;
    }
}
