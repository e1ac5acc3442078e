/*
 * A confirmation dialog for an EditOperation that leaves data loading and the confirm or cancel
 * decision to OperationConfirmPresenterImpl, and shows what comes back through the View callbacks.
 * On first creation it asks the presenter to load data. Sender names fill an HTML confirmation
 * line. Message counts fill the remove-option text, after which the progress bar fades out and the
 * "also remove" row fades in. Confirm passes whether that row is both visible and checked.
 * closeDialog sends OK with the operation's editor factory to the target, close sends CANCELED,
 * and both then dismiss. The shown texts survive recreation, and each show, toggle and button
 * press logs an analytics event named after the operation.
 */
package ru.pelraro.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperation;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AccessorComponentImpl;
import ru.pelraro.ui.presentation.OperationConfirmPresenter;
import ru.pelraro.ui.presentation.OperationConfirmPresenterImpl;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.CastUtils;

public class OperationConfirmDialog extends AbstractAccessDialogFragment
		implements OperationConfirmPresenter.View {

	/**
	 * Carries the presenter through the fragment lifecycle: onAttach gives it the host activity's
	 * accessor, onDetach clears it, onDestroy suspends it and onSaveInstanceState writes its
	 * state.
	 */
	private final AccessorComponentImpl<OperationConfirmPresenter> presenterAccessor = new AccessorComponentImpl<>(OperationConfirmDialog.class);
	private OperationConfirmPresenter presenter;
	private ProgressBar progressBar;
	private TextView removeText;
	private TextView confirmationText;
	private CheckBox removeCheckBox;
	private View removeLayout;
	/**
	 * These hold the last non-empty texts shown, so onSaveInstanceState can store them and a
	 * recreated dialog can show them without reloading; each stays null until its setter receives
	 * text.
	 */
	private String confirmationTextValue;
	private String removeTextValue;

	/**
	 * This is what fills the argument bundle; the private getters read it through getArguments(),
	 * which is null for a dialog built any other way, so those getters would throw.
	 */
	public static OperationConfirmDialog newInstance(EditOperation editOperation, boolean newslettersOnly, boolean removeByDefault) {
		OperationConfirmDialog dialog = new OperationConfirmDialog();
		Bundle args = new Bundle();
		args.putSerializable(EDIT_OPERATION, editOperation);
		args.putBoolean(NEWSLETTERS_ONLY, newslettersOnly);
		args.putBoolean(REMOVE_BY_DEFAULT, removeByDefault);
		dialog.setArguments(args);
		return dialog;
	}

	private EditOperation getEditOperation() {
		return (EditOperation) getArguments().getSerializable(EDIT_OPERATION);
	}

	private boolean isNewslettersOnly() {
		return getArguments().getBoolean(NEWSLETTERS_ONLY);
	}

	private boolean isRemoveByDefault() {
		return getArguments().getBoolean(REMOVE_BY_DEFAULT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Back presses and outside taps do not dismiss the dialog, so the buttons decide the
		// outcome.
		setCancelable(false);
		presenter = new OperationConfirmPresenterImpl(CommonDataManager.getInstance(getContext()), this, getEditOperation(), presenterAccessor, getErrorDelegate(), isNewslettersOnly());
		// Hands the freshly built presenter and the saved state (null on first creation) to the
		// accessor.
		presenterAccessor.onAccessEvent(presenter, savedInstanceState);
	}

	@Nullable
	@Override
	@Analytics
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.operation_confirm_dialog, container, true);
		progressBar = (ProgressBar) view.findViewById(R.id.remove_progress);
		removeText = (TextView) view.findViewById(R.id.remove_text);
		removeCheckBox = (CheckBox) view.findViewById(R.id.remove_checkbox);
		// Each toggle, whether by the user or through the row click, logs the state after the
		// change; for an operation named "Op" that is "OpDeleteAll_Checked_Action" or
		// "OpDeleteAll_Unchecked_Action".
		removeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@Analytics
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FragmentActivity activity = getActivity();
				String eventName = new StringBuffer()
						.append(getCheckedActionName())
						.append("_Action")
						.toString();
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				if (!((Object) activity instanceof DummyContext)) {
					AnalyticsLogger.getEventLogger(activity)
							.logEvent(eventName, params);
				}
			}
		});
		removeLayout = view.findViewById(R.id.remove_layout);
		// The whole row acts as a tap target: a click toggles the checkbox, which also fires the
		// listener above.
		removeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeCheckBox.toggle();
			}
		});
		TextView removeNewslettersText = (TextView) view.findViewById(R.id.remove_newsletters_text);
		// The newsletter note is visible when the dialog was created with newslettersOnly true and
		// hidden otherwise.
		removeNewslettersText.setVisibility(isNewslettersOnly() ? View.VISIBLE : View.GONE);
		Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Analytics
			public void onClick(View view) {
				// Confirm reaches the presenter before logging; the event name reads the checkbox
				// alone, giving "OpDeleteAll_Delete_Action" when checked and
				// "OpDeleteAll_OriginOperationOnly_Action" otherwise.
				presenter.confirm(isRemoveConfirmed());
				FragmentActivity activity = getActivity();
				String eventName = new StringBuffer()
						.append(getConfirmActionName())
						.append("_Action")
						.toString();
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				if (!((Object) activity instanceof DummyContext)) {
					AnalyticsLogger.getEventLogger(activity)
							.logEvent(eventName, params);
				}
			}
		});
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Analytics
			public void onClick(View view) {
				presenter.cancel();
				FragmentActivity activity = getActivity();
				String eventName = new StringBuffer()
						.append(getCancelActionName())
						.append("_Action")
						.toString();
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				if (!((Object) activity instanceof DummyContext)) {
					AnalyticsLogger.getEventLogger(activity)
							.logEvent(eventName, params);
				}
			}
		});
		confirmationText = (TextView) view.findViewById(R.id.confirmation_text);
		ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
		Drawable drawable = null;
		// getContext() is null while detached; the icon is then hidden, just as when the drawable
		// lookup yields null.
		if (getContext() != null) {
			drawable = getContext().getDrawable(R.drawable.ic_unsubscribe_mailing);
		}
		if (drawable != null) {
			// mutate() gives this view its own drawable state, so later changes to it do not reach
			// other users of the same resource.
			icon.setImageDrawable(drawable.mutate());
		} else {
			icon.setVisibility(View.GONE);
		}
		// On first creation: load fresh data, apply the default checkbox state, and put zero
		// counts into the remove text directly, bypassing setRemoveText so the progress bar stays
		// until real counts arrive.
		if (savedInstanceState == null) {
			presenter.loadData();
			removeCheckBox.setChecked(isRemoveByDefault());
			removeText.setText(buildRemoveText(0, 0));
		} else {
			// On recreation: restore the cached texts instead of reloading. A missing or null
			// value comes back as "", which the setters ignore, while a non-empty remove text
			// again fades the progress out and reveals the remove row.
			setConfirmationText(savedInstanceState.getString("confirmation_text", ""));
			setRemoveText(savedInstanceState.getString("remove_text", ""));
		}
		FragmentActivity activity = getActivity();
		String eventName = new StringBuffer()
				.append(getShowActionName())
				.append("_View")
				.toString();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// Logged on every onCreateView, including after recreation, e.g. "OpDeleteAll_Show_View".
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity)
					.logEvent(eventName, params);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The request code is taken from the target request code before super.onAttach, and only
		// when none has been set yet.
		if (getRequestCode() == RequestCode.UNKNOWN) {
			setRequestCode(RequestCode.from(getTargetRequestCode()));
		}
		super.onAttach(activity);
		BaseMailActivity mailActivity = CastUtils.cast(activity, BaseMailActivity.class);
		presenterAccessor.setAccessor(mailActivity.getSimpleAccessor());
	}

	@Override
	public void onDetach() {
		presenterAccessor.clearAccessor();
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		presenterAccessor.suspend();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the presenter state and both cached texts; null texts are read back as "" in
		// onCreateView.
		presenterAccessor.saveState(outState);
		outState.putString("confirmation_text", confirmationTextValue);
		outState.putString("remove_text", removeTextValue);
		super.onSaveInstanceState(outState);
	}

	private boolean isRemoveConfirmed() {
		// Removal is confirmed only while the remove row is visible and checked; showRemoveLayout
		// makes it visible after counts arrive, and the count-error path never calls it.
		return removeLayout.getVisibility() == View.VISIBLE && removeCheckBox.isChecked();
	}

	@Override
	public void showSenderNames(String[] senderNames) {
		// Names are joined, wrapped in bold tags, formatted into the string resource and then
		// rendered as HTML; e.g. {"A","B"} becomes "<b>A, B</b>".
		String names = TextUtils.join(", ", senderNames);
		setConfirmationText(getString(R.string.messages_will_move_to_spam, "<b>" + names + "</b>"));
	}

	public void setConfirmationText(String text) {
		// Null or empty text is ignored, so neither the view nor the cached value gets cleared.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		confirmationTextValue = text;
		// The fromHtml overload that takes flags exists from API 24 (N) on; older devices use the
		// one-argument form.
		Spanned textWithHtml = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
				: Html.fromHtml(text);
		confirmationText.setText(textWithHtml);
	}

	@Override
	public void showMessagesCount(int sendersCount, int messagesCount) {
		// Watch the argument order: buildRemoveText takes messages first and senders second.
		setRemoveText(buildRemoveText(messagesCount, sendersCount));
	}

	private String buildRemoveText(int messagesCount, int sendersCount) {
		// Each plural form follows its own count; e.g. 3 messages and 1 sender pick the quantity
		// strings for 3 and 1, and then the count, the message word and the sender phrase fill the
		// format.
		String messageWord = getResources().getQuantityString(R.plurals.message, messagesCount);
		String from = getResources().getQuantityString(R.plurals.from_sender, sendersCount);
		return getString(R.string.remove_messages_from_recipients, messagesCount, messageWord, from);
	}

	private void setRemoveText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		removeTextValue = text;
		removeText.setText(text);
		// The remove row appears only after the progress fade ends, so the two animations never
		// overlap.
		fadeOutProgress(new Runnable() {
			@Override
			public void run() {
				showRemoveLayout();
			}
		});
	}

	private void fadeOutProgress(@Nullable final Runnable onEnd) {
		progressBar.animate().alpha(0).setDuration(getDialogAnimDuration())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// INVISIBLE rather than GONE keeps the bar's space in the layout; the
						// callback, when given, runs after that.
						progressBar.setVisibility(View.INVISIBLE);
						if (onEnd != null) {
							onEnd.run();
						}
					}
				});
	}

	private void showRemoveLayout() {
		removeLayout.setVisibility(View.VISIBLE);
		// Alpha starts at 0 so the row fades in over the configured duration instead of appearing
		// at full opacity.
		removeLayout.setAlpha(0);
		removeLayout.animate().alpha(1).setDuration(getDialogAnimDuration());
	}

	private int getDialogAnimDuration() {
		return getResources().getInteger(R.integer.config_dialog_anim_duration);
	}

	@Override
	public void close() {
		// Reports CANCELED to the target; dismissAllowingStateLoss avoids the exception a plain
		// dismiss throws once state has been saved.
		sendResultCode(Activity.RESULT_CANCELED);
		dismissAllowingStateLoss();
	}

	@Override
	public void closeDialog() {
		Intent intent = new Intent();
		// The OK result carries the operation's editor factory under "editor_factory".
		intent.putExtra("editor_factory", getEditOperation().getEditorFactory());
		sendResult(Activity.RESULT_OK, intent);
		dismissAllowingStateLoss();
	}

	@Override
	public void showSenderNamesError() {
		// A failure to load sender names reports an error message and closes the dialog as
		// cancelled.
		ErrorReporter.getInstance(getContext()).builder().message(getString(R.string.operation_unsuccess)).error().report();
		close();
	}

	@Override
	public void showCountError() {
		// Only the progress bar fades here; with no callback, the remove row is not revealed.
		fadeOutProgress(null);
	}

	public String getShowActionName() {
		return buildAnalyticsName(ACTION_SHOW);
	}

	public String getCancelActionName() {
		return buildAnalyticsName(ACTION_CANCEL);
	}

	public String getConfirmActionName() {
		return buildAnalyticsName(removeCheckBox.isChecked() ? ACTION_DELETE : ACTION_ORIGIN_OPERATION_ONLY);
	}

	public String getCheckedActionName() {
		return buildAnalyticsName(removeCheckBox.isChecked() ? ACTION_CHECKED : ACTION_UNCHECKED);
	}

	public String buildAnalyticsName(String actionName) {
		String operationName = getEditOperation().getName();
		// Builds the operation name, then "DeleteAll_", then the action; e.g. "Op" with "Show"
		// gives "OpDeleteAll_Show". Callers then append "_View" or "_Action".
		return String.format(DELETE_ALL_FORMATTER, operationName, actionName);
	}

	/**
	 * Argument keys written by newInstance and read by the private getters.
	 */
	private static final String EDIT_OPERATION = "edit_operation";
	private static final String NEWSLETTERS_ONLY = "newsletters_only";
	private static final String REMOVE_BY_DEFAULT = "remove_by_default";

	private static final String DELETE_ALL_FORMATTER = "%sDeleteAll_%s";
	private static final String ACTION_SHOW = "Show";
	private static final String ACTION_CANCEL = "Cancel";
	private static final String ACTION_DELETE = "Delete";
	private static final String ACTION_CHECKED = "Checked";
	private static final String ACTION_UNCHECKED = "Unchecked";
	private static final String ACTION_ORIGIN_OPERATION_ONLY = "OriginOperationOnly";
}
