/*
 * Hosts the SDK sign-in flow on BaseSdkAuthActivity and wraps the base lifecycle with dynamic
 * strings, dark-theme handling, a PIN check and the secure flag. The base class gets its presenter
 * from createPresenter. It gets its account chooser from createAccountDialog, which builds a list
 * dialog over the given accounts and the active profiles.
 */
package ru.pelraro.ui.auth;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.BaseAccountSelectionDialog;
import ru.pelraro.auth.BaseSdkAuthActivity;
import ru.pelraro.auth.SdkAuthPresenter;
import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.config.translations.DynamicStringsFactoryInstaller;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.BundleAnalyzer;
import ru.pelraro.ui.fragments.adapter.FilteredAccountChooserAdapter;
import ru.pelraro.ui.fragments.settings.pin.PinCheckerDelegate;
import ru.pelraro.util.DarkThemeStateHandler;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SdkAuthActivity", logLevel = Level.D)
public class SdkAuthActivity extends BaseSdkAuthActivity {

    private BundleAnalyzer bundleAnalyzer;
    private DarkThemeStateHandler darkThemeHandler;
    private PinCheckerDelegate pinChecker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Dynamic strings and the theme are applied before super.onCreate, so everything the base
        // class does during creation sees them. The theme-state and PIN helpers are built only
        // after that step.
        DynamicStringsFactoryInstaller.install(this);
        DarkThemeUtils.applyThemeIfChanged((Context) this);
        bundleAnalyzer = new BundleAnalyzer(this);
        super.onCreate(savedInstanceState);
        darkThemeHandler = new DarkThemeStateHandler(this);
        pinChecker = new PinCheckerDelegate(this, savedInstanceState);
    }

    @Override
    protected SdkAuthPresenter createPresenter(OAuthParams params) {
        return new MailSdkAuthPresenter(params, getLoginExtra(), this, getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleResult returns true when the result belonged to the PIN check, and in that case
        // the base class never sees it.
        if (!pinChecker.handleResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // The theme is checked before the base resume. The secure flag and PIN check then run on
        // every resume, not only after creation.
        darkThemeHandler.recreateIfThemeChanged();
        super.onResume();
        BaseMailActivity.applySecureFlag(this);
        pinChecker.ensurePinValidated();
    }

    @Override
    public Resources getResources() {
        // Resources come from the application context, so lookups made through this activity use
        // the application's configuration rather than one specific to the activity.
        return getApplicationContext().getResources();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bundleAnalyzer.analyzeBundle(outState);
    }

    @NonNull
    @Override
    protected DialogFragment createAccountDialog(List<Account> accounts) {
        // The list is copied into an ArrayList because the dialog factory takes that type.
        return MailRuAccountSelectionDialog.newInstance(new ArrayList<>(accounts));
    }

    public static class MailRuAccountSelectionDialog extends BaseAccountSelectionDialog {

        static BaseAccountSelectionDialog newInstance(ArrayList<Account> accounts) {
            BaseAccountSelectionDialog dialog = new MailRuAccountSelectionDialog();
            dialog.setAccounts(accounts);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            FilteredAccountChooserAdapter adapter = new FilteredAccountChooserAdapter(getContext(), accounts);
            CommonDataManager cdm = CommonDataManager.getInstance(getContext());
            // The adapter receives the active profiles alongside the accounts. The dialog fragment
            // itself is passed as the click listener, so a chosen row is handled by the base
            // dialog class.
            adapter.updateProfiles(cdm.getActiveProfiles());

            builder.setAdapter(adapter, this);
            builder.setTitle(R.string.choose_account);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

    }
}
