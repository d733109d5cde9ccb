/*
 * Public holder for a badge's image, name and description text.
 */
package vn.beldano.fungoal.object;

public class Badge {
    public String image;
    public String name;
    public String description;
}
