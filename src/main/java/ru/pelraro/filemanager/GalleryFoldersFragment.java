/*
 * Builds the gallery's folder list from the thumbnails passed to showThumbnails and shows it as a
 * grid of folder cards. Each thumbnail counts toward an all-items entry and toward either a camera
 * entry, when its path starts with a camera directory, or an entry per bucket name matched
 * regardless of case. Every entry keeps its newest thumbnails, with selected items held apart from
 * unselected ones. The list runs all, camera, then named folders sorted by lowercased name. The
 * adapter picks one of four card layouts by preview count and loads previews asynchronously, and
 * tapping a card hands its entry to the host callback.
 */
package ru.pelraro.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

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
import ru.pelraro.utils.DirectoryUtils;

@LogConfig(logTag = "GalleryBrowserFoldersFragment", logLevel = Level.I)
public class GalleryFoldersFragment
        extends GalleryLoaderFragment {

    /**
     * Most preview thumbnails kept per folder, never below 1; the preview arrays have 4 slots, so
     * larger values behave as 4.
     */
    private int thumbnailsPerFolder;
    private FoldersAdapter adapter;
    private BrowserSelectionInterface<SelectedFileInfo> selectionInterface;
    private BrowserCallbackInterface<MediaFolderData> callback;

    private View emptyView;
    /**
     * Added to the host's scroll listener delegate in onResume and removed in onPause.
     */
    private BaseBrowser.BottomBarShowRule bottomBarRule;
    private static final Log log = Log.getLog(GalleryFoldersFragment.class);
    private int gridLayoutId;
    private int layoutForSingle;
    private int layoutForDouble;
    private int layoutForTriple;
    private int layoutForQuad;
    /**
     * Read once when the class loads and used as path prefixes by isInCameraDirectory.
     */
    private static final String[] cameraPaths = DirectoryUtils.getCameraDirectories();

    /**
     * Creates the fragment with the given gallery params as arguments.
     */
    public static GalleryFoldersFragment newInstance(GalleryParams params) {
        GalleryFoldersFragment frag = new GalleryFoldersFragment();
        Bundle args = createArguments(params);
        frag.setArguments(args);
        return frag;
    }

    protected static Bundle createArguments(GalleryParams params) {
        Bundle args = new Bundle(1);
        // Same key that onCreateView reads the params back from.
        args.putSerializable("GALLERY_SHOW_EXTRA_PARAMS", params);
        return args;
    }

    /**
     * Has no bucket ids, so its stable item id is the hash of an empty set, 0.
     */
    public static MediaFolderData createAllFolder(Context context) {
        return new MediaFolderData(context.getString(R.string.b));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needs arguments built by createArguments; gridLayoutId was read in onAttach, which runs
        // before this.
        params = (GalleryParams) getArguments().getSerializable("GALLERY_SHOW_EXTRA_PARAMS");
        View view = inflater.inflate(gridLayoutId, container, false);
        setRecyclerView((RecyclerView) view.findViewById(R.id.w));

        // The adapter constructor reads column and row counts and the bitmap cache, so the
        // fragment must already be attached to a GalleryActivity.
        adapter = new FoldersAdapter(getActivity());
        // Must come before setAdapter, because RecyclerView.Adapter refuses to change stable-id
        // mode once it has observers.
        adapter.setHasStableIds(true);

        emptyView = view.findViewById(R.id.j);
        // Span count is taken from the display width once, when the view is created.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getColumnCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        bottomBarRule = new BaseBrowser.BottomBarShowRule(layoutManager, adapter);
        getRecyclerView().setLayoutManager(layoutManager);
        addDecorators(getRecyclerView(), layoutManager, adapter);
        getRecyclerView().setAdapter(adapter);
        ToolBarAnimator.InnerScrollListenerDelegate delegate = ((BaseBrowser)getActivity()).getScrollListenerDelegate();
        getRecyclerView().setOnScrollListener(new ToolBarAnimatorImpl.RecyclerViewOnScrollListener(getActivity(), delegate));

        return view;
    }

    @Nullable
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
        return getResources().getDimensionPixelSize(R.dimen.a);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after super.onAttach has read the base style attributes. The host serves as both
        // the open callback and the selection source, and any other host throws at once.
        if(activity instanceof GalleryActivity) {
            GalleryActivity ga = (GalleryActivity)activity;
            callback = ga;
            selectionInterface = ga;
        } else {
            throw new IllegalStateException(activity + " must extends GalleryActivity");
        }
        loadLayoutAttributes();
        
    }

    private ToolBarAnimator.ShowRule getBottomBarRule() {
        return bottomBarRule;
    }

    /**
     * Falls back to built-in layouts for the grid and the four card sizes, and to 4 thumbnails per
     * folder.
     */
    private void loadLayoutAttributes() {
        TypedArray a = null;
        try {
            a = getActivity().getTheme().obtainStyledAttributes(
                    null,
                    R.styleable.W,
                    0, 0);
            gridLayoutId = a.getResourceId(R.styleable.W_galleryFolderGridLayout, R.layout.j);

            layoutForSingle = a.getResourceId(R.styleable.W_galleryFolderSingleLayout, R.layout.f);
            layoutForDouble = a.getResourceId(R.styleable.W_galleryFolderDoubleLayout, R.layout.g);
            layoutForTriple = a.getResourceId(R.styleable.W_galleryFolderTripleLayout, R.layout.h);
            layoutForQuad = a.getResourceId(R.styleable.W_galleryFolderQuadLayout, R.layout.i);

            thumbnailsPerFolder = Math.max(1, a.getInteger(R.styleable.W_galleryThumbnailsPerFolder, 4));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void showThumbnails(List<Thumbnail> thumbnails) {
        buildFolders(thumbnails);
    }

    /**
     * The camera and all entries are created fresh on each call. The all entry is listed only when
     * there is at least one item, and the camera entry only when at least one item lies in a
     * camera directory.
     */
    private void buildFolders(List<Thumbnail> thumbnails) {
        Map<String, MediaFolderData> folders = new TreeMap<String, MediaFolderData>();
        MediaFolderData camera = new MediaFolderData(getString(R.string.c));
        camera.isCameraFolder = true;
        MediaFolderData total = createAllFolder(getContext());
        distributeThumbnails(thumbnails, folders, total, camera);

        List<MediaFolderData> list = new ArrayList<MediaFolderData>();
        if (total.totalCount > 0) {
            list.add(total);
        }
        if (camera.bucketIds != null && camera.bucketIds.size() > 0) {
            list.add(camera);
        }
        // TreeMap returns values in key order, so folders appear sorted by lowercased bucket name.
        list.addAll(folders.values());
        adapter.setData(list);
    }

    private void distributeThumbnails(List<Thumbnail> thumbnails,
            Map<String, MediaFolderData> folders,
            MediaFolderData total,
            MediaFolderData camera) {
        for (Thumbnail item : thumbnails) {
            addThumbnailToFolder(item, folders, total, camera);
        }
    }

    private void addThumbnailToFolder(
            Thumbnail item,
            Map<String, MediaFolderData> folders,
            MediaFolderData total,
            MediaFolderData camera) {
        // Camera items share one entry whatever their bucket, which collects every distinct bucket
        // id they come from.
        MediaFolderData folder = camera;

        // items outside the camera directories are grouped by bucket name
        if (!isInCameraDirectory(item)) {
            // Keyed by lowercased name, so buckets whose names differ only in case merge into one
            // entry; the first item seen sets the displayed name.
            folder = folders.get(item.getBucketName().toLowerCase());
            if (folder == null) {
                folder = new MediaFolderData(item.getBucketId(), item.getBucketName());
                folders.put(folder.name.toLowerCase(), folder);
            }
        }
        // bucketIds is a set, so a repeated id is stored once, while the counts grow for every
        // item.
        folder.bucketIds.add(item.getBucketId());
        folder.totalCount++;
        total.totalCount++;
        // Selection is looked up with the item id and an empty second value. A selected item feeds
        // the selected previews and counts, and an unselected one the plain previews, in both its
        // folder and the all entry.
        if (selectionInterface.isSelected(new SelectedFileInfo(item.getId(), ""))) {
            folder.selectedCount++;
            addTopThumbnail(folder.selectedImageList, item);
            total.selectedCount++;
            addTopThumbnail(total.selectedImageList, item);
        } else {
            addTopThumbnail(folder.imageList, item);
            addTopThumbnail(total.imageList, item);
        }
    }

    private boolean isInCameraDirectory(Thumbnail item) {
        for (String path : cameraPaths) {
            // Plain string prefix test of the URI path; the first matching camera directory ends
            // the search.
            if (item.getUri().getPath().startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first min(length, thumbnailsPerFolder) slots sorted newest first by modification
     * date. Dates [10, 8, 5, 3] with a new item dated 9: slot 1 holds 8 < 9, so 8 and 5 shift
     * right, 3 drops, and the result is [10, 9, 8, 5]. When full, an item no newer than the oldest
     * stored one is skipped, and equal dates go after existing ones.
     */
    private void addTopThumbnail(Thumbnail[] array, Thumbnail item) {
        for (int i = 0; i < Math.min(array.length, thumbnailsPerFolder); i++) {
            if (array[i] == null) {
                array[i] = item;
                break;
            } else if (array[i].getDateModified() < item.getDateModified()) {
                // The copy length stays inside the limit, so the last in-range slot is overwritten
                // and nothing is copied past it.
                System.arraycopy(array, i, array, i + 1, Math.min(array.length, thumbnailsPerFolder) - 1 - i);
                array[i] = item;
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null) {
            setupActionBar();
        }
        ((BaseBrowser)getActivity()).getScrollListenerDelegate().addRule(getBottomBarRule());

    }

    /**
     * Runs on every resume, so coming back to this screen restores its title and up indicator and
     * calls setActionEnabled(false) again.
     */
    protected void setupActionBar() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(getHomeAsUpIndicator());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.e);
        ((GalleryActivity) getActivity()).setActionEnabled(false);
    }

    @DrawableRes
    protected int getHomeAsUpIndicator() {
        return R.drawable.e;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseBrowser)getActivity()).getScrollListenerDelegate().removeRule(getBottomBarRule());

    }

    @LogConfig(logTag = "FoldersAdapter", logLevel = Level.V)
    class FoldersAdapter extends RecyclerView.Adapter {

        private final Log log = Log.getLog(FoldersAdapter.class);

        private final LayoutInflater inflater;
        private List<MediaFolderData> folders;
        /**
         * Cache share passed to every thumbnail load; fixed at construction.
         */
        private long bitmapCacheSize;
        private int itemWidth;
        private final String unknownFolderName;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFolderHolder((FolderHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFolderHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            unbindFolderHolder((FolderHolder) holder);
        }

        public FoldersAdapter(Context context) {
            unknownFolderName = context.getString(R.string.d);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Sized for one screen of folders with full previews, plus 5: 4 previews, 3 columns
            // and 5 rows give 65 images, and a cache size of 1000 then yields round(1000 / 65 *
            // 0.7) = 11.
            bitmapCacheSize = computeCacheSize(thumbnailsPerFolder * getColumnCount() * getRowCount() + 5);

            // Each thumbnail is requested as a square as wide as one column.
            itemWidth = getColumnWidth();
        }

        public void setData(List<MediaFolderData> folders) {
            this.folders = folders;
            // Replaces the whole list and rebinds everything; stable ids let RecyclerView match
            // existing cards by their bucket-id hash.
            super.notifyDataSetChanged();
            log.d("setData ");

        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        public MediaFolderData getFolder(int position) {
            return folders == null ? null : folders.get(position);
        }

        class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titleView;
            CheckableView checkView;
            /**
             * Image views the inflated card layout lacks stay null, so other code either checks
             * for null or relies on the view type matching the preview count.
             */
            CropCenterAndRotateImageView[] thumbViews = new CropCenterAndRotateImageView[4];
            TextView countView;
            MediaFolderData folder;
            IconGeneratorListener iconGeneratorListener;

            public FolderHolder(ViewGroup parent, int viewType) {
                // viewType picks the layout resource, so a holder is reused only for entries with
                // the same preview count.
                super(inflater.inflate(getLayoutResId(viewType), parent, false));
                itemView.setOnClickListener(this);

                titleView = (TextView) itemView.findViewById(R.id.e);
                thumbViews[0] = (CropCenterAndRotateImageView) itemView.findViewById(R.id.n);
                thumbViews[1] = (CropCenterAndRotateImageView) itemView.findViewById(R.id.o);
                thumbViews[2] = (CropCenterAndRotateImageView) itemView.findViewById(R.id.p);
                thumbViews[3] = (CropCenterAndRotateImageView) itemView.findViewById(R.id.q);
                for(CropCenterAndRotateImageView imageView: thumbViews) {
                    if (imageView != null) {
                        imageView.prepareForThumbnails();
                    }
                }
                checkView = (CheckableView) itemView.findViewById(R.id.f);
                countView = (TextView) itemView.findViewById(R.id.r);
            }

            @Override
            public void onClick(View v) {
                // folder is the entry from the most recent bind.
                callback.onItemOpened(folder);
            }
        }

        @Override
        public long getItemId(int i) {
            // Hash of the bucket id set: the all entry gets 0, and entries with the same bucket
            // ids share an id.
            return folders == null ? -1 : folders.get(i).bucketIds.hashCode();
        }

        public FolderHolder createFolderHolder(ViewGroup viewGroup, int i) {
            log.d("onCreateViewHolder");
            return new FolderHolder(viewGroup, i);
        }

        public void unbindFolderHolder(FolderHolder folderHolder) {
            super.onViewRecycled(folderHolder);
            MediaFolderData folder = folderHolder.folder;
            log.d("onViewRecycled, start " + folder.name + ", toString = " + folder.toString());
            // Clears every preview when the card is recycled, so a reused card starts empty.
            for(CropCenterAndRotateImageView imageView: folderHolder.thumbViews) {
                if(imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }
            log.d("onViewRecycled, finish " + folder.name);
        }

        public void bindFolderHolder(FolderHolder folderHolder, int position) {
            MediaFolderData folder = getFolder(position);
            folderHolder.folder = folder;
            log.d("onBindViewHolder, start " + folderHolder.folder.name);
            folderHolder.titleView.setText(folder.name);

            // Cards without a check view have no selection badge to update.
            if (folderHolder.checkView != null) {
                folderHolder.checkView.setChecked(folder.selectedCount > 0);
                // A new listener is added on every bind, replacing the one from the previous bind.
                IconGeneratorListener iconGeneratorListener =
                        new IconGeneratorListener(getContext(), true);

                // The previous bind's listener is removed first, so at most one stays attached to
                // the check view.
                if (folderHolder.iconGeneratorListener != null) {
                    folderHolder.checkView.removeOnLayoutChangeListener(folderHolder.iconGeneratorListener);
                }
                folderHolder.iconGeneratorListener = iconGeneratorListener;
                folderHolder.checkView.addOnLayoutChangeListener(iconGeneratorListener);
                // Paints the background now, since the layout-change listener fires only on later
                // layout changes.
                iconGeneratorListener.updateBackground(folderHolder.checkView);
            }

            // If any item is selected, only selected items are previewed. getItemViewType makes
            // the same choice, so the card layout fits the thumbnails loaded here.
            if (folder.selectedImageList[0] != null) {
                loadThumbnails(folder.selectedImageList, folderHolder.thumbViews);
            } else {
                loadThumbnails(folder.imageList, folderHolder.thumbViews);
            }
            String count = String.valueOf(folder.totalCount);
            if (folderHolder.countView != null) {
                folderHolder.countView.setText(count);
                // The total count is hidden while anything in the folder is selected.
                folderHolder.countView.setVisibility(folder.selectedCount > 0 ? View.GONE : View.VISIBLE);
            }
            log.d("onBindViewHolder, finish " + folderHolder.folder.name);
        }

        @Override
        public int getItemViewType(int position) {
            MediaFolderData item = getFolder(position);
            return getLayoutType(item.selectedImageList[0] == null ? item.imageList : item.selectedImageList);
        }

        /**
         * Preview count minus one: [a, b, null, null] gives 1, the double layout. Slot 0 is always
         * filled for listed entries, because each has at least one item and the unselected list is
         * used only when no item is selected.
         */
        private int getLayoutType(Thumbnail[] images) {
            if (images[1] == null) {
                return Math.min(0, thumbnailsPerFolder - 1);
            } else if (images[2] == null) {
                return Math.min(1, thumbnailsPerFolder - 1);
            } else  if (images[3] == null) {
                return Math.min(2, thumbnailsPerFolder - 1);
            }
            return Math.min(3, thumbnailsPerFolder - 1);
        }

        /**
         * getLayoutType only produces 0 to 3, the four cases handled here.
         */
        private int getLayoutResId(int viewType) {
            switch (viewType) {
                case 0:
                    return layoutForSingle;
                case 1:
                    return layoutForDouble;
                case 2:
                    return layoutForTriple;
                case 3:
                    return layoutForQuad;
                default:
                    throw new IllegalArgumentException();
            }
        }

        private void loadThumbnails(Thumbnail[] images, CropCenterAndRotateImageView[] thumbViews) {
            // Stops at the first empty slot; thumbViews[i] exists for every filled slot because
            // the view type came from the same array.
            for (int i = 0; i < images.length; i++) {
                if (images[i] == null) {
                    break;
                }
                adapter.loadThumbnail(images[i], thumbViews[i]);
            }
        }

        private void loadThumbnail(Thumbnail item, CropCenterAndRotateImageView imageView) {
            // Sets the placeholder background and clears the old image before the async load, so a
            // reused card does not show the previous folder's thumbnails while loading.
            imageView.setBackgroundResource(R.color.b);
            imageView.setImageDrawable(null);

            AsyncThumbnailLoaderImpl
                    .getInstance(getContext())
                    .load(
                            item,
                            imageView,
                            itemWidth,
                            itemWidth,
                            new ThumbnailCallback(getBrokenResourceProvider()),
                            bitmapCacheSize);
        }
    }

    @LogConfig(logTag = "MediaFolderData", logLevel = Level.V)
    public static class MediaFolderData {
        private static final Log log = Log.getLog(MediaFolderData.class);

        boolean isCameraFolder;
        Set<Long> bucketIds = new HashSet<Long>(1);
        final String name;
        Thumbnail[] imageList = new Thumbnail[4];
        Thumbnail[] selectedImageList = new Thumbnail[4];
        int selectedCount;
        int totalCount;

        MediaFolderData(long id, String name) {
            bucketIds.add(id);
            this.name = name;
        }

        MediaFolderData(String name) {
            this.name = name;
        }

        @Override
        public int hashCode() {
            // XOR of the bucket ids, which matches equals since equal sets give equal XORs; an
            // empty set hashes to 0.
            long hash = 0;
            for (Long id: bucketIds) {
                hash ^= id;
            }
            return (int) hash;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality depends only on bucket ids, not on the name or counts.
            if (obj == null) return false;
            if (!(obj instanceof MediaFolderData)) return false;
            if (bucketIds.size() != ((MediaFolderData) obj).bucketIds.size()) return false;
            return bucketIds.equals(((MediaFolderData) obj).bucketIds);
        }

        public GalleryMediaFragment.FolderData toFolderData() {
            // Carries the name and bucket ids over for GalleryMediaFragment.
            return new GalleryMediaFragment.FolderData(name, bucketIds);
        }

        @Override
        public String toString() {
            return "MediaFolderData{" +
                    "isCameraFolder=" + isCameraFolder +
                    ", bucketIds=" + bucketIds +
                    ", name='" + name + '\'' +
                    ", imageList=" + Arrays.toString(imageList) +
                    ", selectedImageList=" + Arrays.toString(selectedImageList) +
                    ", selectedCount=" + selectedCount +
                    ", totalCount=" + totalCount +
                    '}';
        }
    }

    @Override
    public void onPrimaryClick() {

    }

    @Override
    protected Collection<Long> getBucketIds() {
        // No bucket ids are supplied; buildFolders groups the delivered thumbnails into folders
        // afterwards.
        return null;
    }
}
