/*
 * Base layout for an emoji picker: a ViewPager with one grid page per emoji group, plus a row with
 * one indicator button per group followed by a backspace button. setEmojiGroups must be called
 * before any page is selected, because it installs the pager adapter and builds the indicator
 * array that onPageSelected reads. The pager adapter builds each page only when asked; it creates
 * the group's EmojiAdapter, gives it the current image loader, sets this view as its click
 * listener, and keeps it by position until the page is destroyed. Emoji clicks, backspace presses
 * and page changes go to optional listeners, and subclasses supply the layouts and group icons.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

abstract class EmojiPopupRootView<EMOJI, T extends EmojiGroup<EMOJI>> extends RelativeLayout implements ViewPager.OnPageChangeListener, EmojiAdapter.OnEmojiClickedListener<EMOJI> {
    @Nullable
    private OnEmojiconClickedListener<EMOJI> emojiconClickedListener;
    @Nullable
    private OnBackspaceClickedListener backspaceListener;
    @Nullable
    private OnPageChangedListener pageChangedListener;
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private ImageView[] indicators;
    private EmojiImageLoader imageLoader;

    public interface OnPageChangedListener {
        void onPageChanged(int page);
    }

    public EmojiPopupRootView(Context context) {
        this(context, null);
    }

    public EmojiPopupRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPopupRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId is abstract and is called from this constructor, so subclass implementations
        // must not depend on their own fields, which are not yet set at this point.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        viewPager = (ViewPager) findViewById(R.id.d);
        // The pager reports page changes to this view, which drives the indicator highlighting.
        viewPager.setOnPageChangeListener(this);
        indicatorContainer = (LinearLayout) findViewById(R.id.e);
    }

    protected abstract int getLayoutId();
    public void setEmojiGroups(List<T> emojiGroups) {
        viewPager.setAdapter(new EmojisPagerAdapter(emojiGroups));
        createIndicators(emojiGroups);
    }

    private void createIndicators(List<T> emojiGroups) {
        // Each array index matches a page position, which lets onPageSelected select exactly one
        // indicator.
        indicators = new ImageView[emojiGroups.size()];

        for (int i = 0; i < emojiGroups.size(); i++) {
            indicators[i] = createIndicatorButton(indicatorContainer);
            setGroupIcon(emojiGroups.get(i), indicators[i]);

            // Copied into a final local so each click listener captures its own page index.
            final int position = i;
            indicators[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }

        View backspace = createBackspaceButton(indicatorContainer);
        // The backspace button uses a touch listener that wraps the click handler; when no
        // backspace listener is set, a press does nothing.
        backspace.setOnTouchListener(new RepeatTouchListener(1000, 50, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) {
                    backspaceListener.onBackspaceClicked(v);
                }
            }
        }));
    }

    protected abstract void setGroupIcon(T group, ImageView imageView);

    protected ImageButton createIndicatorButton(LinearLayout indicatorContainer) {
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly, so call order sets button order.
        ImageButton indicator = (ImageButton) LayoutInflater.from(getContext()).inflate(getIndicatorLayoutId(), indicatorContainer, false);
        indicatorContainer.addView(indicator);
        return indicator;
    }

    protected abstract int getIndicatorLayoutId();

    protected View createBackspaceButton(LinearLayout indicatorContainer) {
        LayoutInflater.from(getContext()).inflate(R.layout.a, indicatorContainer);
        ImageView backspace = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.f, indicatorContainer, false);
        backspace.setImageDrawable(getContext().getResources().getDrawable(R.drawable.b));
        // Added after all indicators, so the backspace button is always last in the row.
        indicatorContainer.addView(backspace);
        return backspace;
    }

    protected abstract int getGridLayoutId();

    /**
     * When the page is already current, ViewPager does not report a new selection, so
     * onPageSelected is called directly to refresh the indicators, the adapter and the listener.
     */
    public void selectPage(int pageNumber) {
        if (pageNumber == viewPager.getCurrentItem()) {
            onPageSelected(pageNumber);
        } else {
            viewPager.setCurrentItem(pageNumber);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setSelected(i == position);
        }
        // The adapter is null when the page is not currently instantiated; instanceof is then
        // false, so no update runs.
        EmojiAdapter adapter = ((EmojisPagerAdapter) viewPager.getAdapter()).getEmojiAdapter(position);

        if (adapter instanceof Updatable) {
            ((Updatable) adapter).update();
        }
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class EmojisPagerAdapter extends PagerAdapter {
        /**
         * Holds adapters only for pages the pager currently has instantiated, keyed by position.
         */
        private final SparseArray<EmojiAdapter<EMOJI, ?>> adapters = new SparseArray<>();
        private final List<T> groups;

        public EmojisPagerAdapter(List<T> groups) {
            this.groups = groups;
        }

        public EmojiAdapter getEmojiAdapter(int page) {
            return adapters.get(page);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public GridView createPage(ViewGroup container, int position) {
            GridView emojiGrid;

            emojiGrid = (GridView)LayoutInflater.from(getContext()).inflate(getGridLayoutId(), container, false);
            container.addView(emojiGrid);
            // The image loader is read when the page is created, so setImageLoader reaches only
            // pages built after the call.
            EmojiAdapter adapter = groups.get(position).createAdapter(getContext());
            adapter.setImageLoader(imageLoader);
            emojiGrid.setAdapter(adapter);
            adapter.setOnEmojiClickedListener(EmojiPopupRootView.this);
            adapters.put(position, adapter);
            return emojiGrid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removing the entry stops getEmojiAdapter from returning an adapter whose grid is no
            // longer attached.
            adapters.remove(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // createPage returns the grid itself as the page key, so a page matches only its own
            // view.
            return arg1 == arg0;
        }
    }

    @Override
    public void onEmojiClicked(EMOJI emojicon) {
        if (emojiconClickedListener != null) {
            emojiconClickedListener.onEmojiconClicked(emojicon);
        }
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener<EMOJI> listener) {
        this.emojiconClickedListener = listener;
    }

    public void setOnBackspaceClickedListener(OnBackspaceClickedListener listener) {
        this.backspaceListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    public void setImageLoader(EmojiImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public EmojiImageLoader getImageLoader() {
        return imageLoader;
    }
}
