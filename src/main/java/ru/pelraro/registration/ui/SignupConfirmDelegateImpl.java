/*
 * Runs one of three signup confirmation commands and reports the outcome to a receiver that is
 * held only weakly. Each start method builds a command from the account data, plus a phone or
 * token where given. It runs the command on the default executor selector and observes the future
 * on the main thread. An OK status carries an AuthorizeResult, which RegistrationResultVisitor
 * turns into onAccountRegistered. Errors, cancellation and exceptions end in onRegistrationFail.
 */
package ru.pelraro.registration.ui;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.registration.request.GetMpopTokenByLibverifyTokenCommandGroup;
import ru.pelraro.registration.request.SecretRegistrationCmd;
import ru.pelraro.registration.request.SignUpWithCookie;

public class SignupConfirmDelegateImpl implements SignupConfirmDelegate {
	
	/**
	 * Held weakly so a running command does not keep the receiver alive; each callback reads it
	 * again and drops the outcome if it has been collected.
	 */
	private WeakReference<ConfirmResultReceiver> mResultReceiver;
	private Context mAppContext;
	public SignupConfirmDelegateImpl(ConfirmResultReceiver resultReceiver, Context applicationContext) {
		mResultReceiver = new WeakReference<ConfirmResultReceiver>(resultReceiver);
		// Only the application context is stored, so the commands built here get it rather than
		// the context passed in.
		mAppContext = applicationContext.getApplicationContext();
	}

	@Override
	public void onStartRegAnketaConfirm(AccountData data) {
		SecretRegistrationCmd command = new SecretRegistrationCmd(data, mAppContext);
		command.execute(ExecutorSelectors.defaultSelector()).observe(
				Schedulers.mainThread(),
				new ObservableFuture.Observer<Object>() {
					@Override
					public void onDone(Object result) {
						ConfirmResultReceiver receiver = mResultReceiver.get();
						if (receiver != null) {
							// Only OK and ERROR are acted on; any other status object gives the
							// receiver no callback.
							if (result instanceof CommandStatus.OK) {
								((AuthorizeResult) ((CommandStatus.OK) result).getData()).accept(new RegistrationResultVisitor(receiver));
							} else if (result instanceof CommandStatus.ERROR) {
								CommandStatus.ERROR error = (CommandStatus.ERROR) result;
								// A non-list error payload is reported as a null list instead of
								// being cast, though list elements stay unchecked.
								if (error.getData() instanceof List) {
									receiver.onRegistrationFail((List<ErrorValue>) error.getData());
								} else {
									receiver.onRegistrationFail((List<ErrorValue>) null);
								}
							}
						}

					}

					@Override
					public void onCancelled() {
						ConfirmResultReceiver receiver = mResultReceiver.get();
						if (receiver != null) {
							receiver.onRegistrationFail((List<ErrorValue>) null);
						}
					}

					@Override
					public void onError(Exception e) {
						// An exception is reported the same way as a cancellation: a failure with
						// a null error list.
						onCancelled();
					}
				});
	}

	@Override
	public void onStartRegTokenConfirm(AccountData data, String phone) {
		SignUpWithCookie signUpWithCookie = new SignUpWithCookie(mAppContext, data, phone);
		// Unlike the first method, only the OK case is written here, while errors and cancellation
		// go through SignupConfirmObserver.
		signUpWithCookie.execute(ExecutorSelectors.defaultSelector()).observe(Schedulers.mainThread(),
				new SignupConfirmObserver(mResultReceiver) {
					@Override
					protected void handleOkResult(ConfirmResultReceiver confirmResultReceiver, CommandStatus.OK result) {
						((AuthorizeResult) result.getData()).accept(new RegistrationResultVisitor(confirmResultReceiver));
					}
				});
	}

	@Override
	public void onStartRegVerifyConfirm(AccountData data, String libverifyToken, String phone) {
		GetMpopTokenByLibverifyTokenCommandGroup getMpopTokenByLibverifyTokenCG = new GetMpopTokenByLibverifyTokenCommandGroup(mAppContext,
				data, libverifyToken, phone);
		getMpopTokenByLibverifyTokenCG.execute(ExecutorSelectors.defaultSelector()).observe(Schedulers.mainThread(),
				new SignupConfirmObserver(mResultReceiver) {
					@Override
					protected void handleOkResult(ConfirmResultReceiver confirmResultReceiver, CommandStatus.OK result) {
						((AuthorizeResult) result.getData()).accept(new RegistrationResultVisitor(confirmResultReceiver));
					}
				});
	}
	
	/**
	 * Both result kinds, OAuth tokens or an Mpop cookie, are wrapped in RegistrationResultImpl and
	 * reported as a registered account; visit always returns null.
	 */
	private static class RegistrationResultVisitor implements
			AuthorizeResult.AuthorizeResultVisitor<Void> {
		private final ConfirmResultReceiver mReceiver;

		RegistrationResultVisitor(ConfirmResultReceiver receiver) {
			mReceiver = receiver;
		}

		@Override
		public Void visit(AuthorizeRequestCommand.OAuthTokensResult result) {
			mReceiver
					.onAccountRegistered(new RegistrationResultImpl(result));
			return null;
		}

		@Override
		public Void visit(AuthorizeRequestCommand.MpopCookieResult result) {
			mReceiver
					.onAccountRegistered(new RegistrationResultImpl(result));
			return null;
		}
	}

	private static abstract class SignupConfirmObserver extends AuthResponseObserver<ConfirmResultReceiver, Object> {

		SignupConfirmObserver(WeakReference<ConfirmResultReceiver> resultReceiver) {
			super(resultReceiver);
		}

		@Override
		protected void handleErrorResponse(ConfirmResultReceiver receiver, Object result) {
			// Tested before the plain ERROR case, so a status-code error is reported with the
			// generic server-error message rather than its own data.
			if (result instanceof CommandStatus.ERROR_WITH_STATUS_CODE) {
				receiver.onRegistrationFail(ErrorStatus.SERVERERROR.getErrorMsg());
			} else if (result instanceof CommandStatus.ERROR) {
				// The cast is unchecked, so error data that is not a list of error values fails only
				// when the receiver reads it.
				receiver.onRegistrationFail((List<ErrorValue>) ((CommandStatus.ERROR) result).getData());
			} else {
				// A status that matches neither error type also falls back to the server-error
				// message.
				receiver.onRegistrationFail(ErrorStatus.SERVERERROR.getErrorMsg());
			}
		}

		@Override
		protected void handleCancelled(ConfirmResultReceiver receiver) {
			// Cancellation is reported as a failure with no error list, matching the inline
			// observer above.
			receiver.onRegistrationFail((List<ErrorValue>) null);
		}
	}
}
