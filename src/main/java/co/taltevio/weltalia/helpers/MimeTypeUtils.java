package co.taltevio.weltalia.helpers;

import co.taltevio.weltalia.resource.FilePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * MIME type wildcards: one type general enough for several, and pattern matching.
 */
public class MimeTypeUtils {

    private static final String ANY = "*/*";

    private MimeTypeUtils() {
    }

    public static String generalizeFilePresentersMimeType(List<FilePresenter> filePresenters) {
        List<String> mimeTypes = new ArrayList<>();
        if (filePresenters != null) {
            for (FilePresenter filePresenter : filePresenters) {
                if (filePresenter != null) {
                    mimeTypes.add(filePresenter.getMimeType());
                }
            }
        }
        return generalizeMimeType(mimeTypes);
    }

    /**
     * The type itself when all are the same, "top/*" when all share the top-level type (e.g.
     * image/png and image/jpeg give "image/*"), otherwise "*&#47;*". Empty entries are skipped.
     */
    public static String generalizeMimeType(List<String> mimeTypes) {
        String common = null;
        if (mimeTypes != null) {
            for (String mimeType : mimeTypes) {
                String normalized = normalize(mimeType);
                if (normalized.isEmpty()) {
                    continue;
                }
                if (common == null) {
                    common = normalized;
                } else if (!common.equals(normalized)) {
                    String topLevel = topLevel(common);
                    if (topLevel.equals("*") || !topLevel.equals(topLevel(normalized))) {
                        return ANY;
                    }
                    common = topLevel + "/*";
                }
            }
        }
        return common == null ? ANY : common;
    }

    /**
     * True when the MIME type matches the pattern, case-insensitively; "*" stands for any run of
     * characters, so "image/*" matches "image/png". "*" and "*&#47;*" also match an unknown (empty)
     * type.
     */
    public static boolean mimeTypeMatches(String pattern, String mimeType) {
        String normalizedPattern = normalize(pattern);
        if (normalizedPattern.isEmpty()) {
            return false;
        }
        if (normalizedPattern.equals("*") || normalizedPattern.equals(ANY)) {
            return true;
        }
        String normalizedType = normalize(mimeType);
        if (normalizedType.isEmpty()) {
            return false;
        }
        String[] parts = normalizedPattern.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            // Quoted so other characters such as "+" or "." match only themselves.
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.matches(regex.toString(), normalizedType);
    }

    /**
     * Lowercase and without parameters such as "; charset=utf-8".
     */
    private static String normalize(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        int parameters = mimeType.indexOf(';');
        String type = parameters >= 0 ? mimeType.substring(0, parameters) : mimeType;
        return type.trim().toLowerCase(Locale.ROOT);
    }

    private static String topLevel(String mimeType) {
        int slash = mimeType.indexOf('/');
        // A type without a slash is its own top level.
        return slash >= 0 ? mimeType.substring(0, slash) : mimeType;
    }
}
