/*
 * Serializable holder for three strings: a code, a message and an action. Each is exposed both as
 * a public field and through a plain getter and setter.
 */
package unnamed;

import java.io.Serializable;

public final class ActionMessage implements Serializable {

    public String code;

    public String msg;

    public String action;

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(String str) {
        this.msg = str;
    }

    public final String getAction(){
        return this.action;
    }

    public final void setAction(String action){
        this.action = action;
    }
}
