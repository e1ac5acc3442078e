/*
 * Binds contacts to rows of a RecyclerView and gives a decoration the letter group of each row.
 * setContacts keeps the given list and hands a copy to setData, and every position (item count,
 * binding, group lookups) is read from that copy. Binding fills the name and second line, hides an
 * empty second line, and asks the image loader repository, found through Locator, for the avatar.
 * getAdapterIdOffset and getAdapterIndex turn a row into its group character and a cached drawable
 * of that letter. Neither setter notifies the adapter, so the caller must call a notify method
 * after either.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.AddressbookFragmentListener;
import ru.pelraro.ui.fragments.view.RoundedImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The contacts of the address book, one row each (avatar, name, address), grouped by the first
 * letter of the name for LetterDecoration. A click on a row passes its contact to the listener.
 */
@LogConfig(logLevel = Level.D, logTag = "AddressBookAdapter")
public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.ContactHolder> {

    private static final Log LOG = Log.getLog(AddressBookAdapter.class);

    /**
     * Group of the contacts whose name starts with no letter.
     */
    private static final char OTHER_GROUP = '#';

    private final Context context;
    private final AddressbookFragmentListener listener;
    private final LayoutInflater inflater;
    /**
     * Header drawables keyed by the group character widened to int, filled lazily by
     * getAdapterIndex. Each letter is built once for the adapter's life, and the cache is never
     * cleared, so it holds at most one entry per distinct group seen.
     */
    private final SparseArray<Drawable> letterDrawables = new SparseArray<>();
    /**
     * The contacts as given, kept so that an equal list can be recognised.
     */
    private List<Contact> contacts = Collections.emptyList();
    /**
     * The rows shown; setData may derive them from the contacts.
     */
    private List<Contact> data = Collections.emptyList();

    public AddressBookAdapter(Context context, AddressbookFragmentListener listener) {
        this.context = context;
        this.listener = listener;
        // Built once from the constructor's context and reused by every onCreateViewHolder.
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the list as kept by setContacts, not the rows in data and not a copy.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Keeps the contacts and shows them through setData; the caller notifies the change.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        // data gets its own copy, so a later change to the rows leaves the kept contacts
        // untouched, and a change to the caller's list no longer reaches the rows.
        setData(new ArrayList<>(contacts));
    }

    public void setData(List<Contact> data) {
        // No notify here, yet getItem, getItemCount and the group lookups all read this list;
        // without a notify from the caller the view keeps using stale counts and positions.
        this.data = data;
    }

    public Contact getItem(int position) {
        // A position outside data throws IndexOutOfBoundsException, as List.get does.
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is
        // passed only so the layout params of the item layout take effect.
        View view = inflater.inflate(R.layout.address_book_list_item, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        final Contact contact = getItem(position);
        holder.title.setText(contact.getDisplayName());
        String secondaryText = getSecondaryText(contact);
        holder.email.setText(secondaryText);
        // TextUtils.isEmpty treats null and "" alike, and GONE rather than INVISIBLE collapses the
        // second line so a row without text is shorter.
        holder.email.setVisibility(TextUtils.isEmpty(secondaryText) ? View.GONE : View.VISIBLE);
        Locator.from(context).locate(ImageLoaderRepository.class)
                .getSafeAvatarLoader(contact.getEmail())
                .loadAvatar(holder.avatar, contact.getDisplayName(), context);
        // Each bind installs a new listener that captures this bind's contact, so a recycled
        // holder never reports the contact it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.d("contact chosen");
                listener.onContactChosen(contact);
            }
        });
    }

    /**
     * The second line of a row: the address by default.
     */
    protected String getSecondaryText(Contact contact) {
        // Whatever an override returns also decides the visibility of the second line: null or
        // empty hides it.
        return contact.getEmail();
    }

    /**
     * The group of a row: the upper-case first letter of the contact's name, or '#' for a name
     * that starts with anything else. Rows of one group follow each other, since the contacts come
     * sorted by name.
     */
    public int getAdapterIdOffset(int position) {
        // The char is widened to int here; getAdapterIndex casts it back with (char) to recover
        // the letter.
        return getGroup(getItem(position));
    }

    private static char getGroup(Contact contact) {
        String name = contact.getDisplayName();
        // A null or empty name falls into the '#' group before trim is called.
        if (TextUtils.isEmpty(name)) {
            return OTHER_GROUP;
        }
        // A name of spaces only also gives '#'. Leading spaces are skipped, so "  bob" groups
        // under 'B'.
        char first = name.trim().isEmpty() ? OTHER_GROUP : name.trim().charAt(0);
        // Only letters are upper-cased; a digit such as '7' gives '#'. Upper-casing goes through
        // String because the result can be longer than one char (German 'ß' becomes "SS"), so
        // charAt(0) keeps 'S'. The default locale applies, so under Turkish 'i' becomes 'İ'.
        return Character.isLetter(first) ? String.valueOf(first).toUpperCase(Locale.getDefault()).charAt(0) : OTHER_GROUP;
    }

    /**
     * The header drawable of the row's group: its letter.
     */
    public Drawable getAdapterIndex(int position) {
        int group = getAdapterIdOffset(position);
        Drawable drawable = letterDrawables.get(group);
        if (drawable == null) {
            // Cast back from the int key gives the one-character text of the group.
            drawable = new LetterDrawable(context, String.valueOf((char) group));
            letterDrawables.put(group, drawable);
        }
        return drawable;
    }

    public Drawable getSeparatorDrawable() {
        // Looked up again on every call, unlike the cached letter drawables.
        return ContextCompat.getDrawable(context, R.drawable.contacts_permission_horizontal_divider);
    }

    /**
     * setPosition stores the position given through RelativePositionViewHolder; updatePosition
     * ignores its count.
     */
    public static class ContactHolder extends RecyclerView.ViewHolder implements RelativePositionViewHolder {

        final RoundedImageView avatar;
        final TextView title;
        final TextView email;
        private int position;

        ContactHolder(View itemView) {
            super(itemView);
            // The views are found once per holder so binding doesn't search the tree; the casts
            // throw ClassCastException if the layout's ids point at views of other types.
            avatar = (RoundedImageView) itemView.findViewById(R.id.contact_avatar);
            title = (TextView) itemView.findViewById(R.id.contact_name);
            email = (TextView) itemView.findViewById(R.id.contact_email);
        }

        @Override
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void updatePosition(int count) {
        }
    }

    /**
     * A letter in the secondary text colour. LetterDecoration translates the canvas to the row's top plus
     * the drawable's height, so the letter is drawn in the band just above the origin.
     */
    private static class LetterDrawable extends Drawable {

        private final String letter;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        LetterDrawable(Context context, String letter) {
            this.letter = letter;
            paint.setColor(ContextCompat.getColor(context, R.color.color_text_secondary));
            // 20sp becomes pixels through the display metrics, so the letter follows the user's
            // font scale.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                    context.getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            // The int casts truncate; at density 2 the bounds come to 144 by 128 px.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                    context.getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                    context.getResources().getDisplayMetrics());
            // Bounds are fixed here rather than by the caller, since the decoration reads the
            // drawable's height to place it.
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // Measured on each draw into the reused textBounds rect, so drawing allocates nothing.
            paint.getTextBounds(letter, 0, letter.length(), textBounds);
            // With Align.CENTER, x is the horizontal middle of the text, so half the width centres
            // the letter.
            float x = bounds.width() / 2f;
            // With a height of 128 px and a capital 28 px tall, y = -64 + 14 = -50. The baseline
            // lies 50 px above the origin, and the glyph spans from -78 to -50, centred on -64,
            // the middle of the band.
            float y = -bounds.height() / 2f + textBounds.height() / 2f;
            canvas.drawText(letter, x, y, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the glyph's pixels are painted and the rest of the bounds
            // stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
