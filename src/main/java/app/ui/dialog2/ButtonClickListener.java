package app.ui.dialog2;

import android.content.DialogInterface;
import android.view.View;

/**
 * Gives a plain view click the DialogInterface form, passing the dialog and the button id fixed at
 * construction.
 */
public class ButtonClickListener implements View.OnClickListener {
  public final AppDialog dialog;
  public final int which;
  public final DialogInterface.OnClickListener listener;

  public ButtonClickListener(AppDialog appDialog, DialogInterface.OnClickListener onClickListener, int whichButton) {
    dialog = appDialog;
    listener = onClickListener;
    which = whichButton;
  }

  public void onClick(View v) {
    // A null listener makes the click do nothing.
    if (listener != null) {
      listener.onClick(dialog, which);
    }
  }
}
