package ru.pelraro.ui.fragments.adapter.mailholders.viewholders;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class ThreadMailItemViewHolderViews extends MailItemViewHolderViews {
    public final TextView snippetView;
    public final TextView folderView;

    /**
     * Looks up the snippet and folder TextViews from the same row after the shared views. Either
     * field is null if the layout lacks its id.
     */
    public ThreadMailItemViewHolderViews(View view) {
        super(view);
        snippetView = (TextView) view.findViewById(R.id.snippet);
        folderView = (TextView) view.findViewById(R.id.folder);
    }
}
