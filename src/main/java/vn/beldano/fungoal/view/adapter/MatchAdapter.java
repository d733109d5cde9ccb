/*
 * Declares an empty public class with no fields or methods.
 */
package vn.beldano.fungoal.view.adapter;

public class MatchAdapter {
}
