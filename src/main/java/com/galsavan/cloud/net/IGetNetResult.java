/*
 * Reports a network result as text, or a failure reason.
 */
package com.galsavan.cloud.net;

public interface IGetNetResult {
    public void onSuccess(String result);
    public void onFailed(String reason);
}
