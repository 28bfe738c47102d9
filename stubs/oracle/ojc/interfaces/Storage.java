/*
 * Stand-in for the ojc compiler's Storage interface, which can't be had here: the source file that
 * a diagnostic belongs to.
 */
package oracle.ojc.interfaces;

public interface Storage {

    String getPath();
}
