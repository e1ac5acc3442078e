/*
 * Answers "/folders/current_folder" with the id of the folder that CommonDataManager reports as
 * current.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.variable.IntegerVariable;
import ru.pelraro.logic.markdown.variable.Variable;

/**
 * Exposes a value at "/folders/current_folder", taken from getCurrentFolderId().
 */
public class CurrentFolderIdParser extends RegexParserWithContext {

    public CurrentFolderIdParser(Context context) {
        super("/folders/current_folder", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        long folderId = getCurrentFolderId(getContext());
        // The long id is narrowed to int, keeping only the low 32 bits; for example 4294967301
        // (2^32 + 5) becomes 5.
        return new IntegerVariable((int) folderId);
    }

    /**
     * A subclass can override this to supply the folder id from a source other than
     * CommonDataManager.
     */
    protected long getCurrentFolderId(Context context) {
        return CommonDataManager.getInstance(context).getCurrentFolderId();
    }

}
