/*
 * Null-tolerant string checks: isEmpty counts only null or zero length, while isValid also rejects
 * whitespace-only text such as "  ".
 */
package pelvarix;

public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Holds something other than white space
     */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }
}
