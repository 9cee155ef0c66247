/*
 * Rectangle edges where right and bottom start at -1 to mark them unset.
 */
package app.anchor.detect;

public class Bounds {
    public int left;
    public int top;
    public int right = UNINITIALIZED_VALUE;
    public int bottom = UNINITIALIZED_VALUE;

    private static final int UNINITIALIZED_VALUE = -1;
}
