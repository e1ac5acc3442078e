/*
 * Supplies rows for a list of people search suggestions. Each row shows a suggestion's email and
 * name and loads an avatar for the email through the ImageLoaderRepository found by Locator. A
 * null suggestion list is treated as empty by getCount and getItem. setSuggestions only swaps the
 * list reference.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;
import ru.pelraro.utils.Locator;

public class PeopleSearchSuggestionsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final because setSuggestions replaces it.
     */
    private List<PeopleSearchSuggestion> suggestions;

    public PeopleSearchSuggestionsAdapter(Context context, List<PeopleSearchSuggestion> suggestions) {
        this.context = context;
        this.suggestions = suggestions;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so getView is not asked for any position.
        return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return suggestions != null ? suggestions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the suggestion's hashCode, so suggestions with equal hashes get the
        // same id.
        return suggestions.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PeopleSearchSuggestion contact = suggestions.get(position);

        // Each call inflates a new row and leaves convertView unused, so the layout change made
        // for an empty email never carries over to another row.
        View view = LayoutInflater.from(context).inflate(R.layout.suggest_person, null);
        TextView name = (TextView) view.findViewById(R.id.contact_name);
        TextView email = (TextView) view.findViewById(R.id.contact_email);

        ImageView avatar = (ImageView) view.findViewById(R.id.contact_avatar);

        ImageLoaderRepository imageLoaderRepository = Locator.from(context).locate(ImageLoaderRepository.class);
        // The loader is chosen by the contact's name and is passed the email to load the avatar
        // for.
        imageLoaderRepository.getSafeAvatarLoader(contact.getName()).loadAvatar(avatar, contact.getEmail(), context);
        // The view with id contact_name gets the email and contact_email gets the name.
        name.setText(contact.getEmail());
        email.setText(contact.getName());

        // Covers both a null and an empty email.
        if (TextUtils.isEmpty(contact.getEmail())) {
            name.setVisibility(View.GONE);
            // Text alignment when hiding the view
            email.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f));
        }


        return view;
    }

    /**
     * No notifyDataSetChanged call is made here, so the caller has to trigger the refresh.
     */
    public void setSuggestions(List<PeopleSearchSuggestion> suggestions) {
        this.suggestions = suggestions;
    }


}
