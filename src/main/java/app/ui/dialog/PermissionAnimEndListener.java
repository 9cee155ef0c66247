/*
 * When an animator finishes, passes the stored PermissionBottomAnimView to
 * PermissionBottomAnimView.startAnimationFor, so the next animation starts on that view.
 */
package app.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dalrizo.bankshooter.view.PermissionBottomAnimView;

public class PermissionAnimEndListener extends AnimatorListenerAdapter {
    public final PermissionBottomAnimView view;
    public PermissionAnimEndListener(PermissionBottomAnimView view) {
        this.view = view;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        PermissionBottomAnimView.startAnimationFor(view);
    }
}
