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
	/**
	 * Sent mail shows recipients instead of the sender in the header; thread mails get an extra
	 * label shown when To is empty.
	 */
	@Override
	protected void fillHeader(HeaderInfo headerInfo, boolean isThreadMail) {
		View labelView = null;
		if (isThreadMail) {
			labelView = createToLabel(R.string.to_is_empty);
		}
		initToField();
		fillRecipientField(LetterViewType.TO, headerInfo.getTo(), R.string.mailbox_to, getToContainer(), labelView);
	}

	@Override
	protected void fillHeaderFields() {
		if (getMailMessage() != null) {
			initFromField();
			fillRecipientField(LetterViewType.FROM, getMailMessage().getFrom(), R.string.mailbox_from);
			initCcField();
			fillRecipientField(LetterViewType.CC, getMailMessage().getCC(), R.string.mailbox_cc);
			initCcBlock();
			// Cc and To blocks collapse when the address string is null or empty, so no blank rows
			// are shown.
			getCcBlock().setVisibility(TextUtils.isEmpty(getMailMessage().getCC()) ? View.GONE : View.VISIBLE);
			initToBlock();
			getToBlock().setVisibility(TextUtils.isEmpty(getMailMessage().getTo()) ? View.GONE : View.VISIBLE);
		}
	}

	private View createToLabel(int labelText) {
		// Inflated with no parent, so the layout params from the XML root are not applied.
		View labelView = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
		((TextView) labelView.findViewById(R.id.label)).setText(labelText);
		return labelView;
	}

	@Override
	protected boolean onRecipientsToggled(boolean show) {
		// Header collapse state changes only when the base class accepted the toggle.
		if (super.onRecipientsToggled(show)) {
			getHeaderView().setCollapsed(!show);
			getHeaderView().invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.mailview_header_from_to_sent;
	}

	@Override
	protected int getHiddenBlockLayoutId() {
		return R.layout.hidden_block_from_to_sent;
	}
}
