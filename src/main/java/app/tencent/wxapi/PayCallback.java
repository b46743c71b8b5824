/*
 * A single callback for the payment outcome.
 */
package app.tencent.wxapi;

/**
 * Result of a WeChat payment: "ok" on success, "" when the user cancelled, null on failure.
 */
public interface PayCallback {

    void onResult(String result);
}
