/*
 * Part of this project's replacement for the Android edition's AndroidContext: the SQLite
 * collations that Couchbase Lite's SQLite store names in its SQL (JSON, JSON_ASCII, JSON_RAW,
 * REVID), written in Java from the CouchDB collation rules and registered on each sqlite-jdbc
 * connection, so the app runs on the JVM (Robolectric) on Arm and x86.
 *
 * JSON values collate null < false < true < numbers < strings < arrays < objects; numbers
 * numerically, arrays element-wise (a prefix first), objects as their key/value sequence.
 * JSON compares strings with a Unicode collator (case-insensitive first, lowercase before
 * uppercase), JSON_ASCII by code point. JSON_RAW orders types as CouchDB's raw collation does
 * (numbers < false < null < true < objects < arrays < strings) and compares strings by code point.
 * REVID orders "N-digest" revision ids by generation N numerically, then by digest.
 */
package com.couchbase.lite.android;

import org.sqlite.Collation;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;

final class CouchCollations {
    static final int UNICODE = 0, ASCII = 1, RAW = 2;

    // Token kinds, in JSON/JSON_ASCII order. Ends of containers sort first so that a prefix wins.
    private static final int END_ARRAY = 0, END_OBJECT = 1, COMMA = 2, COLON = 3, NULL = 4, FALSE = 5,
            TRUE = 6, NUMBER = 7, STRING = 8, ARRAY = 9, OBJECT = 10, ILLEGAL = 11;
    // Rank of each kind in JSON_RAW: numbers < false < null < true < objects < arrays < strings.
    private static final int[] RAW_RANK = {0, 1, 2, 3, 6, 5, 7, 4, 10, 9, 8, 11};

    private static final Collator COLLATOR;

    static {
        Collator c = Collator.getInstance(Locale.ROOT);
        c.setStrength(Collator.TERTIARY);
        c.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        COLLATOR = c;
    }

    private CouchCollations() {
    }

    static void register(Connection c) throws SQLException {
        Collation.create(c, "JSON", json(UNICODE));
        Collation.create(c, "JSON_ASCII", json(ASCII));
        Collation.create(c, "JSON_RAW", json(RAW));
        Collation.create(c, "REVID", new Collation() {
            @Override
            protected int xCompare(String a, String b) {
                try {
                    return compareRevIds(a, b);
                } catch (RuntimeException e) { // never let an exception cross into SQLite
                    return compareCodePoints(a, b);
                }
            }
        });
    }

    private static Collation json(final int mode) {
        return new Collation() {
            @Override
            protected int xCompare(String a, String b) {
                try {
                    return compareJson(a, b, mode);
                } catch (RuntimeException e) {
                    return compareCodePoints(a, b);
                }
            }
        };
    }

    /** Compares two JSON texts token by token; returns <0, 0 or >0. */
    static int compareJson(String s1, String s2, int mode) {
        Tokens t1 = new Tokens(s1), t2 = new Tokens(s2);
        int depth = 0;
        do {
            int k1 = t1.kind(), k2 = t2.kind();
            if (k1 != k2) {
                return mode == RAW ? Integer.compare(RAW_RANK[k1], RAW_RANK[k2]) : Integer.compare(k1, k2);
            }
            switch (k1) {
                case NULL:
                case TRUE:
                    t1.pos += 4;
                    t2.pos += 4;
                    break;
                case FALSE:
                    t1.pos += 5;
                    t2.pos += 5;
                    break;
                case NUMBER: {
                    double d1 = t1.number(), d2 = t2.number();
                    if (d1 != d2) {
                        return d1 < d2 ? -1 : 1;
                    }
                    break;
                }
                case STRING: {
                    String a = t1.string(), b = t2.string();
                    int c = mode == UNICODE ? compareUnicode(a, b) : compareCodePoints(a, b);
                    if (c != 0) {
                        return c;
                    }
                    break;
                }
                case ARRAY:
                case OBJECT:
                    t1.pos++;
                    t2.pos++;
                    depth++;
                    break;
                case END_ARRAY:
                case END_OBJECT:
                case COMMA:
                case COLON:
                    if (depth == 0) {
                        return compareCodePoints(s1, s2); // not a JSON value
                    }
                    t1.pos++;
                    t2.pos++;
                    if (k1 <= END_OBJECT) {
                        depth--;
                    }
                    break;
                default: // ILLEGAL, or both texts ended early: not JSON, compare as plain text
                    return compareCodePoints(s1, s2);
            }
        } while (depth > 0);
        return 0;
    }

    static int compareUnicode(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        int c = COLLATOR.compare(a, b); // RuleBasedCollator.compare is synchronized
        return c != 0 ? c : compareCodePoints(a, b); // keep the order total
    }

    static int compareCodePoints(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i), cb = b.codePointAt(j);
            if (ca != cb) {
                return ca < cb ? -1 : 1;
            }
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }

    /** "N-digest": generation N numerically, then digest; anything else compares as plain text. */
    static int compareRevIds(String a, String b) {
        int d1 = generationEnd(a), d2 = generationEnd(b);
        if (d1 < 0 || d2 < 0) {
            return compareCodePoints(a, b);
        }
        long g1 = Long.parseLong(a.substring(0, d1)), g2 = Long.parseLong(b.substring(0, d2));
        if (g1 != g2) {
            return g1 < g2 ? -1 : 1;
        }
        return compareCodePoints(a.substring(d1 + 1), b.substring(d2 + 1));
    }

    private static int generationEnd(String rev) {
        int dash = rev.indexOf('-');
        if (dash <= 0 || dash > 18) {
            return -1;
        }
        for (int i = 0; i < dash; i++) {
            if (rev.charAt(i) < '0' || rev.charAt(i) > '9') {
                return -1;
            }
        }
        return dash;
    }

    /** Minimal JSON token reader over one text. */
    private static final class Tokens {
        final String s;
        int pos;

        Tokens(String s) {
            this.s = s;
        }

        int kind() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            if (pos >= s.length()) {
                return ILLEGAL;
            }
            char c = s.charAt(pos);
            switch (c) {
                case 'n': return NULL;
                case 'f': return FALSE;
                case 't': return TRUE;
                case '"': return STRING;
                case '[': return ARRAY;
                case '{': return OBJECT;
                case ']': return END_ARRAY;
                case '}': return END_OBJECT;
                case ',': return COMMA;
                case ':': return COLON;
                default: return c == '-' || (c >= '0' && c <= '9') ? NUMBER : ILLEGAL;
            }
        }

        double number() {
            int start = pos;
            while (pos < s.length() && "+-.eE0123456789".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return Double.parseDouble(s.substring(start, pos));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Reads a string token (pos at the opening quote) and returns it unescaped. */
        String string() {
            int start = ++pos;
            StringBuilder sb = null;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == '"') {
                    String tail = s.substring(start, pos++);
                    return sb == null ? tail : sb.append(tail).toString();
                }
                if (c != '\\' || pos + 1 >= s.length()) {
                    pos++;
                    continue;
                }
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(s, start, pos);
                char e = s.charAt(pos + 1);
                pos += 2;
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (pos + 4 <= s.length()) {
                            try {
                                sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                                pos += 4;
                                break;
                            } catch (NumberFormatException ignored) {
                                // fall through: keep the 'u' literally
                            }
                        }
                        sb.append('u');
                        break;
                    default: sb.append(e); // \" \\ \/ and anything else
                }
                start = pos;
            }
            String tail = s.substring(start); // unterminated string
            return sb == null ? tail : sb.append(tail).toString();
        }
    }
}
