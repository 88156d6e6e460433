/*
 * Stand-in for the com.lanrator.sync.http helper, which no registry serves: the callbacks of one
 * request, each called on the main thread.
 */
package com.lanrator.sync.http;

public class AsyncHttpResponseHandler {

    public void onStart() {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }
}
