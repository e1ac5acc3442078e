/*
 * Runs a SafetyNet attestation and keeps the returned JWS string for getJwsResult. Each
 * startVerification clears earlier state and numbers the request. Its callbacks forward to the
 * shared success and failure listeners only while that number is still the latest, so responses to
 * superseded requests are dropped. cancel only sets a flag; the next forwarded callback consumes
 * it by resetting state and discarding its outcome.
 */
package ru.pelraro.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.my.mail.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Random;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.GooglePlayServicesUtil;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SafetyVerifyManager")
public class SafetyVerifyManager {

    private static final Log log = Log.getLog(SafetyVerifyManager.class);

    private final Random random = new SecureRandom();
    @Nullable
    private String jwsResult;
    /**
     * Set by cancel and cleared by reset; it only affects the callback of the latest request.
     */
    private boolean cancelled;
    /**
     * Incremented by startVerification; each request's callbacks compare their captured id with
     * it.
     */
    private int requestId;

    private final OnSuccessListener<SafetyNetApi.AttestationResponse> successListener = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
        @Override
        public void onSuccess(final SafetyNetApi.AttestationResponse attestationResponse) {
            if (cancelled) {
                log.d("SafetyNet request was cancelled");
                // reset clears both the flag and any result, so a cancelled request leaves
                // getJwsResult returning null.
                reset();
                return;
            }
            String jwsResult = attestationResponse.getJwsResult();
            // A null or empty JWS leaves the result null, because startVerification has already
            // cleared it through reset.
            if (!TextUtils.isEmpty(jwsResult)) {
                log.d("On safety verify complete");
                SafetyVerifyManager.this.jwsResult = jwsResult;
            } else {
                log.w("Invalid jws response");
            }
        }
    };
    private final OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            if (cancelled) {
                log.d("SafetyNet request was cancelled");
                reset();
                return;
            }
            // Failures are only logged, and the result stays null.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                log.w("Error : Status code : " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode())
                        + ". Status message : " + apiException.getStatusMessage());
            } else {
                log.w("Error : " + e.getMessage());
            }
        }
    };

    public static SafetyVerifyManager getInstance(Context context) {
        return Locator.from(context).locate(SafetyVerifyManager.class);
    }

    public void startVerification(@NonNull Context context) {
        // Clearing first means a cancel issued before this call is forgotten and any previous
        // result is dropped.
        reset();
        // The counter advances even when Play Services are unavailable, so callbacks from any
        // earlier request are ignored from then on.
        final int id = ++requestId;
        final Context applicationContext = context.getApplicationContext();
        if (GooglePlayServicesUtil.isPlayServicesAvailable(applicationContext)) {
            final byte[] nonce = generateNonce("com.my.mail" + System.currentTimeMillis());
            final String apiKey = applicationContext.getString(R.string.google_api_key);
            log.d("Started request in safetyNet API");
            SafetyNet.getClient(applicationContext)
                    .attest(nonce, apiKey)
                    .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.AttestationResponse response) {
                            // requestId is read when the callback runs, so a later
                            // startVerification turns this request's callbacks into no-ops.
                            if (id == requestId) {
                                successListener.onSuccess(response);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (id == requestId) {
                                failureListener.onFailure(e);
                            }
                        }
                    });
        } else {
            log.w("PlayServices is not available");
        }
    }

    public void startVerify(@NonNull Context context) {
        startVerification(context);
    }

    public void cancel() {
        log.d("Cancel safetyNet request");
        cancelled = true;
    }

    @Nullable
    public String getJwsResult() {
        return jwsResult;
    }

    private void reset() {
        jwsResult = null;
        cancelled = false;
    }

    /**
     * Builds the nonce from 24 SecureRandom bytes followed by the data encoded in the platform
     * default charset. For the 11-character ASCII prefix used by startVerification plus a 13-digit
     * millisecond time, that gives 24 + 11 + 13 = 48 bytes.
     */
    private byte[] generateNonce(String data) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        try {
            byteStream.write(bytes);
            byteStream.write(data.getBytes(Charset.defaultCharset()));
        } catch (IOException e) {
            // On an IOException, the bytes written so far are returned.
            return byteStream.toByteArray();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after the
            // finally block.
            try {
                byteStream.close();
            } catch (IOException e) {
                log.e(e.getMessage(), e);
            }
        }
        return byteStream.toByteArray();
    }

}
