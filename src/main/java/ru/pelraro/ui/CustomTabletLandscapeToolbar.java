/*
 * Toolbar that can carry a second action menu, inflated from a styled attribute and laid out by
 * hand. onLayout sets its position from the right inset and margin, centres it vertically, and
 * trims the title and custom view so they end where it begins. Its item clicks reach the listener
 * given to setOnMenuItemClickListener. setMenuEnabled controls touch interception to the right of
 * the title, and setMenuVisible shows or hides the extra menu.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.my.mail.R;

public class CustomTabletLandscapeToolbar extends CustomToolbar {
	/**
	 * In onLayout the menu ends menuMargin pixels before this x position.
	 */
	private int rightInset;
	private int menuMargin;
	private ActionMenuView menuView;
	private Integer menuResId;
	private Toolbar.OnMenuItemClickListener menuItemClickListener;
	private boolean interceptEnabled = true;

	public CustomTabletLandscapeToolbar(Context context) {
		this(context, null);
	}

	public CustomTabletLandscapeToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.toolbarStyle);
	}

	public CustomTabletLandscapeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readStyledAttributes(context, attrs, defStyleAttr);
	}

	private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ru.pelraro.mailapp.R.styleable.CustomTabletLandscapeToolbar, defStyleAttr, 0);
		try {
			// Read by index within the styleable (0 right inset, 1 menu resource, 2 margin), each
			// defaulting to 0; the array is recycled even if a read throws.
			rightInset = typedArray.getDimensionPixelSize(0, 0);
			menuMargin = typedArray.getDimensionPixelSize(2, 0);
			menuResId = typedArray.getResourceId(1, 0);
		} finally {
			typedArray.recycle();
		}
	}

	@Override
	public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
		super.setOnMenuItemClickListener(listener);
		// Kept so that clicks on the extra menu reach the same listener.
		menuItemClickListener = listener;
	}

	public ActionMenuView getMenuView() {
		// Created lazily on first use, with its clicks forwarded through menuItemListener.
		if (menuView == null) {
			menuView = new ActionMenuView(getContext());
			menuView.setOnMenuItemClickListener(menuItemListener);
		}
		return menuView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A resource id of 0 means no menu attribute was given; the menu view is attached only if
		// at least one item is visible.
		if (menuResId != 0 ) {
			createMenuInflater().inflate(menuResId, getMenuView().getMenu());
			if (getMenuView().getMenu().hasVisibleItems()) {
				addView(getMenuView());
			}
		}
	}

	private MenuInflater createMenuInflater() {
		return new SupportMenuInflater(getContext());
	}

	private final ActionMenuView.OnMenuItemClickListener menuItemListener =
		new ActionMenuView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returns false, meaning not handled, when no listener has been set.
				if (menuItemClickListener != null) {
					return menuItemClickListener.onMenuItemClick(item);
				}
				return false;
			}
		};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Nothing changes while the extra menu is absent or has no visible item; otherwise it is
		// placed after the superclass layout, and the title and custom view are cut to end at its
		// left edge.
		if (menuView != null && menuView.getMenu().hasVisibleItems()) {
			final int menuWidth = menuView.getMeasuredWidth();
			final int menuHeight = menuView.getMeasuredHeight();
			// Example: rightInset 800, a menu 144 wide and margin 16 give menuLeft 640; height 56
			// with padding 4 and 4 and a menu 48 high gives top 4 + (56 - 8 - 48) / 2 = 4.
			final int menuLeft = rightInset - menuWidth - menuMargin;
			final int paddingTop = getPaddingTop();
			final int paddingBottom = getPaddingBottom();
			final int menuTop = paddingTop + (getHeight() - paddingTop - paddingBottom - menuHeight) / 2;
			menuView.layout(menuLeft, menuTop, menuLeft + menuWidth, menuTop + menuHeight);
			layoutTitleView(menuLeft);
			layoutCustomView(menuLeft, menuLeft + menuWidth);
		}
	}

	private void layoutCustomView(int menuLeft, int menuRight) {
		View customView = findViewById(R.id.custom_view);
		if (customView != null) {
			// shift the custom view left by the menu width so it ends where the menu starts
			int left = customView.getLeft() - (menuRight - menuLeft);
			int top = customView.getTop();
			int bottom = customView.getBottom();
			int right = menuLeft;
			customView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			customView.layout(left, top, right, bottom);
		}
	}

	private void layoutTitleView(int menuLeft) {
		TextView titleView = getTitleView();
		if (titleView != null) {
			int left = titleView.getLeft();
			int right = menuLeft;
			int bottom = titleView.getBottom();
			int top = titleView.getTop();
			titleView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			titleView.layout(left, top, right, bottom);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		TextView titleView = getTitleView();
		// && binds before ||, so touches right of the title are intercepted only while the menu is
		// disabled; otherwise the superclass decides.
		return !interceptEnabled && titleView != null && ev.getX() > titleView.getRight() || super.onInterceptTouchEvent(ev);
	}

	public void setMenuVisible(boolean visible) {
		// Creates the menu view here if it did not exist yet; GONE takes it out of the layout.
		getMenuView().setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * A disabled menu stays on screen, but the toolbar intercepts the touches right of the title,
	 * so its items can not be pressed.
	 */
	public void setMenuEnabled(boolean enabled) {
		interceptEnabled = enabled;
	}
}
