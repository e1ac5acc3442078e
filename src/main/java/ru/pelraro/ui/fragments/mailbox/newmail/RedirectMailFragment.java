/*
 * Compose screen for redirecting an existing message, where only the recipients can be filled in.
 * After the base content is built, it hides the reply, body, Cc/Bcc, attach, edit and delete
 * controls and disables scheduling. Loading clears all three recipient lists and hides the body
 * editor, and attachments are shown with no-op callbacks. Both the current and the existing body
 * come from the redirect body factory. Sending uses type REDIRECT and the original message's id.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.ArrayList;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseAttachmentsAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.rfc822.Rfc822Token;

@LogConfig(logLevel = Level.D, logTag = "RedirectMailFragment")
public class RedirectMailFragment extends FilledWithWebViewMailFragment {

	private View grayOutView;

	public static RedirectMailFragment newInstance(NewMailParameters parameters) {
		RedirectMailFragment fragment = new RedirectMailFragment();

		fragment.setArguments(createArguments(parameters, WayToOpenNewEmail.REDIRECT, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
		return fragment;
	}

	@Override
	public View createContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = super.createContent(inflater, container, savedInstanceState);

		view.findViewById(R.id.reply_buttons).setVisibility(View.GONE);
		view.findViewById(R.id.mailbox_create_new_body).setVisibility(View.GONE);
		view.findViewById(R.id.copy).setVisibility(View.GONE);
		view.findViewById(R.id.blind_copy).setVisibility(View.GONE);
		view.findViewById(R.id.copy_blind_copy).setVisibility(View.GONE);
		view.findViewById(R.id.gray_line_divider_1).setVisibility(View.GONE);
		view.findViewById(R.id.gray_line_divider_4).setVisibility(View.GONE);
		view.findViewById(R.id.add_attach_btn).setVisibility(View.GONE);
		// Scheduling is disabled rather than hidden.
		view.findViewById(R.id.schedule_btn).setEnabled(false);
		getEditButton().setVisibility(View.GONE);
		getDeleteButton().setVisibility(View.GONE);

		final View divider = view.findViewById(R.id.gray_line_divider_5);
		grayOutView = view.findViewById(R.id.gray_out);
		grayOutView.setVisibility(View.VISIBLE);

		// keeps the gray overlay starting right below the divider
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
            public boolean onPreDraw() {
                Rect viewRect = new Rect();
                Rect dividerRect = new Rect();
				view.getGlobalVisibleRect(viewRect);
                divider.getGlobalVisibleRect(dividerRect);
				// For example, a view top of 100 and a divider top of 340 in global coordinates
				// give setTop(240). Returning true lets the frame draw.
				int offset = dividerRect.top - viewRect.top;
				grayOutView.setTop(offset);
                return true;
            }
        });
		return view;
	}

	@Override
	protected void setReplyButtonsVisibility(int visibility) {
		// Whatever visibility is requested, GONE is forwarded.
		super.setReplyButtonsVisibility(View.GONE);
	}

	@Override
	protected boolean hasPredefinedContent() {
		return true;
	}

	@Override
	WebViewState restoreWebViewState(Bundle savedInstanceState) {
		// Always OPENED, whatever the saved state holds.
		return WebViewState.OPENED;
	}

	public boolean isRecipientsOnly() {
		return true;
	}

	@Override
	protected BaseAttachmentsAdapter createAttachmentsAdapter() {
		// Starts with an empty list, and the click, long-click and delete callbacks all do
		// nothing, so attachments cannot be opened or removed here.
		return new AttachmentsAdapter(getActivity(), new ArrayList<>(), getSenderLogin(),
				new AttachmentsAdapter.OnAttachClickListener() {
					@Override
					public void onAttachClicked(int selectedPosition) {
					}

					@Override
					public void onAttachLongClicked(int position) {

					}
				}, new BaseAttachmentsAdapter.DeleteAttachmentCallback() {
					@Override
					public void onDeleteRequested(int attachmentIndex) {
					}
				});
	}

	protected boolean canEditBody() {
		return false;
	}

	/**
	 * After the base load, attachments are set up. The recipient arrays are then replaced with
	 * empty ones, so none of the original To, Cc or Bcc addresses are prefilled.
	 */
	@Override
	protected void loadMessageContent() {
		super.loadMessageContent();
		setupAttachments();
		toRecipients = new Rfc822Token[0];
		ccRecipients = new Rfc822Token[0];
		bccRecipients = new Rfc822Token[0];
		bodyEdit.setVisibility(View.GONE);
	}

	/**
	 * Left empty so the hidden editable body is never rebuilt.
	 */
	@Override
	protected void updateEditableBody() {
	}

	@Override
	public HtmlBodyFactory getCurrentBodyFactory() {
		// The current body factory is the same as the existing one.
		return getExistingBodyFactory();
	}

	@NonNull
	@Override
	protected HtmlBodyFactory getExistingBodyFactory() {
		return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REDIRECT;
	}

	@Override
	public SendMessageType getSendMessageType() {
		return SendMessageType.REDIRECT;
	}

	@Override
	protected String getSendingModeMessageId() {
		// Sends with the id of the message being redirected, taken from its header info.
		return getHeaderInfo().getMailMessageId();
	}
}
