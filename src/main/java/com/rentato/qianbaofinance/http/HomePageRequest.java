/*
 * Keeps the Context it is given and defines no request method of its own.
 */
package com.rentato.qianbaofinance.http;

import android.content.Context;

public class HomePageRequest extends BaseRequest {

    private Context context;

    public HomePageRequest(Context context) {
        this.context = context;
    }
}
