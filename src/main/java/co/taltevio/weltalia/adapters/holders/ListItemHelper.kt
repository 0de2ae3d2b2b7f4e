/*
 * Extension helpers that the list holders call while binding a ListItem: they build the footer
 * text, size and tint icon views, turn table cells into rows of single-line text views, and apply
 * a text style. Each helper overwrites the state of the view it extends, so calling it on every
 * bind replaces whatever a recycled view held before.
 */
package co.taltevio.weltalia.adapters.holders

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView
import co.taltevio.weltalia.custom.views.PresenterImageView
import co.taltevio.weltalia.enums.TextStyle
import co.taltevio.weltalia.extensions.asHtml
import co.taltevio.weltalia.extensions.getColorCompat
import co.taltevio.weltalia.extensions.getDimensPixelSizeCompat
import co.taltevio.weltalia.helpers.StringUtils
import co.taltevio.weltalia.models.Cell
import co.taltevio.weltalia.models.Label
import co.taltevio.weltalia.models.ListItem
import co.taltevio.weltalia.resource.FilePresenter
import co.taltevio.weltalia.resource.Origin

/**
 * Joins the banner and the labels that have text with the footer.
 */
internal fun ListItem.joinFooterContent(context: Context): SpannableStringBuilder {
    // The banner, when present, is added first so it comes before the labels. Labels whose text is
    // absent are dropped before generateLabels joins them with the footer.
    val footerLabels = mutableListOf<Label>()
    if (hasBanner()) {
        footerLabels.add(banner)
    }
    footerLabels.addAll(labels.filter { StringUtils.isOptionPresent(it.text()) })
    return StringUtils.generateLabels(footerLabels, context, footer)
}

/**
 * Applies the icon size and font size given by the presenter's size resources.
 */
internal fun PresenterImageView.applyIconSize(filePresenter: FilePresenter?) {
    // A null presenter or null context gives 0 by 0, so the frame's width and height are both set
    // to 0.
    val (iconSize, iconFontSize) = fetchFilePresenterDimens(context, filePresenter)

    // The cast throws ClassCastException unless the parent supplies margin layout params.
    // Reassigning layoutParams makes the view request a new layout.
    val paramsFrame = layoutParams as ViewGroup.MarginLayoutParams
    paramsFrame.width  = iconSize
    paramsFrame.height = iconSize
    layoutParams = paramsFrame
    setFontSize(iconFontSize)
}

/**
 * Returns the pixel sizes (icon, font) read from the presenter's size resources. It returns (0, 0)
 * when either argument is null.
 */
fun fetchFilePresenterDimens(context: Context?, filePresenter: FilePresenter?): Pair<Int, Int> {
    if (context != null && filePresenter != null) {
        val iconSize = context.getDimensPixelSizeCompat(filePresenter.javaSize.sizeRes)
        val iconFontSize = context.getDimensPixelSizeCompat(filePresenter.javaSize.fontSizeRes)
        return Pair(iconSize, iconFontSize)
    }
    return Pair(0, 0)
}

internal fun PresenterImageView.applyTintColor(item: ListItem) {
    val iconColor = item.listViewType.iconColor
    // Only font icons with a nonzero color resource get tinted. Otherwise the filter is cleared,
    // so a recycled view drops any earlier tint.
    val isFontIcon = (iconColor != 0) &&
            item.primaryIcon.origin == Origin.FONT
    if (isFontIcon)
        setColorFilter(ContextCompat.getColor(context, iconColor))
    else
        colorFilter = null
}

internal fun List<Cell>.toTableRowView(context: Context, isBold: Boolean): TableRow {
    val tableRow = TableRow(context)
    this.forEach { cell ->
        tableRow.addView(cell.toView(context, isBold))
    }
    return tableRow
}

internal fun Cell.toView(context: Context, isBold: Boolean): TextView {
    val tableCellText = TextView(context)
    tableCellText.text = value.asHtml()
    tableCellText.gravity = gravity
    tableCellText.setTypeface(null, if (isBold) Typeface.BOLD else Typeface.NORMAL)
    tableCellText.maxLines = 1
    return tableCellText
}

internal fun TextView.updateStyle(style: TextStyle) {
    this.typeface = style.typeface()
    this.setTextColor(context.getColorCompat(style.textColorRes()))
}
