/*
 * Shows the acknowledgements screen as one RecyclerView that stacks three sections: a header text,
 * a list of named links loaded from two array resources, and a single clickable line that opens
 * the ad-choices page in a custom tab. createAdapter adds these sections to a
 * SectionedRecyclerViewAdapter in that order. The toolbar's up icon comes from a
 * ToolbarConfigurator, and tapping it finishes the activity.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.fragments.utils.FinishActivityListener;
import ru.pelraro.ui.fragments.utils.SectionedRecyclerViewAdapter;
import ru.pelraro.ui.fragments.utils.StaticViewAdapter;
import ru.pelraro.ui.fragments.utils.UriListAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AcknowledgementsActivity")
public class AcknowledgementsActivity extends BaseMailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acknowlegements);
        RecyclerView acknowledgementsList = (RecyclerView)findViewById(R.id.acknowledgements_list);
        // A vertical LinearLayoutManager lays the sections out in one column.
        acknowledgementsList.setLayoutManager(new LinearLayoutManager(this));
        acknowledgementsList.setAdapter(createAdapter());
        setupToolbar();
    }

    private void setupToolbar() {
        View shadow = findViewById(R.id.action_bar_shadow);
        CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.acknowlegements);
        ToolbarConfigurator toolbarConfigurator = new ToolbarConfigurator();
        toolbar.setNavigationIcon(toolbarConfigurator.createTitleManagerWithAnchor(this, toolbar, shadow)
                .getConfiguration().getUpIcon());
        toolbar.setNavigationOnClickListener(new FinishActivityListener(this));
    }

    private RecyclerView.Adapter createAdapter() {
        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
        adapter.addAdapter(new HeaderAdapter());
        adapter.addAdapter(createAcknowledgementsAdapter());
        adapter.addAdapter(createAdChoicesAdapter());
        return adapter;
    }

    /**
     * Builds the last section, a single line of text whose tap is handled by
     * FbAcknowledgementClickListener.
     */
    private SingleTextItemAdapter createAdChoicesAdapter() {
        String text = getContext().getString(R.string.facebook_ad_choices_acknowlegement);
        return new SingleTextItemAdapter(text, new FbAcknowledgementClickListener());
    }

    private UriListAdapter createAcknowledgementsAdapter() {
        // The keys and values arrays are passed together to loadNamedUris, which builds the
        // NamedUri list.
        List<UriListAdapter.NamedUri> acknowledgements = UriListAdapter.loadNamedUris(this, R.array.acknowledgements_keys, R.array.acknowledgements_values);
        return new UriListAdapter(acknowledgements, R.layout.about_list_item, 0);
    }

    /**
     * Opens the external ad-choices page in a custom tab, with this activity as the launching
     * context.
     */
    private class FbAcknowledgementClickListener implements SingleTextItemAdapter.OnClickListener {
        @Override
        public void onTextClicked() {
            CustomTab.create("https://m.facebook.com/ads/ad_choices").open(AcknowledgementsActivity.this);
        }
    }

    /**
     * A one-view section whose text is the acknowlegements_title string formatted with the
     * app-name string.
     */
    private static class HeaderAdapter extends StaticViewAdapter {
        @Override
        protected View createView(ViewGroup parent) {
            final Context context = parent.getContext();
            // Inflated against the parent for its layout params but not attached (false), because
            // RecyclerView attaches item views itself.
            final TextView headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.acknowlegements_header, parent, false);
            String acknowledgementsTitle = context.getString(R.string.acknowlegements_title, context.getString(R.string.acknowlegements_title_app_name));
            headerView.setText(acknowledgementsTitle);
            return headerView;
        }

        @Override
        public int getItemHeight(int position) {
            // Reports a height of zero, like the other sections of this list.
            return 0;
        }
    }
}
