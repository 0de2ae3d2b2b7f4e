/*
 * Binds the webView field to the layout view with id web_view, after the superclass bindings run.
 * unbind clears the field before calling the superclass, and a second unbind throws
 * IllegalStateException.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class WebViewFragment_ViewBinding extends co.taltevio.weltalia.fragments.BaseFragment_ViewBinding {
	private co.taltevio.weltalia.fragments.WebViewFragment target;

	@UiThread
	public WebViewFragment_ViewBinding(co.taltevio.weltalia.fragments.WebViewFragment target, View source) {
		super(target, source);

		this.target = target;

		target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
	}

	@Override
	public void unbind() {
		co.taltevio.weltalia.fragments.WebViewFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.webView = null;

		super.unbind();
	}
}
