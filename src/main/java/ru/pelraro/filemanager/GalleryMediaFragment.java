/*
 * Shows one folder's thumbnails in a RecyclerView grid and toggles file selection through the
 * hosting GalleryActivity. FolderData supplies the title and bucket ids; it is set through
 * setFolderData or restored from instance state, and onResume reads it. onAttach reads layout ids
 * from the theme, and onCreateView then builds the grid, the adapter and the bottom-bar show rule,
 * which are registered with the activity's scroll delegate from onResume to onPause. The inherited
 * loader delivers lists to showThumbnails, and MediaHolder clicks reach onItemClick, which toggles
 * one file or replaces a single selection. onPrimaryClick selects or clears the whole folder, and
 * goBack returns to the folders list or finishes the activity.
 */
package ru.pelraro.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.filemanager.R;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.widget.CheckableView;
import ru.pelraro.filemanager.widget.CropCenterAndRotateImageView;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

/**
 * This fragment is responsible for showing the grid of one folder in the file browser
 * and for selecting its files.
 */
@LogConfig(logLevel = Level.V, logTag = "GalleryBrowserMediaFragment")
public class GalleryMediaFragment extends GalleryLoaderFragment implements AdapterView.OnItemClickListener {

    private final static Log log = Log.getLog(GalleryMediaFragment.class);

    private GridLayoutManager mLayoutManager;
    private GridAdapter mAdapter;
    /**
     * Created in onCreateView because it needs both the layout manager and the adapter; the same
     * instance is added in onResume and removed in onPause.
     */
    private BaseBrowser.BottomBarShowRule mBottomBarShowRule;
    /**
     * Both layout ids come from theme attributes in readStyleAttributes, falling back to the
     * default fragment and item layouts.
     */
    private int mFragmentLayoutId;
    private int mItemLayoutId;
    /**
     * Set in onAttach from the host activity, which must be a GalleryActivity.
     */
    private BrowserSelectionInterface<SelectedFileInfo> mBrowserSelection;

    /**
     * Data of the folder being shown
     */
    private FolderData folderData;
    /**
     * Looked up in onCreateView; it stays null if the layout has no view with that id.
     */
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the folder saved under "folder" in onSaveInstanceState; on first creation
            // it must come from setFolderData instead.
            folderData = (FolderData) savedInstanceState.getSerializable("folder");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(getHomeAsUpIndicator());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(folderData.getFolderName());

            GalleryActivity activity = (GalleryActivity) getActivity();
            // The action is enabled only in unlimited-selection mode.
            activity.setActionEnabled(activity.isSelectionUnlimited());
        }
        ((BaseBrowser) getActivity()).getScrollListenerDelegate().addRule(getShowRule());
    }

    @Override
    public void onPause() {
        // Removes the same rule instance that onResume added, so the scroll delegate stops driving
        // the bottom bar for this grid while the fragment is paused.
        super.onPause();
        ((BaseBrowser) getActivity()).getScrollListenerDelegate().removeRule(getShowRule());
    }

    private ToolBarAnimator.ShowRule getShowRule() {
        return mBottomBarShowRule;
    }

    @DrawableRes
    protected int getHomeAsUpIndicator() {
        return R.drawable.ic_gallery_home_as_up;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("folder", folderData);
    }

    public void setFolderData(FolderData folderData) {
        this.folderData = folderData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Fills the inherited params field that filterThumbnails reads to drop videos or
            // images.
            params = (GalleryParams) getArguments().getSerializable("GALLERY_SHOW_EXTRA_PARAMS");
        }
        final View view = inflater.inflate(mFragmentLayoutId, container, false);
        setRecyclerView((RecyclerView) view.findViewById(R.id.gallery_recycler_view));
        mLayoutManager = new GridLayoutManager(getActivity(), getColumnCount());
        getRecyclerView().setLayoutManager(mLayoutManager);
        mAdapter = createAdapter();
        // Stable ids come from getItemId, which returns the thumbnail id.
        mAdapter.setHasStableIds(true);
        addDecorators(getRecyclerView(), mLayoutManager, mAdapter);
        mBottomBarShowRule = new BaseBrowser.BottomBarShowRule(mLayoutManager, mAdapter);
        emptyView = view.findViewById(R.id.gallery_empty_view);

        getRecyclerView().setAdapter(mAdapter);
        ToolBarAnimator.InnerScrollListenerDelegate scrollListenerDelegate = ((BaseBrowser) getActivity()).getScrollListenerDelegate();
        // setOnScrollListener replaces any earlier listener, leaving only the toolbar animator's
        // listener wired to the activity's delegate.
        getRecyclerView().setOnScrollListener(new ToolBarAnimatorImpl.RecyclerViewOnScrollListener(getActivity(), scrollListenerDelegate));
        return view;
    }

    @NonNull
    protected GridAdapter createAdapter() {
        return new GridAdapter(getActivity());
    }

    @Override
    protected View getEmptyView() {
        return emptyView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int getTileSize() {
        return getResources().getDimensionPixelSize(R.dimen.gallery_tile_size);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must be a GalleryActivity; later code casts getActivity() to GalleryActivity
        // and BaseBrowser without checking.
        if (activity instanceof GalleryActivity) {
            mBrowserSelection = (GalleryActivity) activity;
        } else {
            throw new IllegalStateException(activity + " must extends GalleryActivity");
        }
        // Run in onAttach so that the layout ids are ready before onCreateView inflates them.
        readStyleAttributes();
    }

    private void readStyleAttributes() {
        TypedArray stylable = null;
        try {
            // With a null attribute set only theme values are read, and the finally block recycles
            // the TypedArray even if reading throws.
            stylable = getActivity().getTheme().obtainStyledAttributes(null, R.styleable.GalleryMediaFragment, 0, 0);
            mFragmentLayoutId = stylable.getResourceId(R.styleable.GalleryMediaFragment_fragmentLayout, R.layout.gallery_media_fragment);
            mItemLayoutId = stylable.getResourceId(R.styleable.GalleryMediaFragment_itemLayout, R.layout.gallery_media_item);
        } finally {
            if (stylable != null) {
                stylable.recycle();
            }
        }
    }

    @Override
    public void goBack() {
        GalleryActivity activity = (GalleryActivity) getActivity();
        if (activity == null) {
            return;
        }
        // A folder with content, or one tied to specific buckets, navigates back within the
        // gallery; otherwise the whole activity finishes.
        if (hasContent() || getBucketIds() != null) {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            // With no back stack, the folders fragment is built from the intent's params, or from
            // null when the extra is absent.
            if (backStackCount == 0) {
                GalleryParams params = null;
                if (activity.getIntent().getSerializableExtra("GALLERY_SHOW_EXTRA_PARAMS") != null) {
                    params = (GalleryParams) activity.getIntent().getSerializableExtra("GALLERY_SHOW_EXTRA_PARAMS");
                }
                activity.showFragment(activity.createFoldersFragment(params), false);
            } else {
                fragmentManager.popBackStack();
                // Applies the pop immediately instead of waiting for the next frame.
                fragmentManager.executePendingTransactions();
            }
        } else {
            activity.finish();
        }
    }

    @Override
    protected Collection<Long> getBucketIds() {
        // An empty bucket set is reported as null, which gives loader id 0 and no bucket selection
        // in the base class.
        return folderData.getFolderBucketIds().isEmpty() ? null : folderData.getFolderBucketIds();
    }

    @Override
    protected void showThumbnails(List<Thumbnail> thumbnails) {
        // The adapter keeps this exact list, and later removals in onItemClick and
        // deselectMissingFiles change it in place.
        mAdapter.setThumbnails(thumbnails);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public BrowserSelectionInterface<SelectedFileInfo> getBrowserSelection() {
        return mBrowserSelection;
    }

    @Override
    public void onPrimaryClick() {
        List<Thumbnail> thumbnails = mAdapter.getThumbnails();
        // The adapter has no list before the first load finishes.
        if (thumbnails == null) {
            return;
        }
        // Files whose paths fail the check are deselected and dropped from the adapter's list
        // before counting, so the counts below cover only usable files.
        deselectMissingFiles(thumbnails);
        List<SelectedFileInfo> inFolderFiles = new ArrayList<>(thumbnails.size());
        for (Thumbnail thumbnail : thumbnails) {
            inFolderFiles.add(SelectedFileInfo.fromThumbnail(thumbnail));
        }

        // numSelected counts folder files already in the activity's selection; the match is by id,
        // through SelectedFileInfo.equals.
        int numSelected = 0;
        for (SelectedFileInfo selectedFileInfo : inFolderFiles) {
            if (mBrowserSelection.isSelected(selectedFileInfo)) {
                numSelected++;
            }
        }

        // select all unless everything is already selected, in which case deselect all
        if (numSelected != thumbnails.size()) {
            // For example, with 10 files and 7 selected, the 3 unselected files get selected; with
            // all 10 selected, the else branch clears all 10. An empty folder gives 0 == 0, and
            // nothing changes.
            for (SelectedFileInfo selectedFileInfo : inFolderFiles) {
                if (!mBrowserSelection.isSelected(selectedFileInfo)) {
                    mBrowserSelection.setSelected(selectedFileInfo, true);
                }
            }
        } else {
            for (SelectedFileInfo selectedFileInfo : inFolderFiles) {
                mBrowserSelection.setSelected(selectedFileInfo, false);
            }
        }
        // A full refresh is used because any number of checkboxes may have changed.
        mAdapter.notifyDataSetChanged();
        mBrowserSelection.updateSelection();
        // updateEmptyView can only show the empty view, never hide it.
        updateEmptyView();
    }

    private void deselectMissingFiles(List<Thumbnail> thumbnails) {
        Iterator<Thumbnail> iterator = thumbnails.iterator();
        while (iterator.hasNext()) {
            Thumbnail next = iterator.next();
            String filePath = next.getUri().getPath();
            if (!FileUtils.isNonEmptyFilePath(filePath)) {
                mBrowserSelection.setSelected(SelectedFileInfo.fromThumbnail(next), false);
                iterator.remove();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getAdapterPosition returns NO_POSITION when the holder is no longer bound to an item, so
        // such clicks are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        SelectedFileInfo selectedFileInfo = SelectedFileInfo.fromThumbnail(mAdapter.getThumbnail(position));
        GalleryActivity activity = (GalleryActivity) getActivity();
        String filePath = selectedFileInfo.getFilePath();
        // A file whose path fails FileUtils.isNonEmptyFilePath is deselected and its tile removed,
        // instead of being toggled.
        if (!FileUtils.isNonEmptyFilePath(filePath)) {
            mBrowserSelection.setSelected(selectedFileInfo, false);
            mAdapter.getThumbnails().remove(position);
            mAdapter.notifyItemRemoved(position);
        } else {
            // Unlimited mode flips just the clicked file.
            if (activity.isSelectionUnlimited()) {
                boolean selected = mBrowserSelection.isSelected(selectedFileInfo);
                mBrowserSelection.setSelected(selectedFileInfo, !selected);
            } else {
                // Single-selection mode drains the previous selection, selects the clicked file,
                // and then refreshes the tiles of the drained files that sit in this grid so their
                // checkboxes clear.
                List<SelectedFileInfo> selectedFileInfos = ((GalleryActivity) getActivity()).drainSelectedFiles();
                mBrowserSelection.setSelected(selectedFileInfo, true);
                for (SelectedFileInfo info : selectedFileInfos) {
                    int index = mAdapter.indexOfFile(info);
                    if (index >= 0) {
                        mAdapter.notifyItemChanged(index);
                    }
                }
            }
            // Refreshes the clicked tile so its checkbox shows the new state.
            mAdapter.notifyItemChanged(position);
        }
        mBrowserSelection.updateSelection();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // This only turns the empty view on when the last tile has been removed.
        if (mAdapter.getThumbnails().size() == 0) {
            setEmptyViewVisibility(View.VISIBLE);
        }
    }

    @LogConfig(logLevel = Level.V, logTag = "GridAdapter")
    public class GridAdapter extends RecyclerView.Adapter<MediaHolder> {

        private final Log log = Log.getLog(GridAdapter.class);
        /**
         * Null until setThumbnails is called; getItemCount and getItemId treat null as an empty
         * grid.
         */
        private List<Thumbnail> thumbnails;
        private int thumbnailSize;
        /**
         * Sized for the visible tiles plus 5; for example, 3 columns by 5 rows gives 20 tiles
         * passed to computeCacheSize.
         */
        private long cacheSize;
        private ThumbnailCallback thumbnailCallback;
        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
            thumbnailSize = getColumnWidth();
            cacheSize = computeCacheSize(getColumnCount() * getRowCount() + 5);
            thumbnailCallback = new ThumbnailCallback(getBrokenResourceProvider());
        }

        @Override
        public int getItemCount() {
            return thumbnails == null ? 0 : thumbnails.size();
        }

        public Thumbnail getThumbnail(int i) {
            return thumbnails != null ? thumbnails.get(i) : null;
        }

        /**
         * Matches by id and returns the first index, or -1 when there is no list or no match.
         */
        public int indexOfFile(SelectedFileInfo file) {
            if (thumbnails != null) {
                for(int i=0;i < thumbnails.size();i++) {
                   if (thumbnails.get(i).getId() == file.getId()) {
                       return i;
                   }
                }
            }
            return -1;
        }

        @Override
        public final MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            log.d("onCreateViewHolder");
            return createHolder(parent);
        }

        @NonNull
        protected MediaHolder createHolder(ViewGroup parent) {
            return new MediaHolder(parent, mItemLayoutId, GalleryMediaFragment.this);
        }

        @Override
        public void onBindViewHolder(MediaHolder holder, int position) {
            Thumbnail thumbnail = getThumbnail(position);
            holder.thumbnail = thumbnail;
            log.d("onBindViewHolder, holder.item.mediaId = " + holder.thumbnail.getId() + ", position = " + position + ", view = " + holder.image.getTag());
            holder.infoView.setVisibility(thumbnail.getPlaybackData() != null ? View.VISIBLE : View.GONE);
            // The placeholder background is set and the old image cleared before the asynchronous
            // load, so a reused view does not show the previous item's bitmap while loading.
            holder.image.setBackgroundDrawable(getBrokenResourceProvider().getImageBackground());
            holder.image.setImageDrawable(null);
            AsyncThumbnailLoaderImpl.getInstance(context).load(thumbnail, holder.image, thumbnailSize, thumbnailSize, thumbnailCallback, cacheSize);
            // The checkbox reflects the activity's selection, matched by thumbnail id.
            holder.checkBox.setChecked(mBrowserSelection.isSelected(SelectedFileInfo.fromThumbnail(thumbnail)));
        }

        @Override
        public void onViewDetachedFromWindow(MediaHolder holder) {
            super.onViewDetachedFromWindow(holder);
            log.d("onViewDetached, holder.item.mediaId = " + holder.thumbnail.getId() + ", position = " + holder.getAdapterPosition() + ", view = " + holder.itemView);
        }

        @Override
        public void onViewRecycled(MediaHolder holder) {
            super.onViewRecycled(holder);
            // Drops the bitmap reference when the view goes back to the pool.
            holder.image.setImageDrawable(null);
            log.d("onViewRecycled, holder.item.mediaId = " + holder.thumbnail.getId() + ", position = " + holder.getAdapterPosition() + ", view = " + holder.itemView);
        }

        @Override
        public void onViewAttachedToWindow(MediaHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 when there is no list.
            if (thumbnails != null) return thumbnails.get(position).getId();
            else return 0;
        }

        public List<Thumbnail> getThumbnails() {
            return thumbnails;
        }

        public void setThumbnails(List<Thumbnail> thumbnails) {
            this.thumbnails = thumbnails;
            // A full refresh, because the whole list may differ.
            super.notifyDataSetChanged();
        }
    }

    public static class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The item last bound by onBindViewHolder; the detach and recycle logs read it.
         */
        Thumbnail thumbnail;
        AdapterView.OnItemClickListener clickListener;
        CropCenterAndRotateImageView image;
        CheckableView checkBox;
        ImageView overlay;
        @Nullable
        TextView metadataView;
        View infoView;

        public MediaHolder(ViewGroup parent, @LayoutRes int layout, AdapterView.OnItemClickListener listener) {
            // Inflates the item layout against the parent without attaching it; RecyclerView adds
            // the view itself.
            super(((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false));
            clickListener = listener;
            itemView.setOnClickListener(this);
            image = (CropCenterAndRotateImageView) itemView.findViewById(R.id.thumbnail_image);
            image.init();
            checkBox = (CheckableView) itemView.findViewById(R.id.thumbnail_checkbox);
            // The checkbox background is regenerated at every layout change. This first call runs
            // before layout, when width and height are 0, so IconGenerator returns null and the
            // background stays empty until the first layout.
            IconGeneratorListener iconGeneratorListener = new IconGeneratorListener(parent.getContext(), true);
            checkBox.addOnLayoutChangeListener(iconGeneratorListener);
            iconGeneratorListener.updateBackground(checkBox);
            overlay = (ImageView) itemView.findViewById(R.id.thumbnail_overlay);
            // The overlay view is optional in custom item layouts.
            if (overlay != null) {
                overlay.setImageDrawable(parent.getContext().getDrawable(R.drawable.thumbnail_overlay));
            }
            metadataView = (TextView) itemView.findViewById(R.id.thumbnail_metadata);
            log.d("metadata view : " + metadataView);
            infoView = itemView.findViewById(R.id.thumbnail_video_info);
        }

        @Override
        public void onClick(View v) {
            // The parent argument is null; the position may be NO_POSITION, which onItemClick
            // ignores.
            clickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
        }
    }

    /**
     * data for folder.
     */
    public static class FolderData implements Serializable {
        /**
         * Instances are stored in the fragment's saved state through Serializable.
         */
        private static final long serialVersionUID = -313395024291517651L;
        private final String mFolderName;

        // may hold several bucket ids
        private Set<Long> mFolderBucketIds = new HashSet<>();

        public FolderData(String folderName, Collection<Long> folderIds) {
            mFolderName = folderName;
            mFolderBucketIds.addAll(folderIds);
        }

        public String getFolderName() {
            return mFolderName;
        }

        public Set<Long> getFolderBucketIds() {
            // Returns the live set, so callers see and can change the folder's ids.
            return mFolderBucketIds;
        }
    }
}
