/*
 * Stand-in for the ojc compiler's ErrorInfo interface, which can't be had here: the number and the
 * text of a diagnostic.
 */
package oracle.ojc.interfaces;

public interface ErrorInfo {

    int getNumber();

    String getMessage();
}
