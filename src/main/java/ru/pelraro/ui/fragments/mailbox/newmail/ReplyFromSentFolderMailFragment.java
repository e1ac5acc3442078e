/*
 * Reply built from a message in the Sent folder: recipients come from the original's To and Cc
 * fields rather than its reply-to fields. newInstance passes no content types to createArguments,
 * unlike ReplyMailFragment, and stores the smart reply params under the same key.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReplyFromSentFolderMailFragment")
public class ReplyFromSentFolderMailFragment extends ReplyMailFragment {

	/**
	 * Replies to the addresses the original message was sent to.
	 */
	@Override
	protected String getToAddress() {
		return mailMessageContent.getTo();
	}

	@Override
	protected String getCcAddress() {
		return mailMessageContent.getCC();
	}

	public static ReplyMailFragment newInstance(NewMailParameters parameters,
												SmartReplyFragmentParams params, @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
		final ReplyMailFragment fragment = new ReplyFromSentFolderMailFragment();
		Bundle arguments = createArguments(parameters, wayToOpenNewEmail);
		arguments.putParcelable("extra_smart_reply_params", params);
		fragment.setArguments(arguments);
		return fragment;
	}

}
