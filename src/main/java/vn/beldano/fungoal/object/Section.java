/*
 * Marks a list section, whose type holds TYPE_HEADER or TYPE_LOADMORE.
 */
package vn.beldano.fungoal.object;

public class Section {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_LOADMORE = 1;
    public int type;
}
