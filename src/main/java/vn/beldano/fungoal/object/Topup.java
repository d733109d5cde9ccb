/*
 * Public holder for a top-up option's deposit, shortcode, command and message.
 */
package vn.beldano.fungoal.object;

public class Topup {
    public String deposit;
    public String shortcode;
    public String command;
    public String message;
}
