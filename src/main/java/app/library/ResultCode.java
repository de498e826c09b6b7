/*
 * Three outcome codes, switched on through SwitchMapHolder's ordinal table.
 */
package app.library;

public enum ResultCode {
    OK, REFUSED, RETRY
}
