/*
 * Maps "/has_permission/<name>" paths to whether a permission is granted, and offers the reverse
 * mapping from a Permission to its path. The three names in the pattern (storage, contacts and
 * fingerprint) must stay in step with both switch statements.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class PermissionsParser extends RegexParserWithContext {

    public PermissionsParser(Context context) {
        super("/has_permission/(storage|contacts|fingerprint)", context);
    }

    @Override
    @Nullable
    protected Variable parseMatcher(Matcher matcher) {
        // Group 1 can only be one of the three alternatives because matches() requires the whole
        // string to fit the pattern, so parse cannot reach the default branch.
        Permission permission = toPermission(matcher.group(1));
        return new BooleanVariable(permission.isGranted(getContext()));
    }

    private Permission toPermission(String raw) {
        switch (raw) {
            case "contacts":
                return Permission.READ_CONTACTS;
            case "storage":
                return Permission.WRITE_EXTERNAL_STORAGE;
            case "fingerprint":
                return Permission.USE_FINGERPRINT;
            default:
                throw new IllegalArgumentException("wrong perm" + raw);
        }
    }

    /**
     * Builds the exact string parse accepts; for example READ_CONTACTS gives
     * "/has_permission/contacts". Any other Permission constant throws IllegalStateException.
     */
    public static String getPermissionPath(Permission permission) {
        switch (permission) {
            case READ_CONTACTS:
                return "/has_permission/contacts";
            case WRITE_EXTERNAL_STORAGE:
                return "/has_permission/storage";
            case USE_FINGERPRINT:
                return "/has_permission/fingerprint";
            default:
                throw new IllegalStateException("wring perm" + permission);
        }
    }

}
