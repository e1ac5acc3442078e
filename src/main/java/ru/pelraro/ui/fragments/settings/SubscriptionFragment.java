/*
 * Shows the user's current paid subscription. The presenter is created in onCreate and asked to
 * load only in onCreateView, after the view fields are bound; it answers with showSubscription or
 * showNoSubscription. Navigation requests (no subscription, another subscription, settings) go to
 * the hosting activity when it implements Host and are dropped otherwise.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SubscriptionFragment")
public class SubscriptionFragment extends AbstractAccessFragment implements SubscriptionPresenter.View {

    private SubscriptionPresenter presenter;
    private TextView titleView;
    private TextView priceView;
    private TextView periodView;
    private Button anotherSubscriptionButton;
    private TextView descriptionView;
    private Button settingsButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SubscriptionPresenterImpl(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_fragment, null);
        titleView = (TextView) view.findViewById(R.id.title);
        priceView = (TextView) view.findViewById(R.id.price);
        periodView = (TextView) view.findViewById(R.id.purchase_period);
        anotherSubscriptionButton = (Button) view.findViewById(R.id.button_another_subscription);
        descriptionView = (TextView) view.findViewById(R.id.description);
        settingsButton = (Button) view.findViewById(R.id.button_subscriptions_settings);

        // The presenter may call showSubscription straight away, so all view fields must already
        // be assigned.
        presenter.loadSubscription();
        return view;
    }

    @Override
    public void showSubscription(SubscriptionPresenter.ViewModel viewModel, boolean showAnotherSubscriptionButton) {
        titleView.setText(viewModel.getTitle());
        String periodText = getString(viewModel.getPeriod().getResId());
        // Joins the price and the localized period name; for example, price "199" and period text
        // "month" give "199/month".
        priceView.setText(String.format("%s/%s", viewModel.getPrice(), periodText));
        // The same formatted date fills both the paid-until line and the description.
        String paidUntil = formatPaidDate(viewModel.getPaidUntilMillis());
        periodView.setText(getString(R.string.subscription_paid_to, paidUntil));
        descriptionView.setText(getString(R.string.subscription_description, paidUntil));
        // The button is shown and wired only when the presenter reports that other subscriptions
        // are available; the settings button is always wired.
        if (showAnotherSubscriptionButton) {
            anotherSubscriptionButton.setVisibility(View.VISIBLE);
            anotherSubscriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onAnotherSubscriptionClicked();
                }
            });
        } else {
            anotherSubscriptionButton.setVisibility(View.GONE);
        }
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSettingsClicked();
            }
        });
    }

    private String formatPaidDate(long paidUntilMillis) {
        Date date = new Date(paidUntilMillis);
        // The year is only shown when it differs from the current one
        boolean showYear = date.getYear() != new Date().getYear();
        // With a year the month is abbreviated ("MMM"); without one the full month name ("MMMM")
        // is used.
        String dateFormat = showYear ? "d MMM yyyy" : "d MMMM";
        String formattedDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date);
        // Removes every period from the result, such as the one some locales add after an
        // abbreviated month name.
        return formattedDate.replace(".", "");
    }

    @Override
    public void showNoSubscription() {
        // When there is no Host, the request is silently ignored.
        Host host = findHost();
        if (host != null) {
            host.openSubscriptionList();
        }
    }

    @Override
    public void openAnotherSubscription() {
        Host host = findHost();
        if (host != null) {
            host.onAnotherSubscription();
        }
    }

    @Override
    public void openSubscriptionSettings() {
        Host host = findHost();
        if (host != null) {
            host.openSettings();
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

    /**
     * Must be implemented by the activity for any of the fragment's navigation to happen.
     */
    public interface Host {
        void openSubscriptionList();
        void openSettings();
        void onAnotherSubscription();
    }
}
