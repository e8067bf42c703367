package unnamed;

public class NotificationTexts {
    /** The longest text a notification keeps. */
    private static final int MAX_LENGTH = 5 * 1024;

    public static CharSequence limitLength(CharSequence text) {
        return text != null && text.length() > MAX_LENGTH ? text.subSequence(0, MAX_LENGTH) : text;
    }
}
