/*
 * Shows a mail's attachments as pages of a pager, starting at the tapped one. The activity only
 * hosts GalleryFragment and the toolbar. The fragment first builds a page list from the intent:
 * the tapped attachment's holder at start_position and loading pages elsewhere. It then posts an
 * event that reads the mail's content and puts in one page per attachment. Whenever a page becomes
 * current, the fragment records its position as the activity result and hands the page's immersive
 * effect to applyImmerseEffect; back presses go first to the current page, then to the activity.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.OnBackPressedCallback;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.immerse.ImmerseEffect;
import ru.pelraro.utils.immerse.ToolbarController;

/**
 * The attachments of a mail, one page each, swiped through. It opens at the attachment tapped in
 * the mail (which grows out of its thumbnail) and shows a loading page for the others until the
 * mail's attachments are read. Each page decides the immersive mode used while it is shown; a tap
 * on a picture hides or shows the bars.
 * <p>
 * Extras: "visible_attachments" (the holder of the tapped attachment), "start_position",
 * "attachments_count", "mail_id", "mail_account", "folder_id", "from". The result carries the
 * position of the last shown attachment as "current_visible_attach_position".
 */
@LogConfig(logLevel = Level.D, logTag = "AttachmentGalleryActivity")
public class AttachmentGalleryActivity extends BaseMailActivity implements AttachFragment.ImmersiveEffectHost, AttachToolbarConfigurator {

    private static final Log LOG = Log.getLog(AttachmentGalleryActivity.class);
    private static final String GALLERY_TAG = "attachments_gallery";

    /**
     * The effect attached last; it stays null until a page that produces an effect is shown, and a
     * producer that gives null clears it again.
     */
    @Nullable
    private ImmerseEffect currentImmerseEffect;
    /**
     * Set in onCreate and handed to every effect on attach, so no page's effect can be applied
     * before onCreate has run.
     */
    private ToolbarController toolbarController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachments_gallery_activity);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        new ToolbarConfigurator().setupAttachmentGallery(this, false, toolbar, null);
        toolbarController = new ToolbarController(toolbar);
        // After a recreation the fragment manager already holds the gallery under its tag, so a
        // new one is only added on a first start.
        if (getSupportFragmentManager().findFragmentByTag(GALLERY_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gallery_container, new GalleryFragment(), GALLERY_TAG)
                    .commit();
        }
    }

    @Override
    public void configureToolbar(@NonNull AttachInformation attachInfo) {
        getSupportActionBar().setTitle(attachInfo.getFullName());
    }

    @Override
    public void onBackPressed() {
        GalleryFragment gallery = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        // The current page gets the press first; only when there is no gallery or the page does
        // not take the press does the activity handle back as usual.
        if (gallery == null || !gallery.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The effect attached last is released together with the activity; an effect that is no
        // longer attached is left alone.
        if (currentImmerseEffect != null && currentImmerseEffect.isAttached()) {
            currentImmerseEffect.detach();
        }
    }

    /**
     * Puts in place the immersive mode of the page now shown.
     */
    void applyImmerseEffect(@Nullable ImmerseEffect effect) {
        // The old effect is detached before the new one is attached, so only one acts on the
        // activity at a time; passing the same effect again detaches it and attaches it anew.
        if (currentImmerseEffect != null && currentImmerseEffect.isAttached()) {
            currentImmerseEffect.detach();
        }
        currentImmerseEffect = effect;
        if (effect != null) {
            // Attaching comes before applying, so the effect already holds the activity and the
            // toolbar controller when it changes the activity.
            effect.attach(this, toolbarController);
            effect.applyToActivity(this);
        }
    }

    @Nullable
    @Override
    public ImmerseEffect getCurrentImmerseEffect() {
        return currentImmerseEffect;
    }

    @Override
    public boolean isImmerseLocked() {
        // In multi-window mode the immersive mode is locked, whatever the page asks for.
        return isInMultiWindowMode();
    }

    /**
     * Where the tapped thumbnail stood on the mail screen: its corner in window coordinates, its
     * size, and the part of it that was visible (in its own coordinates).
     */
    public static class PreviewInfo implements Serializable {

        private static final long serialVersionUID = 6047427364116722813L;

        public int startX;
        public int startY;
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /**
     * Holds the pager and reads the mail's attachments for it.
     */
    public static class GalleryFragment extends AbstractAccessFragment {

        private ViewPager pager;
        private AttachPagerAdapter<?> adapter;
        /**
         * The page the gallery opens at; onAttachesLoaded keeps the holder found at this index.
         */
        private int startPosition;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.attachments_gallery_fragment, container, false);
            Intent intent = getActivity().getIntent();
            String mailAccount = intent.getStringExtra("mail_account");
            String mailId = intent.getStringExtra("mail_id");
            String origin = intent.getStringExtra("from");
            startPosition = intent.getIntExtra("start_position", 0);
            // There are always enough pages to reach the start position: start_position 3 with
            // attachments_count 2 gives 4 pages, and an intent with neither extra gives 1 page at
            // position 0.
            int count = Math.max(intent.getIntExtra("attachments_count", 1), startPosition + 1);
            // If this extra is absent, the start page is a loading page like all the others.
            AbstractAttachHolder visible = (AbstractAttachHolder) intent.getSerializableExtra("visible_attachments");

            List<AbstractAttachHolder> holders = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Only index startPosition can get the tapped holder; every other index gets an
                // EmptyHolder until the attachments have been read.
                holders.add(i == startPosition && visible != null ? visible : new AttachPagerAdapter.EmptyHolder());
            }
            adapter = new AttachPagerAdapter<AttachFragment>(getContext(), getChildFragmentManager(), holders,
                    mailAccount, mailId, origin, this);
            pager = view.findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // The jump is made without animation and before the listener is added, so it is not
            // reported through onPageSelected; onResume reports it instead.
            pager.setCurrentItem(startPosition, false);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onPageShown(position);
                }
            });
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Intent intent = getActivity().getIntent();
            // The mail's content is read only once the activity exists; folder_id falls back to 0
            // when the intent lacks it.
            getAccessorComponent().postEvent(new LoadAttachesEvent(this, intent.getStringExtra("mail_id"),
                    intent.getLongExtra("folder_id", 0L)));
        }

        @Override
        public void onResume() {
            super.onResume();
            // pager is null until onCreateView has run; after that, the current page is reported
            // again on every resume, so the result and the immersive mode match it.
            if (pager != null) {
                onPageShown(pager.getCurrentItem());
            }
        }

        private void onPageShown(int position) {
            // The result is rewritten on every page change, so the caller gets the last shown
            // position with RESULT_OK, even when the user never swiped.
            Intent result = new Intent();
            result.putExtra("current_visible_attach_position", position);
            getActivity().setResult(android.app.Activity.RESULT_OK, result);
            // The shown page may also be a loading page, so it is reached through its interfaces.
            Object primary = adapter.getPrimaryFragment();
            // When the current page produces no effect, or the host is another activity, the
            // effect already in place stays.
            if (primary instanceof ImmerseEffectProducer && getActivity() instanceof AttachmentGalleryActivity) {
                ((AttachmentGalleryActivity) getActivity()).applyImmerseEffect(((ImmerseEffectProducer) primary).getImmerseEffect());
            }
        }

        boolean onBackPressed() {
            Object primary = adapter != null ? adapter.getPrimaryFragment() : null;
            // False, and so handled by the activity, when there is no adapter, no current page, or
            // the page is not a back callback.
            return primary instanceof OnBackPressedCallback && ((OnBackPressedCallback) primary).onBackPressed();
        }

        /**
         * The mail's attachments are known: every page gets its attachment; the tapped one keeps
         * its holder (and so its preview and saved state).
         */
        void onAttachesLoaded(List<Attach> attaches) {
            // Only the start page can keep its holder, and only when that holder already holds an
            // attachment (type ATTACH) rather than a loading page; every other index gets a new
            // holder built from the loaded attachment.
            List<AbstractAttachHolder> current = adapter.getAttachHolders();
            List<AbstractAttachHolder> holders = new ArrayList<>(attaches.size());
            for (int i = 0; i < attaches.size(); i++) {
                if (i == startPosition && i < current.size()
                        && current.get(i).getType() == AbstractAttachHolder.Type.ATTACH) {
                    holders.add(current.get(i));
                } else {
                    holders.add(new AttachPagerAdapter.AttachHolder((AttachInformation) attaches.get(i), null, false));
                }
            }
            // With no attachments loaded, the adapter keeps its pages, loading ones included;
            // otherwise the page count becomes the number loaded, which may differ from
            // attachments_count.
            if (!holders.isEmpty()) {
                adapter.setAttachments(holders);
            }
        }

        private static class LoadAttachesEvent extends FragmentAccessEvent<GalleryFragment, DataManager.SelectMailContentListener> {

            private static final long serialVersionUID = -3813958012474003406L;

            private final String mailId;
            private final long folderId;

            LoadAttachesEvent(GalleryFragment owner, String mailId, long folderId) {
                super(owner);
                this.mailId = mailId;
                this.folderId = folderId;
            }

            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                // Runs the content query for this mail and folder; its answer reaches the listener
                // from getCallHandler, which is bound to the fragment that posted the event.
                getDataManagerOrThrow().selectMailContent(holder, mailId, folderId, this);
            }

            @NonNull
            @Override
            protected DataManager.SelectMailContentListener getCallHandler(@NonNull final GalleryFragment fragment) {
                return new DataManager.SelectMailContentListener() {
                    @Override
                    public void onMailContentSelected(MailMessageContent content) {
                        // Without content, the event is logged and the pages stay as they are.
                        if (content == null) {
                            LOG.w("No content of the mail " + fragment.getActivity());
                            return;
                        }
                        // Only attachments of the ATTACHMENT disposition become pages; they are
                        // copied into a new list before being handed over.
                        fragment.onAttachesLoaded(new ArrayList<>(content.getAttachList(Attach.Disposition.ATTACHMENT)));
                    }
                };
            }
        }
    }
}
