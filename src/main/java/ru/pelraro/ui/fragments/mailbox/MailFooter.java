/*
 * Inflates a footer layout with a description, sender name, avatar and action button, and fills
 * them from a MailInfo. bind stores the mail info, wires the button listener, shows the display
 * name and starts an avatar load. Callers set the description and button text separately.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailInfo;
import ru.pelraro.uikit.view.FontButton;
import ru.pelraro.utils.Locator;

public class MailFooter extends RelativeLayout {

    private final TextView description;
    private final TextView fromName;
    private final FontButton button;
    private final ImageView avatar;
    private MailInfo mailInfo;

    private boolean bound;

    public MailFooter(Context context) {
        super(context);
        // The layout is inflated into this view, so the findViewById lookups below search it.
        inflate(context, R.layout.mailview_footer, this);
        description = (TextView) findViewById(R.id.footer_description);
        fromName = (TextView) findViewById(R.id.from_name);
        button = (FontButton) findViewById(R.id.footer_button);
        avatar = (ImageView) findViewById(R.id.avatar);

    }

    public void bind(MailInfo mailInfo, OnClickListener listener) {
        this.mailInfo = mailInfo;
        button.setOnClickListener(listener);
        fromName.setText(this.mailInfo.getDisplayName());
        loadAvatar(this.mailInfo.getAddress(), this.mailInfo.getDisplayName());
        bound = true;
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    private void loadAvatar(String email, String displayName) {
        // The avatar URL is built for the pixel size of the account avatar dimension. The loader
        // is chosen per email address and also gets the display name with the image view.
        final int size = (int) getResources().getDimension(R.dimen.account_avatar_size);
        String url = Locator.from(getContext()).locate(AvatarUrlCreator.class)
                .createUrl(email, displayName, size);
        Locator.from(getContext()).locate(ImageLoaderRepository.class).getSafeAvatarLoader(email)
                .loadAvatar(avatar, displayName, getContext(), url);
    }
}
