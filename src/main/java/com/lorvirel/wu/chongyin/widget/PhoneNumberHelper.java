package com.lorvirel.wu.chongyin.widget;

/**
 * Util class with static methods for formating phone numbers in xxx xxxx xxxx
 * format from digits-only strings.
 */
public class PhoneNumberHelper {
    public static final String SEPARATOR = " ";

    /**
     * Separator positions. We add separator at these indexes: "123 4567 8901"
     */
    protected static final int SEP_POSITIONS[] = {3, 7};
    /**
     * Length of formatted number: 11 digits plus separators.
     */
    static final int MAX_LENGTH = SEP_POSITIONS.length + 11;

    /**
     * Returns raw phone number stripped off separators: "123 4567 8901" ->
     * "12345678901"
     */
    public static String toPhone(String textWithSeparator) {
        // The separator is a single space, which replaceAll matches literally. Null input throws
        // NullPointerException.
        return textWithSeparator.replaceAll(SEPARATOR, "");
    }

    /**
     * Append separators to the string if required.
     * @param source an input string, without separators
     * @param format {@link StringBuilder} containing source string. It will be
     *               modified inside method to add separators.
     */
    private static void addSeparator(String source, StringBuilder format) {
        /**
         * Insert from the last position first so earlier indexes stay valid:
         * xxx xxxx xxxx.
         */
        for (int i = SEP_POSITIONS.length - 1; i >= 0; --i) {
            // A separator is added only when a digit follows its position. For example, "1234"
            // becomes "123 4", while "123" stays unchanged.
            if (source.length() >= SEP_POSITIONS[i] + 1) {
                format.insert(SEP_POSITIONS[i], SEPARATOR);
            }
        }
    }

    /**
     * Converts raw digits-only phone number to xxx xxxx xxxx format.
     */
    public static String getFormattedPhone(String phoneNumber) {
        // Input is not checked. Non-digits or more than 11 characters pass through, still getting
        // separators only at 3 and 7.
        StringBuilder formattedString = new StringBuilder(phoneNumber);
        addSeparator(phoneNumber, formattedString);
        return formattedString.toString();
    }

}
