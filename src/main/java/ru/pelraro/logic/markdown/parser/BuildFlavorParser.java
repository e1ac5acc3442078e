/*
 * Answers the uri with a StringVariable holding the flavor. The matcher is ignored, so the value
 * depends only on the build.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.util.BuildVariantHelper;

/**
 * Exposes the flavor the application was built in ("main", "hotfix", "partner" or "preinstall") at
 * "/build/flavor".
 */
public class BuildFlavorParser extends RegexParserWithContext {

    public BuildFlavorParser(Context context) {
        super("/build/flavor", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        return new StringVariable(getFlavor());
    }

    /**
     * Checks run hotfix, partner, then preinstall, and the first true one wins; a build matching
     * none of them is "main".
     */
    private static String getFlavor() {
        if (BuildVariantHelper.isHotfixBuild()) {
            return "hotfix";
        }
        if (BuildVariantHelper.isPartnerBuild()) {
            return "partner";
        }
        if (BuildVariantHelper.isPreinstallBuild()) {
            return "preinstall";
        }
        return "main";
    }
}
