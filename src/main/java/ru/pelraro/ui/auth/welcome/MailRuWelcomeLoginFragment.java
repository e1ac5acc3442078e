/*
 * Shows the welcome screen seen before sign-in: a configurable icon and two buttons, one leading
 * to login and one to registration, with each click and each start of the fragment logged as an
 * analytics event. The presenter is created in onCreate and the views in onCreateView;
 * onViewCreated then asks the presenter for the icon, which comes back through showIcon. The host
 * activity must implement ActionBarController and LoginFragmentInitializer. The action bar is
 * hidden while the fragment is started. A hardware back press goes to the presenter, and
 * closeScreen finishes the activity when the presenter calls it.
 */
package ru.pelraro.ui.auth.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.ActionBarController;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.auth.LoginFragmentInitializer;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MailRuWelcomeLoginFragment")
public class MailRuWelcomeLoginFragment extends Fragment implements BaseToolbarActivity.OnBackPressedCallback, WelcomeLoginPresenter.View {
    private static final Log log = Log.getLog(MailRuWelcomeLoginFragment.class);

    /**
     * Set in onCreate, so every later lifecycle callback and click handler can use it without a
     * null check.
     */
    protected WelcomeLoginPresenter presenter;

    /**
     * Assigned in onCreateView; showIcon writes to these, so it must not be called before the
     * layout is inflated.
     */
    protected FrameLayout iconContainer;
    protected ImageView icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_login_fragment, container, false);

        iconContainer = (FrameLayout) view.findViewById(R.id.icon_container);
        // The icon is looked up inside the container, so the layout must nest R.id.icon within
        // R.id.icon_container.
        icon = (ImageView) iconContainer.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackIconClick();
            }
        });

        view.findViewById(R.id.start_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackStartAuthClick();
                proceedToLogin();
            }
        });
        view.findViewById(R.id.start_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackStartRegistrationClick();
                openRegistration();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Deferred until the views exist because the presenter may call showIcon at once, as
        // WelcomeLoginPresenterImpl does.
        presenter.updateIcon();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hidden on every start and shown again in onStop, so the pair stays balanced when the
        // screen leaves and comes back.
        CastUtils.cast(getActivity(), ActionBarController.class).hideActionBar();
        // Logged on every start, so returning from the registration or login activity records the
        // view again.
        trackViewShown();
    }

    @Override
    public void onStop() {
        super.onStop();
        CastUtils.cast(getActivity(), ActionBarController.class).showActionBar();
    }

    @Override
    public boolean handleToolbarBack() {
        // Reports the toolbar back press as not handled here.
        return false;
    }

    @Override
    public boolean handleHardwareBack() {
        presenter.onClose();
        // Returns true so the press counts as consumed; whether and how the screen closes is left
        // to the presenter.
        return true;
    }

    @Override
    public void showIcon(IconType iconType) {
        Context context = getContext();
        // getContext is null once the fragment is detached; the icon is then left unchanged.
        if (context == null) {
            log.e("Context is null");
            return;
        }

        final boolean needContainerIconBg = iconType.isNeedContainerIconBg();
        // MESSAGES_FOCUS_WITH_BG, whose flag is true, gets the contrast_primary fill and a visible
        // white_arc. SMALL_MOBILE, whose flag is false, leaves the container transparent and the
        // arc gone.
        iconContainer.setBackgroundColor(needContainerIconBg ? ContextCompat.getColor(context, R.color.contrast_primary) : Color.TRANSPARENT);
        iconContainer.findViewById(R.id.white_arc).setVisibility(needContainerIconBg ? View.VISIBLE : View.GONE);

        icon.setImageResource(iconType.getResId());
    }

    @Override
    public void closeScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Runs from onCreate, before any view exists; subclasses may override it to supply a different
     * presenter.
     */
    protected WelcomeLoginPresenter createPresenter() {
        return Locator.from(getContext()).locate(PresenterFactory.class).createWelcomeLoginPresenter(this, getContext());
    }

    protected void openRegistration() {
        if (getActivity() == null) {
            log.e("Activity is null");
            return;
        }
        Intent intent = new Intent();
        // setPackage limits resolution of this implicit action to the app's own package.
        intent.setAction("ru.pelraro.auth.REGISTRATION");
        AuthUtil.copyByteArrayExtra(intent, getActivity().getIntent().getExtras(), "proxy_auth_restore_params");
        intent.setPackage(getActivity().getApplicationContext().getPackageName());
        // Started from the activity, not the fragment, so the result for request code 3466 goes to
        // the activity's onActivityResult.
        getActivity().startActivityForResult(intent, 3466);
    }

    protected void proceedToLogin() {
        if (getActivity() == null) {
            log.e("Activity is null");
            return;
        }
        // Login itself is handed to the host activity, which the cast requires to implement
        // LoginFragmentInitializer.
        CastUtils.cast(getActivity(), LoginFragmentInitializer.class).openServiceChooser();
    }

    @Analytics
    private void trackIconClick() {
        Context context = getContext();
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("WelcomeLogin_On_Image_Click_Action", params);
        }
    }

    @Analytics
    private void trackStartAuthClick() {
        Context context = getContext();
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("WelcomeLogin_Start_Auth_Action", params);
        }
    }

    @Analytics
    private void trackStartRegistrationClick() {
        Context context = getContext();
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("WelcomeLogin_Start_Registration_Action", params);
        }
    }

    @Analytics
    private void trackViewShown() {
        Context context = getContext();
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("WelcomeLogin_Shown_View", params);
        }
    }
}
