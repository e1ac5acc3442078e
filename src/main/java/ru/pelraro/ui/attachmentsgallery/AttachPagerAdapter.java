/*
 * Pages through a mail's attachments with one fragment per holder in attachHolders. Each holder
 * builds its page through createPage, receiving the mail id, account, origin and total count as
 * arguments. Each holder also keeps a link to its live fragment and the state saved when the page
 * was destroyed, so a rebuilt page starts from that state. Updates to the holder list are deferred
 * while a page animation runs and applied 300 ms after it ends. AttachHolder wraps one attachment,
 * while EmptyHolder has none and shows a LoadingAttachFragment.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.ui.OnBackPressedCallback;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AttachPagerAdapter")
public class AttachPagerAdapter<T extends Fragment & OnBackPressedCallback & ImmerseEffectProducer> extends FragmentStatePagerAdapter implements AttachAnimable.AttachAnimationListener {

    private static final Log LOG = Log.getLog(AttachPagerAdapter.class);

    private final Context context;

    private final String mailId;
    private final String mailAccount;
    private final String origin;
    /**
     * The fragment most recently set as primary by the pager, cast to T without a check.
     */
    private T primaryFragment;
    private boolean animating;
    /**
     * Only the latest update requested during an animation is kept; each new request replaces the
     * earlier one.
     */
    @Nullable
    private Runnable pendingUpdate;
    @NotNull
    private List<AbstractAttachHolder> attachHolders;
    /**
     * Fragments currently instantiated, keyed by page position; destroyItem removes their entries.
     */
    private HashMap<Integer, Fragment> fragmentsByPosition;
    private Fragment hostFragment;

    public AttachPagerAdapter(Context context, FragmentManager fm, @NotNull List<AbstractAttachHolder> attachHolders, String mailAccount, String mailId, String origin, Fragment fragment) {
        super(fm);
        this.attachHolders = attachHolders;
        this.mailAccount = mailAccount;
        this.mailId = mailId;
        this.origin = origin;
        this.hostFragment = fragment;
        this.fragmentsByPosition = new HashMap<>();
        this.context = context;
    }

    public void setAttachments(@NotNull final List<AbstractAttachHolder> attachments) {
        // While an animation runs, the update is wrapped in pendingUpdate and replaces any earlier
        // one; otherwise it is applied at once.
        if (animating) {
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    updateAttachments(attachments);
                }
            };
        } else {
            updateAttachments(attachments);
        }
    }

    private void updateAttachments(@NotNull List<AbstractAttachHolder> attachments) {
        // Compares with List.equals, so an equal list changes nothing. When the host fragment is
        // not added, the new list is dropped and is not retried.
        if (!attachHolders.equals(attachments)) {
            LOG.d("bitmap. notify " + hostFragment.isAdded());
            if (hostFragment.isAdded()) {
                attachHolders = attachments;
                notifyDataSetChanged();
            }
        }
    }

    @NotNull
    public List<AbstractAttachHolder> getAttachHolders() {
        return attachHolders;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The holder at this position is told in turn to link the fragment, notify its primary
        // fragment, and unselect a previously linked fragment if it differs.
        super.setPrimaryItem(container, position, object);
        attachHolders.get(position).setFragment((Fragment) object);
        attachHolders.get(position).setPrimaryItem(object);
        attachHolders.get(position).restore(object);
        primaryFragment = (T) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Loading pages report POSITION_NONE, so notifyDataSetChanged replaces them; every other
        // page stays where it is.
        if (object instanceof LoadingAttachFragment) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public T getItem(int position) {
        return createFragment(context, position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Whether reused or new, the page is linked to its holder, cached by position and given
        // this adapter as its animation listener. Every page fragment must implement
        // AttachAnimable, or the cast fails.
        final AttachAnimable attachAnimable = (AttachAnimable) super.instantiateItem(container, position);
        attachHolders.get(position).setFragment((Fragment) attachAnimable);
        fragmentsByPosition.put(position, (Fragment) attachAnimable);
        attachAnimable.setAnimationListener(this);
        return attachAnimable;
    }

    @Override
    public int getCount() {
        return attachHolders.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class removes the page, the holder saves the fragment's state so that a
        // recreated page can start from it.
        super.destroyItem(container, position, object);
        attachHolders.get(position).clearFragmentAndSaveState();
        fragmentsByPosition.remove(position);
    }

    @Nullable
    Fragment getCachedFragment(int position) {
        return fragmentsByPosition.get(position);
    }

    public T getPrimaryFragment() {
        return primaryFragment;
    }

    private T createFragment(Context context, int position) {
        // Each page gets a fresh Bundle that carries its own holder in serialized form.
        Bundle args = new Bundle();
        AbstractAttachHolder holder = attachHolders.get(position);
        args.putSerializable(FragmentArgs.ATTACH_HOLDER, holder);
        args.putInt(FragmentArgs.ATTACH_TOTAL_COUNT, attachHolders.size());
        args.putString(FragmentArgs.MAIL_ID, mailId);
        args.putString(FragmentArgs.MAIL_ACCOUNT, mailAccount);
        args.putString(FragmentArgs.ORIGIN, origin);
        return (T) holder.createPage(context, args);
    }

    @Override
    public void onAnimationStart() {
        animating = true;
    }

    @Override
    public void onAnimationEnd() {
        // The deferred update runs 300 ms later through a Handler created on the calling thread's
        // looper, and it is cleared so it runs at most once.
        animating = false;
        if (pendingUpdate != null) {
            new Handler().postDelayed(pendingUpdate, 300);
        }
        pendingUpdate = null;
    }

    /**
     * Keys of the Bundle that createPage fills for each page.
     */
    private interface FragmentArgs {
        String ATTACH_HOLDER = "attach_holder";
        String ATTACH_TOTAL_COUNT = "attach_total_count";
        String MAIL_ID = "mail_id";
        String MAIL_ACCOUNT = "mail_account";
        String ORIGIN = "from";
    }

    /**
     * Holder for one attachment. It keeps the attachment trimmed for serialization, its preview,
     * and whether it is the current one. The fragment link and saved state are transient, so they
     * are lost whenever the holder is serialized.
     */
    public static class AttachHolder extends AbstractAttachHolder {
        private static final long serialVersionUID = -5711619751078628978L;

        private final AttachInformation attach;
        private final AttachmentGalleryActivity.PreviewInfo previewInfo;
        private final boolean mCurrent;
        private transient Fragment.SavedState savedState;
        private transient AttachFragment attachedFragment;

        public AttachHolder(AttachInformation attach, AttachmentGalleryActivity.PreviewInfo previewInfo, boolean current) {
            this.attach = attach;
            this.attach.trimForSerialization();
            this.previewInfo = previewInfo;
            this.mCurrent = current;
        }

        @Override
        public String getAttachName() {
            return attach.getFullName();
        }

        @Override
        public Type getType() {
            return Type.ATTACH;
        }

        @Override
        public AttachInformation getAttach() {
            return attach;
        }

        @Override
        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
            return previewInfo;
        }

        @Override
        public void restore(Object object) {
            // When a different page becomes primary, the previously linked fragment loses its
            // options menu and receives onPageUnselected.
            if (!object.equals(attachedFragment) && attachedFragment != null) {
                attachedFragment.setHasOptionsMenu(false);
                attachedFragment.onPageUnselected();
            }
        }

        @Override
        public void setPrimaryItem(Object object) {
            if (attachedFragment != null) {
                attachedFragment.onBecomePrimary();
            }
        }

        @Override
        public Fragment createPage(Context context, Bundle args) {
            AttachFragment fragment = AttachFragment.create(context, args);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void setFragment(Fragment fragment) {
            // A fragment not yet added to a FragmentManager receives the state saved when its page
            // was last destroyed; fragments of other types are ignored.
            if (fragment instanceof AttachFragment) {
                attachedFragment = (AttachFragment) fragment;
                if (attachedFragment.getFragmentManager() == null) {
                    attachedFragment.setInitialSavedState(savedState);
                }
            }
        }

        @Override
        public Fragment getFragment() {
            return attachedFragment;
        }

        @Override
        public void clearFragmentAndSaveState() {
            // State is saved and the link cleared only while the fragment is still attached to a
            // FragmentManager; otherwise both the link and the older saved state are kept.
            if (attachedFragment != null && attachedFragment.getFragmentManager() != null) {
                savedState = attachedFragment.getFragmentManager().saveFragmentInstanceState(attachedFragment);
                attachedFragment = null;
            }
        }

        @Override
        public void clearFragment() {
            attachedFragment = null;
        }

        @Override
        public boolean isCurrent() {
            return mCurrent;
        }

        @Override
        public int getAttachCount() {
            return 1;
        }
    }

    /**
     * Holder with no attachment: its page is a LoadingAttachFragment, it counts zero attachments,
     * and each fragment hook does nothing.
     */
    public static class EmptyHolder extends AbstractAttachHolder {

        private static final long serialVersionUID = -2231576059266838177L;

        @Override
        public Type getType() {
            return Type.EMPTY;
        }

        @Override
        public Fragment createPage(Context context, Bundle args) {
            return new LoadingAttachFragment();
        }

        @Override
        public void clearFragment() {

        }

        @Override
        public void clearFragmentAndSaveState() {

        }

        @Override
        public AttachInformation getAttach() {
            return null;
        }

        @Override
        public int getAttachCount() {
            return 0;
        }

        @Override
        public String getAttachName() {
            return "";
        }

        @Override
        public Fragment getFragment() {
            return null;
        }

        @Override
        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
            return null;
        }

        @Override
        public boolean isCurrent() {
            return false;
        }

        @Override
        public void restore(Object object) {

        }

        @Override
        public void setFragment(Fragment fragment) {

        }

        @Override
        public void setPrimaryItem(Object object) {

        }
    }
}
