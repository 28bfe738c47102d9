/*
 * Stand-in for the ojc compiler's Log interface, which can't be had here: the members that the
 * stand-in compiler (stubs/oracle/ojc/compiler/Compiler.java) reports through.
 */
package oracle.ojc.interfaces;

public interface Log {

    void println(String line);

    void printError(Storage source, int pos, ErrorInfo info);

    void printWarning(Storage source, int pos, ErrorInfo info);
}
