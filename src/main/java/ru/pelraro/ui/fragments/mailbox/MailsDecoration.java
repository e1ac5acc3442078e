/*
 * Paints extra mail-list content directly onto the RecyclerView canvas instead of adding views: a
 * search status header or a tutorial header above the first item, and a centered empty-list or
 * IMAP activation view. Overlay views are inflated lazily, measured to the list width and drawn
 * through a canvas translation, so the RecyclerView never lays them out itself. getItemOffsets
 * pushes item 0 down by the header height to leave room. Header fades and the activation spinner
 * are animators whose frames go to the registered update listener, which is expected to redraw.
 * After each draw, tags on the RecyclerView record the current state for other code.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.ui.fragments.tutorial.MailsTutorialPresenter;
import ru.pelraro.ui.fragments.tutorial.editmode.HeaderTutorialCloseListener;

public class MailsDecoration extends RecyclerView.ItemDecoration implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * True from the first header request until onSearchResultsLoaded; it drives search header
     * visibility and the status tags.
     */
    private boolean loading;
    /**
     * Set when a fade-in ends while still loading, so onSearchResultsLoaded knows that a fade-out
     * is due.
     */
    private boolean headerShown;
    /**
     * Receives animation frames and fade ends; it is cleared by release so that cancels report
     * nothing.
     */
    private AnimatorUpdateListener updateListener;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator spinnerAnimator;
    /**
     * One-shot request that the next header getter consumes by starting the fade-in there.
     */
    private boolean animateHeader;
    /**
     * Extra pixels added to the centering height, and the header top when the list has no
     * children.
     */
    private int topOffset = 0;
    /**
     * True only inside getItemOffsets, so that animation frames fired during that pass do not
     * request a redraw.
     */
    private boolean measuringOffsets = false;
    private boolean imapActivation = false;
    private boolean decorationEnabled = true;
    private boolean tutorialShown = false;

    /**
     * Captured on each onDraw; before the first draw, the invalidation helpers have nothing to
     * invalidate.
     */
    private View recyclerView;
    private View emptyView;
    private View searchHeaderView;
    private View imapActivationView;
    @Nullable
    private View tutorialHeaderView;
    @Nullable
    private MailsTutorialPresenter.View tutorialView;
    @Nullable
    private HeaderTutorialCloseListener tutorialCloseListener;

    /**
     * Icon and text of the search header, set by showHeader; the error text resource is appended
     * after the message.
     */
    private int iconRes;
    private int messageRes;
    private int emptyImageRes;
    private int emptyTextRes;
    private int errorImageRes;
    private int errorTextRes;

    private MailsDecoration(int emptyImageRes, int emptyTextRes, int errorImageRes, int errorTextRes) {
        this.emptyImageRes = emptyImageRes;
        this.emptyTextRes = emptyTextRes;
        this.errorImageRes = errorImageRes;
        this.errorTextRes = errorTextRes;
    }

    /**
     * The search variant uses the search artwork and starts with the decoration disabled.
     */
    public static MailsDecoration createSearchDecoration() {
        MailsDecoration decoration = new MailsDecoration(R.drawable.error_search,
                R.string.mapp_search_list_nothing_found,
                R.drawable.search_connection_error, R.string.offline_search_result);
        decoration.setDecorationEnabled(false);
        return decoration;
    }

    public static MailsDecoration createNoMailsDecoration() {
        return createVirtualFolderDecoration(R.string.mapp_mails_list_no_mails_message);
    }

    public static MailsDecoration createNoThreadsDecoration() {
        return createVirtualFolderDecoration(R.string.thread_no_mails_message);
    }

    public static MailsDecoration createNoFolderThreadsDecoration() {
        return createVirtualFolderDecoration(R.string.no_threads_in_this_folder);
    }

    /**
     * Every other factory ends here, differing only in the empty-list text.
     */
    public static MailsDecoration createVirtualFolderDecoration(int emptyTextRes) {
        return new MailsDecoration(R.drawable.empty_folder, emptyTextRes,
                R.drawable.virtual_connection_error, R.string.offline_virtual_result);
    }

    public static MailsDecoration createDefaultNoMailsDecoration() {
        return createMessageDecoration(R.string.mapp_mails_list_no_mails_message);
    }

    public static MailsDecoration createMessageDecoration(int emptyTextRes) {
        return createVirtualFolderDecoration(emptyTextRes);
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Brackets the header measuring below, because those getters may start a fade-in whose
        // frames must not trigger redraws mid-pass.
        measuringOffsets = true;
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int position = holder.getPosition();
        // Only adapter position 0 gets the offset, and the two headers never both apply, since the
        // search header is hidden while the tutorial is shown.
        if (isSearchHeaderVisible() && position == 0) {
            View header = getSearchHeaderView(parent);
            outRect.top = header.getHeight();
        } else if (isTutorialShown() && position == 0) {
            View header = getTutorialHeaderView(parent);
            outRect.top = header.getHeight();
        }
        measuringOffsets = false;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Centering height: a 1000 px list with a topOffset of 100 and a 200 px search header
        // gives 1300, so a 300 px empty view is drawn at (1300 - 300) / 2 = 500.
        int centerOffset = parent.getHeight();
        centerOffset += topOffset;
        if (isSearchHeaderVisible()) {
            View header = getSearchHeaderView(parent);
            centerOffset += header.getHeight();
            drawHeaderOverlay(c, parent, header);
        } else if (isTutorialShown() || fadeInAnimator != null || fadeOutAnimator != null) {
            View header = getTutorialHeaderView(parent);
            drawHeaderOverlay(c, parent, header);
        }
        recyclerView = parent;
        boolean empty = isDecorationEnabled() && !isListEmpty(parent) ? false : true;
        // The IMAP activation view takes the place of the empty view whenever activation is on.
        if (isImapActivation()) {
            View activationView = getImapActivationView(parent);
            drawViewAt(c, activationView, centerOffset(centerOffset, activationView));
        } else if (empty) {
            View emptyView = getEmptyView(parent);
            drawViewAt(c, emptyView, centerOffset(centerOffset, emptyView));
        }
        // Tags are refreshed on every draw, so they reflect the state as of the last frame.
        updateRecyclerTags(parent, empty);
    }

    private int centerOffset(int parentHeight, View child) {
        // Returns the top that centers the child within the given height; callers pass the
        // accumulated centering height, not the parent's own height.
        return (parentHeight - child.getHeight()) / 2;
    }

    private boolean isDecorationEnabled() {
        return decorationEnabled;
    }

    private boolean isListEmpty(RecyclerView parent) {
        // A list counts as empty only while loading and while the layout manager reports zero
        // items.
        return loading && parent.getLayoutManager().getItemCount() == 0;
    }

    private boolean isImapActivation() {
        return imapActivation;
    }

    private boolean isTutorialShown() {
        return tutorialShown;
    }

    private void updateRecyclerTags(RecyclerView parent, boolean empty) {
        parent.setTag(R.id.mails_recycler_tag_key, empty);
        parent.setTag(R.id.no_connection_header_shown, loading && iconRes == R.drawable.search_no_connection);
        parent.setTag(R.id.messages_loading_error, loading);
        parent.setTag(R.id.messages_loading_error, loading);
        parent.setTag(R.id.imap_activation_tag_key, imapActivation);
        parent.setTag(R.id.tutorial_header_tag_key, tutorialShown);
    }

    public boolean isSearchHeaderVisible() {
        // A running fade keeps the search header drawn after loading ends, until the fade-out
        // completes.
        return (loading || fadeInAnimator != null || fadeOutAnimator != null) && !isTutorialShown();
    }

    private void drawHeaderOverlay(Canvas c, RecyclerView parent, View header) {
        // The header is drawn just above item 0, in the gap made by getItemOffsets, so it scrolls
        // with the list. Once item 0 scrolls off, nothing is drawn, and with no children the
        // header sits at topOffset.
        if (parent.getChildCount() > 0) {
            View firstChild = parent.getChildAt(0);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(firstChild);
            if (holder.getPosition() == 0) {
                drawViewAt(c, header, firstChild.getTop() - header.getHeight());
            }
        } else {
            drawViewAt(c, header, topOffset);
        }
    }

    private void drawViewAt(Canvas c, View view, int top) {
        c.save();
        c.translate(0, top);
        view.draw(c);
        c.restore();
    }

    private View getSearchHeaderView(RecyclerView parent) {
        if (searchHeaderView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            searchHeaderView = inflater.inflate(R.layout.search_mails_header, parent, false);
        }
        // Consuming the flag here ties the start of the fade to the first draw after a header is
        // requested.
        if (animateHeader) {
            animateHeader = false;
            animateFadeIn(searchHeaderView, R.id.header_view);
        }
        ((ImageView) searchHeaderView.findViewById(R.id.image)).setImageResource(iconRes);
        ((TextView) searchHeaderView.findViewById(R.id.message)).setText(buildMessageText(parent.getContext()));
        // Measured again on every call because the icon and text may change between draws; the
        // unbounded height lets the header take its natural height.
        searchHeaderView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));
        searchHeaderView.layout(0, 0, searchHeaderView.getMeasuredWidth(), searchHeaderView.getMeasuredHeight());
        return searchHeaderView;
    }

    public View getTutorialHeaderView(RecyclerView parent) {
        if (tutorialHeaderView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            tutorialHeaderView = inflater.inflate(R.layout.tutorial_header_view, parent, false);
            if (tutorialView != null) {
                // The listener needs the tutorial view; if showTutorial has not supplied one yet,
                // none is created and the close button gets no touch handler.
                tutorialCloseListener = new HeaderTutorialCloseListener(tutorialHeaderView.getContext(), tutorialView);
            }
        }
        if (animateHeader) {
            animateHeader = false;
            animateFadeIn(tutorialHeaderView, R.id.tutorial_header_container);
        }
        View close = tutorialHeaderView.findViewById(R.id.tutorial_close);
        if (tutorialCloseListener != null) {
            close.setOnTouchListener(tutorialCloseListener);
        }
        tutorialHeaderView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));
        tutorialHeaderView.layout(0, 0, tutorialHeaderView.getMeasuredWidth(), tutorialHeaderView.getMeasuredHeight());
        return tutorialHeaderView;
    }

    private void animateFadeIn(View parent, @IdRes int viewId) {
        View view = parent.findViewById(viewId);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        // Alpha is set to 0 before the 350 ms start delay so the header stays hidden, then the
        // fade reaches 1 after a further 500 ms.
        view.setAlpha(0);
        fadeInAnimator = ObjectAnimator
                .ofFloat(view, View.ALPHA, 0f, 1f);
        fadeInAnimator.setDuration(500);
        fadeInAnimator.setStartDelay(350);
        fadeInAnimator.addUpdateListener(this);
        fadeInAnimator.addListener(this);
        fadeInAnimator.start();
    }

    private void animateFadeOut(View parent, @IdRes int viewId) {
        // Cleared first so that a later onSearchResultsLoaded does not start a second fade-out.
        headerShown = false;
        View view = parent.findViewById(viewId);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        fadeOutAnimator = ObjectAnimator
                .ofFloat(view, View.ALPHA, 1f, 0f);
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.setStartDelay(500);
        fadeOutAnimator.addUpdateListener(this);
        fadeOutAnimator.addListener(this);
        fadeOutAnimator.start();
    }

    private View getEmptyView(RecyclerView parent) {
        if (emptyView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            emptyView = inflater.inflate(R.layout.search_mails_empty_view, parent, false);
        }
        // Image and text are applied again on each draw, so changes to the resources show up
        // without re-inflating.
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.image);
        imageView.setImageResource(emptyImageRes);
        TextView textView = (TextView) emptyView.findViewById(R.id.text);
        TextSetterCompat.setText(textView, emptyTextRes);
        measureAndLayout(emptyView, parent);
        return emptyView;
    }

    private View getImapActivationView(RecyclerView parent) {
        if (imapActivationView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            imapActivationView = inflater.inflate(R.layout.imap_activation_view, parent, false);
            // Measured only once at inflation, unlike the other overlays, which are measured on
            // every draw.
            measureAndLayout(imapActivationView, parent);
        }
        startSpinner();
        return imapActivationView;
    }

    private void startSpinner() {
        // Created once; it repeats forever and sends every frame to the update listener until
        // cancelAnimations stops it and drops it.
        if (spinnerAnimator == null) {
            spinnerAnimator = ObjectAnimator.ofFloat(imapActivationView.findViewById(R.id.progress), View.ROTATION, 360f, 0f);
            spinnerAnimator.setDuration(1200);
            spinnerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            spinnerAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            spinnerAnimator.addUpdateListener(this);
            spinnerAnimator.start();
        }
    }

    private void measureAndLayout(View view, ViewGroup parent) {
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private Spannable buildMessageText(Context context) {
        String loadingText = context.getString(messageRes);
        String errorText = context.getString(errorTextRes);
        String message = loadingText + " " + errorText;
        Spannable spannable = new SpannableString(message);
        int color = ContextCompat.getColor(context, R.color.color_text);
        // The span covers indices 0 to the length of the loading text, so the error part after the
        // space keeps the TextView's default color.
        spannable.setSpan(new ForegroundColorSpan(color), 0, loadingText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void setDecorationEnabled(boolean enabled) {
        // Triggers a redraw only on an actual change.
        if (this.decorationEnabled != enabled) {
            this.decorationEnabled = enabled;
            invalidateDecoration();
        }
    }

    public void onSearchResultsLoaded() {
        loading = false;
        // The fade-out starts here only if the fade-in has already finished; if the fade-in is
        // still running, onAnimationEnd starts the fade-out instead, because loading is now false.
        if (fadeInAnimator == null && headerShown && searchHeaderView != null) {
            animateFadeOut(searchHeaderView, R.id.header_view);
        }
    }

    public void resetTutorialHeader() {
        // Drops the header view and the tutorial view so that a later showTutorial inflates a
        // fresh header; invalidateItemDecorations removes the offset of item 0.
        if (tutorialHeaderView != null) {
            tutorialShown = false;
            fadeInAnimator = null;
            fadeOutAnimator = null;
            tutorialHeaderView = null;
            tutorialView = null;
            if (recyclerView != null) {
                ((RecyclerView) recyclerView).invalidateItemDecorations();
                recyclerView.invalidate();
            }
        }
    }

    public void showSearchLoading() {
        showHeader(R.drawable.search_result_loading, R.string.offline_search_searching);
    }

    public void showSearchNoConnection() {
        showHeader(R.drawable.search_no_connection, R.string.offline_search_no_connection);
        invalidateDecoration();
    }

    public void showSearchConnectionError() {
        showHeader(errorImageRes, R.string.offline_search_connection_error);
        invalidateDecoration();
    }

    public void setImapActivation(boolean imapActivation) {
        this.imapActivation = imapActivation;
        invalidateDecoration();
    }

    public void showTutorial(MailsTutorialPresenter.View view) {
        tutorialShown = true;
        animateHeader = true;
        this.tutorialView = view;
        // The close listener is created here when the header already exists; otherwise it is
        // created when the header is inflated.
        if (tutorialHeaderView != null) {
            tutorialCloseListener = new HeaderTutorialCloseListener(tutorialHeaderView.getContext(), tutorialView);
        }
        if (recyclerView != null) {
            ((RecyclerView) recyclerView).invalidateItemDecorations();
            recyclerView.invalidate();
        }
    }

    private void invalidateDecoration() {
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    private void showHeader(int iconRes, int messageRes) {
        // Repeated calls while already loading only swap the icon and text, without restarting the
        // fade-in.
        if (!loading) {
            cancelAnimations();
            animateHeader = true;
        }
        loading = true;
        this.iconRes = iconRes;
        this.messageRes = messageRes;
    }

    private void cancelAnimations() {
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
            spinnerAnimator = null;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == fadeInAnimator) {
            fadeInAnimator = null;
            if (loading) {
                headerShown = true;
            } else if (!isTutorialShown()) {
                if (searchHeaderView != null) {
                    animateFadeOut(searchHeaderView, R.id.header_view);
                } else if (tutorialHeaderView != null) {
                    animateFadeOut(tutorialHeaderView, R.id.tutorial_header_container);
                }
            }
        } else if (animation == fadeOutAnimator) {
            fadeOutAnimator = null;
        }
        if (updateListener != null) {
            updateListener.onDecorationUpdate();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void release() {
        // The listener is cleared before cancelling, so the end callbacks fired by the cancels
        // reach no one.
        clearUpdateListener();
        cancelAnimations();
    }

    public void setUpdateListener(AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void clearUpdateListener() {
        updateListener = null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames are suppressed during getItemOffsets, where a header getter may have just started
        // a fade-in.
        if (updateListener != null && !measuringOffsets) {
            updateListener.onDecorationUpdate();
        }
    }

    public interface AnimatorUpdateListener {
        void onDecorationUpdate();
    }
}
