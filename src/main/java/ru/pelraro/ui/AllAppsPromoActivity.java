/*
 * Lists the app-wall banners of one ad slot. The adapter starts empty, and loadAds dispatches a
 * LoadMyTargetAdsEvent through the hosted AdsAccessFragment. That fragment's onSectionsLoaded
 * fills the adapter. The slot and title come from the "extra_slot" and "extra_title" intent
 * extras. Item clicks are passed to the ads manager for the same slot.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.my.mail.R;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.mytarget.MyTargetAdsManagerImpl;
import ru.pelraro.ui.fragments.adapter.AdmanAllApplicationsAdapter;
import ru.pelraro.ui.fragments.adapter.MyTargetSection;
import ru.pelraro.ui.fragments.mailbox.LoadMyTargetAdsEvent;
import ru.pelraro.ui.fragments.mailbox.MyTargetAdsListener;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AllAppsPromoActivity")
public class AllAppsPromoActivity extends AccessActivity implements AdapterView.OnItemClickListener {
	private AdmanAllApplicationsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adman_all_apps);


		ListView listView = (ListView) findViewById(R.id.listView);

		// Empty until sections load; the slot is passed so the adapter works with the same one
		// used for loading.
		adapter = new AdmanAllApplicationsAdapter(new ArrayList<NativeAppwallBanner>(), this, getSlot());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setupToolbar();
		// Runs after super.onCreate has attached the access fragment, which the event needs.
		loadAds();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NativeAppwallBanner banner = adapter.getBanner(position);
		// After the ads manager handles the click, the list is redrawn.
		MyTargetAdsManagerImpl.from(this).handleBannerClick(getSlot(), banner);
		adapter.notifyDataSetChanged();
	}

	private void setupToolbar() {
		View shadow = findViewById(R.id.action_bar_shadow);
		CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getIntent().getStringExtra("extra_title"));
		// The up icon comes from the toolbar configuration, and tapping it acts as the back
		// button.
		toolbar.setNavigationIcon(new ToolbarConfigurator().createTitleManagerWithAnchor(this, toolbar, shadow).getConfiguration().getUpIcon());
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private int getSlot() {
		// Falls back to slot 0 when the extra is absent.
		return getIntent().getIntExtra("extra_slot", 0);
	}

	private void loadAds() {
		// The cast holds because createAccessFragment returns an AdsAccessFragment.
		dispatchEvent(new LoadMyTargetAdsEvent((AdsAccessFragment) getAccessFragment(), getSlot()));
	}


	@Override
	@NonNull
	protected AccessFragment createAccessFragment() {
		// The subclass implements MyTargetAdsListener so that loaded sections reach this
		// activity's adapter.
		return new AdsAccessFragment();
	}

	@LogConfig(logLevel = Level.D, logTag = "AdsAccessFragment")
	public static class AdsAccessFragment extends AccessFragment implements MyTargetAdsListener {
		/**
		 * Only the extra banners of the first loaded section are shown.
		 */
		@Override
		public void onSectionsLoaded(List<MyTargetSection> sections) {
			((AllAppsPromoActivity) getActivity()).adapter.setBanners(sections.get(0).getExtraBanners());
		}
	}
}
