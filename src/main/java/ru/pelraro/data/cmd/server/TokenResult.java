/*
 * An immutable holder that fromBody fills from an answer body; callers read it through plain
 * getters.
 */
package ru.pelraro.data.cmd.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a request that has a confirmation code sent to the user's phone gets back: the token the
 * code is to be confirmed with, the length of the code sent (getCodeLength) and the seconds to wait
 * before another code may be asked for. Read from {"token", "code_length", "wait"}.
 */
public class TokenResult {

    private final String token;
    private final int codeLength;
    private final int expiresIn;

    public TokenResult(String token, int codeLength, int expiresIn) {
        this.token = token;
        this.codeLength = codeLength;
        this.expiresIn = expiresIn;
    }

    static TokenResult fromBody(JSONObject body) throws JSONException {
        // Only token is required. A missing code_length or wait falls back to 0 through optInt.
        return new TokenResult(body.getString("token"), body.optInt("code_length"), body.optInt("wait"));
    }

    public String getToken() {
        return token;
    }

    /**
     * The length of the code sent to the phone.
     */
    public int getCodeLength() {
        return codeLength;
    }

    /**
     * Seconds until another code may be asked for.
     */
    public int getExpiresIn() {
        return expiresIn;
    }
}
