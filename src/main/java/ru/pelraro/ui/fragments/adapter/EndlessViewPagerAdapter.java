/*
 * Shows the mail list as ViewPager pages: each mail item becomes a MailViewFragment, and while
 * more can be appended the last page is a PendingMailViewFragment. If the current header is not in
 * the list, it is added as an extra page at headerIndex, and toWrappedPosition maps pager
 * positions back to list positions. Changes to the regular adapter reach the pager through
 * dataObserver, which is registered only while the pager has observers. Fragments destroyed during
 * an update are gathered and removed from the FragmentManager in finishUpdate, and
 * notifyDataSetChanged calls made during an update are held until then.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageId;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailListItemShortDescriptionVisitor;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.PendingMailViewFragment;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "EndlessViewPagerAdapter", logLevel = Level.V)
public class EndlessViewPagerAdapter extends FragmentPagerAdapter {
    private static final Log log = Log.getLog(EndlessViewPagerAdapter.class);

    private final EndlessAdapterLoader loader;
    private final EndlessRegularAdapter<BaseMailMessagesAdapter<?, ?>> regularAdapter;

    /**
     * Insertion-ordered set of fragments destroyed in the current update. instantiateItem takes
     * reused ones back out before finishUpdate removes the rest.
     */
    private final Set<Fragment> fragmentsToDestroy = new LinkedHashSet<>();
    private final FragmentManager fragmentManager;
    private final Context context;

    private boolean updating; // true between startUpdate and finishUpdate
    /**
     * Records a notifyDataSetChanged call made while updating, so finishUpdate can replay it once.
     */
    private boolean pendingNotify;

    @Nullable
    private HeaderInfo currentHeader;

    /**
     * Every full change of the list can move the extra header page, so headerIndex is recomputed
     * before the pager is notified.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headerIndex = computeHeaderIndex();
            notifyDataSetChanged();
        }
    };

    private int observerCount = 0;

    /**
     * -1 means the current header is already a list item or there is none; otherwise it is the
     * pager position of the extra header page.
     */
    private int headerIndex = 0;

    public EndlessViewPagerAdapter(Context context, FragmentManager fm, HeaderInfo currentHeader, BaseMailMessagesAdapter<?, ?> mailMessagesAdapter, EndlessAdapterLoader.AdapterListener listener) {
        super(fm);
        this.context = context.getApplicationContext();
        fragmentManager = fm;
        // Builds the chain wrapper, regular adapter, loader. The loader's constructor registers
        // itself as the regular adapter's footer and keep-on-appending listener.
        BannersAdapterWrapper wrapper = new BannersAdapterWrapper(mailMessagesAdapter);
        this.regularAdapter = new EndlessRegularAdapter<>(context, wrapper, mailMessagesAdapter);
        this.loader = new EndlessAdapterLoaderImpl(regularAdapter, mailMessagesAdapter, listener);
        this.currentHeader = currentHeader;
        this.headerIndex = computeHeaderIndex();
    }

    public String makeSwitcherTag(int viewPagerId, long frgId) {
        return "android:switcher:" + viewPagerId + ":" + frgId;
    }

    public void setCurrentHeader(HeaderInfo header) {
        this.currentHeader = header;
        int newHeaderIndex = computeHeaderIndex();
        // Notifies only when the extra page moves, so a header that is already in the list causes
        // no pager refresh.
        if (headerIndex != newHeaderIndex) {
            this.headerIndex = newHeaderIndex;
            notifyDataSetChanged();
        }
    }

    @NotNull
    public HeaderInfo getHeaderInfo(int position) {
        // Valid positions exclude the trailing pending page, which has no header.
        if (position >= getHeadersCount() || position < 0) {
            throw new IllegalArgumentException("Check that 0<=position position < getHeadersCount(), position = " + position + ", isKeepOnAppending = " + regularAdapter.isKeepOnAppending() + ", count = " + getCount() + ", getCurrentHeaderIndex: " + headerIndex + ", getCurrentHeaderPosition: " + getCurrentHeaderPosition());
        }
        // The extra page always returns the current header itself, not a list item.
        if (headerIndex == position && currentHeader != null) {
            return currentHeader;
        }

        int positionWrapped = toWrappedPosition(position);
        BaseMailMessagesAdapter<?, ?> adapter = regularAdapter.getMailAdapter();
        MailListItem item;
        try {
            // On an out-of-range index the adapter state and logs are reported, and the first item
            // is used in its place.
            item = adapter.getItem(positionWrapped);
        } catch (IndexOutOfBoundsException e) {
            String shortDescription = MailListItemShortDescriptionVisitor.describeAll(adapter.getItems());
            Assertions.forCategory(context, "ViewPagerAdapterIndexOutOfBounds").fail("IndexOutOfBoundsException while getting item view type", Descriptions.join(
                    Descriptions.of("Absolute position: " + position),
                    Descriptions.of("Wrapped position: " + positionWrapped),
                    Descriptions.of("Current header index: " + headerIndex),
                    Descriptions.of("Mails adapter state: " + shortDescription),
                    Descriptions.appLogs(context)
            ));
            item = adapter.getItem(0);
        }
        // Only messages and threads give headers; any other item type throws.
        if (item instanceof MailMessage) {
            return HeaderInfoBuilder.fromMessage(((MailMessage) item));
        } else if (item instanceof MailThreadRepresentation) {
            return HeaderInfoBuilder.fromThread(((MailThreadRepresentation) item));
        }
        throw new RuntimeException("Unknown viewpager item");
    }

    public int getHeadersCount() {
        int count = getCount();
        if (regularAdapter.isKeepOnAppending()) {
            count--;
        }
        return count;
    }

    public int getCurrentHeaderPosition() {
        return findPositionByMessageId(getCurrentMessageId());
    }

    @Nullable
    public String getCurrentMessageId() {
        return currentHeader == null ? null : currentHeader.getMailMessageId();
    }

    /**
     * Linear scan that builds a header for each position. It returns -1 when nothing matches,
     * including a null id.
     */
    public int findPositionByMessageId(String messageId) {
        for (int position = 0; position < getHeadersCount(); ++position) {
            HeaderInfo headerInfo = getHeaderInfo(position);
            if (headerInfo.getMailMessageId().equals(messageId)) {
                return position;
            }
        }
        return -1;
    }

    @Override
    @NotNull
    public Fragment getItem(int position) {
        // Each page creation also lets the loader check whether the next page is needed.
        loader.loadPage(toWrappedPosition(position));

        if (regularAdapter.isKeepOnAppending() && isPendingPosition(position)) {
            log.d("getItem, position = " + position + " PendingMailViewFragment");
            return new PendingMailViewFragment();
        } else {
            log.d("getItem, position = " + position);
            HeaderInfo header = getHeaderInfo(position);
            // The page of the current mail shows its body at once: the pager selects no page when
            // it opens on it, so onContentRendered never comes for it.
            return MailViewFragment.newInstance(header, header.getMailMessageId().equals(getCurrentMessageId()));
        }
    }

    @Override
    public void setPrimaryItem(@NotNull ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        log.d("setPrimaryItem");

        int positionWrapped = toWrappedPosition(position);

        // Landing on the last page sets the loader's forceLoad through the keep-on-appending
        // listener, so the loadPage below requests even when the count has not changed.
        if (isPendingPosition(position)) {
            EndlessAdapter.KeepOnAppendingListener listener = regularAdapter.getKeepOnAppendingListener();
            if (listener != null) {
                listener.onKeepOnAppendingChanged(true);
            }
        }
        loader.loadPage(positionWrapped);

        if (object instanceof MailViewFragment) {
            MailViewFragment fragment = (MailViewFragment) object;
            // Delegates are reset only on resumed fragments.
            if (fragment.isResumed()) {
                fragment.resetDelegates();
            }
        }
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        log.d("setPrimaryItem");
    }

    private boolean isPendingPosition(int position) {
        // The last pager position. Callers other than setPrimaryItem also check isKeepOnAppending
        // before treating it as the pending page.
        return position == getCount() - 1;
    }

    public int toWrappedPosition(int position) {
        // Example: with headerIndex 3, positions 0 to 2 are unchanged and 4 maps to 3. Position 3
        // would map to 2, but getHeaderInfo returns the current header for it first.
        return headerIndex == -1 || position < headerIndex ? position : position - 1;
    }

    /**
     * Returns -1 with no header, and 0 when the list is empty or holds only the footer. Otherwise
     * the binary-search insertion point becomes the extra page's position, and -1 is returned when
     * the header is already an item.
     */
    private int computeHeaderIndex() {
        if (currentHeader == null) {
            return -1;
        }

        if (regularAdapter.getItemCount() == 0 || regularAdapter.getItemCount() == 1 && regularAdapter.isKeepOnAppending()) {
            return 0;
        }

        int headerIndex = findHeaderIndex(regularAdapter.getMailAdapter().getItemsOfType(MailItem.class), currentHeader);
        boolean headerExists = headerIndex >= 0;
        if (!headerExists) {
            return -1 - headerIndex; // ~headerIndex;
        }
        return -1;

    }

    /**
     * The comparator reverses String order, so the items must be sorted by message id in
     * descending order. Both items and the header must implement MailMessageId, or the casts fail.
     */
    public static int findHeaderIndex(List<? extends MailItem> items, HeaderInfo info) {
        return Collections.binarySearch(items, info, new Comparator() {
            @Override
            public int compare(Object mailMessageId1, Object mailMessageId2) {
                return compareMessageIds((MailMessageId) mailMessageId1, (MailMessageId) mailMessageId2);
            }

            public int compareMessageIds(MailMessageId mailMessageId1, MailMessageId mailMessageId2) {
                return mailMessageId2.getMailMessageId().compareTo(mailMessageId1.getMailMessageId());
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // The pending page is always dropped on a change, so a fresh one is created at the new
        // last position.
        if (object instanceof PendingMailViewFragment) {
            return POSITION_NONE;
        }
        // Other pages are found again by message id, so they keep their fragment when mails are
        // inserted before them.
        String messageId = ((MailViewFragment) object).getHeaderInfo().getMailMessageId();
        int position = findPositionByMessageId(messageId);
        //Fragment not found in viewpager
        if (position == -1) {
            return POSITION_NONE;
        }
        return position;
    }

    @Override
    public int getCount() {
        // The extra header page adds one to the regular adapter's count, footer included.
        return headerIndex == -1 ? regularAdapter.getItemCount() : regularAdapter.getItemCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        log.d("getItemId, position" + position);
        if (regularAdapter.isKeepOnAppending() && isPendingPosition(position)) {
            // The pending page has a fixed id. Mail pages use their message id's hash, which the
            // parent class uses to tag and find fragments.
            return -2L;
        }
        return getHeaderInfo(position).getMailMessageId().hashCode();
    }

    @NotNull
    public EndlessRegularAdapter<BaseMailMessagesAdapter<?, ?>> getRegularAdapter() {
        return regularAdapter;
    }

    public void refreshLoader() {
        ((BannersAdapterWrapper) regularAdapter.getAdapter()).refresh();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        updating = true;
        super.startUpdate(container);
    }

    @Override
    public void startUpdate(View container) {
        updating = true;
        super.startUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Only queued here; actual removal from the FragmentManager waits for finishUpdate.
        addToDestroyList((Fragment) object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
        addToDestroyList((Fragment) object);
    }

    private void addToDestroyList(Fragment object) {
        log.d("destroyItem, object = " + object);
        fragmentsToDestroy.add(object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        removeDestroyedFragments();
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
        removeDestroyedFragments();
    }

    private void removeDestroyedFragments() {
        // Skips everything once the manager is destroyed, including clearing updating and
        // replaying a held notify.
        if (fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment frg : fragmentsToDestroy) {
            transaction.remove(frg);
            log.d("finishUpdate, remove fragment from fragment manager, fragment = " + frg);
        }
        fragmentsToDestroy.clear();
        // Committing with possible state loss and executing at once removes the fragments before
        // the held notification runs.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        updating = false;
        if (pendingNotify) {
            pendingNotify = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object result = super.instantiateItem(container, position);
        // A fragment reused under the same tag is taken off the removal list, so finishUpdate does
        // not remove a live page.
        deleteFromDestroyList(container, position);
        return result;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Object result = super.instantiateItem(container, position);
        deleteFromDestroyList(container, position);
        return result;
    }

    private void deleteFromDestroyList(View container, int position) {
        // Uses the same id as getItemId, so the tag matches the one the parent gave when it added
        // the fragment.
        String tag = makeSwitcherTag(container.getId(), getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            log.d("deleteFromDestroyList, object = " + fragment);
            fragmentsToDestroy.remove(fragment);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        log.d("notifyDataSetChanged, count = " + getCount());
        // A notify during an update is held because fragments are still being detached and
        // removed.
        if (!updating) {
            super.notifyDataSetChanged();
        } else {
            pendingNotify = true;
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Reference count: the regular adapter observer is attached for the first pager observer
        // and detached when the last one leaves.
        if (observerCount == 0) {
            regularAdapter.registerAdapterDataObserver(dataObserver);
        }
        ++observerCount;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        --observerCount;
        if (observerCount == 0) {
            regularAdapter.unregisterAdapterDataObserver(dataObserver);
        }
    }
}
