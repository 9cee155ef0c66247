package app.ui.dialog2;

import app.ui.dialog.view.DialogHost;

/**
 * Keeps the dialog so the host's state callbacks can act on it.
 */
public class DialogStateListener implements DialogHost.StateListener {
  public final AppDialog dialog;

  public DialogStateListener(AppDialog appDialog) {
    dialog = appDialog;
  }
}
