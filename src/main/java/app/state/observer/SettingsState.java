/*
 * Holds app-wide settings and runtime flags, and broadcasts selected changes to registered
 * observers under string keys. Each setter updates its field, marks the registry dirty and then
 * notifies, so observers already see the new value. Most setters skip notification when the value
 * is unchanged. Only paused and orientation are volatile; the other flags are plain fields read
 * and written directly.
 */
package app.state.observer;

public class SettingsState extends ListenerRegistry {

    public static final String GAME_STATE = "game_state";

    public static final String ORIENTATION_STATE = "orientation";

    public static final String ASSISTLINE_STATE = "assistLineOpenState";

    public static final String REWARD_STATE = "rewardState";

    //Game Running State
    /**
     * Whether the game is paused; changes are notified under {@code game_state}.
     */
    public volatile boolean paused = false;

    public boolean featureFlagA = false;
    public boolean featureFlagC = false;
    public boolean assistLineVisible = false;
    public boolean featureFlagD = false;
    public boolean featureFlagE = false;
    public boolean featureFlagF = false;

    public boolean featureFlagG = false;
    public int guidelineStyle = 0;

    // reward is got
    public boolean rewardGranted = false;

    public boolean assistLineOpen = false;

    // paid subscription active
    public boolean premium = false;
    // screen capture is running
    public boolean screenshotEnabled = false;
    // a game session of GameService runs
    public boolean inGame = false;
    // the detection engine failed; detection stops for good
    public boolean authCompleted = false;
    // the first remote-config fetch succeeded
    public boolean remoteConfigLoaded = false;
    public boolean guidelineLogged = false;
    public boolean guideOkLogged = false;
    //Screen orientation
    public volatile int orientation;
    // when set, the next orientation change is ignored once
    public boolean skipNextOrientation = false;

    /**
     * pause and resume send "pause" or "resume" as the value under game_state. They do nothing if
     * the game is already in that state.
     */
    public  void resume(){
        if (paused) {
            paused = false;
            markDirty();
            notifyListeners(SettingsState.GAME_STATE, "resume");
        }
    }

    public void pause(){
        if (!paused) {
            paused = true;
            markDirty();
            notifyListeners(SettingsState.GAME_STATE, "pause");
        }
    }

    /**
     * With orientation 0 and skipNextOrientation set, a call with 1 clears the flag and returns
     * false, leaving orientation at 0. A later call with 1 stores it, notifies and returns true.
     */
    public synchronized boolean updateOrientation(int newOrientation) {
        if (newOrientation != orientation) {
            if (skipNextOrientation) {
                skipNextOrientation = false;
                return false;
            }
            orientation = newOrientation;
            markDirty();
            notifyListeners(ORIENTATION_STATE, newOrientation);
            return true;
        }
        return false;
    }

    /**
     * Notifies even when the value is unchanged and passes null, so observers must read
     * assistLineOpen themselves.
     */
    public void setAssistLineOpen(boolean open){
        assistLineOpen = open;
        markDirty();
        notifyListeners(ASSISTLINE_STATE, null);
    }

    public void setRewardState(boolean granted){
        if (rewardGranted != granted) {
            rewardGranted = granted;
            markDirty();
            notifyListeners(REWARD_STATE, granted);
        }
    }

    public void setGuidelineStyle(int style) {
        if (guidelineStyle != style) {
            guidelineStyle = style;
            markDirty();
            // Uses the literal key guidelineStyle, which has no constant.
            notifyListeners("guidelineStyle", style);
        }
    }

    public void setAssistLineVisible(boolean visible) {
        if (assistLineVisible != visible) {
            assistLineVisible = visible;
            markDirty();
            // Shares the assistLineOpenState key with setAssistLineOpen but passes the Boolean
            // visibility as the value. Observers can tell the two apart only by whether the value
            // is null.
            notifyListeners(ASSISTLINE_STATE, visible);
        }
    }
}
