/*
 * Renders a business card field as a vertical layout with a label, location, phone and mail rows,
 * and a static map image fetched with Glide. The view reads everything from the field it is built
 * with and listens to the field's observable, redrawing only the part named by each VALUE, LABEL
 * or HIDDEN event. The subscription is disposed when the view leaves the window and recreated,
 * with a full redraw, when it is attached again. On each layout pass the map container's height is
 * set from the view's width so it keeps the map image's proportions.
 */
package co.taltevio.weltalia.fields.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.AppCompatTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.taltevio.weltalia.R
import co.taltevio.weltalia.extensions.inflate
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.fields.BusinessCardField
import co.taltevio.weltalia.fields.FieldProperty
import co.taltevio.weltalia.models.BusinessCard

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pnikosis.materialishprogress.ProgressWheel

import io.reactivex.disposables.Disposable

import timber.log.Timber

/**
 * Pixel size requested from the static map service; the ratio of width to height also drives
 * calculateMapHeight.
 */
private const val MAP_WIDTH = 640
private const val MAP_HEIGHT = 360
private const val MAP_ZOOM = 16

// Static Maps key; an empty key turns the map preview off.
private const val GOOGLE_STATIC_MAPS_API_KEY = ""

/**
 * The field is a required constructor argument, so this view can't be inflated from XML; the lint
 * warning about the missing standard constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class BusinessCardView(context: Context, private val businessCardField: BusinessCardField) :
    LinearLayout(context) {

    /**
     * Null before the first subscribe and disposed after detach; onAttachedToWindow uses both
     * states to decide whether to resubscribe.
     */
    private var observer: Disposable? = null

    /**
     * Fills the view at once so it shows current data before it is attached; the layout must be
     * inflated before any findViewById call below.
     */
    init {
        inflate(R.layout.field_business_card)
        orientation = LinearLayout.VERTICAL

        subscribe()
        visibility = businessCardField.visibility
        with(businessCardField) {
            displayLabel(label)
            displayBusinessCard(businessCard)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // True when observer is null or disposed, since null != false is true. A view attached for
        // the first time still holds the live subscription from init, so it is not subscribed or
        // redrawn twice.
        if (observer?.isDisposed != false) {
            subscribe()
            visibility = businessCardField.visibility
            with(businessCardField) {
                displayLabel(label)
                displayBusinessCard(businessCard)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing here stops field events from redrawing the view while it is off screen.
        observer?.dispose()
        super.onDetachedFromWindow()
    }

    private fun displayLabel(label: String) {
        val labelView = findViewById<AppCompatTextView>(R.id.labelView)
        // An empty label hides the view; the text is still assigned so it never shows an old
        // label.
        labelView.isVisible = label.isNotEmpty()
        labelView.text = label
    }

    private fun displayBusinessCard(businessCard: BusinessCard?) {
        // A null card hides all four info blocks, the map included, but leaves the label as it is.
        if (businessCard == null) {
            hideBusinessCardInfo()
            return
        }

        displayBusinessLocation(businessCard)
        displayBusinessPhone(businessCard)
        displayBusinessMail(businessCard)
        displayBusinessMapLocation(businessCard)
    }

    override fun onLayout(changed: Boolean, leftCoordinate: Int, topCoordinate: Int, rightCoordinate: Int, bottomCoordinate: Int) {
        super.onLayout(changed, leftCoordinate, topCoordinate, rightCoordinate, bottomCoordinate)

        val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)
        val calculatedHeight = calculateMapHeight()
        // Setting layoutParams requests another layout pass, so the params are reassigned only
        // when the height differs; without the check every pass would schedule a new one.
        if (mapContainer.layoutParams.height != calculatedHeight) {
            with(mapContainer.layoutParams) {
                height = calculatedHeight
                mapContainer.layoutParams = this
            }
        }
    }

    private fun displayBusinessMapLocation(businessCard: BusinessCard) {
        // No map request is made without a key or when the address text is empty; the whole map
        // container is hidden instead.
        if (GOOGLE_STATIC_MAPS_API_KEY.isEmpty()) {
            Timber.d("Missing GOOGLE_STATIC_MAPS_API_KEY.")
            val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)
            mapContainer.isVisible = false
        } else if (businessCard.address.toString().isEmpty()) {
            val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)
            mapContainer.isVisible = false
        } else {
            loadRemoteMapImage(businessCard)
        }
    }

    private fun loadRemoteMapImage(businessCard: BusinessCard) {
        // The progress wheel shows until one of the Glide callbacks below hides it or the
        // container.
        displayMapProgress()

        // Center and marker use the same address, so the pin sits in the middle of the image.
        val mapUrl = "https://maps.googleapis.com/maps/api/staticmap?" +
                "zoom=$MAP_ZOOM&size=${MAP_WIDTH}x$MAP_HEIGHT" +
                "&center=${businessCard.address.toUri()}" +
                "&markers=${businessCard.address.toUri()}" +
                "&key=$GOOGLE_STATIC_MAPS_API_KEY"

        val imageView = findViewById<ImageView>(R.id.mapImageView)
        imageView.isVisible = true
        Glide.with(this)
            .asBitmap()
            .load(mapUrl)
            .listener(object : RequestListener<Bitmap> {
                // Returning false lets Glide carry on with its normal handling, so on success the
                // bitmap is still set into the image view.
                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    findViewById<ProgressWheel>(R.id.mapProgressView).isVisible = false
                    return false
                }

                // A failed load hides the whole map container rather than leaving an empty frame
                // with a spinner.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    findViewById<FrameLayout>(R.id.mapContainer).isVisible = false
                    return false
                }
            })
            .into(findViewById<ImageView>(R.id.mapImageView))
    }

    private fun displayMapProgress() {
        val progressWheel = findViewById<ProgressWheel>(R.id.mapProgressView)
        progressWheel.isVisible = true
        val imageView = findViewById<ImageView>(R.id.mapImageView)
        imageView.isVisible = false
    }

    // Keeps the map container at the aspect ratio of the static map image.
    private fun calculateMapHeight(): Int {
        // Height is width divided by 640/360, about 1.778; a 1080 px wide view gives 607.5,
        // truncated to 607. Before the first layout width is 0, so the height is 0.
        return (width / (MAP_WIDTH / MAP_HEIGHT.toFloat())).toInt()
    }

    private fun displayBusinessMail(businessCard: BusinessCard) {
        val mailContainer = findViewById<LinearLayout>(R.id.mailContainer)
        // An empty email hides the whole row; the text is assigned either way.
        mailContainer.isVisible = businessCard.email.isNotEmpty()

        val contentView = findViewById<TextView>(R.id.mailContentView)
        contentView.text = businessCard.email
    }

    private fun displayBusinessPhone(businessCard: BusinessCard) {
        val phoneContainer = findViewById<LinearLayout>(R.id.phoneContainer)
        phoneContainer.isVisible = businessCard.phone.isNotEmpty()

        val contentView = findViewById<TextView>(R.id.phoneContentView)
        contentView.text = businessCard.phone
    }

    private fun displayBusinessLocation(businessCard: BusinessCard) {
        val locationContainer = findViewById<LinearLayout>(R.id.locationContainer)
        // Uses the same address string test as displayBusinessMapLocation, so the location row and
        // the map hide together when the address text is empty.
        locationContainer.isVisible = businessCard.address.toString().isNotEmpty()

        val contentView = findViewById<TextView>(R.id.locationContentView)
        contentView.text = businessCard.address.toString()
    }

    private fun hideBusinessCardInfo() {
        findViewById<FrameLayout>(R.id.mapContainer).isVisible = false
        findViewById<LinearLayout>(R.id.locationContainer).isVisible = false
        findViewById<LinearLayout>(R.id.phoneContainer).isVisible = false
        findViewById<LinearLayout>(R.id.mailContainer).isVisible = false
    }

    fun subscribe() {
        // Events carry only which property changed; each branch re-reads the current value from
        // the field. Properties other than these three are logged and ignored.
        observer = businessCardField.observable.subscribe {
            when (it) {
                FieldProperty.VALUE -> displayBusinessCard(businessCardField.businessCard)

                FieldProperty.LABEL -> displayLabel(businessCardField.label)

                FieldProperty.HIDDEN -> visibility = businessCardField.visibility

                else -> Timber.w("[%s] property update not handled.", it)
            }
        }
    }
}
