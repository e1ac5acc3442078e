/*
 * Specialises a folder list section for account settings. When the design feature flag is on it
 * uses its own row layout. It adds vertical padding to a highlighted root view only while the
 * section is expanded, and it fixes both placeholder visibilities to a constant. The padding size
 * is read once from resources in each constructor.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class AccountSettingsSection extends FolderListSection {

    private int padding;

    public AccountSettingsSection(Context context, List<OptionsAdapter.OptionItemInfo> list) {
        super(context, list);
        initPadding();
    }

    public AccountSettingsSection(Context context, List<OptionsAdapter.OptionItemInfo> list,
                                  boolean isExpandedByDefault, boolean highlightByDefault) {
        super(context, list, isExpandedByDefault, highlightByDefault);
        initPadding();
    }

    private void initPadding() {
        Context context = getContext();
        Resources resources = context.getResources();
        // The padding is stored in pixels and is used for both the top and bottom edges in
        // getView.
        padding = resources.getDimensionPixelSize(R.dimen.leeloo_account_settings_item_padding);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The inflated layout must contain the view named by getRootViewId, or setPadding below is
        // called on null.
        View switchBar = view.findViewById(getRootViewId());
        // Both branches set padding explicitly because a recycled view may still carry the padding
        // from its previous expanded state.
        if (getExpanded()) {
            switchBar.setPadding(0, padding, 0, padding);
        } else {
            switchBar.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    @Override
    protected int getLayoutRes() {
        // The flag is checked on every call, so the layout follows the current feature state
        // rather than the state at construction time.
        if (isFeatureEnabled()) {
            return R.layout.leeloo_account_settings_list_item;
        }
        return super.getLayoutRes();
    }

    protected boolean isFeatureEnabled() {
        return CommonDataManager.getInstance(getContext()).isFeatureEnabled(MailFeature.leelooDesignFeature, getContext());
    }

    protected int getRootViewId() {
        return R.id.highlighted_root_view;
    }

    @Override
    protected int getTopPlaceholderVisibility() {
        // Both placeholders get the fixed value 8, whatever the parent section would compute.
        return 8;
    }

    @Override
    protected int getBottomPlaceholderVisibility() {
        return 8;
    }
}
