/*
 * Serves a WebView whose requests under BASE_URL are answered in turn from app assets, from
 * database attachments and from a remote API, and can inject a generated stylesheet once a page
 * finishes loading. The script-facing methods set the style, load a URL or a document, or set raw
 * HTML. load records the URL so that onViewCreated can replay it once the view is bound. Pages
 * report events through the eventProxy interface, and each event is handed to the event handler on
 * the JS thread. The style value is shared by asset lookup and property serialization.
 */
package co.taltevio.weltalia.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.configurables.AssetsConfigurable;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.helpers.ResourceHelper;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.js.EventProxy;
import co.taltevio.weltalia.network.HttpModule;

import com.couchbase.lite.Attachment;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class WebViewFragment extends BaseFragment {

	public static final String PROPERTY_STYLE = "style";
	public static final String UTF_8 = "UTF-8";
	private static final Pattern COLOR_PATTERN = Pattern.compile("@color\\/[\\w]+");
	public static final String DEFAULT_CSS = "style_default.css";
	public static final String INTERFACE_EVENT_PROXY = "eventProxy";
	@BindView(R.id.web_view)
	protected WebView webView;
	/**
	 * The last requested URL, kept even while webView is null so onViewCreated can load it later.
	 */
	private String url;
	/**
	 * Asset subfolder put in front of every asset lookup; null or empty means the asset root.
	 */
	private String style;
	/**
	 * WebView calls trigger off the UI thread, so the call is posted to the JS thread; events are
	 * dropped while no handler is set.
	 */
	private EventProxy eventProxy = new EventProxy() {
		@Override
		@JavascriptInterface
		public void trigger(final String name, final String payload) {
			if (eventHandler != null) {
				JsHelper.runOnJsThread(new JsRunnable() {
					@Override
					public void runInContext(final Context cx) {
						eventHandler.onEvent(name, payload);
					}
				});
			}
		}
	};
	public static final String EVENT_TITLE = "title";
	public static final String BASE_URL = "weltalia://resources";
	/**
	 * displayDocument sets this to true and loadUrl sets it to false; onPageFinished injects CSS
	 * only when it is true.
	 */
	private boolean shouldInjectCss = false;

	private class WeltaliaWebViewClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			Timber.d("shouldInterceptRequest: " + url);
			WebResourceResponse response = null;

			// Returning null for any other URL lets the WebView load it itself.
			if (url != null && url.startsWith(BASE_URL)) {

				Uri uri = Uri.parse(url);

				String resourcePath = url.replace(BASE_URL + "/", "");
				String mimeType = StringUtils.getMimeType(url);

				response = getResourceFromAssets(resourcePath, mimeType);

				int slashIndex = resourcePath.indexOf('/');
				String resourceFileName = slashIndex >= 0 ? resourcePath.substring(slashIndex + 1) : resourcePath;

				if (response == null) {
					response = getResourceFromAssets(resourceFileName, mimeType);
				}

				// The path segments here are ["doc1", "page.html"], so a database lookup needs
				// both a document id and an attachment name.
				if (response == null && uri.getPathSegments().size() > 1 && slashIndex >= 0) {
					String documentId = resourcePath.substring(0, slashIndex);
					response = getResourceFromDatabase(documentId, resourceFileName);
				}

				if (response == null && !uri.getPathSegments().isEmpty()) {
					response = getResourceFromRemote(url);
				}

			}

			return response;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Skips injection if the fragment's view has already been torn down.
			if (shouldInjectCss && getView() != null) {
				injectCss();
			}
			super.onPageFinished(view, url);
		}

		private void injectCss() {
			byte[] buffer = parseCssFile("style.css");

			// Base64 keeps quotes and newlines in the CSS from breaking the JavaScript string
			// literal.
			String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
			webView.loadUrl("javascript:(function() {" +
					"var parent = document.getElementsByTagName('head').item(0);" +
					"var style = document.createElement('style');" +
					"style.type = 'text/css';" +
					// The browser decodes the Base64 encoded CSS
					"style.innerHTML = window.atob('" + encoded + "');" +
					"parent.appendChild(style)" +
					"})()");
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_web_view;
	}

	@ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
	public void displayDocument(final String documentId, final String attachmentId) {
		// The URL uses the custom scheme, so shouldInterceptRequest resolves it through assets,
		// then the database, then the remote API.
		String url = BASE_URL + "/" + documentId + "/" + attachmentId;
		this.shouldInjectCss = true;
		load(url);
	}

	@ExposeToJs
	public String getStyle() {
		return style;
	}

	@ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
	public void loadUrl(final String url) {
		this.shouldInjectCss = false;
		load(url);
	}

	@Override
	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
	                         @Nullable final Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		ButterKnife.bind(this, result);

		// Remote debugging is turned on only for debuggable builds on API 19 and above, where
		// setWebContentsDebuggingEnabled exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		webView.setWebViewClient(new WeltaliaWebViewClient());
		// The interface is registered here, before onViewCreated replays any pending URL, so the
		// replayed page can use it.
		webView.addJavascriptInterface(eventProxy, INTERFACE_EVENT_PROXY);

		return result;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads a URL that was requested before the view existed.
		if (url != null) {
			load(url);
		}
	}

	@Override
	public void serializeProperties(@NonNull final JSONObject outObject) throws JSONException {
		super.serializeProperties(outObject);
		// accumulate turns the value into a JSON array if the key is already present.
		outObject.accumulate(PROPERTY_STYLE, style);
	}

	@ExposeToJs
	public void setStyle(final String style) {
		this.style = style;
	}

	@ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
	public void setHtml(Object property) {

		String html = ConversionUtils.jsObjectToString(property, "");

		if (webView != null) {
			// The HTML is not stored in url, so onViewCreated does not restore it; when webView is
			// null the call does nothing.
			webView.loadDataWithBaseURL("", html, "text/html", UTF_8, "");
		}
	}

	@Override
	protected void addOwnProperties(@NonNull final List<String> outAllProperties) {
		super.addOwnProperties(outAllProperties);
		outAllProperties.add(PROPERTY_STYLE);
	}

	/**
	 * Returns "" when the colour name does not resolve to a resource (id 0), and parseCssFile
	 * treats that as a failure.
	 */
	private String getColorHexValue(final String colorId) {
		final int id = ResourceHelper.getResourceId(colorId, "color");
		if (id == 0) {
			return "";
		} else {
			// Drops the alpha byte. For example, 0xFF336699 becomes "#336699", and the six digits
			// are kept whatever the alpha is.
			final int argb = ContextCompat.getColor(getContext(), id);
			final String rgb = String.format("#%06x", argb & 0xFFFFFF);

			return rgb;
		}
	}

	/**
	 * Looks for sourcePath among the top-level files of assets/css. For example, "style.css"
	 * becomes "css/style.css" if that file exists, and "css/style_default.css" if it does not.
	 */
	private String getCssPath(final String sourcePath) throws IOException {
		String path = "";
		final String[] cssFiles = getContext().getAssets().list("css");
		for (String file : cssFiles) {
			if (sourcePath.equals(file)) {
				path = file;
			}
		}
		if (StringUtils.isEmpty(path)) {
			Timber.d("Using default CSS style. Flavor specific 'assets/css/%s' not found.", sourcePath);
			path = DEFAULT_CSS;
		}
		path = "css/" + path;
		return path;
	}

	/**
	 * Get a resource from the assets folder.
	 * @param resourcePath to the requested resource.
	 * @return a resource response.
	 */
	@Nullable
	private WebResourceResponse getResourceFromAssets(final String resourcePath, final String mimeType) {
		InputStream resourceInputStream;
		WebResourceResponse webResourceResponse = null;

		String resourcePathTmp = resourcePath;
		try {
			// With style "dark", the path "img/a.png" is opened as "dark/img/a.png".
			if (!StringUtils.isEmpty(style)) {
				resourcePathTmp = style + "/" + resourcePathTmp;
			}
			resourceInputStream = AssetsConfigurable.INSTANCE.getAssetManagerProvider().getAssets().open(resourcePathTmp);
			// Any failure to open, such as a missing file, is caught and returns null, so the
			// caller tries its next source.
			webResourceResponse = new WebResourceResponse(mimeType, UTF_8, resourceInputStream);
		} catch (Exception exception) {
			Timber.w("Failed to get resource from assets. path: %s, error: %s", resourcePathTmp, exception.getMessage());
		}

		return webResourceResponse;
	}

	@Nullable
	private WebResourceResponse getResourceFromDatabase(final String documentId, final String attachmentId) {

		WebResourceResponse webResourceResponse = null;
		try {
			Attachment attachment = DatabaseConfigurable.INSTANCE.getActiveDbModule().getAttachment(documentId, attachmentId);
			// Any exception here, including a missing attachment, gives null and lets the caller
			// fall through to the remote fetch.
			webResourceResponse = new WebResourceResponse(attachment.getContentType(), UTF_8, attachment.getContent());
		} catch (Exception exception) {
			Timber.w("Failed to get resource from database. documentId: %s, attachmentId: %s, error: %s", documentId, attachmentId, exception.getMessage());
		}

		return webResourceResponse;
	}

	@Nullable
	private WebResourceResponse getResourceFromRemote(final String input) {
		try {
			String apiUrl = DatabaseConfigurable.INSTANCE.getUserDbModule().getLoginResponse().getApiUrl();
			// Swaps the BASE_URL prefix for the API URL followed by "/doc/".
			String url = input.replace(BASE_URL, apiUrl + "/doc/");

			// Runs synchronously; shouldInterceptRequest is called on a WebView worker thread, not
			// the UI thread.
			Response response = HttpModule.INSTANCE.basicHttpCall(url).execute();

			if (response.isSuccessful()) {
				ResponseBody responseBody = response.body();
				// The MIME type is built from the response content type, and the charset falls
				// back to UTF-8 when the response gives none. The body stream is passed to the
				// WebView unread, so the response is not closed on this path.
				WebResourceResponse result = new WebResourceResponse(responseBody.contentType().type() + "/" + responseBody.contentType().subtype(), responseBody.contentType().charset(Charset.forName(UTF_8)).toString(), responseBody.byteStream());
				return result;
			} else {
				Timber.d("Resource request was not successful for url: %s, with message: %s", apiUrl, response.message());
				response.close();
			}
		} catch (Throwable t) {
			Timber.e(t, "Exception while fetching resource: %s", input);
		}

		return null;
	}

	/**
	 * Every load goes through here so the URL is kept for a later replay.
	 */
	private void load(final String url) {
		this.url = url;
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Reads the chosen CSS file and swaps each colour reference for its hex value. If any
	 * reference does not resolve, it starts over with DEFAULT_CSS. An IOException gives an empty
	 * array, and injectCss then adds an empty style element.
	 */
	private byte[] parseCssFile(String cssSourcePath) {
		try {
			String cssPath = getCssPath(cssSourcePath);
			byte[] buffer;

			String source = FileHelper.readAssetsFile(getContext(), cssPath);
			Matcher m = COLOR_PATTERN.matcher(source);
			String id;

			while (m.find()) {
				id = m.group();
				String rgb = getColorHexValue(id);
				if (StringUtils.isEmpty(rgb)) {
					//log e and load default style
					Timber.e("Failed to parse %s color in assets/css/%s. Using default style instead.", id, cssSourcePath);
					return parseCssFile(DEFAULT_CSS);
				}
				// The matcher keeps scanning the original text, so a colour that was already
				// replaced by replaceAll is still found and looked up again.
				source = source.replaceAll(id, rgb);
			}

			buffer = source.getBytes();
			return buffer;
		} catch (IOException e) {
			Timber.e(e);
			return new byte[0];
		}
	}
}
