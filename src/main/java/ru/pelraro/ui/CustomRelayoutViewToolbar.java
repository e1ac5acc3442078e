/*
 * Toolbar that, after each layout pass, hands its custom view and a horizontal offset to the
 * toolbar manager. The offset is either fixed by a caller or recomputed from the screen width on
 * every pass.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.util.DisplayUtils;

public class CustomRelayoutViewToolbar extends CustomTabletLandscapeToolbar {
	private int relayoutOffset;
	private boolean offsetCustomized;
	private final int additionalOffset;

	public CustomRelayoutViewToolbar(Context context) {
		this(context, null);
	}

	public CustomRelayoutViewToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.toolbarStyle);
	}

	public CustomRelayoutViewToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		relayoutOffset = 0;
		offsetCustomized = false;
		additionalOffset = getResources().getDimensionPixelSize(R.dimen.spinner_custom_view_additional_offset);
	}

	/**
	 * Once this is called, the fixed offset wins and computeOffset is no longer used for this
	 * instance.
	 */
	public void setRelayoutOffset(int offset) {
		relayoutOffset = offset;
		offsetCustomized = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after the superclass layout, so the manager sees the custom view where it was
		// finally placed.
		relayoutCustomView();
	}

	private void relayoutCustomView() {
		if (toolbarManager != null) {
			View customView = findViewById(R.id.custom_view);
			if (customView != null) {
				if (!offsetCustomized) {
					computeOffset();
				}
				toolbarManager.onViewStateChanged(customView, relayoutOffset);
			}
		}
	}

	// Screen width minus the space taken by the navigation and overflow views
	private void computeOffset() {
		// Example: display width 1080, navigation 56 wide with 8 padding on each side (72),
		// overflow 48 with no padding, additionalOffset 16 gives 1080 - (72 + 48 + 16) = 944. A
		// missing view counts as 0.
		relayoutOffset = DisplayUtils.getDisplaySize(getContext()).x -
				((getNavigationView() != null ? getNavigationView().getMeasuredWidth() + getNavigationView().getPaddingLeft() + getNavigationView().getPaddingRight() : 0)
						+ (getOverflowView() != null ? getOverflowView().getMeasuredWidth() + getOverflowView().getPaddingLeft() + getOverflowView().getPaddingRight() : 0)
						+ additionalOffset);
	}
}
