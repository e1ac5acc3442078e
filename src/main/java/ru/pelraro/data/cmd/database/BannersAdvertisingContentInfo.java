/*
 * Gathers the details a banner advertisement needs and passes them to a visitor: its location,
 * participant addresses and domains parsed from a header-style string, transaction categories, the
 * sender, and the mail list size normalised to portrait. The with* methods return this so they can
 * be chained before acceptVisitor. A field that is never set reaches the visitor as null, or as a
 * zero size for the mail list.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

public class BannersAdvertisingContentInfo extends AdvertisingContentInfo {

    private static final long serialVersionUID = -2109241783360607311L;

    @Nullable
    private Collection<String> mParticipants;
    @Nullable
    private Collection<MailItemTransactionCategory> mCategories;
    private String mSender;
    /**
     * Starts at zero size so visitors get a value even when withMailListSize is never called.
     */
    private Advertising.MailListSize mPortraitMailListSize = Advertising.MailListSize.zeros();

    public BannersAdvertisingContentInfo(AdLocation link) {
        super(Advertising.Type.BANNERS, link);
    }

    /**
     * A null string keeps whatever participants were set before instead of clearing them.
     */
    public BannersAdvertisingContentInfo withParticipants(@Nullable String participantString) {
        if (participantString != null) {
            mParticipants = parseParticipants(participantString);
        }
        return this;
    }

    public BannersAdvertisingContentInfo withCategories(@Nullable Collection<MailItemTransactionCategory> categories) {
        mCategories = categories;
        return this;
    }

    public BannersAdvertisingContentInfo withSender(String sender) {
        mSender = sender;
        return this;
    }

    /**
     * Stores the size as if the screen were portrait, so visitors need not know the orientation;
     * e.g. width 1920 and height 1080 with LANDSCAPE become from(1080, 1920).
     */
    public BannersAdvertisingContentInfo withMailListSize(final int mailListWidth,
                                                          final int mailListHeight,
                                                          final ScreenOrientation orientation) {
        mPortraitMailListSize = orientation.convertToPortraitSize(mailListWidth, mailListHeight);
        return this;
    }

    @Override
    public <V> V acceptVisitor(Visitor<V> visitor) {
        return visitor.visitDetails(getLocation(), mParticipants, mCategories, mSender, mPortraitMailListSize);
    }

    /**
     * Each RFC 822 token whose address contains '@' adds the whole address and split[1], the part
     * after the first '@' up to any further '@', so both exact addresses and their domains can be
     * matched. Tokens with an empty address or no '@' are skipped, and the set keeps a domain
     * shared by two participants only once.
     */
    private Collection<String> parseParticipants(String participantString) {
        Set<String> participants = new HashSet<>();
        Rfc822Token[] tokens = Rfc822Tokenizer.parse(participantString);
        for (Rfc822Token token : tokens) {
            String address = token.getAddress();
            if (!TextUtils.isEmpty(address) && address.contains("@")) {
                participants.add(address);
                String[] split = address.split("@");
                if (split.length > 1) {
                    participants.add(split[1]);
                }
            }
        }
        return participants;
    }

    /**
     * mPortraitMailListSize takes no part in equals or hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BannersAdvertisingContentInfo that = (BannersAdvertisingContentInfo) o;

        if (mParticipants != null ? !mParticipants.equals(that.mParticipants) : that.mParticipants != null)
            return false;
        if (mCategories != null ? !mCategories.equals(that.mCategories) : that.mCategories != null)
            return false;
        return !(mSender != null ? !mSender.equals(that.mSender) : that.mSender != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mParticipants != null ? mParticipants.hashCode() : 0);
        result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
        result = 31 * result + (mSender != null ? mSender.hashCode() : 0);
        return result;
    }

    /**
     * Turns a measured width and height into their portrait equivalent: PORTRAIT keeps the order
     * and LANDSCAPE swaps the two values.
     */
    public enum ScreenOrientation {
        PORTRAIT {
            @Override
            Advertising.MailListSize convertToPortraitSize(final int mailListWidth,
                                                           final int mailListHeight) {
                return Advertising.MailListSize.from(mailListWidth, mailListHeight);
            }
        },
        LANDSCAPE {
            @Override
            Advertising.MailListSize convertToPortraitSize(final int mailListWidth,
                                                           final int mailListHeight) {
                return Advertising.MailListSize.from(mailListHeight, mailListWidth);
            }
        };

        abstract Advertising.MailListSize convertToPortraitSize(int mailListWidth, int mailListHeight);
    }
}
