package app.overlay;

public class MessageConstants {
    /**
     * Not final, and MessageMatcher reads it on every call, so changing it changes which messages
     * are matched.
     */
    public static int messageWhat = 134;
    public static boolean enabled;
}
