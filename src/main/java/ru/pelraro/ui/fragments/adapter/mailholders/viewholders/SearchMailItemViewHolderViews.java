/*
 * Adds the TextView at R.id.folder to the shared row views. The field is null when the inflated
 * layout lacks that id.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewholders;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class SearchMailItemViewHolderViews extends MailItemViewHolderViews {
    public final TextView folderView;

    public SearchMailItemViewHolderViews(View view) {
        super(view);
        folderView = (TextView) view.findViewById(R.id.folder);
    }
}
