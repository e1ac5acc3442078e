/*
 * Holds the settings shared by the folder mail-list loaders: the application context, and an
 * enabled flag that works with the folder and profile to decide whether meta threads are loaded.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class MailEntitiesLoader extends BaseEntityManager<MailListItem<?>, Long> {
	final Context context;
	private final boolean enabled;

	public MailEntitiesLoader(CommonDataManager dataManager) {
		this(dataManager, true);
	}

	public MailEntitiesLoader(CommonDataManager dataManager, boolean enabled) {
		super(dataManager);
		context = dataManager.getApplication();
		this.enabled = enabled;
	}

	public boolean isThreadsAvailable(long folderId, MailboxContext mailboxContext) {
		// Evaluates in order and stops at the first false, so the preference is read only for
		// incoming folders while enabled.
		return MailBoxFolder.isIncoming(folderId) && enabled && ThreadPreferenceActivity.isMetaThreadEnabled(context, mailboxContext.getProfile());
	}
}
