/*
 * Callbacks for server-reported failures: authentication, session timeout, identification and
 * subscription.
 */
package vn.beldano.fungoal.clientserver;

public interface OverallErrorListener {
    void onApiAuthenticationInValid(String message);

    void onServerSessionTimeout(String message);

    void onIdentificationInvalid(String message);

    void onNotSubscribe(String message);
}
