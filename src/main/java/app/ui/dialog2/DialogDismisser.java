package app.ui.dialog2;

/**
 * Posting this defers the dismiss call to whichever thread and looper it is run on.
 */
public class DialogDismisser implements Runnable {
    public final AppDialog dialog;

    public DialogDismisser(AppDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        this.dialog.dismiss();
    }
}
