/*
 * Stand-in for the ojc compiler's Scanner, which can't be had here. A position, as the stand-in
 * Compiler packs it, holds the line above its low 12 bits and the column in them.
 */
package oracle.ojc.compiler;

public class Scanner {

    public static int positionToLine(int pos) {
        return pos >>> 12;
    }
}
