/*
 * Runs command-complete work as a fragment without a window by turning off dialog display after
 * base setup.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

abstract class InvisibleCompleteDialog extends BaseCommandCompleteDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
    }
}
