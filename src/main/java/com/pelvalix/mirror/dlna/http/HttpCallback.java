/*
 * A single listener type carries both outcomes, so callers implement success and failure together.
 */
package com.pelvalix.mirror.dlna.http;

/**
 * Result of an HttpClient request: the response body, or the failure.
 */
public interface HttpCallback {
    void onRespnose(String response);

    void onFailed(Exception e);
}
