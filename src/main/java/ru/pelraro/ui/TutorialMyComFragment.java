/*
 * Shows a paged tutorial: it inflates the layout, loads a background image from the network and
 * binds a ViewPager of TutorialAdapter pages to an indicator view. The next button advances one
 * page at a time. On the last page it pops this fragment off the back stack and asks the host,
 * through AuthMessageCallback, to start the login screen for the MYCOM service resources.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.my.mail.R;

import ru.pelraro.auth.AuthMessageCallback;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.Message;
import ru.pelraro.ui.fragments.adapter.TutorialAdapter;
import ru.pelraro.ui.fragments.view.TutorialIndicatorView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "TutorialMyComFragment")
public class TutorialMyComFragment extends Fragment {

	private ViewPager viewPager;
	private AuthMessageCallback authCallback;
	private TutorialAdapter adapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must implement AuthMessageCallback; otherwise this cast throws when the
		// fragment attaches.
		authCallback = (AuthMessageCallback) context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.tutorial_activity, container, false);
		BackgroundFromNetworkSetter.create(getActivity(),
				(ImageView) view.findViewById(R.id.picture_background),
				R.color.color_bg_placeholder).apply();
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// Uses the child fragment manager, so the pages' fragments belong to this fragment.
		adapter = new TutorialAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		TutorialIndicatorView indicatorView = (TutorialIndicatorView) view.findViewById(R.id.view_pager_indicator);
		// The indicator lays out its dots horizontally, follows the pager, and is updated through
		// the page change listener.
		indicatorView.setLayoutManager(manager);
		indicatorView.bindPager(viewPager);
		viewPager.setOnPageChangeListener(indicatorView);
		view.findViewById(R.id.next).setOnClickListener(nextClickListener);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Set when the fragment is constructed, so it exists before onCreateView attaches it to the
	 * button.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The last page is count - 1. With 4 pages, a click on page 3 leaves the tutorial,
			// while clicks on pages 0 to 2 move one page forward.
			if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
				getFragmentManager().popBackStack();
				authCallback.onMessageHandle(new Message(Message.Id.START_LOGIN_SCREEN, null,
						EmailServiceResources.MailServiceResources.MYCOM));
			} else {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		}
	};

}
