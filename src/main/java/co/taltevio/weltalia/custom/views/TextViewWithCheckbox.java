/*
 * A horizontal row with a checkbox and a text label, inflated from a layout. A tap anywhere on the
 * row toggles the checkbox, and the checked state and text are read and set through the bound
 * views.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;

public class TextViewWithCheckbox extends LinearLayout {

    @BindView(R.id.checkbox)
    AppCompatCheckBox checkbox;
    /**
     * This id comes from the R class of another package.
     */
    @BindView(com.weltalia.rational.appstore.R.id.textView)
    TextView textView;

    private OnClickListener checkListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the current state, so each tap on the row toggles it.
            checkbox.setChecked(!checkbox.isChecked());
        }
    };

    public TextViewWithCheckbox(Context context) {
        super(context);
        init();
    }

    public boolean isChecked() {
        return checkbox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkbox.setChecked(checked);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.text_view_with_checkbox, this, true);
        ButterKnife.bind(this);

        // The view sets its own params, full width and wrap-content height; a parent that adds it
        // with other params replaces them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) getResources().getDimension(R.dimen.textview_with_checkbox_padding);
        setPadding(padding, padding, padding, padding);

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background attribute to a resource id, following
        // references, for touch feedback on the whole row.
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        setBackgroundResource(outValue.resourceId);

        setOnClickListener(checkListener);
    }
}
