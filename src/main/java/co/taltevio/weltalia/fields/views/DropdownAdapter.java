/*
 * Feeds a spinner-style widget with a list of HTML option strings, using two row layouts: one for
 * the collapsed field and one for the open list. Each row stores its holder in the view tag, so
 * recycled rows skip inflation and lookup. While a non-empty placeholder is set and not hidden,
 * the collapsed view shows it in place of the option. The collapsed view also tints its underline
 * by the error flag, and the setters that call notifyDataSetChanged make the widget redraw.
 */
package co.taltevio.weltalia.fields.views;

import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.html.HtmlUtil;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.views.UnderlinedTextView;

import java.util.List;

public class DropdownAdapter extends BaseAdapter {
    private List<String> options;
    private String placeholder;
    private boolean isErrorStyle = false;
    /**
     * When true and placeholder is non-empty, getView shows the placeholder for every position.
     */
    private boolean showPlaceholder = true;

    DropdownAdapter(List<String> options, String placeholder) {
        this.options = options;
        this.placeholder = placeholder;
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder viewHolder;

        if (convertView == null) {
            // Inflating with a null root means the layout's root layout attributes are not applied
            // against parent.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_spinner_dropdown_item, null);

            viewHolder = new DropdownViewHolder(v);
            v.setTag(viewHolder);

            convertView = v;
        } else {
            // Recycled rows reuse the holder saved in their tag, avoiding another ButterKnife
            // lookup.
            viewHolder = (DropdownViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(HtmlUtil.fromHtml(options.get(position)));
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return this.options.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Only flips the flag. The collapsed view changes the next time the adapter redraws it.
     */
    public void hidePlaceholder() {
        showPlaceholder = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_spinner_item, null);

            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);

            convertView = v;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: with placeholder "Choose" and showPlaceholder true, position 2 still shows
        // "Choose". After hidePlaceholder(), or with an empty placeholder, it shows
        // options.get(2).
        String text = StringUtils.isNotEmpty(placeholder) && showPlaceholder ? placeholder : (String) getItem(position);

        viewHolder.textView.setText(HtmlUtil.fromHtml(text));
        // Passes a color resource id rather than a resolved color. Error style switches the
        // underline from input_field_normal to error.
        viewHolder.textView.setLineColor(isErrorStyle ? R.color.error : R.color.input_field_normal);
        return convertView;
    }

    public void setErrorStyle(boolean errorStyle) {
        isErrorStyle = errorStyle;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws, so count and items
     * follow that list.
     */
    public void setOptions(List<String> options) {
        this.options = options;
        notifyDataSetChanged();
    }

    /**
     * Like hidePlaceholder, this stores the value without notifying, so the new text appears on
     * the next redraw.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    class ViewHolder {
        @BindView(com.weltalia.rational.appstore.R.id.textView)
        UnderlinedTextView textView;

        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    class DropdownViewHolder {
        @BindView(com.weltalia.rational.appstore.R.id.textView)
        AppCompatCheckedTextView textView;

        DropdownViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
