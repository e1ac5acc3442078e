/*
 * Base class for the gallery's grid screens, hosted by GalleryActivity. On attach it takes the
 * bitmap cache and a thumbnail source from the host, and reads theme attributes for item padding
 * and for the placeholders shown when media fails to load. Grid geometry comes from the default
 * display size divided by the subclass's tile size, and those counts also size the recycled-view
 * pool and each image's share of the cache. While resumed, the fragment is the host's animation
 * listener and current fragment, and each animation update re-applies the padding decoration so
 * item offsets are measured again.
 */
package ru.pelraro.filemanager;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import ru.filemanager.R;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseGridFragment", logLevel = Level.V)
public abstract class GalleryBaseFragment extends Fragment implements ValueAnimator.AnimatorUpdateListener {

    private static final Log log = Log.getLog(GalleryBaseFragment.class);

    /**
     * Set by subclasses; nothing in this class reads it.
     */
    protected GalleryParams params;
    /**
     * Pixel padding above the first grid row and below the last one; stays 0 until the theme
     * supplies a value.
     */
    private int itemPadding = 0;

    private RecyclerView recyclerView;
    private GridPaddingItemDecorator paddingDecorator;

    private BitmapCacheInterface bitmapCache;
    private ThumbnailSource thumbnailSource;
    private BrokenResourceProvider brokenResourceProvider;

    /**
     * Registered with the host in onActivityCreated, so the host's action listener reaches the
     * subclass through onPrimaryClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPrimaryClick();
        }
    };

    /**
     * Only a GalleryActivity host supplies the cache and thumbnail source; with any other host
     * both stay null. The AndroidX onAttach(Context) also calls onAttach(Activity) when the host
     * is an activity, and that is where style attributes are read.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GalleryActivity) {
            GalleryActivity galleryActivity = (GalleryActivity) context;
            setBitmapCache(galleryActivity.getBitmapCache());
            setThumbnailSource(galleryActivity.createThumbnailSource());
        }
    }

    protected void setBitmapCache(BitmapCacheInterface bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    /**
     * Runs inside the onAttach(Context) chain, before the cache and thumbnail source are assigned;
     * it needs only the activity theme.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loadStyleAttributes();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBrowser();
        // The host is cast without a check, so resuming requires a GalleryActivity; the listener
        // added here is removed in onPause, which ties registration to the resumed state.
        GalleryActivity galleryActivity = (GalleryActivity) getActivity();
        galleryActivity.addAnimationListener(this);
        galleryActivity.setCurrentFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GalleryActivity galleryActivity = (GalleryActivity) getActivity();
        galleryActivity.removeAnimationListener(this);
    }

    protected void refreshBrowser() {
        GalleryActivity activity = (GalleryActivity)getActivity();
        // Asks the host's toolbar animator to re-apply itself on the next draw.
        activity.getToolBarAnimator().applyOnNextDraw();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BrowserSelectionInterface)getActivity()).setActionListener(clickListener);
        ((BrowserSelectionInterface)getActivity()).updateSelection();
    }

    public abstract void onPrimaryClick();

    /**
     * The TypedArray is recycled in finally even if reading throws, so MediaBrokenResourceProvider
     * must read all its drawables inside its constructor, before the recycle.
     */
    private void loadStyleAttributes() {
        TypedArray a = null;
        try {
            a = getActivity().getTheme().obtainStyledAttributes(
                    null,
                    R.styleable.W,
                    0, 0);
            setItemPadding(a.getDimensionPixelSize(R.styleable.W_galleryItemPadding, 0));
            brokenResourceProvider = new MediaBrokenResourceProvider(getActivity(), a);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void setItemPadding(int padding) {
        this.itemPadding = padding;
    }

    protected int getColumnWidth() {
        // Rounded width of one column: a 1080 px wide display with a 360 px tile gives 3 columns,
        // so this returns 360.
        return Math.round((float) getScreenSize().x / getColumnCount());
    }

    protected int getColumnCount() {
        // Integer division drops the remainder: 1080 / 350 gives 3 columns, and getColumnWidth
        // then spreads the full width as 360 px columns.
        return getScreenSize().x / getTileSize();
    }

    protected int getRowCount() {
        // Counts only rows that fit fully; 1920 / 360 gives 5. Used for pool and cache sizing.
        return getScreenSize().y / getTileSize();
    }

    private Point getScreenSize() {
        // Measures the default display, not the fragment's view, so the result does not depend on
        // the view's layout.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    protected void addDecorators(
            RecyclerView view,
            GridLayoutManager layoutManager,
            RecyclerView.Adapter adapter) {
        // The padding decorator is kept in a field so onAnimationUpdate can remove and re-add the
        // same instance.
        paddingDecorator = new GridPaddingItemDecorator(layoutManager, adapter);
        view.addItemDecoration(paddingDecorator);
        view.addItemDecoration(new GridOffsetItemDecorator(layoutManager, adapter));
    }

    /**
     * Sets the grid's recycler view and sizes its pool of recycled views.
     * 
     * @param view
     * recycler view showing the grid
     */
    public void setRecyclerView(RecyclerView view) {
        this.recyclerView = view;
        // Pool for view type 0 holds one screen of cells plus 5: 3 columns and 5 rows allow 20
        // spare views. Other view types keep the default pool size.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, getRowCount() * getColumnCount() + 5);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected abstract int getTileSize();

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Removing and re-adding a decoration makes RecyclerView mark every item's insets dirty
        // and request a layout, so all decorators recompute their offsets; recyclerView and
        // paddingDecorator must be set before the first update arrives.
        recyclerView.removeItemDecoration(paddingDecorator);
        recyclerView.addItemDecoration(paddingDecorator);
    }

    /**
     * Which media kinds a gallery shows; Serializable so it can be put in a Bundle with
     * putSerializable.
     */
    public static class GalleryParams implements Parcelable, Serializable {

        private static final long serialVersionUID = -2928616125788409300L;

        public static final Creator<GalleryParams> CREATOR = new Creator<GalleryParams>() {
            @Override
            public GalleryParams createFromParcel(Parcel in) {
                return new GalleryParams(in);
            }

            @Override
            public GalleryParams[] newArray(int size) {
                return new GalleryParams[size];
            }
        };
        private final boolean showVideo;
        private final boolean showImages;

        public GalleryParams(boolean showVideo, boolean showImages) {
            this.showVideo = showVideo;
            this.showImages = showImages;
        }

        public boolean isShowVideo() {
            return showVideo;
        }

        public boolean isShowImages() {
            return showImages;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One byte per flag, 1 or 0; the Parcel constructor must read them back in this same
            // order.
            dest.writeByte((byte) (showVideo ? 1 : 0));
            dest.writeByte((byte) (showImages ? 1 : 0));
        }

        protected GalleryParams(Parcel in) {
            // Any non-zero byte reads as true.
            showVideo = in.readByte() != 0;
            showImages = in.readByte() != 0;
        }
    }

    /**
     * Adds the host's content top offset above the first row and its bottom offset below the last
     * row; left and right are always 0.
     */
    public class GridOffsetItemDecorator extends BaseGridItemDecorator {

        public GridOffsetItemDecorator(GridLayoutManager layoutManager, RecyclerView.Adapter<?> adapter) {
            super(layoutManager, adapter);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int adapterPosition = parent.getChildViewHolder(view).getAdapterPosition();
            outRect.left = 0;
            outRect.top = isInFirstRow(adapterPosition) ? getTopOffset() : 0;
            outRect.right = 0;
            outRect.bottom = isInLastRow(adapterPosition) ? getBottomOffset() : 0;
        }

        protected int getTopOffset() {
            return ((GalleryActivity) getActivity()).getContentTopOffset();
        }

        protected int getBottomOffset() {
            return ((GalleryActivity) getActivity()).getContentBottomOffset();
        }
    }

    /**
     * Adds itemPadding above the first row and below the last; left and right keep the 0 that the
     * base ItemDecoration sets.
     */
    public class GridPaddingItemDecorator extends BaseGridItemDecorator {

        public GridPaddingItemDecorator(GridLayoutManager layoutManager, RecyclerView.Adapter<?> adapter) {
            super(layoutManager, adapter);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int adapterPosition = parent.getChildViewHolder(view).getAdapterPosition();
            outRect.top = isInFirstRow(adapterPosition) ? itemPadding : 0;
            outRect.bottom = isInLastRow(adapterPosition) ? itemPadding : 0;
        }
    }

    private class BaseGridItemDecorator extends RecyclerView.ItemDecoration {

        final GridLayoutManager layoutManager;
        final RecyclerView.Adapter<?> adapter;

        private BaseGridItemDecorator(GridLayoutManager layoutManager, RecyclerView.Adapter<?> adapter) {
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        /**
         * The last row holds itemCount % spanCount items, or a full span when that is 0. For 10
         * items and 3 columns only position 9 matches; for 9 items, positions 6, 7 and 8 match.
         */
        boolean isInLastRow(int adapterPosition) {
            int groupSize = adapter.getItemCount() % layoutManager.getSpanCount();
            groupSize = groupSize == 0 ? layoutManager.getSpanCount() : groupSize;
            return (adapter.getItemCount() - adapterPosition) <= groupSize;
        }

        boolean isInFirstRow(int adapterPosition) {
            // With the default of one span per item, positions 0 to spanCount - 1 make up the
            // first row.
            return adapterPosition < layoutManager.getSpanCount();
        }
    }

    /**
     * Finishes the activity when the back stack is empty. Otherwise it pops and runs the pending
     * transactions at once, so the previous fragment is in place on return. It does nothing once
     * detached.
     */
    public void goBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                activity.finish();
            } else {
                fm.popBackStack();
                fm.executePendingTransactions();
            }
        }
    }

    public ThumbnailSource getThumbnailSource() {
        return thumbnailSource;
    }

    public void setThumbnailSource(ThumbnailSource thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    protected long computeCacheSize(int imageCount) {
        // Splits 70% of the cache size evenly across imageCount images, in the cache's own units:
        // size 1000 and 20 images give round(1000 / 20 * 0.7) = 35.
        return Math.round((double) bitmapCache.getSize() / imageCount * 0.7);
    }

    public BrokenResourceProvider getBrokenResourceProvider() {
        return brokenResourceProvider;
    }

    /**
     * Placeholder drawables and backgrounds for images and videos, resolved once from the theme at
     * attach time.
     */
    private static class MediaBrokenResourceProvider implements BrokenResourceProvider {

        private Drawable imageDrawable;
        private Drawable imageBackground;
        private Drawable videoDrawable;
        private Drawable videoBackground;

        MediaBrokenResourceProvider(Context context, TypedArray a) {
            loadDrawables(context, a);
        }

        private void loadDrawables(Context context, TypedArray a) {
            imageDrawable = context.getDrawable(a.getResourceId(R.styleable.W_galleryImageDrawable, 0));
            // Backgrounds fall back to the transparent colour when the theme sets none.
            imageBackground = context.getDrawable(a.getResourceId(R.styleable.W_galleryImageBackground, android.R.color.transparent));
            videoDrawable = context.getDrawable(a.getResourceId(R.styleable.W_galleryVideoDrawable, 0));
            videoBackground = context.getDrawable(a.getResourceId(R.styleable.W_galleryVideoBackground, android.R.color.transparent));
        }

        @Override
        public Drawable getVideoBackground() {
            return videoBackground;
        }

        @Override
        public Drawable getVideoDrawable() {
            return videoDrawable;
        }

        @Override
        public Drawable getImageBackground() {
            return imageBackground;
        }

        @Override
        public Drawable getImageDrawable() {
            return imageDrawable;
        }
    }

}
