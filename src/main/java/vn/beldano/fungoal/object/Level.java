/*
 * Holds a level's min and max bounds and icon, with no checks.
 */
package vn.beldano.fungoal.object;

public class Level {
    public int min;
    public int max;
    public String icon;
}
