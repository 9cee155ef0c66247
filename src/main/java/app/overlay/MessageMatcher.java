package app.overlay;

import android.os.Handler;
import android.os.Message;

public final class MessageMatcher implements Handler.Callback {
    /**
     * Returning true marks the message as handled, so the Handler's own handleMessage is skipped
     * for it; other messages still reach it.
     */
    public boolean handleMessage(Message msg) {
        return msg.what == MessageConstants.messageWhat; // messageWhat == 134
    }
}
