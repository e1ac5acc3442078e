/*
 * Opens the transfer form through the shared authorized web view flow, adding one URL handler that
 * turns the page's success report into a call of onMoneySent or onError. Both callbacks set the
 * activity result and finish. The writing screen therefore receives either the AttachMoney parcel
 * under money_result with RESULT_OK, or the bare code -2.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.List;

import com.my.mail.R;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.ui.webview.handler.MoneySendSuccessUrlHandler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The money transfer form, opened from the attach menu of the writing screen for the sender
 * account ("account_login") and the type of the letter ("money_result"). When the page reports the
 * transfer (internal-api://success) the transfer goes back to the writing screen as the result
 * "money_result"; a report that cannot be read ends the screen with the result code -2, which the
 * writing screen shows as a network error.
 */
@LogConfig(logLevel = Level.D, logTag = "AttachMoneyActivity")
public class AttachMoneyActivity extends AbstractAuthorizedWebViewActivity implements MoneySendSuccessUrlHandler.ResultReceiver {

    private static final Log LOG = Log.getLog(AttachMoneyActivity.class);

    /**
     * Kept apart from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell this failure
     * from success and from a plain back.
     */
    private static final int RESULT_MONEY_ERROR = -2;

    @Override
    protected AuthorizedWebViewPresenter createPresenter(Context context, WebViewInteractor webViewInteractor, String login) {
        return new AuthorizedWebViewPresenterImpl(context, webViewInteractor, this, login, createMoneyTransferUrl()) {
            @Override
            protected List<UrlHandler> createUrlHandlers() {
                // The base handlers are kept, and the success handler is added after them.
                List<UrlHandler> handlers = super.createUrlHandlers();
                handlers.add(new MoneySendSuccessUrlHandler(AttachMoneyActivity.this));
                return handlers;
            }
        };
    }

    /**
     * The transfer form of the mail site, told the type of the letter the money goes with.
     */
    private String createMoneyTransferUrl() {
        // The path is appended to the base site address from resources. mail_type is added only
        // when the caller passed one, so an absent extra gives the bare transfer path.
        Uri.Builder builder = Uri.parse(getString(R.string.request_header_referer_url)).buildUpon()
                .appendEncodedPath("money/transfer");
        String mailType = getIntent().getStringExtra("money_result");
        if (mailType != null) {
            builder.appendQueryParameter("mail_type", mailType);
        }
        return builder.build().toString();
    }

    @Override
    public void onMoneySent(AttachMoney attach) {
        // The cast selects the Parcelable overload of putExtra, so AttachMoney must be Parcelable
        // for it to succeed at runtime.
        setResult(RESULT_OK, new Intent().putExtra("money_result", (Parcelable) attach));
        finish();
    }

    @Override
    public void onError() {
        LOG.w("Transfer reported by the page cannot be read");
        // No data intent is attached: the code alone tells the caller what happened.
        setResult(RESULT_MONEY_ERROR);
        finish();
    }
}
