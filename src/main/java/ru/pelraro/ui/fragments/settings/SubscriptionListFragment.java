/*
 * Lists the subscriptions available for purchase and starts a purchase when a row is tapped. The
 * presenter loads the list in onCreateView and passes it to showSubscriptions; an empty list shows
 * a toast and finishes the activity. When the presenter reports a purchase update,
 * showCurrentSubscription posts an access event through the fragment's accessor component. That
 * event checks that the activity is accessible and then tells the host the list is closed.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ActivityAccess;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.adapter.SubscriptionsAdapter;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SubscriptionListFragment")
public class SubscriptionListFragment extends AbstractAccessFragment implements SubscriptionListPresenter.View {

    /**
     * Created once with the fragment; each onCreateView attaches it to the new list view.
     */
    private final SubscriptionsAdapter adapter = new SubscriptionsAdapter();
    private SubscriptionListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SubscriptionListPresenterImpl(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_list_fragment, null);
        ListView listView = (ListView) view.findViewById(R.id.subscription_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into the presenter's subscription
                // list, whose order matches the view models.
                presenter.purchaseSubscription(getActivity(), position);
            }
        });

        presenter.loadSubscriptions();
        return view;
    }

    @Override
    public void showSubscriptions(List<SubscriptionListPresenter.ViewModel> viewModels) {
        // An empty result counts as "nothing to buy": the user sees a toast and the hosting
        // activity closes.
        if (!viewModels.isEmpty()) {
            adapter.setViewModels(viewModels);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), R.string.no_active_subscriptions, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void showCurrentSubscription() {
        // The host is not called directly; it is notified only when this event's access step runs
        // and the activity check passes.
        getAccessorComponent().postEvent(new ShowCurrentSubscriptionEvent(this));
    }

    private void notifyHostDone() {
        Host host = findHost();
        if (host != null) {
            host.onSubscriptionListClosed();
        }
    }

    @Nullable
    private Host findHost() {
        FragmentActivity activity = getActivity();
        if (activity instanceof Host) {
            return (Host) activity;
        }
        return null;
    }

    public interface Host {
        void onSubscriptionListClosed();
    }

    private static class ShowCurrentSubscriptionEvent extends FragmentAccessEvent<SubscriptionListFragment, EmptyCallHandler> {

        private static final long serialVersionUID = 1811525235006006344L;

        protected ShowCurrentSubscriptionEvent(SubscriptionListFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            SubscriptionListFragment owner = getOwnerOrThrow();
            // The owner's activity is cast to BaseMailActivity, so the host must be one.
            ActivityAccess accessor = new ActivityAccess((BaseMailActivity) owner.getActivity());
            // If this check throws AccessibilityException, notifyHostDone and onEventComplete are
            // skipped.
            accessor.check();

            owner.notifyHostDone();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull SubscriptionListFragment owner) {
            // No extra result handling is needed for this event.
            return new EmptyCallHandler();
        }
    }
}
