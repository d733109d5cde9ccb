/*
 * Public holder for a tip's title, message, image, date and id.
 */
package vn.beldano.fungoal.object;

public class Tips {
    public String title;
    public String message;
    public String image;
    public String date;
    public int id;
}
