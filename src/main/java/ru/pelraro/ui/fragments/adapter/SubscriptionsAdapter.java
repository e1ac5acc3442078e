/*
 * Shows subscription view models in a BaseAdapter list, one row each with a title and a
 * "price/period" text. setViewModels replaces the list reference without notifying, so a refresh
 * needs a separate notifyDataSetChanged call. getItem and getViewModel both index that list
 * directly.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.settings.SubscriptionListPresenter;

public class SubscriptionsAdapter extends BaseAdapter {

    private List<SubscriptionListPresenter.ViewModel> viewModels = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getViewModel(position);
    }

    public void setViewModels(List<SubscriptionListPresenter.ViewModel> viewModels) {
        this.viewModels = viewModels;
    }

    @Override
    public int getCount() {
        return viewModels.size();
    }

    public SubscriptionListPresenter.ViewModel getViewModel(int position) {
        return viewModels.get(position);
    }

    /**
     * Inflates a row only when no recycled view is given and caches its two TextViews in the tag,
     * so recycled rows skip findViewById. Example: price "99" with period text "month" shows
     * "99/month".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.subscription_item, null);
            holder = new Holder();
            convertView.setTag(holder);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.priceView = (TextView) convertView.findViewById(R.id.price);
        } else {
            holder = (Holder) convertView.getTag();
        }

        SubscriptionListPresenter.ViewModel viewModel = getViewModel(position);

        holder.titleView.setText(viewModel.getTitle());
        String period = parent.getContext().getString(viewModel.getPeriod().getResId());
        holder.priceView.setText(String.format("%s/%s", viewModel.getPrice(), period));


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids do not follow items when the list changes.
        return position;
    }

    private static class Holder {

        private TextView titleView;

        private TextView priceView;

    }
}
