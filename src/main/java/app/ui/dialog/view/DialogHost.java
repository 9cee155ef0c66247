/*
 * A FrameLayout that adds only a public stateListener field; AppDialog sets it to a
 * DialogStateListener wrapping itself when it builds its views, before the card is added.
 */
package app.ui.dialog.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of an AppDialog: it holds the dialog's card and keeps the listener through which
 * the dialog is reachable from the view tree.
 */
public class DialogHost extends FrameLayout {

    /** Marks the object that ties the host to its dialog. */
    public interface StateListener {
    }

    public StateListener stateListener;

    public DialogHost(Context context) {
        super(context);
    }
}
