/*
 * Backs a list or grid with a list of mail services, turning each one into a padded ImageView that
 * shows its logo and uses its default domain as the accessibility label. The list and the callback
 * are kept exactly as given. The adapter never calls the callback itself; the hosting view reads
 * it through getCallback.
 */
package ru.pelraro.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.auth.EmailServiceChooserCallback;
import ru.pelraro.auth.EmailServiceResources;

/**
 * The mail services of the login chooser, one logo each, and the callback told which one is
 * picked.
 */
public class EmailServicesAdapter extends BaseAdapter {

    /**
     * Padding on every side of a logo, converted with the screen density; for example, 12 dp at
     * density 2.0 becomes 24 px.
     */
    private static final int LOGO_PADDING_DP = 12;

    private final List<EmailServiceResources.MailServiceResources> mServices;
    private final EmailServiceChooserCallback mCallback;

    public EmailServicesAdapter(List<EmailServiceResources.MailServiceResources> services,
                                EmailServiceChooserCallback callback) {
        mServices = services;
        mCallback = callback;
    }

    public EmailServiceChooserCallback getCallback() {
        return mCallback;
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public EmailServiceResources.MailServiceResources getItem(int position) {
        return mServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView logoView;
        // A recycled view is reused only if it is an ImageView; anything else is replaced by a new
        // view, which is configured here once so reused views keep their layout and padding.
        if (convertView instanceof ImageView) {
            logoView = (ImageView) convertView;
        } else {
            logoView = new ImageView(parent.getContext());
            logoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            logoView.setAdjustViewBounds(true);
            int padding = Math.round(LOGO_PADDING_DP * parent.getResources().getDisplayMetrics().density);
            logoView.setPadding(padding, padding, padding, padding);
        }
        EmailServiceResources.MailServiceResources service = getItem(position);
        // A service without a logo (-1), the "other mail" one, shows its placeholder with the words.
        if (service.getLogoResourceId() > 0) {
            logoView.setImageResource(service.getLogoResourceId());
        } else {
            logoView.setImageResource(R.drawable.logo_other);
        }
        // The domain is what accessibility services read out in place of the picture.
        logoView.setContentDescription(service.getDefaultDomain());
        return logoView;
    }
}
