package ru.pelraro.ui.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.fragments.utils.FinishActivityListener;
import ru.pelraro.ui.fragments.utils.SectionedRecyclerViewAdapter;
import ru.pelraro.ui.fragments.utils.StaticViewAdapter;
import ru.pelraro.ui.fragments.utils.UriListAdapter;
import ru.pelraro.ui.fragments.view.VerticalParallaxHeaderView;
import ru.pelraro.ui.fragments.view.VerticalRecyclerView;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.util.BuildVariantHelper;
import ru.pelraro.util.NielsenSdk;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logLevel = Level.D, logTag = "AboutActivity")
public class AboutActivity extends BaseMailActivity {

    /**
     * ScrollListener fades this together with the toolbar; both are set in setupToolbar, which
     * must run before the listener is created.
     */
    private View toolbarShadow;

    private CustomToolbar toolbar;

    /**
     * Set by createHeaderAdapter. ScrollListener reads it for the header height and the parallax
     * view, so the adapter must be built first.
     */
    private HeaderAdapter headerAdapter;

    @Analytics
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        setupToolbar();

        BackgroundFromNetworkSetter.setupBackground(this);

        final TextView copyrightText = (TextView) findViewById(R.id.copyright);
        if (copyrightText != null) {
            copyrightText.setText(getCopyrightText());
        }

        final VerticalRecyclerView legalInformationList = (VerticalRecyclerView) findViewById(R.id.legal_information);
        legalInformationList.setAdapter(createAdapter());
        // ScrollListener applies the current offset in its constructor, which uses toolbar,
        // toolbarShadow and headerAdapter, so the setup above must already have run.
        legalInformationList.setOnScrollListener(new ScrollListener(legalInformationList));
        // The view event is logged with no parameters.
        Map<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Settings_About_View",
                    params);
        }
    }

    private void setupToolbar() {
        toolbarShadow = findViewById(R.id.toolbar_shadow);
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new FinishActivityListener(this));
        toolbar.setTitle(R.string.mapp_set_other_about);
        new ToolbarConfigurator().setupStatusBar(this, toolbar);
    }

    private SectionedRecyclerViewAdapter createAdapter() {
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        // Sections appear in the order they are added: header, legal links, acknowledgements, then
        // the optional advertising row.
        adapter.addAdapter(createHeaderAdapter());
        adapter.addAdapter(createLegalLinksAdapter());
        adapter.addAdapter(new FooterAdapter());
        boolean isHotfixBuild = BuildVariantHelper.isHotfixBuild();
        // The advertising row is added only outside hotfix builds, and only when the
        // configuration's ads management is CAN_DISABLE.
        if (!isHotfixBuild && (canDisableAds())) {
            adapter.addAdapter(new AdvertisingSettingsAdapter());
        }
        return adapter;
    }

    private boolean canDisableAds() {
        return Locator.from(getApplicationContext()).locate(ConfigurationRepository.class).getConfiguration().getAdsManagement() == Configuration.AdsManagement.CAN_DISABLE;
    }

    private HeaderAdapter createHeaderAdapter() {
        headerAdapter = new HeaderAdapter();
        return headerAdapter;
    }

    private UriListAdapter createLegalLinksAdapter() {
        List<UriListAdapter.NamedUri> namedUris = UriListAdapter.loadNamedUris(this, R.array.legal_information_keys, R.array.legal_information_values);
        namedUris = filterLegalLinks(namedUris);

        // The opt-out link is appended after the filtered legal links, and only when the SDK
        // returns a non-empty URL.
        String optoutUrl = Locator.from(this).locate(NielsenSdk.class).getOptOutUrl();
        if (!TextUtils.isEmpty(optoutUrl)) {
            namedUris.add(new UriListAdapter.NamedUri(getString(R.string.nielsen_optout), Uri.parse(optoutUrl)));
        }
        // All link rows share the standard list item height.
        final int itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
        return new UriListAdapter(namedUris, R.layout.about_list_item, itemHeight);
    }

    /**
     * Rewrites two known entries and keeps the rest in their order. The user-agreement entry gets
     * the license URL in partner, hotfix and preinstall builds, or the agreement URL otherwise,
     * but only when that URL is non-empty; if it is empty the entry keeps its resource URI. The
     * privacy-policy entry always gets the help URL, even when that URL is empty. The result is a
     * new ArrayList, so the caller can append to it.
     */
    private List<UriListAdapter.NamedUri> filterLegalLinks(List<UriListAdapter.NamedUri> uris) {
        final Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();
        String userAgent;
        if (BuildVariantHelper.isPartnerBuild() || BuildVariantHelper.isHotfixBuild() || BuildVariantHelper.isPreinstallBuild()) {
            userAgent = configuration.getLicenseUrl();
        } else {
            userAgent = configuration.getAgreementUrl();
        }
        String help = configuration.getHelpUrl();
        List<UriListAdapter.NamedUri> links = new ArrayList<>();
        final String userAgreementKey = getString(R.string.key_user_agreement);
        final String privacyPolicyKey = getString(R.string.legal_information_keys_privacy_policy);
        for (UriListAdapter.NamedUri uri : uris) {
            if (!userAgent.isEmpty() && TextUtils.equals(uri.getName(), userAgreementKey)) {
                uri = UriListAdapter.createNamedUri(userAgreementKey, userAgent);
            } else if (TextUtils.equals(uri.getName(), privacyPolicyKey)) {
                uri = UriListAdapter.createNamedUri(privacyPolicyKey, help);
            }
            links.add(uri);
        }
        return links;
    }

    private class HeaderAdapter extends StaticViewAdapter {

        /**
         * Fixed height reported for the single header item; applyOffsetFraction divides by it.
         */
        private final int headerHeight;

        private VerticalParallaxHeaderView parallaxView;

        private HeaderAdapter() {
            headerHeight = getResources().getDimensionPixelSize(R.dimen.about_header_height);
        }

        @Override
        protected View createView(ViewGroup parent) {
            final View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.about_header, parent, false);
            // Captured on every view creation and cleared on recycle, so updateParallax only moves
            // a header that is currently bound.
            parallaxView = (VerticalParallaxHeaderView) header.findViewById(R.id.parallax_area);
            final TextView version = (TextView) header.findViewById(R.id.version);
            version.setText(getVersionText());
            // Sets up the network background for the header picture, with a placeholder color.
            BackgroundFromNetworkSetter.create(AboutActivity.this, (ImageView) header.findViewById(R.id.picture_background), R.color.color_bg_placeholder)
                    .apply();
            return header;
        }

        @Override
        public int getItemHeight(int position) {
            return headerHeight;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            parallaxView = null;
        }

        public VerticalParallaxHeaderView getParallaxView() {
            return parallaxView;
        }
    }

    private class FooterAdapter extends StaticViewAdapter {
        private final int itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);

        @Override
        protected View createView(ViewGroup parent) {
            final TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.about_list_item, parent, false);
            TextSetterCompat.setText(view, R.string.acknowlegements);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setPackage limits the intent to this app's own package.
                    startActivity(new Intent(AboutActivity.this, AcknowledgementsActivity.class)
                            .setPackage(getPackageName()));
                }
            });
            return view;
        }

        @Override
        public int getItemHeight(int position) {
            return itemHeight;
        }
    }

    private class AdvertisingSettingsAdapter extends StaticViewAdapter {
        private final int itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);

        @Override
        protected View createView(ViewGroup parent) {
            final TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.about_list_item, parent, false);
            TextSetterCompat.setText(view, R.string.advertising_title);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same package restriction as the acknowledgements row.
                    startActivity(new Intent(AboutActivity.this, AdvertisingSettingsActivity.class)
                            .setPackage(getPackageName()));
                }
            });
            return view;
        }

        @Override
        public int getItemHeight(int position) {
            return itemHeight;
        }
    }

    @SuppressLint("StringFormatMatches")
    public String getCopyrightText() {
        // The year is read from the calendar on each call, so it follows the device clock.
        return getString(R.string.copyright,
                new GregorianCalendar().get(Calendar.YEAR), getString(R.string.copyright_app_name));
    }

    public String getVersionText() {
        return getString(R.string.mapp_vers,
                getVersionName(),
                getBuildDate());
    }

    public String getVersionName() {
        // A failed lookup yields null through withDefault, and the method then returns an empty
        // version name.
        final PackageInfo packageInfo = PackageManagerUtil.createRequestInitiator(this)
                .getPackageInfo(getPackageName(), 0)
                .withDefault(null)
                .get();
        return packageInfo != null ? packageInfo.versionName : "";
    }

    private String getBuildDate() {
        try {
            // The resource is parsed as day.month.year and reformatted as a localized date that
            // includes the year. If parsing fails, the raw resource string is shown instead.
            final Date buildDate = new SimpleDateFormat("dd.MM.yyyy")
                    .parse(getString(R.string.build_date));
            return DateUtils.formatDateTime(this, buildDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } catch (ParseException ignored) {
            return getString(R.string.build_date);
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Applies the offset once at construction, then again after the first layout, when the
         * list has content to measure.
         */
        public ScrollListener(final VerticalRecyclerView recyclerView) {
            onOffsetChanged(recyclerView.getScrollOffset());

            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing itself first makes this a one-shot listener, so later layouts do
                    // not reapply the offset; onScrolled handles every later change.
                    v.removeOnLayoutChangeListener(this);
                    onOffsetChanged(recyclerView.getScrollOffset());
                }
            });
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            onOffsetChanged(((VerticalRecyclerView) recyclerView).getScrollOffset());
        }

        private void onOffsetChanged(int offset) {
            updateParallax(offset);
            applyOffsetFraction(offset);
        }

        /**
         * The float offset makes the division fractional: an offset of 90 with a 180 px header
         * gives 0.5, and 360 gives 2, which is capped to 1. The toolbar, title and shadow
         * therefore become fully opaque once the header has scrolled away.
         */
        private void applyOffsetFraction(float offset) {
            final float offsetFraction = Math.min(1, offset / headerAdapter.getItemHeight(0));
            toolbar.setBackgroundAlpha(offsetFraction);
            toolbar.setTitleAlpha(offsetFraction);
            toolbarShadow.setAlpha(offsetFraction);
        }

        private void updateParallax(int offset) {
            // Skips the parallax update while the header view is recycled.
            if (headerAdapter.getParallaxView() != null) {
                headerAdapter.getParallaxView().setParallaxOffset(offset);
            }
        }
    }
}
