/*
 * Base for frame consumers that handle each captured bitmap in onFrame and hold a BallHost
 * listener.
 */
package app.evnorel.sink;

import android.graphics.Bitmap;

import app.evnorel.capture.BallHost;

public abstract class FrameSink {
    public BallHost listener;

    public abstract void onFrame(Bitmap bitmap, int counter);

    public void setListener(BallHost listener) { this.listener = listener; }
}
