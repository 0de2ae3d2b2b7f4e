/*
 * Holds an ordered list of fields and turns it into views inside mainLayout, packing fields into
 * horizontal LinearLayout rows by their width fractions and break modes. Public mutators update
 * the list first and, once layoutReadyManager reports ready, try an in-place view change. When
 * that isn't possible they fall back to a full relayout that removes every view and rebuilds from
 * the list. A relayout waits, through a global layout listener that removes itself, until
 * mainLayout has a positive width, because row widths come from its inner width. Only fields whose
 * break mode is BOTH are ever changed in place.
 */
package co.taltevio.weltalia.fields.field_manager

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout

import co.taltevio.weltalia.R
import co.taltevio.weltalia.extensions.innerWidth
import co.taltevio.weltalia.fields.BusinessCardField
import co.taltevio.weltalia.fields.DisplayOptions
import co.taltevio.weltalia.fields.Field
import co.taltevio.weltalia.fields.ImageField
import co.taltevio.weltalia.helpers.ViewHelper
import co.taltevio.weltalia.interfaces.LayoutReadyManager

class FieldGroupManager(private val layoutReadyManager: LayoutReadyManager) :
    FieldGroupApi {
    val fields: List<Field>
        get() = _fields
    private val _fields = mutableListOf<Field>()

    /**
     * Becomes true once the global layout listener sees mainLayout with a positive width, and is
     * reset to false whenever mainLayout is replaced; a relayout that runs at once does not set
     * it.
     */
    var isLaidOut = false

    /**
     * Assigning a new layout neither moves nor rebuilds any views; layoutFields has to be called
     * to fill it.
     */
    override var mainLayout: ViewGroup? = null
        set(value) {
            isLaidOut = false
            field = value
        }

    /**
     * Replaces the whole list; views are rebuilt only if layoutReadyManager is ready, otherwise
     * the list waits for a later layoutFields call.
     */
    override fun setFields(fields: List<Field>) {
        _fields.clear()
        _fields.addAll(fields)

        if (layoutReadyManager.isLayoutReady) {
            layoutFields()
        }
    }

    /**
     * A width of 0 means mainLayout has not been measured yet, so every row width derived from it
     * would be zero.
     */
    private fun isMainLayoutReady() =
        mainLayout != null && mainLayout!!.width > 0

    /**
     * Does nothing without mainLayout; if mainLayout is not measured yet, the rebuild is deferred
     * to the layout listener.
     */
    override fun layoutFields() {
        if (mainLayout == null) {
            return
        }

        if (isMainLayoutReady()) {
            layoutFields(mainLayout)
        } else {
            waitForMainLayout()
        }
    }

    /**
     * Each call registers another listener; each one detaches itself on the first pass where the
     * width is positive and then reruns layoutFields, which now takes the direct path.
     */
    private fun waitForMainLayout() {
        mainLayout.let {
            it?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (isMainLayoutReady()) {
                        isLaidOut = true
                        mainLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        layoutFields()
                    }
                }
            })
        }
    }

    /**
     * Rebuilds from scratch; currentWeight is the fraction of rootWidth already used in the open
     * row. A BOTH field sits directly in group as its own row, and any other field either starts a
     * new LinearLayout row (the weight restarts at its own fraction) or joins the open one. With
     * fractions 0.5, 0.3 and 0.4 that don't depend on currentWeight, the rows are [0.5, 0.3] and
     * [0.4], since 0.8 + 0.4 > 1.0.
     */
    private fun layoutFields(mainLayout: ViewGroup?) {
        mainLayout?.let { group ->
            group.removeAllViews()
            group.clipChildren = false
            var rowLayout: LinearLayout? = null
            val rootWidth = mainLayout.innerWidth
            var currentWeight = 0.0

            for ((index, field) in fields.withIndex()) {
                val previousField = fields.getOrNull(index - 1)

                val options = field.javaDisplayOptions
                if (options?.breakMode == DisplayOptions.BreakMode.BOTH) {
                    addSingleViewRow(group, field)
                    currentWeight = 0.0
                } else if (shouldAddNewRow(
                        previousField,
                        field,
                        rootWidth,
                        currentWeight
                    )
                ) {
                    rowLayout = addRowLayout(group)
                    // onTop is true only for the first field in the list (found by indexOf), which
                    // lets an image or business card lose its top margin.
                    addFieldToRow(field, rowLayout, rootWidth, 0.0, onTop = fields.indexOf(field) == 0)
                    currentWeight = field.getWidthPercentage(rootWidth, 0.0)
                } else {
                    // The first field gets no break from shouldAddNewRow when it fits, so its row
                    // is created here.
                    if (rowLayout == null) {
                        rowLayout = addRowLayout(group)
                    }

                    addFieldToRow(field, rowLayout, rootWidth, currentWeight, onTop = fields.indexOf(field) == 0)
                    currentWeight += field.getWidthPercentage(rootWidth, currentWeight)
                }
            }
        }
    }

    /**
     * A field's width inside a row is its fraction of rootWidth minus its horizontal margins; with
     * rootWidth 1000, fraction 0.5, a 16 px field_margin and no right margin, the view gets 500 -
     * 16 = 484 px.
     */
    private fun addFieldToRow(
        currentField: Field,
        rowLayout: LinearLayout,
        rootWidth: Int,
        currentWeight: Double,
        onTop: Boolean
    ) {
        val view = currentField.createView()
        // Views without MarginLayoutParams get width 0 and wrap-content height; the width is
        // overwritten below anyway.
        val layoutParams =
            view.layoutParams as ViewGroup.MarginLayoutParams? ?: LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        // Only a field that is not first in its row gets the gap, and it replaces any left margin
        // the view already had rather than adding to it.
        if (rowLayout.childCount > 0) {
            layoutParams.leftMargin =
                rowLayout.context.resources.getDimensionPixelSize(R.dimen.field_margin)
        }

        // offset is a fraction of rootWidth added as extra left indent, so 0.1 with rootWidth 1000
        // adds 100 px.
        layoutParams.leftMargin += (currentField.javaDisplayOptions.offset * rootWidth).toInt()

        if (onTop && (currentField is ImageField || currentField is BusinessCardField)) {
            layoutParams.topMargin = 0
        }

        val widthPercentage = currentField.getWidthPercentage(rootWidth, currentWeight)
        layoutParams.width = (widthPercentage * rootWidth).toInt() - layoutParams.leftMargin - layoutParams.rightMargin
        layoutParams.setGravity(currentField.javaDisplayOptions.alignment.gravity())

        rowLayout.addView(view, layoutParams)
    }

    /**
     * Layout params of any other type are left unchanged.
     */
    private fun ViewGroup.MarginLayoutParams.setGravity(gravity: Int) {
        when (this) {
            is FrameLayout.LayoutParams -> {
                this.gravity = gravity // For FrameLayout children
            }
            is LinearLayout.LayoutParams -> {
                this.gravity = gravity // For LinearLayout children
            }
        }
    }

    /**
     * Row children are not clipped, matching the main layout, so views drawn outside their bounds
     * stay visible.
     */
    private fun addRowLayout(mainLayout: ViewGroup): LinearLayout {
        return LinearLayout(mainLayout.context).also {
            mainLayout.addView(it, ViewHelper.getFullWidthParams())
            it.clipChildren = false
        }
    }

    /**
     * Places a field straight into mainLayout at full inner width minus margins; position defaults
     * to appending after the last child.
     */
    private fun addSingleViewRow(
        mainLayout: ViewGroup,
        currentField: Field,
        position: Int = mainLayout.childCount
    ) {
        val view = currentField.createView()
        val layoutParams =
            view.layoutParams as ViewGroup.MarginLayoutParams? ?: LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // The offset is added before setMinimumMargins, so it shows only if it pushes the margin
        // past field_margin: with no prior margin, a 10 px offset and a 16 px field_margin still
        // end at 16 px.
        layoutParams.leftMargin += (mainLayout.innerWidth * currentField.javaDisplayOptions.offset).toInt()

        setMinimumMargins(mainLayout, layoutParams)

        // position 0 means the view becomes the first child of mainLayout; this replaces the onTop
        // check used for rows.
        if (position == 0 && (currentField is ImageField || currentField is BusinessCardField)) {
            layoutParams.topMargin = 0
        }

        layoutParams.width = mainLayout.innerWidth - layoutParams.leftMargin - layoutParams.rightMargin
        mainLayout.addView(view, position, layoutParams)
    }

    /**
     * Raises each horizontal margin to at least field_margin and keeps larger margins as they are.
     */
    private fun setMinimumMargins(viewGroup: ViewGroup, lp: ViewGroup.MarginLayoutParams) {
        if (lp.leftMargin < viewGroup.context.resources.getDimensionPixelSize(R.dimen.field_margin))
            lp.leftMargin =
                viewGroup.context.resources.getDimensionPixelSize(R.dimen.field_margin)

        if (lp.rightMargin < viewGroup.context.resources.getDimensionPixelSize(R.dimen.field_margin))
            lp.rightMargin =
                viewGroup.context.resources.getDimensionPixelSize(R.dimen.field_margin)
    }

    /**
     * A break is needed after a BOTH or RIGHT field, before a BOTH or LEFT field, or when the
     * field's fraction would push the row past full width; a sum of exactly 1.0 stays on the row.
     */
    private fun shouldAddNewRow(
        previousField: Field?,
        currentField: Field,
        rootWidth: Int,
        currentWeight: Double
    ): Boolean {
        // A missing previous field counts as NONE, so the first field never breaks because of a
        // previous one.
        val previousBreakMode = previousField?.javaDisplayOptions?.breakMode ?: DisplayOptions.BreakMode.NONE
        val currentBreakMode = currentField.javaDisplayOptions?.breakMode

        return previousBreakMode == DisplayOptions.BreakMode.BOTH
            || previousBreakMode == DisplayOptions.BreakMode.RIGHT
            || currentBreakMode == DisplayOptions.BreakMode.BOTH
            || currentBreakMode == DisplayOptions.BreakMode.LEFT
            || currentWeight + currentField.getWidthPercentage(rootWidth, currentWeight) > 1.0
    }

    override fun addField(field: Field) {
        addField(field, fields.size)
    }

    override fun addField(
        field: Field,
        position: Int,
    ) {
        // Negative positions count from the end, measured before insertion: with 5 fields, -1
        // gives index 4, so the new field goes before the current last one.
        val positionIndex = if (position < 0) fields.size + position else position

        // An out-of-range index throws from the list add before anything is laid out.
        _fields.add(positionIndex, field)

        if (layoutReadyManager.isLayoutReady) {
            if (!addFieldToLayout(field, positionIndex))
                layoutFields()
        }
    }

    /**
     * Returns true when the view was placed without a relayout and false when the caller must
     * rebuild; it also returns true for a BOTH field when mainLayout is null. _fields already
     * holds the new field at position, so its neighbours are at position - 1 and position + 1.
     */
    private fun addFieldToLayout(
        field: Field,
        position: Int,
    ): Boolean {
        val options = field.javaDisplayOptions
        if (options.breakMode == DisplayOptions.BreakMode.BOTH) {
            mainLayout?.let {
                // The view goes right after the container child that holds the previous field; a
                // packed row that the new field would split needs a full relayout instead.
                val previousView = fields.getOrNull(position - 1)?.view
                val previousChild = if (previousView?.parent == it) previousView else previousView?.parent as? View
                if (position > 0 && (previousChild == null ||
                        (previousChild != previousView && fields.getOrNull(position + 1)?.view?.parent == previousChild))
                ) return false
                // previousChild can only be null here when position is 0, so the view goes first;
                // otherwise it goes right after the previous field's top-level child.
                addSingleViewRow(it, field, if (previousChild == null) 0 else it.indexOfChild(previousChild) + 1)
            }

            return true
        }

        return false
    }

    override fun addFields(
        fields: List<Field>,
        position: Int,
    ) {
        // Same negative-index rule as addField, applied to the whole batch.
        val positionIndex = if (position < 0) this.fields.size + position else position

        _fields.addAll(positionIndex, fields)


        if (layoutReadyManager.isLayoutReady) {
            if (!addFieldsToLayout(fields, positionIndex))
                layoutFields()
        }
    }

    /**
     * Inserts the fields one by one at consecutive indices and returns false at the first one that
     * cannot go in place; the full relayout that follows discards any views this loop already
     * inserted.
     */
    private fun addFieldsToLayout(
        fields: List<Field>,
        index: Int,
    ): Boolean {
        for ((position, field) in fields.withIndex()) {
            if (!addFieldToLayout(field, position + index)) {
                return false
            }
        }

        return true
    }

    override fun removeField(field: Field) {
        // remove drops only the first element equal to field.
        _fields.remove(field)
        if (layoutReadyManager.isLayoutReady) {
            if (!removeFieldFromLayout(field))
                layoutFields()
        }
    }

    /**
     * A BOTH field's view is a direct child of mainLayout, so removing it leaves other rows
     * intact; removing a field from a row changes how that row packs, so the caller must rebuild.
     */
    private fun removeFieldFromLayout(
        field: Field,
    ): Boolean {
        val options = field.javaDisplayOptions
        if (options.breakMode == DisplayOptions.BreakMode.BOTH) {
            mainLayout?.removeView(field.view)
            return true
        }

        return false
    }


    override fun removeFields(fields: List<Field>) {
        // removeAll drops every element equal to any of the given fields.
        _fields.removeAll(fields)
        if (layoutReadyManager.isLayoutReady) {
            if (!removeFieldsFromLayout(fields))
                layoutFields()
        }
    }

    /**
     * Stops at the first field that is not BOTH; the caller then rebuilds, which also covers any
     * views already removed.
     */
    private fun removeFieldsFromLayout(
        fields: List<Field>,
    ): Boolean {
        fields.forEach { field ->
            if (!removeFieldFromLayout(field)) {
                return false
            }
        }

        return true
    }

    /**
     * Clears the views only; the field list is kept, so a later layoutFields restores them.
     */
    override fun removeFieldsFromLayout() {
        mainLayout?.removeAllViews()
    }
}
