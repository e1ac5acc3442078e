/*
 * Shows an error report naming a folder that could not be found, using the host's context for the
 * folder name and the message string.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.util.reporter.AppReporter;

public class FolderResolveProcessor extends AccessProcessor<FolderResolveProcessor.Host> {

	private static final long serialVersionUID = -2711567871651829727L;


	public void onCannotResolveFolder(long folderId) {
		Host host = getHost();
		// Does nothing when there is no host or the folder id has no name, so no message with a
		// missing name is shown.
		if (host != null) {
			Context context = host.getContext();
			String folderName = MailBoxFolder.getName(context, folderId);
			if (folderName != null) {
				String errorMessage = context.getResources().getString(R.string.cannot_find_folder, folderName);
				AppReporter.getInstance(context)
						.createBuilder()
						.withMessage(errorMessage)
						.asError()
						.show();
			}

		}
	}

	public interface Host {
		Context getContext();
	}

}
