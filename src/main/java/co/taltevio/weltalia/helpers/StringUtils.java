package co.taltevio.weltalia.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.MimeTypeMap;

import co.taltevio.weltalia.models.Label;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * String helpers: emptiness checks, MIME types from file names, database names, PBKDF2 hex keys
 * and label and duration text.
 */
public class StringUtils {

    private static final String LABEL_SEPARATOR = "  ·  ";
    private static final String USER_DB_PREFIX = "udb_";
    /**
     * Couchbase Lite accepts names shorter than 240 characters.
     */
    private static final int MAX_DB_NAME_LENGTH = 200;

    /**
     * Types neither MimeTypeMap nor the JDK table may know, e.g. Android recorder output.
     */
    private static final Map<String, String> EXTRA_MIME_TYPES = new HashMap<>();

    static {
        EXTRA_MIME_TYPES.put("3gp", "video/3gpp");
        EXTRA_MIME_TYPES.put("3gpp", "video/3gpp");
        EXTRA_MIME_TYPES.put("amr", "audio/amr");
        EXTRA_MIME_TYPES.put("heic", "image/heic");
        EXTRA_MIME_TYPES.put("mkv", "video/x-matroska");
    }

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True for text a script really set: not null, not blank and not the "null" or "undefined" a
     * JS value turns into when converted to a Java string.
     */
    public static boolean isOptionPresent(String option) {
        if (option == null) {
            return false;
        }
        String trimmed = option.trim();
        return !trimmed.isEmpty() && !"null".equals(trimmed) && !"undefined".equals(trimmed);
    }

    /**
     * True for a decimal number such as "5", "-2" or "3.5".
     */
    public static boolean isNumber(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            double value = Double.parseDouble(text.trim());
            // parseDouble also accepts "NaN" and "Infinity"; both are rejected here.
            return !Double.isNaN(value) && !Double.isInfinite(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Indexes of every occurrence of the character, in order; "a/b/c" and '/' give [1, 3].
     */
    public static List<Integer> getCharLocations(String text, char character) {
        List<Integer> locations = new ArrayList<>();
        if (text != null) {
            // Each search starts one past the last hit; a null text gives an empty list.
            for (int i = text.indexOf(character); i >= 0; i = text.indexOf(character, i + 1)) {
                locations.add(i);
            }
        }
        return locations;
    }

    /**
     * Reads the whole stream in the charset and closes it.
     */
    public static String fromInputStream(InputStream inputStream, String charset) throws IOException {
        // The stream is closed even when reading or decoding fails.
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return output.toString(charset);
        } finally {
            inputStream.close();
        }
    }

    /**
     * MIME type from the extension of a file name, path or URL; "" when there is none or it is
     * unknown.
     */
    public static String getMimeType(String fileName) {
        String extension = getExtension(fileName);
        if (extension.isEmpty()) {
            return "";
        }

        String mimeType = null;
        try {
            // A failing lookup is only logged, so the JDK table and the extra map are still tried.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (RuntimeException e) {
            Timber.d(e, "MimeTypeMap unavailable");
        }
        if (mimeType == null || mimeType.isEmpty()) {
            // guessContentTypeFromName wants a file name, so the extension gets a placeholder base
            // name.
            mimeType = URLConnection.guessContentTypeFromName("file." + extension);
        }
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = EXTRA_MIME_TYPES.get(extension);
        }
        return mimeType == null ? "" : mimeType;
    }

    private static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName;
        int end = name.length();
        // Fragment and query are cut first: "a/b.png?x=1.jpg#c" gives "png".
        int fragment = name.indexOf('#');
        if (fragment >= 0) {
            end = fragment;
        }
        int query = name.indexOf('?');
        // A '?' after the '#' belongs to the fragment, not a query.
        if (query >= 0 && query < end) {
            end = query;
        }
        name = name.substring(0, end);
        // With no slash lastIndexOf is -1, so the whole name is kept. A dot in a directory name
        // never counts.
        name = name.substring(name.lastIndexOf('/') + 1);
        // Only the last dot counts: "a.tar.gz" gives "gz", and a name ending in "." gives "".
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * A Couchbase Lite database name for the user in the environment: "udb_" (the prefix
     * DatabaseReadModule.mapDbName keeps scripts from opening directly) followed by the lowercased
     * user name and environment joined by "_". Characters other than a-z and 0-9 are written as
     * "-hex-", so different users never share a name; e.g. ("John.Doe", "prod") gives
     * "udb_john-2e-doe_prod".
     */
    public static String transformIntoValidDatabaseName(String user, String environment) {
        // A null user or environment becomes empty, e.g. (null, "prod") gives "udb__prod".
        String name = USER_DB_PREFIX + encodeDbNamePart(user) + "_" + encodeDbNamePart(environment);
        if (name.length() > MAX_DB_NAME_LENGTH) {
            // Long names keep a readable start and end in a digest of the whole name.
            name = name.substring(0, MAX_DB_NAME_LENGTH - 41) + "_" + toHex(sha1(name));
        }
        return name;
    }

    private static String encodeDbNamePart(String part) {
        if (part == null) {
            return "";
        }
        // Locale.ROOT keeps the name independent of the device language, e.g. for the Turkish
        // dotted and dotless i.
        String lower = part.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); ) {
            int codePoint = lower.codePointAt(i);
            // '-' and '_' are escaped too ("-2d-", "-5f-"). That keeps the escapes and the "_"
            // between the parts unambiguous.
            if ((codePoint >= 'a' && codePoint <= 'z') || (codePoint >= '0' && codePoint <= '9')) {
                builder.appendCodePoint(codePoint);
            } else {
                builder.append('-').append(Integer.toHexString(codePoint)).append('-');
            }
            // Steps 2 chars past a supplementary code point, 1 otherwise.
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    private static byte[] sha1(String text) {
        try {
            return java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1 (CPbkdf2) of keyBits bits, as lowercase hex.
     */
    public static String pbkdf2(String password, String salt, int iterations, int keyBits) {
        // Rounds up to whole bytes: 256 bits give 32 bytes (64 hex digits), 100 bits give 13
        // bytes.
        byte[] key = CPbkdf2.derive(password, salt, iterations, (keyBits + 7) / 8);
        return toHex(key);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first; the masks drop the sign extension of negative bytes, so (byte)
            // 0xAB gives "ab".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16));
            builder.append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }

    /**
     * The label texts, each in its label's color, then the footer in the default color, all
     * separated by a dot; labels without text are left out.
     */
    public static SpannableStringBuilder generateLabels(List<Label> labels, Context context, String footer) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (labels != null) {
            for (Label label : labels) {
                if (label == null || isEmpty(label.text())) {
                    continue;
                }
                appendSeparator(builder);
                int start = builder.length();
                builder.append(label.text());
                // label.color() is a color resource id, resolved against context.
                // EXCLUSIVE_EXCLUSIVE keeps later text from taking the color.
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, label.color())),
                        start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // isOptionPresent also drops a footer of "null" or "undefined", while labels only skip
        // empty text.
        if (isOptionPresent(footer)) {
            appendSeparator(builder);
            builder.append(footer);
        }
        return builder;
    }

    private static void appendSeparator(SpannableStringBuilder builder) {
        // No separator before the first entry.
        if (builder.length() > 0) {
            builder.append(LABEL_SEPARATOR);
        }
    }

    /**
     * Position and duration in milliseconds as "m:ss / m:ss" (with hours "h:mm:ss"), e.g.
     * "0:05 / 1:10"; negative values count as 0.
     */
    public static String getFormattedMediaDuration(Context context, long position, long duration) {
        return formatTime(position) + " / " + formatTime(duration);
    }

    private static String formatTime(long millis) {
        // Example: 3725000 ms gives "1:02:05" and 65000 ms gives "1:05"; sub-second remainders are
        // dropped.
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // Locale.US keeps ASCII digits even after applyLocale changes the default locale.
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
