/*
 * Handles success URLs from a web view by reading the "data" query parameter, parsing it as JSON
 * into an outgoing money attachment and handing that to the receiver's onMoneySent. A missing
 * parameter or malformed JSON is reported through onError instead.
 */
package ru.pelraro.ui.webview.handler;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MoneyFactory;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SuccessHandler", logLevel = Level.D)
public class MoneySendSuccessUrlHandler extends BaseUrlHandler<MoneySendSuccessUrlHandler.ResultReceiver> {

    private static final Log log = Log.getLog(MoneySendSuccessUrlHandler.class);

    public MoneySendSuccessUrlHandler(ResultReceiver receiver) {
        super(receiver);
    }

    @Override
    public void processUrl(String url) {
        MoneyFactory.OutgoingMoneyFactory moneyParser = new MoneyFactory.OutgoingMoneyFactory();
        // A missing "data" parameter yields null, which is reported to the receiver as an error.
        String result = Uri.parse(url).getQueryParameter("data");
        if (result == null) {
            getReceiver().onError();
            return;
        }
        try {
            // Malformed JSON in the parameter throws JSONException here, which the catch below
            // reports through onError.
            JSONObject data = new JSONObject(result);
            getReceiver().onMoneySent(moneyParser.parse(data));
        } catch (JSONException e) {
            // The receiver is told of the failure before the error is logged.
            getReceiver().onError();
            log.e("error parsing money attach", e);
        }
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://success";
    }

    public interface ResultReceiver {

        void onMoneySent(AttachMoney attach);

        void onError();
    }
}
