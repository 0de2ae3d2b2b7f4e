/*
 * Gives access to a support-library Toolbar from the implementer.
 */
package co.taltevio.weltalia.interfaces;

import android.support.v7.widget.Toolbar;

public interface ToolbarProvider {
    Toolbar getToolbar();
}
