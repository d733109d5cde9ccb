/*
 * Public holder for a group's value, color, icon and style.
 */
package vn.beldano.fungoal.object;

public class Group {
    public int value;
    public String color;
    public String icon;
    public int style;
}
