/*
 * Gson fills c, s and l from keys of those names; a missing key leaves 0.
 */
package com.solmelio.gansu.dao.model.response.main;

import com.solmelio.gansu.common.base.CommonResponse;

public class NewsVersionResponse extends CommonResponse {
    private int c;
    private int s;
    private int l;

    public int getC() {
        return c;
    }

    public int getS() {
        return s;
    }

    public int getL() {
        return l;
    }
}
