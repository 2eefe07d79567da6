/*
 * Callback pair for an HTTP request, each passing a result entity plus text.
 */
package com.bravanor.eyemaster.listener;

public interface HttpReqListener {
    void onSucces(Object resultEntity,String result);
    void onFail(Object resultEntity,String msg);
}
