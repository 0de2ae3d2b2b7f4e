/*
 * View helpers: a visibility flag that hides with GONE, a ViewGroup's direct children, the width
 * inside the horizontal padding, and the next enabled, visible InputView in tree order.
 */
@file:JvmName("ViewUtils")

package co.taltevio.weltalia.extensions

import android.view.View
import android.view.ViewGroup
import co.taltevio.weltalia.fields.views.InputView

var View.isVisible: Boolean
    get() {
        return visibility == View.VISIBLE
    }

    set(value) {
        // Hiding uses GONE, so the view gives up its layout space; a view set to INVISIBLE also
        // reads as false.
        visibility = if (value) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

val View.nextFocusableField: InputView?
    get() {
        // The root view must be a ViewGroup or this cast throws; fields are gathered depth-first
        // in child order.
        val allInputViews = getAllInputViews(rootView as ViewGroup)

        // If this view is not in the list, indexOf is -1, and the first enabled, visible field in
        // the tree is returned.
        val indexOf = allInputViews.indexOf(this)

        allInputViews.forEachIndexed { index, inputView ->
            if (index > indexOf && inputView.isEnabled && inputView.isVisible) {
                return inputView
            }
        }

        return null
    }

val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

private fun getAllInputViews(viewGroup: ViewGroup): List<InputView> {
    val views = mutableListOf<InputView>()

    viewGroup.children.forEach { child ->
        when (child) {
            is InputView -> views.add(child)
            is ViewGroup -> views.addAll(getAllInputViews(child))
        }
    }

    return views
}

val View.innerWidth: Int
    get() = width - paddingLeft - paddingRight
