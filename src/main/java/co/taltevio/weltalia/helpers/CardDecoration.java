/*
 * Shows a Field's view inside the fieldContainer of a decoration root, or hides the root and
 * clears the container. The last field is remembered, so a root attached later through
 * setDecorationRoot shows it again.
 */
package co.taltevio.weltalia.helpers;

import android.view.View;
import android.view.ViewGroup;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.Field;

import timber.log.Timber;

/**
 * Helper class to handle all card deco functionalities.
 */
public class CardDecoration {

	private ViewGroup decorationRoot;
	private ViewGroup fieldContainer;
	private Field decorationField;

	public Field getDecorationView() {
		return decorationField;
	}

	public ViewGroup getParent() {
		return decorationRoot;
	}

	public void hide() {
		if (decorationRoot != null && fieldContainer != null) {
			decorationRoot.setVisibility(View.GONE);
			fieldContainer.removeAllViews();
		}
	}

	public void setDecorationRoot(ViewGroup decoration) {
		decorationRoot = decoration;
		if (decorationRoot != null) {
			fieldContainer = (ViewGroup) decorationRoot.findViewById(R.id.fieldContainer);
			// Replays the stored field on the new root; when no field is stored, show calls hide
			// instead.
			show(decorationField);
		}
	}

	public void show(Field field) {
		if (field != null) {
			decorationField = field;
			// The view is created even when no root is attached yet, and in that case it is thrown
			// away after the error is logged.
			View decorationView = decorationField.createView();
			if (decorationRoot != null && fieldContainer != null) {
				decorationRoot.setVisibility(View.VISIBLE);
				fieldContainer.removeAllViews();
				fieldContainer.addView(decorationView);
			} else {
				Timber.e("CardDecoration root view is null. Something went wrong!");
			}
		} else {
			hide();
		}
	}
}
