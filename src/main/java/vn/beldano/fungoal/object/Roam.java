/*
 * Public holder pairing an integer id with a message text.
 */
package vn.beldano.fungoal.object;

public class Roam {
    public int id;
    public String message;
}
