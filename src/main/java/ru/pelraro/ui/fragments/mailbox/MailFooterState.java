/*
 * Each constant fills the mail view footer for one case through apply. ADD_CONTACT builds a card
 * from a named contact with an add button and logs a view event. UNSUBSCRIBE builds a card for the
 * sender address with an unsubscribe button. DISABLED replaces the card with a blank frame. The
 * FooterBroker creates footer views and receives button clicks, while the footer configuration
 * places views into its sections.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.MailInfo;
import ru.pelraro.logic.content.MetaContact;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.PhoneUtils;

@LogConfig(logLevel = Level.D, logTag = "MailFooterState")
public enum MailFooterState {
    ADD_CONTACT {
        @Override
        @Analytics
        public void apply(final Context context, String email, @Nullable MetaContact contact, final FooterBroker broker, MailFooterConfiguration<MailViewFragment.FooterSections> footerConfiguration) {
            // Without a contact, or with an empty name, no card is added, but the view event below
            // is still logged.
            if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                MailInfo mailInfo = MailInfo.fromContact(contact);
                MailFooter footer = broker.createFooter(mailInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        broker.onAddContact();
                    }
                });
                // Each line that is present ends with a newline, and the last newline is cut off
                // when the description is set. For example, an address line and a phone line give
                // two lines with no trailing newline.
                StringBuilder description = new StringBuilder("");
                // The address is listed only when it differs from the display name, so it is not
                // shown twice.
                if (!TextUtils.equals(mailInfo.getDisplayName(), mailInfo.getAddress())) {
                    description.append(mailInfo.getAddress()).append("\n");
                }
                if (!TextUtils.isEmpty(contact.getAbout())) {
                    description.append(contact.getAbout()).append("\n");
                }
                if (!TextUtils.isEmpty(contact.getTelephone())) {
                    description.append(PhoneUtils.formatPhoneNumber(contact.getTelephone())).append("\n");
                }
                // Drops the final newline; an empty builder gives an empty description.
                footer.setDescription(description.length() > 0 ? description.substring(0, description.length() - 1) : "");
                footer.setButtonText(footer.getResources().getString(R.string.add_to_contacts));
                // Goes into the CARD section, where addComponent replaces any card shown before.
                footerConfiguration.addComponent(footer, MailViewFragment.FooterSections.CARD);
            }
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
             // No event is logged for a DummyContext, and the params map sent is always empty.
             if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("AddContact_Dialogue_View", params);
            }
        }
    },
    UNSUBSCRIBE {
        @Override
        public void apply(Context context, String email, @Nullable MetaContact contact, final FooterBroker broker, MailFooterConfiguration<MailViewFragment.FooterSections> footerConfiguration) {
            // The card is built from the raw email string rather than a contact, and the
            // description embeds the parsed address.
            MailInfo mailInfo = MailInfo.fromString(email);
            MailFooter footer = broker.createFooter(mailInfo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    broker.onUnsubscribe();
                }
            });
            String where = footer.getResources().getString(R.string.unsubscribe_description, mailInfo.getAddress());
            footer.setDescription(where);
            footer.setButtonText(footer.getResources().getString(R.string.action_unsubscribe_label));
            footerConfiguration.addComponent(footer, MailViewFragment.FooterSections.CARD);
        }
    },
    DISABLED {
        @Override
        public void apply(Context context, String email, MetaContact contact, final FooterBroker broker, MailFooterConfiguration<MailViewFragment.FooterSections> footerConfiguration) {
            // Inflated with no parent, since the configuration places it.
            View footer = LayoutInflater.from(context).inflate(R.layout.footer_blank, null);
            // addComponent for BLANK_FRAME would not touch CARD, so the card is removed explicitly
            // before the blank frame is added.
            footerConfiguration.removeComponent(MailViewFragment.FooterSections.CARD);
            footerConfiguration.addComponent(footer, MailViewFragment.FooterSections.BLANK_FRAME);
        }
    };
    private static final Log LOG = Log.getLog(MailFooterState.class);
    public abstract void apply(Context context, String email, @Nullable MetaContact contact, final FooterBroker broker, MailFooterConfiguration<MailViewFragment.FooterSections> footerConfiguration);

    /**
     * Implemented by the footer's host. createFooter supplies a footer for the mail info and click
     * listener, and the two callbacks run when the card buttons are tapped.
     */
    public interface FooterBroker {
        MailFooter createFooter(MailInfo mailInfo, View.OnClickListener listener);

        void onUnsubscribe();

        void onAddContact();
    }
}
