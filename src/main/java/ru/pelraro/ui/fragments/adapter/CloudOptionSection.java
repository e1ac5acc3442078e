/*
 * Renders a single cloud storage option inside an account settings section and, when the section
 * is expanded, fills that row with either a usage bar and free-of-total text or an open button.
 * The choice depends on the cloud info given through setCloudInfo: usable info gives the bar,
 * while absent or restricted info gives the button. Each binding of the row also logs an analytics
 * event with the cloud status and whether the cloud app is installed.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.impl.AppCloudInfoProvider;

public class CloudOptionSection extends AccountSettingsSection {

    /**
     * US locale, one fraction digit, half-up rounding and no grouping: 4.75 formats as "4.8" and
     * 1536.0 as "1536".
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
    private final AppCloudInfoProvider cloudInfoProvider;
    private @Nullable
    UserMailCloudInfo cloudInfo;
    private final int topMargin;

    public CloudOptionSection(final Context context, final OptionsAdapter.OptionItemInfo option) {
        super(context, Collections.singletonList(option), true, false);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        numberFormat.setGroupingUsed(false);
        cloudInfoProvider = new AppCloudInfoProvider(context);
        // When isFeatureEnabled is false, the info block gets a top margin from this dimension in
        // getView.
        topMargin = isFeatureEnabled() ? 0 : context.getResources().getDimensionPixelSize(R.dimen.menu_item_cloud_content_info_top_margin);
        setTopPlaceholderVisibility(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        if (!getExpanded()) {
            return view;
        }
        final OptionsAdapter.OptionItemInfo item = getItem(position);
        // Rows are matched by their displayed label against the cloud string; other options are
        // returned as the base class built them.
        if (item.getLabel().equals(getContext().getString(R.string.contactlistmenu_cloud))) {
            final ProgressBar progress = view.findViewById(R.id.progress);
            final TextView progressDesc = view.findViewById(R.id.progress_message);
            final TextView button = view.findViewById(R.id.menu_button);

            // Runs on every binding of the row and before the info checks, so it is also logged
            // when the info is null.
            trackCloudFixView(cloudInfoProvider.getCloudStatus(cloudInfo), cloudInfoProvider.isCloudAppInstalled());
            // Usable info means present, not blocked, not over quota, not frozen and of a known
            // account type; anything else falls to the button branch.
            if (initPadding()) {
                button.setVisibility(View.GONE);
                final ViewGroup contentInfo = view.findViewById(R.id.content_item_info);
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentInfo.getLayoutParams();
                params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
                contentInfo.setLayoutParams(params);

                // Byte counts are divided by 2^30, so 8589934592 bytes becomes 8.0 GB.
                double totalSpace = cloudInfo.getTotalBytes() / 1073741824D;
                double usedSpace = cloudInfo.getUsedBytes() / 1073741824D;
                // Computed before totalSpace may be scaled to TB below, so free space is still in
                // GB here.
                double freeSpace = totalSpace - usedSpace;
                progress.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.mail_cloud_progress_indicator)));
                // The bar uses whole GB truncated by the cast, e.g. 15.7 becomes 15, and is set
                // before any TB scaling.
                progress.setMax((int) totalSpace);
                progress.setProgress((int) usedSpace);
                progress.setVisibility(View.VISIBLE);
                progressDesc.setVisibility(View.VISIBLE);
                String gbStr = getContext().getString(R.string.unit_gb);
                String tbStr = getContext().getString(R.string.unit_tb);
                String totalSpaceUnit;
                // Total and free are converted to TB separately, so the text can mix units, e.g.
                // 512 GB free of 1 TB.
                if (totalSpace >= 1024) {
                    totalSpace /= 1024;
                    totalSpaceUnit = tbStr;
                } else {
                    totalSpaceUnit = gbStr;
                }

                String freeSpaceUnit = gbStr;
                if (freeSpace >= 1024) {
                    freeSpace /= 1024;
                    freeSpaceUnit = tbStr;
                }

                progressDesc.setText(getContext().getString(R.string
                        .menu_item_cloud_progress_message, numberFormat.format(freeSpace), freeSpaceUnit,
                        numberFormat.format(totalSpace), totalSpaceUnit));
            } else {
                progress.setVisibility(View.GONE);
                progressDesc.setVisibility(View.GONE);
                // Both branches set every view's visibility, so a reused row never keeps the other
                // branch's state.
                button.setText(R.string.menu_item_cloud_open_button);
                button.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public void setCloudInfo(@Nullable final UserMailCloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    public @Nullable
    UserMailCloudInfo getCloudInfo() {
        return cloudInfo;
    }

    private boolean initPadding() {
        return cloudInfo != null && !cloudInfo.isBlocked() && !cloudInfo.isOverQuota()
                && !cloudInfo.isFrozen() && cloudInfo.getAccountType() != UserMailCloudInfo.AccountType.UNKNOWN;
    }

    @Analytics
    private void trackCloudFixView(@Analytics.Param final String viewCase, @Analytics.Param final boolean installed) {
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null status into "null" instead of failing.
        params.put("viewCase", String.valueOf(viewCase));
        params.put("installed", String.valueOf(installed));
        // No event is sent when the section runs with a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("CloudFixButton_View", params);
        }

    }
}
