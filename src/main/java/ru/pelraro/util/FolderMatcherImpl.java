/*
 * Matches folder ids against the standard MailBoxFolder kinds and a configured list of meta-thread
 * folder ids, read once at construction and not refreshed.
 */
package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailBoxFolder;

public class FolderMatcherImpl implements FolderMatcher {

	private Configuration configuration;

	public FolderMatcherImpl(Context context) {
		configuration = ConfigurationRepository.getInstance(context).getConfiguration();
	}

	@Override
	public boolean matches(long id) {
		return configuration.getMetaThreadsFolderIds().contains(id);
	}

	@Override
	public boolean matchesFolder(long id, boolean allMails) {
		// True for every id when allMails is set; otherwise the standard folders are tested first
		// and the configured list last.
		return (allMails
				|| MailBoxFolder.isIncoming(id)
				|| MailBoxFolder.isSpam(id)
				|| MailBoxFolder.isSent(id)
				|| MailBoxFolder.isDraft(id)
				|| MailBoxFolder.isTrash(id)
				|| MailBoxFolder.isAllMail(id) || matches(id));
	}
}
