/*
 * Header variant for sent mail, where the prominent address line shows recipients instead of the
 * sender. bindFromAddress puts the To list in the main line and, for a thread mail, adds an
 * inflated label that carries the empty-recipient text. bindRecipients fills From and Cc in the
 * details block and hides the Cc and To dividers when those fields are empty. Expanding the hidden
 * block also lets the To line wrap.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailViewSentFragment")
public class MailViewSentFragment extends MailViewFragment {
	@Override
	protected void bindFromAddress(HeaderInfo headerInfo, boolean isThreadMail) {
		View labelView = null;
		if (isThreadMail) {
			labelView = createToLabel(R.string.to_is_empty);
		}
		findToAddressBlock();
		bindAddressLine(LetterViewType.TO, headerInfo.getTo(), R.string.mailbox_to, getDetailsToggleContainer(), labelView);
	}

	@Override
	protected void bindRecipients() {
		// Without loaded content, nothing here is bound and the dividers keep their current
		// visibility.
		if (getMessageContent() != null) {
			findFromAddressBlock();
			addAddressLabel(LetterViewType.FROM, getMessageContent().getFrom(), R.string.mailbox_from);
			findCcAddressBlock();
			addAddressLabel(LetterViewType.CC, getMessageContent().getCC(), R.string.mailbox_cc);
			findCcDivider();
			getCcAddrBlockTopDivider().setVisibility(TextUtils.isEmpty(getMessageContent().getCC()) ? View.GONE : View.VISIBLE);
			findToDivider();
			getToDivider().setVisibility(TextUtils.isEmpty(getMessageContent().getTo()) ? View.GONE : View.VISIBLE);
		}
	}

	private View createToLabel(int labelText) {
		// Inflated without a parent, so the label is attached only later by bindAddressLine.
		View labelView = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
		((TextView) labelView.findViewById(R.id.label)).setText(labelText);
		return labelView;
	}

	@Override
	protected boolean animateHiddenBlock(boolean show) {
		if (super.animateHiddenBlock(show)) {
			// The To line is single-line while collapsed and multi-line while expanded, and this
			// changes only when the parent actually animated.
			getToLetterView().setSingleLine(!show);
			getToLetterView().invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected int getHeaderLayoutResId() {
		return R.layout.mailview_header_from_to_sent;
	}

	@Override
	protected int getHiddenBlockLayoutResId() {
		return R.layout.hidden_block_from_to_sent;
	}
}
