/*
 * Decides whether a list item is the one described by the HeaderInfo given at construction.
 * Messages match on message id and thread representations on thread id, while MailThread and
 * MetaThread items never match. Each visit returns the Boolean result as Object.
 */
package ru.pelraro.logic.content;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.header.HeaderInfo;

public class MailListItemHeaderMatcherVisitor implements MailListItemVisitor {
    @NonNull
    private final HeaderInfo headerInfo;

    public MailListItemHeaderMatcherVisitor(@NonNull HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    @Override
    public Object visitMailMessage(MailMessage item) {
        return matches(item);
    }

    @Override
    public Object visitMailThread(MailThread item) {
        return matches(item);
    }

    @Override
    public Object visitMailThreadRepresentation(MailThreadRepresentation item) {
        return matches(item);
    }

    @Override
    public Object visitMetaThread(MetaThread item) {
        return matches(item);
    }

    public Boolean matches(MailMessage mailMessage) {
        // The header's message id is the receiver of equals, so an item whose id is null gives
        // false rather than matching.
        return headerInfo.getMailMessageId().equals(mailMessage.getMailMessageId());
    }

    public Boolean matches(MailThreadRepresentation mailThreadRepresentation) {
        // An empty or null header thread id makes the result false before equals runs, so a header
        // without a thread never matches a representation, even one whose thread id is also empty.
        return !TextUtils.isEmpty(headerInfo.getThreadId())
                && headerInfo.getThreadId().equals(mailThreadRepresentation.getMailThreadId());
    }

    public Boolean matches(MailThread mailThread) {
        return false;
    }

    public Boolean matches(MetaThread metaThread) {
        return false;
    }
}
