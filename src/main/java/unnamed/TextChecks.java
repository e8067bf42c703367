/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package unnamed;

public class TextChecks {
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
