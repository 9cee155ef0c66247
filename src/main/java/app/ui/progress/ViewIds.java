/*
 * Holds fixed integer view ids as constants for finding views by id.
 */
package app.ui.progress;

public final class ViewIds {

    public static final int background = 0x7f07004d;
    public static final int container = 0x7f070080;
    public static final int details_label = 0x7f07008a;
    public static final int label = 0x7f0700ac;
}
