/*
 * Public code, message and amount fields of an exchange reply.
 */
package model;

public class ExchangeResult {
    public int code;
    public String message;
    public int amount;
}
