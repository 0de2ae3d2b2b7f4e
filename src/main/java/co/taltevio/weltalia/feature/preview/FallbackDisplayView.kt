/*
 * Shows a file name and an open button, laid out vertically and centred. A tap picks a loader from
 * the presenter's origin and shows the progress wheel while it runs. The resulting Uri and the
 * presenter go to onDocumentLoaded. The presenter is set after construction, and its setter writes
 * into the bound views.
 */
package co.taltevio.weltalia.feature.preview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import co.taltevio.weltalia.R
import co.taltevio.weltalia.custom.views.ProgressWheel
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.resource.FallbackLoadListener
import co.taltevio.weltalia.resource.FilePresenter
import co.taltevio.weltalia.resource.Origin
import co.taltevio.weltalia.resource.loader.FallbackLoader
import co.taltevio.weltalia.resource.loader.impl.DatabaseFallbackLoader
import co.taltevio.weltalia.resource.loader.impl.FileFallbackLoader
import co.taltevio.weltalia.resource.loader.impl.RemoteFallbackLoader
import timber.log.Timber

internal class FallbackDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.open_button)
    lateinit var openButton: FrameLayout

    @BindView(R.id.open_button_text)
    lateinit var openButtonText: TextView

    @BindView(R.id.fileNameView)
    lateinit var fileNameView: TextView

    @BindView(R.id.progress_wheel)
    lateinit var progressWheel: ProgressWheel

    var onDocumentLoaded : OnDocumentLoaded? = null

    var presenter: FilePresenter? = null
        /**
         * A null presenter clears the shown name to an empty string.
         */
        set (filePresenter) {
            fileNameView.text = filePresenter?.fileName ?: ""
            field = filePresenter
        }

    init {
        inflate(context, R.layout.layout_fallback_presenter, this)

        gravity = Gravity.CENTER
        orientation = LinearLayout.VERTICAL

        // Binding has to follow inflate, because the bound views come from that layout.
        ButterKnife.bind(this)

        openButton.setOnClickListener({
            loadDocument()
        })
    }

    private fun loadDocument() {
        val fallbackLoader = getFallbackLoader()

        // The loader is null when the presenter or its origin is null or unmatched. Then the tap
        // only logs.
        if (fallbackLoader != null) {
            showProgress()

            fallbackLoader.loadDocument(presenter?.presenterData, object : FallbackLoadListener {
                override fun onDocumentLoaded(uri: Uri) {
                    hideProgress()

                    // The qualified this is needed because the anonymous listener's own
                    // onDocumentLoaded method would otherwise shadow the property.
                    this@FallbackDisplayView.onDocumentLoaded?.invoke(presenter, uri)
                }

                // On failure the button is re-enabled, and no caller is notified.
                override fun onError() {
                    hideProgress()

                    Timber.e("FallbackLoader failed to load document.")
                }
            })
        } else {
            Timber.e("Unsupported origin {%s}", presenter?.origin)
        }
    }

    /**
     * Each tap creates a new loader instance.
     */
    private fun getFallbackLoader(): FallbackLoader? {
        return when (presenter?.origin) {
            Origin.DATABASE -> DatabaseFallbackLoader()
            Origin.FILE -> FileFallbackLoader()
            Origin.REMOTE -> RemoteFallbackLoader()
            else -> null
        }
    }

    private fun hideProgress() = toggleProgressComponents(show = false)

    private fun showProgress() = toggleProgressComponents(show = true)

    /**
     * While loading, the button is disabled and its text hidden behind the wheel, so a second tap
     * can't start another load until a callback runs.
     */
    private fun toggleProgressComponents(show: Boolean) {
        openButton.isEnabled = show.not()
        openButtonText.isVisible = show.not()
        progressWheel.isVisible = show
    }

}
