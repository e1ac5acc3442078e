/*
 * Builds the shared name and birthday POST parameters from AccountData as JSON strings. Each
 * field's @Param alias matches a getter below, and the fields themselves are never assigned here,
 * so the values sent are those getters' outputs. Subclasses add their own parameters on top.
 */
package ru.pelraro.registration.request;

import androidx.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.registration.ui.AccountData;

@Keep
public abstract class NameBirthdayParams {

    static final String PARAM_KEY_NAME = "name";
    static final String PARAM_KEY_BIRTHDAY = "birthday";

    static final String FORMAT_MONTH = "M";

    static final String JSON_KEY_FIRST = "first";
    static final String JSON_KEY_LAST = "last";
    static final String JSON_KEY_BIRTHDAY_YEAR = "year";
    static final String JSON_KEY_BIRTHDAY_MONTH = "month";
    static final String JSON_KEY_BIRTHDAY_DAY = "day";

    private final AccountData mAccountData;

    @Param(method = HttpMethod.POST, name = PARAM_KEY_NAME, isRequired = true, alias = "getName")
    private String name;

    @Param(method = HttpMethod.POST, name = PARAM_KEY_BIRTHDAY, isRequired = true, alias = "getBirthday")
    private String mBirthday;

    public NameBirthdayParams(AccountData data) {
        mAccountData = data;
    }

    public String getName() {
        // Produces {"first": user name, "last": surname}. A null part leaves its key out, since
        // JSONObject.put with a null value removes the mapping.
        JSONObject userNameJson = new JSONObject();
        try {
            userNameJson.put(JSON_KEY_FIRST, mAccountData.getUserName());
            userNameJson.put(JSON_KEY_LAST, mAccountData.getSurName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userNameJson.toString();
    }

    public String getBirthday() {
        JSONObject birthdayJson = new JSONObject();
        try {
            birthdayJson = createBirthdayJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null, not an empty object, when the account has no date.
        return birthdayJson == null ? null : birthdayJson.toString();
    }

    private JSONObject createBirthdayJson() throws JSONException {
        Calendar calendar = mAccountData.getDate();
        if (calendar != null) {

            // Pattern "M" gives the 1-based month number without padding, which avoids the 0-based
            // Calendar.MONTH value. For the 5th of March this yields
            // {"day":5,"month":"3","year":...}, with day and year as numbers but month as a
            // string.
            SimpleDateFormat monthFormat = new SimpleDateFormat(FORMAT_MONTH);

            JSONObject birthdayJson = new JSONObject();
            birthdayJson.put(JSON_KEY_BIRTHDAY_DAY, calendar.get(Calendar.DAY_OF_MONTH));
            birthdayJson.put(JSON_KEY_BIRTHDAY_MONTH, monthFormat.format(calendar.getTime()));
            birthdayJson.put(JSON_KEY_BIRTHDAY_YEAR, calendar.get(Calendar.YEAR));
            return birthdayJson;
        } else {
            return null;
        }
    }
}
