/*
 * Builds the navigation-drawer list: an account header, folders, bonus, cloud, sign-out, feedback
 * and ad sections, all in one ListView. onAttach casts the host activity to its listener
 * interfaces and creates the section views, which share a presenter factory, a lifecycle, the
 * processor state and an error delegate. onCreate and onCreateView depend on those views, so
 * onAttach must run first. onCreateView appends each section to a single OptionsAdapter.
 * OptionalSectionHolderImpl keeps expand and collapse consistent across the sections it
 * registered. onItemClick sends each click to the owning section by item type, and onRequestResult
 * reacts to results from dialogs this fragment started.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailBoxFolderEntry;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.promo.PromoManager;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.ExpandedDrawerLayout;
import ru.pelraro.ui.FoldersFragmentListener;
import ru.pelraro.ui.NavDrawerResolver;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.ViewNavigator;
import ru.pelraro.ui.account.AccountChooserView;
import ru.pelraro.ui.bonus.BonusSectionView;
import ru.pelraro.ui.cloud.CloudSectionView;
import ru.pelraro.ui.folder.FolderSectionView;
import ru.pelraro.ui.fragments.adapter.AppWallBanner;
import ru.pelraro.ui.fragments.adapter.FolderListSection;
import ru.pelraro.ui.fragments.adapter.MyTargetSection;
import ru.pelraro.ui.fragments.adapter.MyTargetSectionsAdapter;
import ru.pelraro.ui.fragments.adapter.OptionsAdapter;
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter;
import ru.pelraro.ui.fragments.adapter.SignOutOptionSection;
import ru.pelraro.ui.fragments.view.ScalableBackgroundDrawable;
import ru.pelraro.ui.fragments.view.SlideBackgroundLoadingObserver;
import ru.pelraro.ui.mytarget.MyTargetAdsSectionView;
import ru.pelraro.ui.options.OptionsView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "FoldersFragment", logLevel = Level.D)
public class FoldersFragment extends AbstractAccessFragmentCore implements AdapterView.OnItemClickListener, ViewNavigator,
        BonusSectionView.SectionScroller, MyTargetAdsListener {

	/**
	 * Formats a folder id for logging as MailBoxFolder's statistic name; isFiltered always returns
	 * false.
	 */
	public static class FolderEvaluator implements LogEvaluator<Long> {

	    @Override
	    public String format(Long folderId) {
            return MailBoxFolder.getStatisticName(folderId);
	    }

        public boolean isFiltered() {
            return false;
        }
	}

    private static final Log log = Log.getLog(FoldersFragment.class);

	protected ListView folderListView;

    private ImageView promoShield;

    private AccountChooserView accountChooserView;
    private OptionsView optionsView;
    private FolderSectionView folderSectionView;
    private BonusSectionView bonusSectionView;
    private CloudSectionView cloudSectionView;

    private OptionsAdapter optionsAdapter;

    private MyTargetAdsSectionView myTargetAdsSectionView;

    private MyTargetSectionsAdapter myTargetAdapter;

    private AccountSelectionListener accountSelectionListener;
    private NavDrawerResolver navDrawerResolver;

    private FoldersAnalytic analytic;

    private CommonDataManager dataManager;

    /**
     * Created with the fragment, but its methods write into optionsAdapter, which exists only
     * after onCreateView. Sections must therefore not be registered before the view is built.
     */
    private SectionHolder sectionHolder = new OptionalSectionHolderImpl();

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Section views receive the application context, and getActivity() is passed separately to
        // those that need the activity.
        Context context = activity.getApplicationContext();
		try {
			// The failed cast is rethrown with a message naming the activity. The
			// NavDrawerResolver cast below has no such wrapping and fails with a plain
			// ClassCastException.
			accountSelectionListener = (AccountSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + AccountSelectionListener.class.getSimpleName());
		}
		navDrawerResolver = (NavDrawerResolver) activity;

        dataManager = CommonDataManager.getInstance(getActivity());

        FoldersFragmentListener listener = CastUtils.cast(activity, FoldersFragmentListener.class);
        PresenterFactory provider = Locator.from(context).locate(PresenterFactory.class);

        // Each onAttach builds fresh section views, so views from an earlier attach are replaced
        // rather than reused.
        accountChooserView = new AccountChooserView(context, this, getActivity(),
                provider, provideLifecycle(),
                getProcessorState(), accountSelectionListener, getErrorDelegate(), this, navDrawerResolver);
        bonusSectionView = new BonusSectionView(context, getActivity(),
                this, provider, provideLifecycle(), getProcessorState(), getErrorDelegate());
        cloudSectionView = new CloudSectionView(context, getActivity(), this,
                provider, provideLifecycle(), getProcessorState(), getErrorDelegate());
        folderSectionView = new FolderSectionView(context, this,
                provider, provideLifecycle(), getProcessorState(), getErrorDelegate(), listener, this);
        myTargetAdsSectionView =
                new MyTargetAdsSectionView(this, getAccessorComponent(), this, provider, getErrorDelegate(), this);
        optionsView = new OptionsView(context, getActivity(), dataManager);
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // Only the folder section is detached here. The other section views stay referenced until
        // the next onAttach replaces them.
        folderSectionView.detach();
        accountSelectionListener = null;
        navDrawerResolver = null;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myTargetAdapter = new MyTargetSectionsAdapter(getActivity());
        // Needs myTargetAdapter from the line above, and folderSectionView and dataManager from
        // onAttach. Reordering these steps would pass nulls into FoldersAnalytic.
        analytic = new FoldersAnalytic(getActivity(), myTargetAdapter, folderSectionView, dataManager, getErrorDelegate());
    }

    @Override
    public void onResume() {
        super.onResume();
        accountChooserView.refreshAccounts();
        // The other sections are refreshed on every resume. The bonus section is destroyed in onDestroy.
        cloudSectionView.refresh();
        optionsView.refresh();
    }

    @Override
    public void onDestroy() {
        // The bonus section is torn down before the fragment's own onDestroy runs.
        bonusSectionView.destroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_folders, container, false);
        // Inflated without a parent because the ListView takes ownership of it as a header view.
        View listHeader = inflater.inflate(R.layout.folder_fragment_list_header, null);

        accountChooserView.initHeader(listHeader);
        optionsView.initRestoreKeyButton(listHeader);
        folderListView = (ListView) root.findViewById(R.id.folder_list);
        folderListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderListView.setOnScrollListener(scrollListener);
        optionsAdapter = new OptionsAdapter(getActivity());

        // From here on, sections are appended in call order: folders, bonus, cloud, sign-out,
        // feedback, then ads. List positions follow that order.
        folderSectionView.setupAdapter(optionsAdapter);

        bonusSectionView.bind(root, sectionHolder);
        cloudSectionView.attachToHolder(sectionHolder);
        // The sign-out section goes through sectionHolder, so it takes part in the expand and
        // collapse bookkeeping like the bonus and cloud sections.
        sectionHolder.onSectionSelected(new SignOutOptionSection(getContext(), accountChooserView.createLogoutOption()));
        optionsView.addFeedbackSection(optionsAdapter);
        // The ad section is appended last. scrollToSection relies on this when it computes the ad
        // position from the end of the list.
        optionsAdapter.addSection(new SectionedListAdapter.Section(myTargetAdapter));

        // The header is added before setAdapter because older platform versions reject
        // addHeaderView after an adapter is set.
        folderListView.addHeaderView(listHeader);
        folderListView.setAdapter(optionsAdapter);
        folderListView.setOnItemClickListener(this);

        View cont = listHeader.findViewById(R.id.accounts_and_settings_container);
        promoShield = (ImageView) listHeader.findViewById(R.id.promo_shield);
        // The shield's initial visibility comes from the promo manager's highlight flag.
        setPromoShieldVisible(getPromoManager().isHighlightActive());

        optionsView.initHeader(listHeader, optionsAdapter);
        accountChooserView.initAddAccountButton(listHeader);

        cont.setBackgroundDrawable(createBackgroundDrawable(cont));
        return root;
    }

    /**
     * promoShield is assigned in onCreateView, so calling this earlier throws a
     * NullPointerException.
     */
    public void setPromoShieldVisible(boolean visible) {
        promoShield.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private PromoManager getPromoManager() {
        return Locator.from(getContext()).locate(PromoManager.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The options listener registered here is unregistered in onDestroyView, keeping the pair
        // balanced per view.
        folderSectionView.start();
        optionsView.registerListener();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ads are requested again on every start.
        myTargetAdsSectionView.refreshAds();
    }

    @Override
     public void onDestroyView() {
        log.d("onDestroyView");
        optionsView.unregisterListener();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header was added with no data object, so a tap on it yields null here. It matches
        // none of the branches and is ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof OptionsAdapter.OptionItemInfo) {
            OptionsAdapter.OptionItemInfo option = (OptionsAdapter.OptionItemInfo) item;
            option.getClickAction().run();
        } else if (item instanceof AppWallBanner) {
            AppWallBanner banner = (AppWallBanner) item;
            // The raw list position, including the header offset, is passed on.
            myTargetAdsSectionView.handleBannerClick(myTargetAdapter, banner, position);
        } else if (item instanceof MyTargetSection) {
            MyTargetSection section = (MyTargetSection) item;
            myTargetAdsSectionView.onPromoRequested(section.getSectionId(), section.getTitle());
        } else if (item instanceof MailBoxFolderEntry) {
            folderSectionView.onItemClick(parent, position);
        }
	}

	@Override
	public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here. Both clear requests are tracked through trackClearBin,
        // and LOGOUT resets the account avatars.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CLEAR_BIN:
                    analytic.trackClearBin();
                    break;
                case CLEAR_SPAM:
                    analytic.trackClearBin();
                    break;
                case LOGOUT:
                    accountChooserView.resetAvatars();
                    break;
                default:
                    break;
            }
        }
        // The base class sees every result, whatever its code.
        super.onRequestResult(requestCode, resultCode, data);
	}

    @Override
    public void onSectionsLoaded(List<MyTargetSection> sections) {
        myTargetAdapter.setSections(sections);
    }

    public void refreshSections() {
        // Counts a folder-list view, then redraws the ad list and lets the bonus section report a
        // new impression if it is shown.
        analytic.trackFolderView();
        myTargetAdapter.notifyDataSetChanged();
        bonusSectionView.notifyNewViewIfShown();
    }

    public void refreshAccounts() {
        accountChooserView.resetPresenter();
    }

    public void clearMyTargetSections() {
        myTargetAdapter.resetShownBanners();
    }

    @Override
    public void navigateUp() {
        // Does nothing when the fragment is not attached; isNavigateUpAllowed reports this same
        // check.
        if (isAdded()) {
            Activity activity = getActivity();

            Intent intent = new Intent(activity, ClearTaskActivity.class);
            // CLEAR_TASK only works together with NEW_TASK. Together they wipe the current task
            // and start ClearTaskActivity as its new root, and the current activity is then
            // finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void scrollToSection() {
        // Posted so the count is read after the list has laid out its current data. For example,
        // 25 rows including the header and 3 ad rows give position 22, the first ad row.
        folderListView.post(new Runnable() {
            @Override
            public void run() {
                int position = folderListView.getCount() - myTargetAdapter.getCount();
                folderListView.smoothScrollToPosition(position);
            }
        });
    }

    public void pauseFolderSection() {
      folderSectionView.onPause();
    }

    public void resumeFolderSection() {
      folderSectionView.onResume();
    }

    /**
     * Any change of scroll state, including returning to idle, hides the bonus promo; per-frame
     * scroll events are ignored.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            bonusSectionView.hidePromo();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public boolean isNavigateUpAllowed() {
        // Reports whether navigateUp would take place.
        return isAdded();
    }

	/**
	 * Static and public, so other screens can reuse the same header background. It returns the
	 * cached picture scaled to the accounts container height and the drawer width. Otherwise it
	 * returns a placeholder colour, starting a load for the view first when MailResources is
	 * available.
	 */
	public static Drawable createBackgroundDrawable(View view) {
		MailApplication application = (MailApplication) view.getContext().getApplicationContext();
		MailResources resources = application.getResources();
		// With no MailResources, nothing is loaded and the placeholder is returned directly.
		if (resources != null) {
			BitmapDrawable drawable = resources.getCachedDrawable(R.drawable.picture_background);
			if (drawable != null) {
				ScalableBackgroundDrawable scalableBackgroundDrawable = ScalableBackgroundDrawable.create(view.getContext(), drawable.getBitmap());
				scalableBackgroundDrawable.scaleTo(view.getResources().getDimensionPixelSize(R.dimen.accounts_container_height), ExpandedDrawerLayout.getDrawerWidth(view.getContext()));
				return scalableBackgroundDrawable;
			} else {
				// Not cached yet: load it for the view and show a placeholder meanwhile
				resources.loadDrawable(R.drawable.picture_background, new SlideBackgroundLoadingObserver(view));
			}
		}
		return new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.color_bg_placeholder));
	}

    /**
     * Tracks the sections registered through onSectionSelected, in registration order. That order
     * decides which expanded section wins.
     */
    private class OptionalSectionHolderImpl implements SectionHolder {
        private final List<FolderListSection> sections = new ArrayList<>();

        @Override
        public void onSectionSelected(@NotNull FolderListSection section) {
            sections.add(section);
            optionsAdapter.addSection(new SectionedListAdapter.Section(section));
        }

        @Override
        public void onSectionExpanded(@NotNull FolderListSection section) {
            // The section's own flag is set first, then every registered section is re-evaluated
            // and the list redrawn.
            section.setSectionExpanded(true);
            updateSectionVisibility();
            optionsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSectionCollapsed(@NotNull FolderListSection section) {
            section.setSectionExpanded(false);
            updateSectionVisibility();
            optionsAdapter.notifyDataSetChanged();
        }

        // Only the first expanded section is marked and made visible
        private void updateSectionVisibility() {
            // For example, if the second and third sections report getExpanded true, the second
            // keeps its expansion and visible placeholder. The third is reset to collapsed, with
            // the placeholder gone, and so reports false on the next pass.
            boolean isFirst = true;
            for (FolderListSection s : sections) {
                if (s.getExpanded() && isFirst) {
                    isFirst = false;
                    s.setExpanded(true);
                    s.setTopPlaceholderVisibility(View.VISIBLE);
                } else {
                    s.setExpanded(false);
                    s.setTopPlaceholderVisibility(View.GONE);
                }
            }
        }
    }
}
