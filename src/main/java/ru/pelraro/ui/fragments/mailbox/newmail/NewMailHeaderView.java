/*
 * Header area of the compose screen, holding To, Cc, Bcc and Subject letter views found by ids set
 * from outside. The id setters must run before initViews, which resolves the views and wires their
 * listeners. The view switches a Cc/Bcc mode: when it is on, Cc, Bcc and their container are shown
 * and Subject is hidden. Focus moving to any other child turns the mode off, except while Cc or
 * Bcc still hold bubbles. The views also keep at most one bubble selected across all four fields.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.view.letterview.EditableLetterView;

public class NewMailHeaderView extends LinearLayout {

	protected CompoundLetterView subjectView;
	
	private CompoundLetterView toView;
	private CompoundLetterView ccView;
	private CompoundLetterView bccView;

	/**
	 * Current Cc/Bcc mode; setCcBccVisible compares against it, so a repeated call with the same
	 * value does nothing.
	 */
	private boolean ccBccVisible;
	private int toViewId;
	private int subjectViewId;
	private int ccViewId;
	private int bccViewId;
	private int ccBccContainerId;
	private List<CompoundLetterView> views;
	@Nullable
	private CcBccVisibilityListener visibilityListener;

	public NewMailHeaderView(Context context) {
		super(context);
	}

	public NewMailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public NewMailHeaderView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * The check is on the direct child's id, so focus keeps the mode only when that direct child
	 * carries the Cc or Bcc id.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		if(child.getId() != ccViewId && child.getId() != bccViewId){
			setCcBccVisible(false);
		}
	}
	
	public void setCcBccContainerId(int ccBccMetaId) {
		this.ccBccContainerId = ccBccMetaId;
	}

	public void setSubjectViewId(int subjectViewId) {
		this.subjectViewId = subjectViewId;
	}

	public void setBccViewId(int bccViewId) {
		this.bccViewId = bccViewId;
	}

	public void setCcViewId(int ccViewId) {
		this.ccViewId = ccViewId;
	}

	public void setToViewId(int toViewId) {
		this.toViewId = toViewId;
	}

	/**
	 * Must be called after every id setter has run and the child views exist; each lookup is cast
	 * to CompoundLetterView.
	 */
	public void initViews() {
		toView = (CompoundLetterView) findViewById(toViewId);
		ccView = (CompoundLetterView) findViewById(ccViewId);
		bccView = (CompoundLetterView) findViewById(bccViewId);
		subjectView = (CompoundLetterView) findViewById(subjectViewId);

		// Fixed order To, Cc, Bcc, Subject, walked by SelectedBubbleListener.
		views = Arrays.asList(toView, ccView, bccView, subjectView);
		SelectedBubbleListener selectedBubbleListener = new SelectedBubbleListener();
		for (CompoundLetterView view : views) {
			view.setSelectedBubbleListener(selectedBubbleListener);
		}

		// Only Cc and Bcc get this listener, because only removing their bubbles can make
		// collapsing possible.
		RemoveBubbleListener removeOnTouchBubbleListener = new RemoveBubbleListener();
		ccView.setRemoveBubbleListener(removeOnTouchBubbleListener);
		bccView.setRemoveBubbleListener(removeOnTouchBubbleListener);

		// When the mode is off, To's next-focus-down is Subject. Focusing Subject therefore turns
		// the mode on, which hides Subject and moves focus to Cc.
		subjectView.setFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setCcBccVisible(true);
					ccView.requestFocus();
				}
			}
		});
	}

	public void setCcBccVisible(boolean visible) {
		if (ccBccVisible == visible) {
			return;
		}
		// Collapsing is refused while bubbles remain; for example, one bubble in Cc keeps both
		// fields visible.
		if(!visible && (ccView.getBubbleCount() > 0 || bccView.getBubbleCount() > 0)){
			return;
		}
		ccBccVisible = visible;
		ccView.setVisibility(visible ? VISIBLE : GONE);
		if (visible){
			// Subject loses focus before it is hidden further down, so focus does not stay on a
			// view that is GONE.
			subjectView.getAutoCompleteView().clearFocus();
			ccView.requestFocus();
		}
		bccView.setVisibility(visible ? VISIBLE : GONE);
		findViewById(ccBccContainerId).setVisibility(visible ? VISIBLE : GONE);
		subjectView.setVisibility(visible ? GONE : VISIBLE);
		// Down-key navigation from To goes to Cc while the mode is on, and to Subject otherwise.
		toView.setNextFocusDownId(visible ? ccViewId : subjectViewId);
		// Reached only on an actual change, so the listener never sees a repeated value.
		if(visibilityListener != null){
			visibilityListener.onCcBccVisibilityChanged(ccBccVisible);
		}
	}

	public boolean isCcBccVisible() {
		return ccBccVisible;
	}

	/**
	 * Deselects the selected bubble in every view other than the one that raised the event. It
	 * requests focus on that view only when none of the four views already has focus.
	 */
	private class SelectedBubbleListener implements EditableLetterView.OnSelectedBubbleListener {
		@Override
		public void onBubbleSelected(View view, View bubble) {
			boolean focused = false;
			for (CompoundLetterView mView : views) {
				if (!mView.equals(view)) {
					View previousBubble = mView.getSelectedBubble();
					if (previousBubble != null) {
						mView.deselectBubble(previousBubble);
					}
				}
				if(mView.hasFocus()){
					focused = true;
				}
			}
		  if (!focused){
				view.requestFocus();
			}
		}
	}

	private class RemoveBubbleListener implements EditableLetterView.RemoveOnTouchBubbleListener {
		@Override
		public void onRemoveBubble() {
			// Collapses only when neither Cc nor Bcc has focus, and setCcBccVisible still refuses
			// while bubbles remain.
			if (!ccView.hasFocus() && !bccView.hasFocus()) {
				setCcBccVisible(false);
			}

		}
	}

	public void setCcBccVisibilityListener(@Nullable CcBccVisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	public interface CcBccVisibilityListener{
		void onCcBccVisibilityChanged(boolean visible);
	}
}
