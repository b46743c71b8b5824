/*
 * A single callback reports the outcome, and the three value kinds must be told apart.
 */
package app.tencent.wxapi;

/**
 * Result of a WeChat sign-in, share or mini-program request: the code (or a result text) on
 * success, "" when the user cancelled or denied, null on failure.
 */
public interface LoginCallback {

    void onResult(String code);
}
