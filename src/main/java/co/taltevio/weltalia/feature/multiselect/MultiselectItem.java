/*
 * Item that can be multiselected, exposing the action ids it allows, set from a Rhino array.
 */
package co.taltevio.weltalia.feature.multiselect;

import java.util.List;

import org.mozilla.javascript.NativeArray;

public interface MultiselectItem {

    void setMultiselectActions(NativeArray actions);

    List<String> getMultiselectActions();

}
