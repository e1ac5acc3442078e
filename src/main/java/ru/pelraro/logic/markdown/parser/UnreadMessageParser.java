/*
 * Answers "/folders/<id>/unread" with that folder's unread message count, looked up by id in
 * CommonDataManager.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.variable.IntegerVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class UnreadMessageParser extends RegexParserWithContext {

    public UnreadMessageParser(Context context) {
        super("/folders/(\\d+)/unread", context);
    }

    @Override
    @Nullable
    protected Variable parseMatcher(Matcher matcher) {
        // The pattern allows only digits, but a digit run longer than a long can hold makes
        // Long.parseLong throw NumberFormatException.
        final long id = Long.parseLong(matcher.group(1));

        final MailBoxFolder mailBoxFolder = CommonDataManager
                .getInstance(getContext())
                .getFolderById((AccessCallBackHolder) null, id);

        // An unknown id gives null, which the composite treats as unmatched; for example
        // "/folders/42/unread" with no folder 42 falls through to later parsers.
        return mailBoxFolder != null ? new IntegerVariable(mailBoxFolder.getUnreadMessagesCount()) : null;
    }
}
