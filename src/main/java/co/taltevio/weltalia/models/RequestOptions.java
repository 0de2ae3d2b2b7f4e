package co.taltevio.weltalia.models;

import co.taltevio.weltalia.enums.RequestType;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request from JS: url, method, JSON body and extra headers. Built from a JS object such
 * as {url: "...", type: "POST", data: "{...}", headers: {...}} through the Map constructor.
 */
public class RequestOptions {

    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";
    private static final String KEY_METHOD = "method";
    private static final String KEY_DATA = "data";
    private static final String KEY_HEADERS = "headers";

    private String url;
    private RequestType type;
    private String data;
    private Map<String, String> headers;

    /**
     * "type" (or "method") is an HTTP method name, GET when missing or unknown. "data" is sent as
     * it is when it is a string; an object or array is sent as its JSON.
     */
    public RequestOptions(Map options) {
        Configuration config = new Configuration(options);
        url = asString(config.get(KEY_URL));
        // When both keys are given, "type" is used.
        Object method = config.contains(KEY_TYPE) ? config.get(KEY_TYPE) : config.get(KEY_METHOD);
        type = RequestType.fromKey(asString(method));

        Object body = config.get(KEY_DATA);
        // Only a Map or List is turned into JSON. A string is sent unchanged and a number as
        // asString writes it, e.g. 5.0 as "5".
        if (body instanceof Map || body instanceof List) {
            // Converted first, so Gson writes whole doubles as integers, e.g. {n: 2} as {"n":2},
            // not 2.0.
            data = new Gson().toJson(toPlainJava(body));
        } else {
            data = asString(body);
        }

        Object headerMap = config.get(KEY_HEADERS);
        if (headerMap instanceof Map) {
            // headers stays null when "headers" is missing or not a map.
            headers = new LinkedHashMap<>();
            for (Object entry : ((Map) headerMap).entrySet()) {
                Map.Entry header = (Map.Entry) entry;
                String value = asString(header.getValue());
                // Entries with a null name or value are skipped; LinkedHashMap keeps their order.
                if (header.getKey() != null && value != null) {
                    headers.put(header.getKey().toString(), value);
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public RequestType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Whole numbers lose their ".0", since JS numbers arrive as doubles.
     */
    private static String asString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // 5.0 gives "5"; 5.5, infinities and NaN (which fails the equality) use toString.
            if (number == Math.rint(number) && !Double.isInfinite(number)) {
                return String.valueOf((long) number);
            }
        }
        return value.toString();
    }

    private static Object toPlainJava(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                // Keys go through String.valueOf, so a null key becomes "null".
                map.put(String.valueOf(e.getKey()), toPlainJava(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List) value) {
                list.add(toPlainJava(element));
            }
            return list;
        }
        // Any CharSequence becomes a String, so Gson writes it as a JSON string.
        if (value instanceof CharSequence) {
            return value.toString();
        }
        // Only Double and Float are narrowed; Integer and Long pass unchanged. 3.0 gives 3, while
        // 3.5 stays a double.
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            // The bound keeps the cast within long range; larger magnitudes stay doubles.
            if (number == Math.rint(number) && Math.abs(number) < Long.MAX_VALUE) {
                return (long) number;
            }
        }
        return value;
    }
}
