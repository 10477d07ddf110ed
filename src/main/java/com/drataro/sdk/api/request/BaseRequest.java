package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.db.PMSDB;

/**
 * Base of the API requests: the context, the API caller and the SDK's database.
 */
public class BaseRequest {
    protected Context mContext;
    protected APIManager apiManager;
    protected PMSDB mDB;
    /** Set by requests that page, once the last answer has come. */
    protected boolean isComplete;

    public BaseRequest(Context context) {
        mContext = context;
        apiManager = new APIManager(context);
        mDB = PMSDB.getInstance(context);
    }
}
