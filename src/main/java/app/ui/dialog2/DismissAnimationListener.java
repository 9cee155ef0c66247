package app.ui.dialog2;

import android.os.Handler;
import android.view.animation.Animation;

public class DismissAnimationListener implements Animation.AnimationListener {
  public final AppDialog dialog;

  public DismissAnimationListener(AppDialog appDialog) {
    dialog = appDialog;
  }

  @Override
  public void onAnimationStart(Animation animation) {
    /* noop */
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    /* noop */
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Posted rather than called directly, so the dialog is torn down only after this animation
    // callback has returned.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        AppDialog.dismissDialog(dialog);
      }
    });
  }
}
