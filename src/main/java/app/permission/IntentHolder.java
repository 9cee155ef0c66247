/*
 * A single enum constant holds one Intent; the field is volatile so a write on one thread is seen
 * by readers on other threads.
 */
package app.permission;

import android.content.Intent;

public enum IntentHolder {

    INSTANCE;

    public volatile Intent intent = null;

}
