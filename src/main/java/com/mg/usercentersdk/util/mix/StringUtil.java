package com.mg.usercentersdk.util.mix;

/**
 * Text checks and joins used by the requests and the account forms.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String join(String separator, Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * An account holds letters, digits and underscores only.
     */
    public static boolean checkUserName(String name) {
        return name.matches("[A-Za-z0-9_]+");
    }

    /**
     * A password holds printable ASCII characters other than the space.
     */
    public static boolean checkPassword(String password) {
        return password.matches("[\\x21-\\x7E]+");
    }
}
