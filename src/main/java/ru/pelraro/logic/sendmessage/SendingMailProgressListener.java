/*
 * Shows and throttles the SENDING progress notification for one outgoing request, and mirrors its
 * status to a SendMessageProgressDetachable. The transport reports ProgressData through
 * updateProgress. Updates are posted only after refreshNotification has first shown the
 * notification, at most once per second, or whenever progress reaches the total. The owning
 * command group uses stopUpdates and the lock to fence off late updates. The posting paths use
 * tryLock and skip their update rather than wait while the group holds the lock.
 */
package ru.pelraro.logic.sendmessage;

import android.content.Context;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.AttachmentManagementCommand;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.content.SendMessageProgressDetachable;
import ru.pelraro.logic.content.SendMessageProgressDetachableStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NotificationChannelsCompat;

@LogConfig(logTag = "SendingMailProgressListener", logLevel = Level.D)
public class SendingMailProgressListener implements ProgressListener {

	private static final Log log = Log.getLog(SendingMailProgressListener.class);

	private Context context;
	/**
	 * Request this listener reports on; fixed for its lifetime.
	 */
	private final SendMessagePersistParamsImpl params;
	private final SendMessageHost host;
	/**
	 * Reported as the count in every SENDING status.
	 */
	private int requestId;
	/**
	 * Elapsed-realtime time of the last posted progress; 0 at first, so the first update after
	 * showing posts at once.
	 */
	private long lastUpdateTime;
	private NotificationCompat.Builder notificationBuilder;
	private ProgressData progressData;
	private final SendMessageProgressDetachable progressDetachable;
	private AttachmentManagementCommand attachCommand;
	/**
	 * Set once the cancel action is removed, so it is removed only one time.
	 */
	private boolean actionsCleared = false;
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Progress updates are ignored until the first full notification has been shown.
	 */
	private volatile boolean notificationShown = false;
	/**
	 * Once cleared by stopUpdates it is never set again, so no further notification is posted.
	 */
	private volatile boolean updatesEnabled = true;

	@Override
	public void updateProgress(Object data) {
		updateFromProgressData((ProgressData) data);
	}

	/**
	 * The notification builder is created with the cancel-with-edit action before any progress
	 * arrives.
	 */
	SendingMailProgressListener(Context context, SendMessagePersistParamsImpl params, SendMessageHost host, int requestId) {
		this.context = context;
		this.params = params;
		this.host = host;
		this.requestId = requestId;
		createNotification();
		this.progressDetachable = new SendMessageProgressDetachable((MailApplication) context.getApplicationContext());
	}

	void setAttachmentCommand(AttachmentManagementCommand attachCommand) {
		this.attachCommand = attachCommand;
	}

	private void createNotification() {
		String sendingChannelId = NotificationChannelsCompat.from(context).getSendingChannelId();
		notificationBuilder = new NotificationCompat.Builder(context, sendingChannelId);
		notificationBuilder.addAction(NotificationAction.CANCEL_WITH_EDIT.create(
				context, NotificationHeader.from(params), NotificationType.SENDING, 1111));
	}

	/**
	 * Held by the command group while it handles the send result; must be paired with
	 * unlockProgress on the same thread.
	 */
	void lockProgress() {
		lock.lock();
	}

	void unlockProgress() {
		lock.unlock();
	}

	void stopUpdates() {
		updatesEnabled = false;
	}

	void refreshNotification() {
		showProgressNotification();
	}

	/**
	 * Skipped if updates are stopped or the lock is held elsewhere.
	 */
	private void showProgressNotification() {
		if (updatesEnabled && lock.tryLock()) {
			try {
				NotificationContext context = NotificationContext.builder().
						setDraft(params.getSendMessageReason() == SendMessageReason.DRAFT).build();
				notifyStatus(context);
				sendProgressStatus(context);
				setNotificationShown(true);
			} finally {
				lock.unlock();
			}
		}
	}

	private void setNotificationShown(boolean shown) {
		this.notificationShown = shown;
	}

	/**
	 * The argument is the total to show as progress maximum. An update posts when a second has
	 * passed or the current progress equals that total, so completion is always shown. For
	 * example, with total 2000, updates 300 ms apart post about every fourth one, but 2000/2000
	 * posts immediately.
	 */
	private void onProgressChanged(int progress) {
		if (notificationShown) {
			if (progressData == null) {
				return;
			}
			if (needsCancelAction()) {
				showFirstProgress(progress);
			}
			long currentTime = SystemClock.elapsedRealtime();
			if (currentTime - lastUpdateTime >= 1000 || progress == progressData.getProgress()) {
				log.d("update progress " + progressData.getProgress());
				lastUpdateTime = currentTime;
				postProgressNotification((int) progressData.getProgress(), progress);
			}
		}
	}

	private void showFirstProgress(int progress) {
		notificationBuilder.mActions.clear();
		actionsCleared = true;
		postProgressNotification((int) progressData.getProgress(), progress);
	}

	/**
	 * True only for a new mail whose progress cannot be stopped, and only until the actions have
	 * been cleared once.
	 */
	private boolean needsCancelAction() {
		return !actionsCleared && !progressData.canStopProgress() && params.getSendMessageReason() == SendMessageReason.NEW_MAIL;
	}

	/**
	 * Posts with the shared builder so the removed actions stay removed.
	 */
	private void postProgressNotification(int current, int progress) {
		if (!updatesEnabled || !lock.tryLock()) {
			return;
		}
		try {
			notifyStatus(NotificationContext.builder().setProgressMax(progress).setBuilder(notificationBuilder).setProgress(current)
					.setDraft(params.getSendMessageReason() == SendMessageReason.DRAFT).build());
		} finally {
			lock.unlock();
		}
	}

	private void notifyStatus(NotificationContext context) {
		host.updateNotification(params, NotificationType.SENDING, context);
	}

	private void sendProgressStatus(NotificationContext context) {
		progressDetachable.updateProgress(SendMessageProgressDetachableStatus.builder().setContext(context)
				.setNotificationType(NotificationType.SENDING).setCount(requestId).setLogin(params.getLogin())
				.setNotificationId(SendMailService.notificationId(params.getGeneratedParamId(), NotificationType.SENDING))
				.setSendType(params.getSendMessageType()).setParamsId(params.getId())
				.setSendingMessageId(params.getGeneratedParamId()).build());
	}

	/**
	 * Without a total, attachCommand supplies the value, so setAttachmentCommand must have been
	 * called first.
	 */
	public void updateFromProgressData(ProgressData progressData) {
		this.progressData = progressData;
		onProgressChanged((int) (this.progressData.hasTotal() ? this.progressData.getTotal() : attachCommand.getId()));
	}

	public void pushStatus(SendMessageProgressDetachableStatus status) {
		progressDetachable.updateProgress(status);
	}
}
