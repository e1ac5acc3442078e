/*
 * Declares folder-id tests: a configured-set check and a broader check with an all-mail override.
 */
package ru.pelraro.util;

public interface FolderMatcher {

	boolean matches(long id);

	boolean matchesFolder(long id, boolean allMails);
}
