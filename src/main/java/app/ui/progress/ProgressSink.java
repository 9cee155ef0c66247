/*
 * Receives a maximum and a current progress value to display, as ProgressCircleView does.
 */
package app.ui.progress;

public interface ProgressSink {
    void setMax(int max);
    void setProgress(int progress);
}
