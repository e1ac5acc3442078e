/*
 * Supplies a fixed list of platform names to a spinner, binding each row's text and enabled state
 * and marking one drop-down row as selected. That row gets a highlighted background and the
 * selected text color, and every other row gets the normal color.
 */
package ru.pelraro.uikit.tutorial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.pelraro.uikit.R;
import ru.pelraro.uikit.view.HighlightedTextView;

public class DefaultSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
  /**
   * Nothing in the class changes this, so the drop-down always marks index 2, Symbian; a negative
   * value would turn the marking off.
   */
  private int selectedPosition = 2;
  private static final String[] platforms = {"Android", "iOS", "Symbian", "Bada", "Windows Phone"};

  public DefaultSpinnerAdapter(Context context) {
    super(context, R.layout.spinner_item, R.id.spinner_text, platforms);
    setDropDownViewResource(R.layout.spinner_dropdown_item);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    bindItemText(position, view);
    return view;
  }

  private void bindItemText(int position, View view) {
    TextView text = (TextView)view.findViewById(R.id.spinner_text);
    text.setText(getItem(position));
    text.setEnabled(isEnabled(position));
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view = super.getDropDownView(position, convertView, parent);
    bindItemText(position, view);
    boolean standardBackgroundHighlight = selectedPosition >= 0 && selectedPosition == position;
    // The drop-down layout's spinner_text view must be a HighlightedTextView, or this cast throws.
    HighlightedTextView text = (HighlightedTextView)view.findViewById(R.id.spinner_text);
    text.setHighlighted(standardBackgroundHighlight);

    int textColorId = selectedPosition >= 0 && selectedPosition == position ? R.color.spinner_text_selected : R.color.spinner_text_normal;
    int textColor = ContextCompat.getColor(getContext(), textColorId);
    TextView colorText = (TextView)view.findViewById(R.id.spinner_text);
    colorText.setTextColor(textColor);

    return view;
  }
}
