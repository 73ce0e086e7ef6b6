/*
 * Joins any iterable's items into one string with a separator, using each item's string form.
 */
package app.core;

public final class StringUtils {

    /**
     * Joins the items with the separator; "" when there are none.
     */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items == null) {
            return "";
        }
        boolean first = true;
        for (Object item : items) {
            // The separator goes before every item except the first, so [a, b, c] with "," gives
            // "a,b,c"; a null item appears as "null".
            if (!first) {
                builder.append(separator);
            }
            builder.append(item);
            first = false;
        }
        return builder.toString();
    }
}
