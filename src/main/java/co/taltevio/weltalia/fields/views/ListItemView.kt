/*
 * Shows a list item field as one row inflated from the default list item layout: two icons,
 * preheading, heading, content, footer and a table. The view fills itself at construction and then
 * redraws completely on each VALUE event from the field's observable, while clicks are handed to
 * the field's event dispatcher as CLICK. Like BusinessCardView, it disposes the subscription on
 * detach and resubscribes, with a redraw, on reattach.
 */
package co.taltevio.weltalia.fields.views

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView

import butterknife.ButterKnife

import co.taltevio.weltalia.R
import co.taltevio.weltalia.adapters.holders.applyIconSize
import co.taltevio.weltalia.adapters.holders.applyTintColor
import co.taltevio.weltalia.adapters.holders.joinFooterContent
import co.taltevio.weltalia.adapters.holders.toTableRowView
import co.taltevio.weltalia.adapters.holders.updateStyle
import co.taltevio.weltalia.custom.views.PresenterImageView
import co.taltevio.weltalia.enums.ListViewType
import co.taltevio.weltalia.extensions.asHtml
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.fields.Event
import co.taltevio.weltalia.fields.FieldProperty
import co.taltevio.weltalia.fields.ListItemField
import co.taltevio.weltalia.models.ListItem

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

import timber.log.Timber

/**
 * The field is a required constructor argument, so the view can't be created from XML; the lint
 * warning about missing standard constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class ListItemView constructor(context: Context, private val listItemField: ListItemField) : FrameLayout(context) {

    private var observer: Disposable? = null

    init {
        inflate(context, R.layout.list_item_default, this)
        // Binding runs after inflation so the views it looks up already exist.
        ButterKnife.bind(this)

        initLayoutParams()
        subscribe()

        // Any tap on the row dispatches CLICK; the view itself does nothing else with it.
        setOnClickListener {
            listItemField.eventDispatcher.dispatchEvent(Event.CLICK)
        }

        updateUi(listItemField.value)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // True when observer is null or disposed, so a first attach right after init does not
        // subscribe or redraw a second time.
        if (observer?.isDisposed != false) {
            subscribe()
            updateUi(listItemField.value)
        }
    }

    override fun onDetachedFromWindow() {
        observer?.dispose()
        super.onDetachedFromWindow()
    }

    private fun initLayoutParams() {
        val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        this.layoutParams = layoutParams
    }

    private fun subscribe() {
        // Stream errors are caught and logged instead of propagating; only VALUE triggers a
        // redraw, other properties are logged.
        observer = listItemField.observable.subscribeWith(object : DisposableObserver<FieldProperty>() {
            override fun onError(throwable: Throwable) {
                Timber.e(throwable)
            }

            override fun onComplete() {}

            override fun onNext(fieldProperty: FieldProperty) {
                when (fieldProperty) {
                    FieldProperty.VALUE -> updateUi(listItemField.value)

                    else -> Timber.w("[%s] property update not handled.", fieldProperty)
                }
            }
        })
    }

    private fun updateUi(listItem: ListItem?) {
        // Reset step: table rows are cleared and the drag handle and multi-select overlay are
        // hidden on every redraw. With a null item only this reset runs, so icons and texts keep
        // whatever they showed before.
        findViewById<TableLayout>(R.id.tableContainer).removeAllViews()
        findViewById<PresenterImageView>(R.id.dragHandleView).visibility = View.GONE
        findViewById<FrameLayout>(R.id.overlayMultiSelect).visibility = View.GONE

        if (listItem != null) {
            with(findViewById<PresenterImageView>(R.id.primaryIconView)) {
                // Visibility follows hasPrimaryIcon, while the presenter, tint and size are
                // applied in any case.
                isVisible = listItem.hasPrimaryIcon()
                setPresenter(listItem.primaryIcon)
                applyTintColor(listItem)
                applyIconSize(listItem.primaryIcon)
                setCircleBackgroundColor(R.color.listItem_default_primaryIconBackground)
            }

            with(findViewById<PresenterImageView>(R.id.secondaryIconView)) {
                isVisible = listItem.hasSecondaryIcon()
                setPresenter(listItem.secondaryIcon)
                applyIconSize(listItem.secondaryIcon)
                setCircleBackgroundColor(R.color.listItem_default_secondaryBackground)
            }

            with(findViewById<AppCompatTextView>(R.id.footerView)) {
                // Footer text is built by joinFooterContent; an empty result hides the footer.
                val content = listItem.joinFooterContent(context)
                isVisible = content.isNotEmpty()
                text = content
            }

            with(findViewById<AppCompatTextView>(R.id.preheadingView)) {
                isVisible = listItem.hasPreheading()
                // Preheading, heading and content are parsed as HTML and styled from the item's
                // list view type.
                text = listItem.preheading.asHtml()
                updateStyle(listItem.listViewType.preheadingTextStyle)
            }

            with(findViewById<AppCompatTextView>(R.id.headingView)) {
                isVisible = listItem.hasHeading()
                text = listItem.heading.asHtml()
                updateStyle(listItem.listViewType.headingTextStyle)
            }

            with(findViewById<TextView>(R.id.contentView)) {
                isVisible = listItem.hasContent()
                text = listItem.content.asHtml()
                updateStyle(listItem.listViewType.contentTextStyle)
                // Content is capped at five lines however long the text is.
                maxLines = 5
            }

            with(findViewById<TableLayout>(R.id.tableContainer)) {
                removeAllViews()
                isVisible = listItem.hasTable()
                for (row in listItem.table) {
                    // Rows use the bold flag when the item type equals the view type of BOLD or of
                    // BOLD2; any other type gives false.
                    addView(row.toTableRowView(context, listItem.itemType == ListViewType.BOLD.viewType() || listItem.itemType == ListViewType.BOLD2.viewType()))
                }
            }
        }
    }
}
