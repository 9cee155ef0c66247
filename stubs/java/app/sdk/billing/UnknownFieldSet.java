// Stands in for the unknown-field set of a message library whose internals an SDK bundled: the
// first count slots of tags (field number << 3 | wire type) and values are in use.
package app.sdk.billing;

public final class UnknownFieldSet {
    public int count;
    public int[] tags = new int[0];
    public Object[] values = new Object[0];
}
