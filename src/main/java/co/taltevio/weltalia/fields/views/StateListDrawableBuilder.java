/*
 * Builds a StateListDrawable by adding drawables or colour resources one state set at a time, and
 * hands back the same instance from build.
 */
package co.taltevio.weltalia.fields.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

public class StateListDrawableBuilder {

    private final Context context;

    private final StateListDrawable drawable;


    StateListDrawableBuilder(final Context context) {
        drawable = new StateListDrawable();
        this.context = context;

    }

    /**
     * color is a colour resource id, resolved through the context before it is wrapped in a
     * ColorDrawable.
     */
    StateListDrawableBuilder addState(final int color, final State... states) {
        return addState(new ColorDrawable(ContextCompat.getColor(context, color)), states);
    }

    StateListDrawableBuilder addState(final Drawable drawable, final State... states) {
        // Each State becomes its attribute id in the set, e.g. PRESSED and DISABLED give
        // {state_pressed, -state_enabled}, which matches only a pressed, disabled view.
        // StateListDrawable uses the first set that matches, so the stateless default must be
        // added last.
        if ((states != null) && (states.length != 0)) {
            final int[] stateArray = new int[states.length];
            for (int i = 0; i < states.length; i++) {
                stateArray[i] = states[i].stateId;
            }
            this.drawable.addState(stateArray, drawable);
        } else { // Without states this drawable will be added as the default drawable
            this.drawable.addState(new int[] {}, drawable);
        }
        return this;
    }

    /**
     * Returns the live drawable rather than a copy, so states added afterwards still change it.
     */
    public StateListDrawable build() {
        return drawable;
    }

    public enum State {

        PRESSED(android.R.attr.state_pressed),
        /**
         * A negative attribute id means the state must be absent, here "not enabled".
         */
        DISABLED(-android.R.attr.state_enabled);

        private final int stateId;


        State(final int stateId) {
            this.stateId = stateId;
        }
    }

}
