/*
 * Lets the popup report its backspace button taps.
 */
package github.ankushsachdeva.emojicon;

import android.view.View;

/**
 * Told about every tap of the popup's backspace button, repeats of a held button included.
 */
public interface OnBackspaceClickedListener {
    void onBackspaceClicked(View v);
}
