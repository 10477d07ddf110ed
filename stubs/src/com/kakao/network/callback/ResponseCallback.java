/*
 * Stand-in for the Kakao link SDK's request callback, which the registry does not serve. Each
 * request answers exactly one of the two methods.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
