package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class DateEditor extends TextView {

	private GregorianCalendar date = new GregorianCalendar();

	public DateEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GregorianCalendar getDate() {
		// Returns the live calendar. Changing it does not update the displayed text.
		return date;
	}

	public void setDate(GregorianCalendar date) {
		this.date = date;
		// Text appears only after setDate. The month name follows the default locale.
		setText(formatDate());
	}

	private String formatDate() {
		return new SimpleDateFormat("dd MMM yyyy").format(date.getTime());
	}
}
