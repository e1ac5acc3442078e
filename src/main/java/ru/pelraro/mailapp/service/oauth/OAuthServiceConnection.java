/*
 * Base for client connections to the mail app's OAuth service: the client binds with
 * getBindIntent, and when the binder arrives the subclass's remote operation runs on a shared
 * background thread. The reply, or null on any exception, is posted to the client's executor and
 * translated into an OperationStatus for the callback. mapResult builds a client result only for
 * RESULT_OK. Subclasses supply the binder conversion, the remote call, status extraction, result
 * mapping and, if needed, the action.
 */
package ru.pelraro.mailapp.service.oauth;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class OAuthServiceConnection<S, ServiceResult, ClientResult> implements ServiceConnection {
    /**
     * executor for service binder calls.
     */
    private final static ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ResultCallback<ClientResult> mCallback;
    private final Executor mResultExecutor;

    public OAuthServiceConnection(ResultCallback<ClientResult> callback, Executor callbackExecutor) {
        mCallback = callback;
        mResultExecutor = callbackExecutor;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("OAuthServiceConnection", "onServiceConnected");
        // Converted on the thread that delivers the connection; only the remote call itself moves
        // to the executor.
        final S serviceBinder = getService(service);
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    ServiceResult result = performServiceOperation(serviceBinder);
                    postHandleResult(result);
                }catch (Exception e){
                    postHandleResult(null);
                }
            }
        });
    }

    abstract S getService(IBinder service);

    /**
     * deliver result to client's callback
     */
    private void handleResult(@Nullable ServiceResult result, @NonNull ResultCallback<ClientResult> callback) {
        if (result != null) {
            // Any status other than the three named cases is reported as REMOTE_ERROR.
            switch (OperationStatus.from(extractOperationStatus(result))) {
                case RESULT_OK:
                    callback.onResult(mapResult(result), OperationStatus.RESULT_OK);
                    break;
                case NO_ACCOUNTS:
                    callback.onResult(null, OperationStatus.NO_ACCOUNTS);
                    break;
                case ACCESS_DENIED:
                    callback.onResult(null, OperationStatus.ACCESS_DENIED);
                    break;
                default:
                    callback.onResult(null, OperationStatus.REMOTE_ERROR);
                    break;
            }
        } else {
            callback.onResult(null, OperationStatus.REMOTE_ERROR);
        }
    }

    private void postHandleResult(@Nullable final ServiceResult res) {
        // Moves delivery off the background thread onto the executor the client supplied.
        mResultExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleResult(res, mCallback);
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; nothing is unbound or retried here, and the callback is not invoked.
        Log.d("OAuthServiceConnection", "onServiceDisconnected");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Log.d("OAuthServiceConnection", "onBindingDied");
    }

    abstract ServiceResult performServiceOperation(S service) throws RemoteException;

    abstract int extractOperationStatus(ServiceResult oAuthInfo);

    abstract ClientResult mapResult(ServiceResult res);

    @NonNull
    protected String getAction() {
        // Default action; subclasses such as the login connection override it.
        return "ru.pelraro.mailapp.service.oauth.OAuthInfoServiceV2";
    }

    public Intent getBindIntent() {
        Intent intent = new Intent(getAction());
        // Setting the package limits the bind to the mail app, not any app that declares this
        // action.
        intent.setPackage("ru.pelraro.mailapp");
        return intent;
    }
}
