/*
 * Builds the params for GlideSaveImagesCommand from a mail message. They hold an empty first list,
 * the avatar URLs of the sender and of each To and CC recipient, and an Account made from the
 * current profile's login. Each URL comes from AvatarUrlCreator at the default avatar size, and
 * empty URLs are dropped.
 */
package ru.pelraro.data.cmd.fs;

import android.accounts.Account;
import android.content.res.Resources;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

public class GlideParamsProvider {

    private final AvatarUrlCreator avatarUrlCreator;
    private final Resources resources;
    private final MailboxContext mailboxContext;

    public GlideParamsProvider(AvatarUrlCreator avatarUrlCreator, Resources resources, MailboxContext mailboxContext) {
        this.avatarUrlCreator = avatarUrlCreator;
        this.resources = resources;
        this.mailboxContext = mailboxContext;
    }

    public GlideSaveImagesCommand.Params buildParams(MailMessageContent content) {
        // The first list is always created empty here; only the avatar list carries data.
        return new GlideSaveImagesCommand.Params(new ArrayList<String>(), collectAvatarUrls(content),
                new Account(mailboxContext.getProfile().getLogin(), "com.my.mail"));
    }

    /**
     * Returns the escaped name of the first RFC 822 token, not its address. It gives "" for a null
     * header or when parsing finds no tokens.
     */
    private static String extractAddress(String from) {
        if (from == null) {
            return "";
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.parse(from);
        if (tokens.length > 0) {
            return tokens[0].getEscapedName();
        }
        return "";
    }

    /**
     * URLs are added in the order sender, To, CC with no deduplication. A recipient listed in both
     * To and CC can therefore contribute two entries.
     */
    private List<String> collectAvatarUrls(MailMessageContent content) {
        List<String> avatarUrls = new ArrayList<>();

        // For the sender, the address comes from getFrom() and the display name from parsing
        // getFromFull().
        String fromAvatarUrl = avatarUrlCreator.createUrl(content.getFrom(), extractAddress(content.getFromFull()),
                resources.getDimensionPixelSize(R.dimen.default_avatar_size));
        if (!TextUtils.isEmpty(fromAvatarUrl)) {
            avatarUrls.add(fromAvatarUrl);
        }

        // A null To or CC header is skipped. Each parsed recipient passes its own address and
        // escaped name to createUrl.
        if (content.getTo() != null) {
            Rfc822Token[] tokens = Rfc822Tokenizer.parse(content.getTo());
            for (int i = 0; i < tokens.length; i++) {
                String toAvatarUrl = avatarUrlCreator.createUrl(tokens[i].getAddress(), tokens[i].getEscapedName(),
                        resources.getDimensionPixelSize(R.dimen.default_avatar_size));
                if (!TextUtils.isEmpty(toAvatarUrl)) {
                    avatarUrls.add(toAvatarUrl);
                }
            }
        }

        if (content.getCC() != null) {
            Rfc822Token[] tokens = Rfc822Tokenizer.parse(content.getCC());
            for (int i = 0; i < tokens.length; i++) {
                String ccAvatarUrl = avatarUrlCreator.createUrl(tokens[i].getAddress(), tokens[i].getEscapedName(),
                        resources.getDimensionPixelSize(R.dimen.default_avatar_size));
                if (!TextUtils.isEmpty(ccAvatarUrl)) {
                    avatarUrls.add(ccAvatarUrl);
                }
            }
        }

        return avatarUrls;
    }
}
