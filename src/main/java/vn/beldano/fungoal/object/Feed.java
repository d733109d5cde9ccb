/*
 * Public feed entry with a type code, two text lines, an image, a date and two ids. The TYPE_
 * constants name type codes, but nothing here checks them.
 */
package vn.beldano.fungoal.object;

public class Feed {
    public static final int TYPE_PM = 1;
    public static final int TYPE_NEWS = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_MATCH = 4;
    public static final int TYPE_TOPIC = 5;
    public static final int TYPE_BET = 6;
    public int id;
    public int type;
    public String firstText, secondText;
    public String image;
    public String date;
    public int feedId;
}
