/*
 * Contract for views that expose their text and toggle an error display.
 */
package ru.pelraro.widget;

public interface RegViewInterface {
	public void setError(boolean error);
	public String getTextAsString();
}
