/*
 * Supplies address-book suggestions for an email autocomplete field. ArrayFilter.performFiltering
 * normalizes the typed text, and findSuggestions pools matches from the app's contact provider
 * and, with contacts permission, from the system contacts. The pool is then ranked by match-type
 * tier and priority, cut to 20, and may get an "email to myself" row placed first. publishResults
 * replaces the shared dataSet that getCount, getSuggestion and getView read from. Excluded emails
 * live in a concurrent set that the filter snapshots at the start of each run.
 */
package ru.pelraro.logic.addressbook;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.uikit.view.RecyclingImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.Retranslator;
import ru.pelraro.utils.TranslitRuEn;

@LogConfig(logTag = "AddressbookAutoCompleteAdapter", logLevel = Level.D)
public class AddressbookAutoCompleteAdapter extends BaseAdapter implements Filterable, ExcludableEmailAdapter {

    private static final Log log = Log.getLog(AddressbookAutoCompleteAdapter.class);
    /**
     * One shared comparator serves every filter run, since it keeps no state.
     */
    private static SuggestionsComparator comparator = new SuggestionsComparator();
    /**
     * Ranking tiers used by performFiltering, in order: word-start matches on email or name share
     * the first tier, then email-word contains, name-word contains, email contains and name
     * contains. A suggestion's tier outranks its priority.
     */
    private static List<Set<SuggestionType>> groupOrder;
    private final Context appContext;
    private LayoutInflater inflater;
    private ArrayFilter filter;
    /**
     * publishResults replaces this for each new result, and clear empties it when results are
     * null; getCount, getSuggestion and getView all read from it.
     */
    private AddressBookDataSet dataSet = new AddressBookDataSet();
    /**
     * Holds lowercased addresses. A copy-on-write set lets the filter iterate it while the UI adds
     * or removes entries.
     */
    private Set<String> excludedEmails = new CopyOnWriteArraySet<>();
    private final @Nullable String ownEmail;
    /**
     * Read once from configuration in the constructor, so later configuration changes do not reach
     * this adapter.
     */
    private boolean emailToMyselfEnabled;
    private final String emailToMyselfLabel;

    static {
        groupOrder = new ArrayList<>();
        groupOrder.add(new HashSet<>(Arrays.asList(new SuggestionType[]{SuggestionType.EMAIL_WORD_START_WITH, SuggestionType.NAME_WORD_START_WITH})));
        groupOrder.add(new HashSet<>(Collections.singletonList(SuggestionType.EMAIL_WORD_CONTAIN)));
        groupOrder.add(new HashSet<>(Collections.singletonList(SuggestionType.NAME_WORD_CONTAIN)));
        groupOrder.add(new HashSet<>(Collections.singletonList(SuggestionType.EMAIL_CONTAIN)));
        groupOrder.add(new HashSet<>(Collections.singletonList(SuggestionType.NAME_CONTAIN)));
    }

    /**
     * The inflater comes from the given context, while strings, queries and image loading use the
     * application context.
     */
    public AddressbookAutoCompleteAdapter(Context context, @Nullable String ownEmail) {
        log.d("AddressbookAutoCompleteAdapter created");
        initInflater(context);
        appContext = context.getApplicationContext();
        this.ownEmail = ownEmail;
        ConfigurationRepository configurationRepository = ConfigurationRepository.getInstance(context);
        emailToMyselfEnabled = configurationRepository.getConfiguration().getEmailToMyselfSuggestionsConfig().isEnabled();
        emailToMyselfLabel = appContext.getString(R.string.address_book_email_to_myself);
    }

    /**
     * Runs one query against the app contact provider for a single match type, keeping the
     * highest-priority rows up to size through the LIMIT appended to the sort order. Rows go into
     * the caller's shared set, so repeated calls accumulate into one pool; the local list only
     * feeds the debug log.
     */
    protected void queryContacts(SuggestionType type, String prefix, int size, Set<Suggestion> suggestions) {
        Cursor cursor = appContext.getContentResolver().query(Contact.CONTENT_URI,
                new String[]{"_id", "email", "name", "lastname", "display_name", "priority", "account"},
                type.getWhere(),
                type.getArgs(prefix),
                "priority DESC LIMIT " + size);
        List<ContactSuggestion> list = new ArrayList<>();
        try {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column indexes follow the projection: 1 is email, 2 to 4 are the name parts
                // passed to Contact.getDisplayName, and 5 is priority.
                ContactSuggestion suggestion = new ContactSuggestion(cursor.getString(1), Contact.getDisplayName(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)),
                        cursor.getInt(5), type);
                suggestions.add(suggestion);
                list.add(suggestion);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        log.d("TYPE=" + type + " count = " + list.size() + " prefix=" + prefix);
        for (ContactSuggestion suggestion : list) {
            log.d(suggestion.toString());
        }
    }

    /**
     * Takes a read-only snapshot, so one filter run sees a fixed exclusion set even if
     * excludeEmail or unexcludeEmail runs meanwhile.
     */
    private static <T> List<T> unmodifiableCopy(Collection<T> excludedEmails) {
        List<T> excludedEmailsCopy = new ArrayList<>();
        for (T item : excludedEmails) {
            excludedEmailsCopy.add(item);
        }
        return Collections.unmodifiableList(excludedEmailsCopy);
    }

    private void initInflater(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void excludeEmail(String email) {
        // Stored lowercased, and unexcludeEmail lowercases the same way, so adding and removing
        // match whatever case the caller uses.
        excludedEmails.add(email.toLowerCase());
    }

    @Override
    public void unexcludeEmail(String email) {
        String lowcase = email.toLowerCase();
        excludedEmails.remove(lowcase);
    }


    @Override
    public Set<String> getExcludedEmails() {
        return Collections.unmodifiableSet(excludedEmails);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSet.suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever a new result list is published.
        return position;
    }

    public Suggestion getSuggestion(int position) {
        return dataSet.suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The animation is attached to the parent only when a fresh row is inflated, and
        // startLayoutAnimation leaves an existing animation alone.
        if (view == null) {
            view = inflater.inflate(R.layout.suggest_person, parent, false);
            startLayoutAnimation(parent);
        }
        SuggestHolder holder = (SuggestHolder) view.getTag();
        // The holder caches the row's child views in the view tag, so recycled rows skip
        // findViewById and avatarView.init runs once per holder.
        if (holder == null) {
            holder = new SuggestHolder();
            holder.nameView = (TextView) view.findViewById(R.id.contact_name);
            holder.avatarView = (RecyclingImageView) view.findViewById(R.id.contact_avatar);
            holder.avatarView.init();
            holder.emailView = (TextView) view.findViewById(R.id.contact_email);
            holder.dividerView = view.findViewById(R.id.divider);
        }
        view.setTag(holder);
        Suggestion suggestion = dataSet.suggestions.get(position);
        // Only these two row kinds are bound; any other Suggestion subtype keeps whatever the
        // recycled row last showed.
        if (suggestion instanceof ContactSuggestion) {
            bindContact((ContactSuggestion) suggestion, holder);
        } else if (suggestion instanceof EmailToMyselfSuggestion) {
            bindEmailToMyself((EmailToMyselfSuggestion) suggestion, holder);
        }
        // Records the prefix that the current results were built for.
        holder.prefix = dataSet.prefix;

        log.d("avatarLoader position = " + position);
        log.d("avatarLoader convertView = " + view);
        log.d("avatarLoader holder.emailView = " + holder.emailView);
        log.d("avatarLoader holder.prefix = " + holder.prefix);
        return view;
    }

    /**
     * The own-address row shows its email only when it is the sole row. When other rows are
     * present it hides the email and shows a divider; for example, with getCount 3 it shows the
     * label, no email and a visible divider. setEmailVisible records that choice on the
     * suggestion.
     */
    private void bindEmailToMyself(EmailToMyselfSuggestion suggestion, SuggestHolder holder) {
        holder.nameView.setText(emailToMyselfLabel);
        if (getCount() > 1) {
            holder.emailView.setVisibility(View.GONE);
            suggestion.setEmailVisible(false);
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.emailView.setVisibility(View.VISIBLE);
            holder.emailView.setText(suggestion.getEmail());
            suggestion.setEmailVisible(true);
            holder.dividerView.setVisibility(View.GONE);
        }
        // This tag tells ContactsBitmapDownloadedCallback to drop a late avatar that was requested
        // while this recycled view still showed a contact.
        holder.avatarView.setTag("do_not_modify_image");
        holder.avatarView.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_email_to_myself));
    }

    private void bindContact(ContactSuggestion suggestion, SuggestHolder holder) {
        holder.nameView.setText(suggestion.getName());
        holder.emailView.setVisibility(View.VISIBLE);
        holder.emailView.setText(suggestion.getEmail());
        // Clears any marker left by an earlier own-address binding, so the avatar callback applies
        // the loaded bitmap.
        holder.avatarView.setTag(null);
        ImageLoaderRepository imageLoaderRepository = Locator.from(appContext).locate(ImageLoaderRepository.class);
        imageLoaderRepository.getSafeAvatarLoader(suggestion.getEmail())
                .loadAvatar(holder.avatarView, suggestion.getName(), appContext, new ContactsBitmapDownloadedCallback(holder.avatarView));
        holder.dividerView.setVisibility(View.GONE);
    }

    @Override
    public Filter getFilter() {
        return getArrayFilter();
    }

    /**
     * Created once on first use and then reused. It holds the live excludedEmails set rather than
     * a copy, so exclusions added later still apply to the next run.
     */
    public ArrayFilter getArrayFilter() {
        if (filter == null) {
            filter = new ArrayFilter(excludedEmails);
        }

        return filter;
    }

    /**
     * Walks the six match types in getAllTypes order and pools rows into one set until it holds
     * 20. For each type the app provider is queried first, then the system-contact list stored
     * under that type is added. The pool can exceed 20, because a whole query or list is added
     * before the next size check.
     */
    private HashSet<Suggestion> findSuggestions(String prefix) {
        log.d("findSudgestions start");
        int defaultLimit = 20;
        HashSet<Suggestion> suggestions = new HashSet<>();
        Map<SuggestionType, List<ContactSuggestion>> grouped = null;
        for (SuggestionType type : SuggestionType.getAllTypes()) {
            if (suggestions.size() >= defaultLimit) {
                break;
            }
            queryContacts(type, prefix, defaultLimit, suggestions);
            if (suggestions.size() >= defaultLimit) {
                break;
            }
            // The system lookup runs at most once per call. Without permission the check repeats
            // on each pass and the lookup is skipped.
            if (grouped == null && Permission.READ_CONTACTS.isGranted(appContext)) {
                grouped = groupContactsByType(prefix, defaultLimit);
            }
            if (grouped != null) {
                List<ContactSuggestion> list = grouped.get(type);
                if (list != null) {
                    suggestions.addAll(list);
                }
            }
        }
        return suggestions;
    }

    /**
     * Keeps only system results tagged as email-word matches and buckets them by type, so results
     * of any other type are dropped here. A result whose part before '@' contains neither the
     * prefix nor its transliteration is moved down to EMAIL_CONTAIN and ranks in a lower tier.
     */
    private Map<SuggestionType, List<ContactSuggestion>> groupContactsByType(String prefix, int defaultLimit) {
        log.d("start findSudgestions in system");
        List<ContactSuggestion> list = querySystemContacts(prefix, defaultLimit);
        log.d("find match start");
        Map<SuggestionType, List<ContactSuggestion>> grouped = new HashMap<>();
        for (ContactSuggestion suggestion : list) {
            if (!(suggestion.getSuggestionType().equals(SuggestionType.EMAIL_WORD_CONTAIN) || suggestion.getSuggestionType().equals(SuggestionType.EMAIL_WORD_START_WITH))) {
                continue;
            }
            if (!emailMatchesPrefix(suggestion.getEmail(), prefix)) {
                suggestion.setSuggestionType(SuggestionType.EMAIL_CONTAIN);
            }
            List<ContactSuggestion> suggestions = grouped.get(suggestion.getSuggestionType());
            if (suggestions == null) {
                suggestions = new ArrayList<>();
                grouped.put(suggestion.getSuggestionType(), suggestions);
            }
            suggestions.add(suggestion);
        }
        return grouped;
    }

    private boolean emailMatchesPrefix(String email, String prefix) {
        int i = email.indexOf("@");
        if (i > 0) {
            String emailName = email.substring(0, i);
            if (emailName.contains(prefix)) {
                return true;
            }
            String translit = translit(prefix);
            if (!TextUtils.isEmpty(translit)) {
                return emailName.contains(translit);
            }
        }
        return false;
    }

    /**
     * Unlike emailMatchesPrefix, this searches the whole address, including the domain.
     */
    private boolean matchesPrefix(@NonNull String email, @NonNull String prefix) {
        if (email.contains(prefix)) {
            return true;
        }
        String emailVariant = translit(prefix);
        return !TextUtils.isEmpty(emailVariant) && email.contains(emailVariant);
    }

    /**
     * Queries system contacts in three stages and returns as soon as 20 results are reached. The
     * stages are: email words starting with the prefix or a dotted transliteration, then email
     * words containing it, then plain lookups with a limit argument of 40 for the prefix and for
     * its transliteration. Stage results are appended in order, so stronger match kinds come
     * first.
     */
    protected List<ContactSuggestion> querySystemContacts(String prefix, int defaultLimit) {
        log.d("getSudggestionsInSystem start");
        String transPrefix = translit(prefix);
        log.d("translit  = " + transPrefix);

        List<ContactSuggestion> suggestionsInSystem = new ArrayList<>();
        List<ContactSuggestion> emailStartWith = SystemContactsProviderHelper.getEmailStartWithSuggestions(appContext, new String[]{prefix + "%", "%." + transPrefix + "%"}, defaultLimit, SuggestionType.EMAIL_WORD_START_WITH);
        suggestionsInSystem.addAll(emailStartWith);
        log.d("getSudggestionsInSystem getEmailStartWithSudggestions EMAIL_WORD_START_WITH count  = " + suggestionsInSystem.size());

        if (suggestionsInSystem.size() >= 20) {
            log.d("getSudggestionsInSystem end 1 count  = " + suggestionsInSystem.size());
            return suggestionsInSystem;
        }

        emailStartWith = SystemContactsProviderHelper.getEmailStartWithSuggestions(appContext, new String[]{"%." + prefix + "%", "%@" + prefix + "%", "%" + prefix + "%", "%." + transPrefix + "%"}, defaultLimit, SuggestionType.EMAIL_WORD_CONTAIN);
        suggestionsInSystem.addAll(emailStartWith);
        log.d("getSudggestionsInSystem getEmailStartWithSudggestions EMAIL_WORD_CONTAIN count  = " + suggestionsInSystem.size());
        if (suggestionsInSystem.size() >= 20) {
            log.d("getSudggestionsInSystem end 2 count  = " + suggestionsInSystem.size());
            return suggestionsInSystem;
        }

        List<Contact> suggestions = SystemContactsProviderHelper.getSuggestions(appContext, prefix, 40);
        suggestions.addAll(SystemContactsProviderHelper.getSuggestions(appContext, transPrefix, 40));
        // Each contact from the last stage is tagged only with its first matching type in
        // getAllTypes order. A contact returned by both lookups is added twice.
        for (Contact suggestion : suggestions) {
            for (SuggestionType type : SuggestionType.getAllTypes()) {
                if (matchesType(prefix, transPrefix, suggestion, type)) {
                    suggestionsInSystem.add(new ContactSuggestion(suggestion, type));
                    if (suggestionsInSystem.size() >= 20) {
                        log.d("getSudggestionsInSystem end 3 count  = " + suggestionsInSystem.size());
                        return suggestionsInSystem;
                    }
                    break;
                }
            }
        }

        log.d("getSudggestionsInSystem end count  = " + suggestionsInSystem.size());
        return suggestionsInSystem;
    }

    /**
     * Both converters always run. The TranslitRuEn result is used unless it is empty, in which
     * case the Retranslator result is returned.
     */
    private String translit(String prefix) {
        String transPrefix = TranslitRuEn.getInstance().transliterate(prefix);
        String anotherTransPrefix = Retranslator.getInstance().translate(prefix);
        return !TextUtils.isEmpty(transPrefix) ? transPrefix : anotherTransPrefix;
    }

    /**
     * A "*" in front of the search text targets word-start entries in the contact's word data,
     * mirroring the "%*" pattern that getArgs builds for the SQL side.
     */
    protected static boolean matchesType(String prefix, String transPrefix, Contact suggestion, SuggestionType type) {
        switch (type) {
            case EMAIL_WORD_START_WITH:
                return (suggestion.getEmailWords().contains("*" + prefix) || suggestion.getEmailWords().contains("*" + transPrefix));
            case EMAIL_WORD_CONTAIN:
                return (suggestion.getEmailWords().contains(prefix) || suggestion.getEmailWords().contains(transPrefix));
            case NAME_WORD_START_WITH:
                return (suggestion.getNameWords().contains("*" + prefix) || suggestion.getNameWords().contains("*" + transPrefix));
            case NAME_WORD_CONTAIN:
                return (suggestion.getNameWords().contains(prefix) || suggestion.getNameWords().contains(transPrefix));
            case EMAIL_CONTAIN:
                return (suggestion.getEmail().contains(prefix) || suggestion.getEmail().contains(transPrefix));
            case NAME_CONTAIN:
                return (suggestion.getDisplayName().contains(prefix) || suggestion.getDisplayName().contains(transPrefix));
            default:
                return false;
        }
    }

    /**
     * Sets the slide-in layout animation on the parent only once; later calls find it already set
     * and do nothing.
     */
    private void startLayoutAnimation(ViewGroup parent) {
        if (hasNoLayoutAnimation(parent)) {
            parent.setLayoutAnimation(loadLayoutAnimation(parent.getContext()));
        }
    }

    private boolean hasNoLayoutAnimation(ViewGroup parent) {
        return parent.getLayoutAnimation() == null;
    }

    private LayoutAnimationController loadLayoutAnimation(Context context) {
        return AnimationUtils.loadLayoutAnimation(context, R.anim.vertical_slide_in_layout_anim);
    }

    /**
     * Match kinds for suggestions. The declaration order is also the query order returned by
     * getAllTypes and the order in which matchesType is tried for each system contact.
     */
    public enum SuggestionType {
        EMAIL_WORD_START_WITH, NAME_WORD_START_WITH,
        EMAIL_WORD_CONTAIN, NAME_WORD_CONTAIN,
        EMAIL_CONTAIN, NAME_CONTAIN;

        /**
         * Each condition ORs two LIKE tests, which are bound to the two values from getArgs in the
         * same order.
         */
        public String getWhere() {
            String where;
            switch (this) {
                case EMAIL_WORD_CONTAIN:
                case EMAIL_WORD_START_WITH:
                    where = "email_words LIKE ? ESCAPE '/' OR email_words LIKE ?";
                    break;
                case NAME_WORD_CONTAIN:
                case NAME_WORD_START_WITH:
                    where = "name_words LIKE ? ESCAPE '/' OR name_words LIKE ?";
                    break;
                case EMAIL_CONTAIN:
                    where = "email LIKE ? ESCAPE '/' OR email LIKE ?";
                    break;
                case NAME_CONTAIN:
                    where = "display_name LIKE  ? ESCAPE '/' OR display_name LIKE  ?";
                    break;
                default:
                    where = null;
                    break;
            }
            return where;
        }

        public String[] getArgs(String prefix) {
            // Escapes LIKE wildcards with '/', matching ESCAPE '/', so a typed "%" or "_" is
            // matched literally. For example, "a_b" becomes "a/_b", and the word-start pattern
            // becomes "%*a/_b%".
            prefix = prefix.replaceAll("%", "/%").replaceAll("_", "/_");
            String transPrefix = Retranslator.getInstance().translate(prefix);
            log.d("transPrefix  = " + transPrefix);
            switch (this) {
                case EMAIL_WORD_START_WITH:
                case NAME_WORD_START_WITH:
                    // The escape character is declared in the where clause, not in the bound
                    // argument. The second argument uses the retranslated prefix unescaped.
                    return new String[]{"%*" + prefix + "%", "%*" + transPrefix + "%"};
                case EMAIL_WORD_CONTAIN:
                case NAME_WORD_CONTAIN:
                case EMAIL_CONTAIN:
                case NAME_CONTAIN:
                    return new String[]{"%" + prefix + "%", "%" + transPrefix + "%"};
                default:
                    return null;
            }
        }

        /**
         * Returns a fresh array on each call, so callers cannot change the shared order.
         */
        public static SuggestionType[] getAllTypes() {
            return new SuggestionType[]{EMAIL_WORD_START_WITH, NAME_WORD_START_WITH, EMAIL_WORD_CONTAIN, NAME_WORD_CONTAIN, EMAIL_CONTAIN, NAME_CONTAIN};
        }
    }

    @Analytics
    private void sendAnalyticsView(Context context) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("EmailToMyselfAutoComplete_View", params);
        }
    }

    /**
     * performFiltering runs on the Filter framework's worker thread and publishResults on the UI
     * thread. The prefix field is written during filtering and read when the results are packed.
     */
    public class ArrayFilter extends Filter {
        String prefix = "";

        private final Set<String> excludedEmails;

        private ArrayFilter(Set<String> excludedEmails) {
            this.excludedEmails = excludedEmails;
        }

        @NotNull
        @Override
        public FilterResults performFiltering(CharSequence prefixString) {
            // The snapshot is taken before anything else, so the whole run filters against one
            // exclusion set.
            List<String> excludedEmailsCopy = unmodifiableCopy(excludedEmails);
            // Null input and blank input both give empty FilterResults with null values.
            // publishResults turns these into an empty data set and an invalidation.
            if (prefixString == null) {
                return new FilterResults();
            }
            log.d("perfomingFiltering:prefix = " + prefixString);
            // strip zero-width spaces
            prefix = prefixString.toString().toLowerCase().replace(String.valueOf((char) 0x200B), "").trim();
            // Lowercasing, stripping and trimming happen before this check, so input made only of
            // spaces or zero-width characters counts as empty.
            if (prefix.length() == 0) {
                return new FilterResults();
            }

            List<Suggestion> suggestions = new ArrayList<>(findSuggestions(prefix));

            Iterator<Suggestion> suggestionIterator = suggestions.iterator();
            while (suggestionIterator.hasNext()) {
                Suggestion suggestion = suggestionIterator.next();
                // Uses an equals-based lookup in the snapshot, which holds lowercased addresses.
                if (excludedEmailsCopy.contains(suggestion.getEmail())) {
                    suggestionIterator.remove();
                }
            }

            log.d("sortByGroupOrder");
            Collection<Suggestion> candidatesCopy = new ArrayList<>();
            // Tiers are appended in groupOrder, each sorted, until at least 20 are collected. For
            // example, 5 word-start matches and 30 email-word-contain matches give those 5, then
            // the first 20 of the 30 in pool order, sorted; the loop stops at 25.
            for (Set<SuggestionType> types : groupOrder) {
                Collection<Suggestion> groupCandidates = selectByTypes(suggestions, types, 20);
                candidatesCopy.addAll(groupCandidates);
                if (candidatesCopy.size() >= 20) {
                    break;
                }
            }
            log.d("sortByGroupOrder end");

            List<Suggestion> candidates = new ArrayList<>(candidatesCopy);
            // Every pooled entry is a ContactSuggestion whose type belongs to exactly one tier.
            // The tiered list therefore holds at least min(pool size, 20) items, so this cut never
            // runs past its end.
            candidates = candidates.subList(0, Math.min(suggestions.size(), 20));

            // This runs after the cut, so the own-address row can make the list 21 entries long.
            addEmailToMyselfSuggestion(candidates, prefix);

            log.d("perfomingFiltering finish: prefix = " + prefixString);
            return toFilterResults(candidates);
        }

        /**
         * Skips the own-address row when the account address is invalid or excluded. Otherwise,
         * when shouldAddEmailToMyself agrees, it removes a plain suggestion with the same address,
         * puts the own-address row first and logs the view event.
         */
        private void addEmailToMyselfSuggestion(List<Suggestion> candidates, String prefix) {
            if (!isValidEmail(ownEmail) || excludedEmails.contains(ownEmail)) {
                return;
            }

            if (shouldAddEmailToMyself(candidates, prefix)) {
                EmailToMyselfSuggestion emailToMyselfSuggestion = new EmailToMyselfSuggestion(ownEmail);
                removeSuggestionWithEmail(candidates, ownEmail);
                candidates.add(0, emailToMyselfSuggestion);
                sendAnalyticsView(appContext);
            }
        }

        private boolean isValidEmail(String ownEmail) {
            return Authenticator.MailAddressValidator.isValid(ownEmail);
        }

        private boolean shouldAddEmailToMyself(List<Suggestion> candidates, String prefix) {
            if (emailToMyselfEnabled) {
                return hasEmailToMyselfMatch(candidates, prefix);
            }

            return false;
        }

        private boolean hasEmailToMyselfMatch(List<Suggestion> candidates, String prefix) {
            // There are three triggers: a one-character prefix while other matches exist, the own
            // address containing the prefix or its transliteration, or the localized label
            // containing the prefix. For example, prefix "a" with two candidates qualifies even if
            // the address has no "a".
            boolean isSingleCurrentChar = prefix.length() == 1 && !candidates.isEmpty();
            boolean isOwnEmailExactMatch = (ownEmail != null) && matchesPrefix(ownEmail, prefix);
            boolean ownEmailContains = ownEmailContains(prefix);

            return isSingleCurrentChar || isOwnEmailExactMatch || ownEmailContains;
        }

        private boolean ownEmailContains(String prefix) {
            return emailToMyselfLabel.toLowerCase().contains(prefix);
        }

        /**
         * Removes only the first entry whose email equals the given address exactly.
         */
        private void removeSuggestionWithEmail(List<Suggestion> candidates, String emailToRemove) {
            for (int i = 0; i < candidates.size(); i++) {
                if (candidates.get(i).getEmail().equals(emailToRemove)) {
                    candidates.remove(i);
                    break;
                }
            }
        }

        private FilterResults toFilterResults(List<Suggestion> suggestions) {
            FilterResults result = new FilterResults();

            // Pairs the list with the prefix it was built for, which this run set earlier in
            // performFiltering.
            result.values = new AddressBookDataSet(suggestions, prefix);
            result.count = suggestions.size();
            return result;
        }


        /**
         * Takes the first limit entries of the given types in list order, then sorts them with the
         * shared comparator.
         */
        private Collection<Suggestion> selectByTypes(List<Suggestion> suggestions, Set<SuggestionType> types, int limit) {
            List<Suggestion> groupContacts = new ArrayList<>();
            for (Suggestion contact : suggestions) {
                if (contact instanceof ContactSuggestion && types.contains(((ContactSuggestion) contact).getSuggestionType())) {
                    groupContacts.add(contact);
                }
                if (groupContacts.size() >= limit) {
                    break;
                }
            }
            Collections.sort(groupContacts, comparator);
            return groupContacts;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // A positive count refreshes the list, while a count of zero invalidates it.
            if (results == null) {
                dataSet.clear();
                AddressbookAutoCompleteAdapter.this.notifyDataSetChanged();
            } else {
                dataSet = results.values == null ? new AddressBookDataSet() : (AddressBookDataSet) results.values;
                if (results.count > 0) {
                    AddressbookAutoCompleteAdapter.this.notifyDataSetChanged();
                } else {
                    AddressbookAutoCompleteAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Holds one filter result: the list and the prefix it answers. The no-argument constructor and
     * clear both leave an empty list and a null prefix.
     */
    private static class AddressBookDataSet {
        private List<Suggestion> suggestions = new ArrayList<>();
        private String prefix;

        public AddressBookDataSet() {
        }

        public AddressBookDataSet(List<Suggestion> suggestions, String prefix) {
            this.suggestions = suggestions == null ? new ArrayList<Suggestion>() : suggestions;
            this.prefix = prefix;
        }

        public void clear() {
            suggestions = new ArrayList<>();
            prefix = null;
        }
    }

    private static final class SuggestHolder {
        TextView nameView;
        RecyclingImageView avatarView;
        TextView emailView;
        View dividerView;
        String prefix;
    }

    static class SuggestionsComparator implements Serializable, Comparator<Suggestion> {

        @Override
        public int compare(Suggestion lhs, Suggestion rhs) {
            int priority = Integer.compare(rhs.getPriority(), lhs.getPriority());
            if (priority == 0) {
                priority = rhs.getEmail().compareTo(lhs.getEmail());
            }
            return priority;
        }
    }

    /**
     * Drops a loaded bitmap when the target view is gone or now carries the own-address marker.
     * This stops a slow avatar load from overwriting the own-address icon on a recycled row.
     */
    private static class ContactsBitmapDownloadedCallback extends BaseBitmapDownloadedCallback {

        ContactsBitmapDownloadedCallback(ImageView imageView) {
            super(imageView);
        }

        @Override
        public void onBitmapLoaded(BitmapDrawableWrapper bitmap) {
            ImageView imageView = viewRef.get();
            if (imageView != null) {
                if ("do_not_modify_image".equals(imageView.getTag())) {
                    return;
                }
                super.onBitmapLoaded(bitmap);
            }
        }
    }
}
