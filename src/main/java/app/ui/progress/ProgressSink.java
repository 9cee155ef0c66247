package app.ui.progress;

/**
 * Takes a bounded value: a maximum, then the current progress against it.
 */
public interface ProgressSink {
    void setMax(int maxSpeed);
    void setProgress(int progress);
}
