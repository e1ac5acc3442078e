/*
 * Provides a settings preference row with three share buttons: one for any app, one for email and
 * one for SMS. Each button's image combines a background chosen by press, selection and focus
 * state with an icon and a ripple, all built in createButtonDrawable from the ShareButtons enum.
 * The app button sends a plain-text ACTION_SEND intent and logs an analytics event. The email and
 * SMS buttons open RegShareEmailActivity, passing a layout, a message template and a set of label
 * and event-name extras.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.registration.RegShareEmailActivity;

public class SharingPreference extends Preference {
    public SharingPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SharingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharingPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout must be set before super.onCreateView, because that call inflates whatever
        // layout resource is current.
        setLayoutResource(R.layout.share_preference);
        final View view = super.onCreateView(parent);
        ImageView shareApp = (ImageView) view.findViewById(R.id.share_app);
        ImageView shareEmail = (ImageView) view.findViewById(R.id.share_email);
        ImageView shareSms = (ImageView) view.findViewById(R.id.share_sms);

        // Each call builds a new drawable for each button, so no drawable state is shared between
        // buttons or views.
        Drawable shareAppDrawable = createButtonDrawable(getContext(), ShareButtons.APPS);
        Drawable shareEmailDrawable = createButtonDrawable(getContext(), ShareButtons.EMAIL);
        Drawable shareSMSDrawable = createButtonDrawable(getContext(), ShareButtons.SMS);

        shareApp.setImageDrawable(shareAppDrawable);
        shareEmail.setImageDrawable(shareEmailDrawable);
        shareSms.setImageDrawable(shareSMSDrawable);

        // The listeners are fields created once per preference, so every view this preference
        // creates shares the same instances.
        shareApp.setOnClickListener(shareAppClickListener);
        shareEmail.setOnClickListener(emailClickListener);
        shareSms.setOnClickListener(smsClickListener);

        return view;
    }


    private final View.OnClickListener shareAppClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View v) {
            // The share intent is started before the analytics event is logged; the event is
            // skipped for a DummyContext.
            shareApp();
            final Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Type", String.valueOf("Share"));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("Social_Links_View", params);
            }
        }
    };

    private final View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The email and SMS buttons differ only in the layout and template they pass; both
            // open the same activity.
            startShareActivity(R.layout.reg_share_email_chooser_activity, getEmailTemplate());
        }
    };

    private final View.OnClickListener smsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startShareActivity(R.layout.reg_share_sms_chooser_activity, getSmsTemplate());
        }
    };

    /**
     * The template goes in under msg_type and the layout id under extra_content_view;
     * putShareExtras then adds the labels, title and event names.
     */
    private void startShareActivity(int layoutId, String chooserTitle) {
        final Intent intent = new Intent(getContext(), RegShareEmailActivity.class);
        intent.putExtra("extra_content_view", layoutId);
        intent.putExtra("msg_type", chooserTitle);
        putShareExtras(intent);
        getContext().startActivity(intent);
    }

    private void shareApp() {
        // Sends the share text as text/plain with ACTION_SEND and no chooser, so the system
        // decides how to pick the receiving app.
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        sendIntent.setType("text/plain");
        getContext().startActivity(sendIntent);
    }

    private String getSmsTemplate() {
        return getContext().getString(R.string.extra_sms_sharing_template);
    }

    private String getEmailTemplate() {
        return getContext().getString(R.string.extra_email_sharing_template);
    }

    private String getEmailShareLabel() {
        return getContext().getString(R.string.setting_share_via_email);
    }

    private String getSmsShareLabel() {
        return getContext().getString(R.string.setting_share_via_sms);
    }

    private String getEmailFlurryEvent() {
        return getContext().getString(R.string.flurry_tell_email_send);
    }

    private String getSmsFlurryEvent() {
        return getContext().getString(R.string.flurry_tell_sms_send);
    }

    /**
     * The extra keys are read from string resources rather than hard-coded, so the receiving
     * activity has to use the same resources to read them back.
     */
    private void putShareExtras(Intent intent) {
        intent.putExtra(getContext().getString(R.string.extra_email_fragment_label_key), getEmailShareLabel());
        intent.putExtra(getContext().getString(R.string.extra_sms_fragment_label_key), getSmsShareLabel());
        intent.putExtra(getContext().getString(R.string.extra_title_key), getShareTitle());
        intent.putExtra(getContext().getString(R.string.flurry_tell_email_send_key), getEmailFlurryEvent());
        intent.putExtra(getContext().getString(R.string.flurry_tell_sms_send_key), getSmsFlurryEvent());
    }

    public CharSequence getShareTitle() {
        return getContext().getString(R.string.tell_friends);
    }

    private String getShareText() {
        // The generic share text is formatted with the app name string as its single argument.
        return getContext().getString(R.string.sharing_via_apps_text_info_generic, getContext().getString(R.string.sharing_via_apps_name));
    }

    /**
     * Each button holds four background drawables, one for each view state, and the icon drawn
     * over them.
     */
    public enum ShareButtons {
        APPS(R.drawable.btn_settings_share_bg_selected, R.drawable.btn_settings_share_bg_pressed, R.drawable.btn_settings_share_bg_normal, R.drawable.btn_settings_share_bg_focused, R.drawable.ic_settings_share_share),
        EMAIL(R.drawable.btn_settings_email_bg_selected, R.drawable.btn_settings_email_bg_pressed, R.drawable.btn_settings_email_bg_normal, R.drawable.btn_settings_email_bg_focused, R.drawable.ic_settings_share_mail),
        SMS(R.drawable.btn_settings_sms_bg_selected, R.drawable.btn_settings_sms_bg_pressed, R.drawable.btn_settings_sms_bg_normal, R.drawable.btn_settings_sms_bg_focused, R.drawable.ic_settings_share_sms);

        final int bgSelected, bdPressed, bgNormal, bgFocused, resId;

        ShareButtons(int bgSelected, int bdPressed, int bgNormal, int bgFocused, int resId) {
            this.bgSelected = bgSelected;
            this.bdPressed = bdPressed;
            this.bgNormal = bgNormal;
            this.bgFocused = bgFocused;
            this.resId = resId;
        }

        public int getBgSelected() {
            return bgSelected;
        }

        public int getBdPressed() {
            return bdPressed;
        }

        public int getBgNormal() {
            return bgNormal;
        }

        public int getBgFocused() {
            return bgFocused;
        }

        public int getResId() {
            return resId;
        }
    }

    public static Drawable createButtonDrawable(Context ctx, ShareButtons buttons) {
        final Resources resources = ctx.getResources();

        // state drawables are built in code, one per button state
        Drawable pressedDrawable = resources.getDrawable(buttons.getBdPressed());
        Drawable activatedDrawable = resources.getDrawable(buttons.getBgSelected());

        // A LayerDrawable draws its layers in array order, so the shared focus overlay is painted
        // over the button's own focused background.
        final Drawable[] layers = {
                resources.getDrawable(buttons.getBgFocused()),
                ctx.getDrawable(R.drawable.settings_btn_focused)
        };
        Drawable focusedDrawable = new LayerDrawable(layers);

        Drawable defaultDrawable = resources.getDrawable(buttons.getBgNormal());

        StateListDrawable listDrawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so pressed takes priority over
        // selected and selected over focused.
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_selected}, activatedDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        // The wildcard state comes last as the fallback; if it were added first, it would match
        // every state and hide the others.
        listDrawable.addState(StateSet.WILD_CARD, defaultDrawable);

        // draw the logo icon over the state background
        Drawable logo = ctx.getDrawable(buttons.getResId());
        // The icon is the second layer, so it is drawn over whichever state background is current.
        Drawable[] logoLayers = {listDrawable, logo};
        Drawable layered = new LayerDrawable(logoLayers);

        ColorStateList rippleSrc = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.btn_primary_ripple));
        // The ripple color comes from the primary button ripple color, and no separate mask
        // drawable is passed.
        return new RippleDrawable(rippleSrc, layered, null);
    }
}
