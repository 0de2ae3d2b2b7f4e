/*
 * Builds chart data from a JS list of graphs. Each inner list mixes one or more label strings with
 * item objects. Each item is read into a value and a formatted string. totalValue sums item values
 * first per graph and then over all graphs, adding them as floats.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.extensions.ConversionUtils;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeObject;

public class GraphConfig {
    private List<Graph> graphList = new ArrayList<>();

    /**
     * Each element must be a List; otherwise the cast throws ClassCastException.
     */
    public GraphConfig(List graphConfig) {
        for (Object graph : graphConfig) {
            graphList.add(new Graph((List) graph));
        }
    }

    public List<Graph> getGraphList() {
        return graphList;
    }

    public float totalValue() {
        float totalValue = 0;

        for (Graph graph : graphList) {
            // For example, graphs with item values 1.5 + 2.5 and 3 give 7.0.
            totalValue += graph.totalValue();
        }

        return totalValue;
    }

    public static class Graph {
        private List<GraphItem> graphItems = new ArrayList<>();

        private String label;

        Graph(List graphs) {
            for (Object object : graphs) {
                // If there are several strings, the last one is used as the label. A graph with no
                // string keeps a null label.
                if (object instanceof String) {
                    label = ConversionUtils.jsObjectToString(object, "");
                } else {
                    // Any element that is not a string is cast to NativeObject, so other types
                    // throw ClassCastException.
                    graphItems.add(new GraphItem(new Configuration((NativeObject) object)));
                }
            }
        }

        public List<GraphItem> graphItems() {
            return graphItems;
        }

        public String label() {
            return label;
        }

        public float totalValue() {
            float totalValue = 0;

            for (GraphItem item : graphItems) {
                // Doubles are added into a float, so precision beyond float is lost.
                totalValue += item.value;
            }

            return totalValue;
        }
    }


    public static class GraphItem {

        private static final String KEY_VALUE = "value";
        private static final String KEY_FORMATTED_VALUE = "formattedValue";

        private double value;
        private String formattedValue;

        GraphItem(Configuration config) {
            // A missing or unconvertible value counts as 0.
            value = ConversionUtils.jsObjectToDouble(config.get(KEY_VALUE), 0);
            formattedValue = ConversionUtils.jsObjectToString(config.get(KEY_FORMATTED_VALUE), "");
        }

        public String formattedValue() {
            return formattedValue;
        }

        public double value() {
            return value;
        }

    }

}
