package app.ui.dialog2;

import android.content.DialogInterface;
import android.widget.CompoundButton;

/**
 * Forwards a checkbox change as a multi-choice click on the dialog.
 */
public class MultiChoiceListener implements CompoundButton.OnCheckedChangeListener {
  public final AppDialog dialog;
  public final int which;
  public final DialogInterface.OnMultiChoiceClickListener listener;

  public MultiChoiceListener(AppDialog appDialog, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener, int index) {
    dialog = appDialog;
    listener = onMultiChoiceClickListener;
    // The item's position in the list, fixed when the listener is created.
    which = index;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (listener != null) {
      // The new checked state is taken from the button itself, so it matches what the user sees.
      listener.onClick(dialog, which, isChecked);
    }
  }
}
