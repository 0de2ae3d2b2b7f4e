/*
 * Static wrap overloads that CustomWrapFactory finds by reflection and uses to convert Java
 * collections and query results into native script values. Map types build a NativeObject and list
 * types a NativeArray, wrapping each value through the passed factory so nested maps and lists
 * convert recursively; the concrete overloads delegate to the Map or List version. A
 * QueryEnumerator becomes a map with a "rows" list of each row's JSON dictionary.
 */
package com.weltalia.rhino;

import co.taltevio.weltalia.wrappers.factory.CustomWrappersGen;

import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.support.LazyJsonArray;
import com.couchbase.lite.support.LazyJsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

class CustomWrappers extends CustomWrappersGen {

    public static Object wrap(Map<String, Object> object, Context ctx, Scriptable scope, Class staticType, WrapFactory wf) {
        NativeObject nativeObject = new NativeObject();
        // Without the Object prototype, script methods such as hasOwnProperty would be missing on
        // the result.
        nativeObject.setPrototype(ScriptableObject.getClassPrototype(scope, "Object"));

        for (Map.Entry<String, Object> entry : object.entrySet()) {
            Object value = entry.getValue();
            // Each value goes back through the factory, so a nested map reaches this overload
            // again and null or primitives pass through.
            Object wrapedValue = wf.wrap(ctx, scope, value, staticType);
            nativeObject.put(entry.getKey(), nativeObject, wrapedValue);
        }

        return nativeObject;
    }

    public static Object wrap(List list, Context ctx, Scriptable scope, Class staticType, WrapFactory wf) {
        Object[] objects = new Object[list.size()];
        for (int i = 0; i < list.size(); i++) {
            objects[i] = wf.wrap(ctx, scope, list.get(i), staticType);
        }
        NativeArray nativeArray = new NativeArray(objects);
        // The Array prototype gives the result the normal array methods such as forEach and map.
        nativeArray.setPrototype(ScriptableObject.getClassPrototype(scope, "Array"));

        return nativeArray;
    }


    public static Object wrap(ArrayList array, Context ctx, Scriptable scope, Class staticType, WrapFactory wf) {
        return wrap((List)array, ctx, scope, staticType, wf);
    }

    public static Object wrap(LazyJsonArray array, Context ctx, Scriptable scope, Class staticType, WrapFactory wf) {
        return wrap((List)array, ctx, scope, staticType, wf);
    }

    public static Object wrap(LinkedHashMap object, Context ctx, Scriptable scope, Class staticType, WrapFactory wf ) {
       return wrap((Map)object, ctx, scope, staticType, wf);
    }

    public static Object wrap(HashMap object, Context ctx, Scriptable scope, Class staticType, WrapFactory wf ) {
        return wrap((Map)object, ctx, scope, staticType, wf);
    }

    public static Object wrap(LazyJsonObject object, Context ctx, Scriptable scope, Class staticType, WrapFactory wf) {
        return wrap((Map)object, ctx, scope, staticType, wf);
    }

    // exposes the query result to javascript as an object with a "rows" array
    public static Object wrap(QueryEnumerator enumerator, Context ctx, Scriptable scope, Class staticType, WrapFactory wf) {

        Map<String, Object> result = new HashMap<>();
        // getCount only sizes the list; the rows come from iterating with hasNext and next.
        List<Object> rows = new ArrayList<>(enumerator.getCount());
        while (enumerator.hasNext()) {
            rows.add(enumerator.next().asJSONDictionary());
        }
        result.put("rows", rows);
        // Goes through the Map overload, so {"rows": [...]} reaches scripts with rows as a native
        // array of native objects.
        return wrap(result, ctx, scope, staticType, wf);
    }

}
