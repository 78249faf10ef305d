package app.idnow.support;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks for texts, collections and maps.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Only a null check; an empty text or collection counts as not null.
     */
    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Same as isEmpty: whitespace counts as text, so " " is not empty.
     */
    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * String.trim removes only characters up to U+0020, so a lone non-breaking space is not blank.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Alias of isEmpty for collections.
     */
    public static boolean isEmptyList(Collection<?> collection) {
        return isEmpty(collection);
    }

    /**
     * Alias of isEmpty; whitespace-only text is not empty.
     */
    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
