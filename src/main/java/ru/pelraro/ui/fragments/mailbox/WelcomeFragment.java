/*
 * Shows a welcome screen with the account key from its host WelcomeActivity and two buttons that
 * finish that activity with a result. "Done" finishes with RESULT_OK. "Add account" logs an
 * analytics event and finishes with result code 2. When the ADD_ACCOUNT_FROM_CHOOSER request
 * returns with OK or cancelled, the activity is also finished with RESULT_OK.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.WelcomeActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "WelcomeFragment")
public class WelcomeFragment extends AbstractAccessFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.welcome_fragment, container, false);
        TextView addressView = (TextView)rootView.findViewById(R.id.welcome_account);
        rootView.findViewById(R.id.welcome_done).setOnClickListener(new DoneClickListener());
        rootView.findViewById(R.id.welcome_add_account).setOnClickListener(new AddAccountClickListener());
        // The cast requires the host to be a WelcomeActivity; any other host throws
        // ClassCastException here.
        WelcomeActivity activity = (WelcomeActivity)getActivity();
        addressView.setText(activity.getAccountKey());
        return rootView;
    }

    private void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        // OK and cancel are both treated as completion. Any other result code, or any other
        // request code, leaves the activity open.
        if((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && 
                requestCode == RequestCode.ADD_ACCOUNT_FROM_CHOOSER) {
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }

    private class AddAccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            logAddAccountClicked();
            // The value 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
            // tell this choice apart from "Done" and from a cancel.
            getActivity().setResult(2);
            finishActivity();
        }
    }

    private class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }

    @Analytics
    private void logAddAccountClicked() {
        Context cx = getActivity();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // No event is sent when the activity is a DummyContext. Otherwise the event is logged with
        // an empty parameter map.
        if(!(cx instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(cx).logEvent("Welcome_Add_Account_Clicked_Action", params);
        }
    }
}
