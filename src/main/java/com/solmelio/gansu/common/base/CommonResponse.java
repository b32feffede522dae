/*
 * Base of every response type: _success is false by default, and only the parsers in this code set
 * it to true.
 */
package com.solmelio.gansu.common.base;

/** Parent of every response; data is the server's payload as Gson parsed it. */
public class CommonResponse {
    public boolean _success;
    private Object data;

    public void set_success(boolean success) {
        _success = success;
    }

    public Object getData() {
        return data;
    }
}
