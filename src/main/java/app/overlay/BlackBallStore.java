package app.overlay;

import com.tencent.mmkv.MMKV;
import com.dalrizo.bankshooter.AssistantApplication;

/**
 * MMKV instance with the ID "black_ball".
 */
public class BlackBallStore {
    /**
     * Initialized on first access to this class, so AssistantApplication.instance must already be
     * set by then.
     */
    public static final com.tencent.mmkv.MMKV store;

    static {
        com.tencent.mmkv.MMKV.initialize(AssistantApplication.instance);
        if (com.tencent.mmkv.MMKV.rootDir == null) {
            // Thrown from a static initializer, this leaves the class unusable for the rest of the
            // process.
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        long handle = com.tencent.mmkv.MMKV.getMMKVWithID("black_ball", 2, null, null);
        store = new com.tencent.mmkv.MMKV(handle);
    }
}
