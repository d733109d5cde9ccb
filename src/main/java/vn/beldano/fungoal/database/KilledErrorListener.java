/*
 * Callback interface whose single method takes no arguments.
 */
package vn.beldano.fungoal.database;

public interface KilledErrorListener {
    void onKilledBySystem();
}
