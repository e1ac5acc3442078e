/*
 * A table row that inflates a styleable layout into itself, keeps its ErrorTextView, and forwards
 * text and error-state calls to it. All styling is read once, during construction.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TableRow;

import ru.pelraro.Authenticator.R;
import ru.pelraro.uikit.view.ErrorTextView;

public class RegView extends TableRow implements RegViewInterface{

	private ErrorTextView errorText;
	
	public RegView(Context context) {
		this(context, null);
	}

	public RegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}
	
	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = null;
		try {
			a = getContext().obtainStyledAttributes(attrs, R.styleable.ad, R.attr.b, 0);
			String text = a.getString(R.styleable.ad_regText);
			int res = a.getResourceId(R.styleable.ad_regLayout, R.layout.t);
			// Attaches the inflated views to this row; that layout must hold an ErrorTextView
			// under the looked-up id.
			errorText = (ErrorTextView) ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(res, this, true)
					.findViewById(R.id.bb);
			if (text != null)
				errorText.setText(text);
			setBackgroundDrawable(a.getDrawable(R.styleable.ad_regBackground));
			// The minimum height comes from the text-size dimension, truncated to int, and is 0
			// when unset.
			setMinimumHeight((int) a
					.getDimension(R.styleable.ad_regTextSize, 0f));
			// Default gravity LEFT (3) plus CENTER_VERTICAL (16) sums to 19, since the flag bits
			// don't overlap.
			setGravity(a.getInt(R.styleable.ad_regGravity,
					Gravity.LEFT + Gravity.CENTER_VERTICAL));
		} finally {
			// Recycling inside finally still runs if inflation or the cast throws.
			if (a != null)
				a.recycle();
		}
	}
	
	@Override
	public String getTextAsString() {
		return errorText.getText().toString();
	}

	public void setText(String text) {
		errorText.setText(text);
	}
	
	@Override
	public void setError(boolean pressed) {
		errorText.setError(pressed);
	}
}
