/*
 * A recipient field, built on EditableLetterView, that shows addresses as bubble views in front of
 * an autocomplete input. Picked suggestions and typed text become EmailBubble items. A bound
 * bubble keeps the display name as its text and the address as its text view's tag, and getTokens,
 * getAddresses and getAddressesText read these tags plus the normalized typed text. Binding and
 * removing bubbles updates an ExcludableEmailAdapter, so suggestions leave out addresses that
 * already have bubbles. Selecting a bubble opens a popup with its address, which a touch
 * interceptor, a layout transition listener and the detach hook dismiss or rebuild, while a global
 * layout listener tracks the keyboard height for that touch handling.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.addressbook.ContactPermissionRequest;
import ru.pelraro.logic.addressbook.EmailToMyselfSuggestion;
import ru.pelraro.logic.addressbook.ExcludableEmailAdapter;
import ru.pelraro.logic.addressbook.Suggestion;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.PermissionRequestListener;
import ru.pelraro.ui.fragments.view.CropImageView;
import ru.pelraro.uikit.utils.TouchAreaUtil;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.view.letterview.CompoundAutoCompleteTextView;
import ru.pelraro.view.letterview.EditableLetterView;

@LogConfig(logTag = "CompoundLetterView",
        logLevel = Level.D)
@SuppressLint({"ResourceAsColor", "NewApi"})
public class CompoundLetterView extends EditableLetterView {
    private static final Log log = Log.getLog(CompoundLetterView.class);
    private LayoutInflater inflater;
    // Replaced from style attribute index 5 before setupHeader uses it, because the constructor
    // reads attributes first.
    private String labelText = "";
    // The layout that createBubbleView inflates; the default is bubble_item.
    private int bubbleLayoutId2;
    private int autoCompleteLayoutId;
    private int autoCompleteId;
    // The id of the view the suggestion dropdown is anchored to.
    private int dropDownAnchorId;
    private int addIconResId;
    private PopupWindow popupWindow;
    // The bubble icon saved by showPopup before the close icon replaces it, and restored by
    // dismissPopup. Only one is kept because showPopup runs only when no bubble is selected.
    private Drawable originalIconDrawable;
    // rootHeight, keyboardHeight and keyboardVisible are written by globalLayoutListener and read
    // by HandleTouchInterceptor.isTouchBelowKeyboard.
    private int rootHeight;
    private int keyboardHeight;
    private boolean keyboardVisible = false;
    private PermissionRequestListener permissionRequestListener;
    private @Nullable
    OnTextChangedListener textChangedListener;
    private final TextObserverAdapter textObserver = new TextObserverAdapter();
    private IconClickListener iconClickListener;

    public static interface OnTextChangedListener {
        void onCompoundTextChanged(@NonNull CompoundLetterView letterView);
    }

    public static interface IconClickListener {
        void onIconClick();
    }

    // Bridges the base class's untyped callback to the EmailBubble overload. An item of any other
    // type fails the cast.
    @Override
    protected void bindBubble(Object o, View view) {
        bindBubble((EmailBubble)o, view);
    }

    @Override
    public boolean hasBubbleFor(@NotNull Object o) {
        // Duplicates are detected by address, through containsBubble.
        return containsBubble((EmailBubble) o);
    }

    @NotNull
    @Override
    public Object createItem(String s) {
        // Typed text becomes an EmailBubble once soft hyphens have been removed by addTypedText.
        return addTypedText(s);
    }

    @Override
    public EditText getEditText() {
        // Returns null until an autocomplete view has been added, for example by
        // setSuggestionAdapter.
        return getAutoCompleteView();
    }

    @SuppressLint("NewApi")
    public CompoundLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes must be read before initDefaultWidth, because setupHeader uses labelText and
        // addIconResId.
        readStyleAttributes(attrs, defStyle);
        initDefaultWidth(context);
    }

    public CompoundLetterView(Context context) {
        this(context, null);
    }

    public CompoundLetterView(Context context, AttributeSet attrs) {
        // Falls back to the theme's compoundLetterViewStyle attribute as the default style.
        this(context, attrs, R.attr.compoundLetterViewStyle);
    }

    public void setTextChangedListener(@Nullable OnTextChangedListener listener) {
        textChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final LayoutTransition transition = getLayoutTransition();
        // The contains check keeps repeated size changes from registering the same listener twice
        // on the same transition.
        if (transition != null && !transition.getTransitionListeners().contains(transitionListener)) {
            transition.addTransitionListener(transitionListener);
        }
    }

    private void initDefaultWidth(Context context) {
        // The inflater set here is needed later by createBubbleView, setSuggestionAdapter and
        // showPopup.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout listener tracks keyboard height for touch handling; it stays registered for the
        // view's lifetime.
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        setupHeader();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private void applyAutoCompleteId() {
        // An id of 0 means no id attribute was given, so the view keeps its own id.
        if (autoCompleteId != 0) {
            getAutoCompleteView().setId(autoCompleteId);
        }
    }

    public void setPermissionRequestListener(PermissionRequestListener permissionRequestListener) {
        this.permissionRequestListener = permissionRequestListener;
    }

    public AutoCompleteTextView getAutoCompleteView() {
        return (AutoCompleteTextView) super.getEditText();
    }

    public void setDropDownHeight(int height) {
        final AutoCompleteTextView textView = getAutoCompleteView();
        // The autocomplete view may not exist yet, in which case the height is not applied.
        if (textView != null) {
            textView.setDropDownHeight(height);
        }
    }

    private void setupHeader() {
        TextView label = createLabel();
        label.setText(labelText);
        label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getAutoCompleteView().requestFocus();
            }
        });
        final AppCompatImageButton iconButton =
                new AppCompatImageButton(getContext(), null, R.style.mapp_contact_button);
        iconButton.setId(R.id.users_icon);
        iconButton.setImageResource(addIconResId);
        iconButton.setBackgroundResource(R.drawable.selectable_item_bg_borderless);
        // Clicks are forwarded to iconClickListener through closeClickListener and are ignored
        // when none is set.
        iconButton.setOnClickListener(closeClickListener);
        setLeftView(label);
        setRightView(iconButton);

        TouchAreaUtil.expandTouchArea(iconButton, 0, 1000, 1000, 0);
    }

    public void setAddButtonVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout, so the header keeps its width and
        // updateTouchDelegate can still read the button's width.
        getRightView().setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    // Extends the autocomplete view's hit rectangle to the right by its right padding plus the
    // button's width and left padding, and lifts its top to the button's top. For example, right
    // 500 + 8 + 48 + 12 gives 568. A parent holds one touch delegate, so each call replaces the
    // last one.
    private void updateTouchDelegate() {
        final View autoCompleteView = getAutoCompleteView();
        final View iconButton = getRightView();
        Rect rect = new Rect();
        autoCompleteView.getHitRect(rect);
        rect.right += autoCompleteView.getPaddingRight() + iconButton.getWidth() + iconButton.getPaddingLeft();
        rect.top = iconButton.getTop();

        TouchDelegate pTouchDelegate = new TouchDelegate(rect, autoCompleteView);
        ((View) autoCompleteView.getParent()).setTouchDelegate(pTouchDelegate);
    }

    private TextView createLabel() {
        // The theme wrapper gives the label its style, and the text appearance is then applied on
        // top of it.
        Context c = new ContextThemeWrapper(getContext(),
                R.style.compound_letter_view_left_label);
        TextView label = new TextView(c);
        label.setTextAppearance(getContext(), R.style.mapp_mailview_label);
        return label;
    }

    public <T extends ListAdapter & Filterable> void setSuggestionAdapter(T adapter) {
        // Creates the autocomplete view from autoCompleteLayoutId when none exists. addEditText
        // then applies the IME flag and the configured id.
        if (getAutoCompleteView() == null) {
            CompoundAutoCompleteTextView view =
                    (CompoundAutoCompleteTextView) inflater.inflate(autoCompleteLayoutId, null);
            addEditText(view);
        }

        getAutoCompleteView().setOnItemClickListener(suggestionClickListener);
        getAutoCompleteView().setDropDownAnchor(dropDownAnchorId);

        // Setting the adapter after the listener and anchor means suggestions from it already use
        // both.
        getAutoCompleteView().setAdapter(adapter);
        getAutoCompleteView().addTextChangedListener(textObserver);
    }

    public void setIconClickListener(IconClickListener listener) {
        this.iconClickListener = listener;
    }

    public void readStyleAttributes(AttributeSet attrs, int defStyle) {
        // Styleable indices: 5 label text, 2 dropdown anchor (default gray_line_divider_1), 0
        // autocomplete layout, 1 bubble layout, 3 autocomplete id (0 means none), 4 add icon. The
        // array is recycled in finally.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                ru.pelraro.mailapp.R.styleable.N, defStyle, 0);
        try {
            labelText = a.getString(5);
            dropDownAnchorId = a.getResourceId(2,
                    R.id.gray_line_divider_1);
            autoCompleteLayoutId = a.getResourceId(0,
                    R.layout.new_mail_autocomplete);
            bubbleLayoutId2 = a.getResourceId(1, R.layout.bubble_item);
            autoCompleteId = a.getResourceId(3, 0);
            addIconResId = a.getResourceId(4, R.drawable.ic_action_add_contrast);
        } finally {
            a.recycle();
        }
    }

    public String getAddressesText() {
        // Joins each token's string form with a comma and a space, so the format comes from
        // Rfc822Token.toString.
        return TextUtils.join(", ", getTokens());
    }

    public List<Rfc822Token> getTokens() {
        final List<Rfc822Token> tokens = new ArrayList<Rfc822Token>();

        for (int i = getFirstBubbleIndex(); i < getChildCount(); i++) {
            if (!isBubbleAt(i)) {
                final TextView textView = (TextView) getChildAt(i).findViewById(R.id.text);
                if (textView != null) {
                    String text = textView.getText().toString();
                    final String address = (String) textView.getTag();
                    if (text.equals(address)) {
                        text = null;
                    }
                    final Rfc822Token token = new Rfc822Token(text, address, null);
                    tokens.add(token);
                }
            }
        }

        // Typed text that has not become a bubble yet is added as an address-only token, using the
        // same normalization as getTypedText.
        final String extraToken = getTextWatcher().normalizeText(getAutoCompleteView().getText().toString());
        if (!TextUtils.isEmpty(extraToken)) {
            tokens.add(new Rfc822Token(null, extraToken, null));
        }

        return tokens;
    }

    public String getTypedText() {
        return getTextWatcher().normalizeText(getAutoCompleteView().getText().toString());
    }

    @Override
    public void removeBubble(View bubble) {
        // After the base class removes the bubble, its address goes back to the suggestion
        // adapter, which is notified so the address can be suggested again.
        super.removeBubble(bubble);
        final TextView textView = (TextView) bubble.findViewById(R.id.text);
        final ExcludableEmailAdapter adapter = (ExcludableEmailAdapter) getAutoCompleteView().getAdapter();
        if (adapter != null) {
            adapter.unexcludeEmail((String) textView.getTag());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void removeSelectedBubble(View view) {
        dismissPopup();
        super.removeSelectedBubble(view);
    }

    protected void bindBubble(EmailBubble emailBubble, View bubbleView) {
        final TextView tagView = (TextView) bubbleView.findViewById(R.id.text);
        tagView.setText(emailBubble.name);
        tagView.setTag(emailBubble.email);

        final CropImageView avatar = (CropImageView) bubbleView.findViewById(R.id.left_icon);

        final ImageLoaderRepository repository = Locator.from(getContext()).locate(ImageLoaderRepository.class);
        repository.getSafeAvatarLoader(emailBubble.email).loadAvatar(avatar, emailBubble.name, getContext());
        // The fade-in starts on every bind, including rebinds.
        bubbleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.composite_short_fade_in_anim));

        // The cast requires the bubble layout's root to be a BubbleView. Addresses that fail
        // MailAddressValidator show the invalid drawable state.
        updateBubbleValidity(emailBubble.email, (BubbleView) bubbleView);

        final ExcludableEmailAdapter adapter = (ExcludableEmailAdapter) getAutoCompleteView().getAdapter();
        if (adapter != null) {
            // Excluded so the suggestions stop offering an address that already has a bubble.
            // removeBubble and removeLastBubble undo this.
            adapter.excludeEmail(emailBubble.email);
        }
    }

    public boolean isEmpty() {
        // True only when no child exists at or after the first bubble index and the normalized
        // typed text is empty.
        return getChildCount() - getFirstBubbleIndex() <= 0 && TextUtils.isEmpty(getTypedText());
    }

    @Override
    protected View createBubbleView() {
        return inflater.inflate(bubbleLayoutId2, null);
    }

    public boolean containsBubble(@NotNull EmailBubble emailBubble) {
        for (int i = getFirstBubbleIndex(); i < getChildCount(); i++) {
            if (!isBubbleAt(i)) {
                final TextView textView = (TextView) getChildAt(i).findViewById(R.id.text);
                final String existedBubbleTag = (String) textView.getTag();
                // Comparison uses the address in the tag, so two bubbles with different names but
                // the same address count as the same.
                if (emailBubble.email.equals(existedBubbleTag)) {
                    return true;
                }
            }
        }

        return false;
    }

    public @NotNull EmailBubble addTypedText(String s) {
        // Soft hyphens (U+00AD) are removed before the EmailBubble is built from the text.
        s = s.replace("\u00AD", "");
        return new EmailBubble(s);
    }

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // keyboardHeight is the root height minus the visible frame's height. For example,
            // root 1920 with a frame from 0 to 1100 gives 820, which is more than 640, so the
            // keyboard counts as visible. The touch delegate is refreshed because a layout pass
            // may have moved the input and the button.
            Rect r = new Rect();
            View rootView = CompoundLetterView.this.getRootView();
            rootView.getWindowVisibleDisplayFrame(r);
            rootHeight = rootView.getRootView().getHeight();
            keyboardHeight = rootHeight - (r.bottom - r.top);

            // the keyboard counts as shown when it hides more than a third of the root view
            keyboardVisible = keyboardHeight > rootHeight / 3;
            updateTouchDelegate();
        }
    };

    private void updateBubbleValidity(String bubbleTag, BubbleView bubbleView) {
        bubbleView.setInvalid(!Authenticator.MailAddressValidator.isValid(bubbleTag));
    }

    public ArrayList<String> getAddresses() {
        ArrayList<String> addresses = new ArrayList<String>();
        // Unlike getTokens, every child from the first bubble index is included without an
        // isBubbleAt check, and only tags are read. Non-empty typed text goes last.
        for (int i = getFirstBubbleIndex(); i < getChildCount(); i++) {
            final TextView textView = (TextView) getChildAt(i).findViewById(R.id.text);
            addresses.add((String) textView.getTag());
        }
        final String extraToken = getTypedText();
        if (!TextUtils.isEmpty(extraToken)) {
            addresses.add(extraToken);
        }

        return addresses;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children are updated before super, so every bubble and the input follow the container's
        // enabled state.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    // Matches bubbles by their shown text, not their tag. Each match gets the new text as both
    // name and address and reloads its avatar for it.
    public void replaceBubbleText(String previousText, String newText) {
        for (int i = getFirstBubbleIndex(); i < getChildCount(); i++) {
            final View bubbleView = getChildAt(i);
            final TextView tagView = (TextView) bubbleView.findViewById(R.id.text);
            final CropImageView avatar = (CropImageView) bubbleView.findViewById(R.id.left_icon);
            final String currentText = tagView.getText().toString();

            if (previousText.equals(currentText)) {
                tagView.setText(newText);
                tagView.setTag(newText);
                final ImageLoaderRepository repository =
                        Locator.from(getContext()).locate(ImageLoaderRepository.class);
                repository.getSafeAvatarLoader(newText).loadAvatar(avatar, newText, getContext());
            }
        }
    }

    // Screen coordinates are used so the rectangle can be compared with MotionEvent raw
    // coordinates.
    private Rect getScreenRect(View view) {
        final int location[] = new int[2];
        view.getLocationOnScreen(location);
        final int left = location[0];
        final int top = location[1];
        final int right = left + view.getWidth();
        final int bottom = top + view.getHeight();
        return new Rect(left, top, right, bottom);
    }

    public void removeLastBubble() {
        // Removes the current last child when it sits at or after the first bubble index. Its
        // address is returned to the adapter only when isBubbleAt is false.
        int index = getChildCount() - 1;
        if (index >= getFirstBubbleIndex()) {
            if (!isBubbleAt(index)) {
                final String address = getChildAt(index).findViewById(R.id.text).getTag().toString();
                removeView(getChildAt(index));

                final ExcludableEmailAdapter adapter = (ExcludableEmailAdapter)getAutoCompleteView().getAdapter();
                if (adapter != null) {
                    adapter.unexcludeEmail(address);
                }
            } else {
                removeView(getChildAt(index));
            }
        }
    }

    @Override
    public void removeBubbles() {
        // The count is read once, because each removal shrinks the child list and each pass
        // removes whatever is last at that point.
        final int bubbleCount = getBubbleCount();
        for (int i = 0; i < bubbleCount; i++) {
            removeLastBubble();
        }
    }


    @Override
    protected void selectBubble(ViewGroup bubbleView) {
        // The selection popup is only shown when no bubble is selected yet.
        if (getSelectedBubble() == null) {
            super.selectBubble(bubbleView);
            showPopup(bubbleView);
        }
    }

    @Override
    protected void deselectBubble(View bubble) {
        dismissPopup();
        super.deselectBubble(bubble);
    }

    @Nullable
    @Override
    protected View getSelectedBubble() {
        return super.getSelectedBubble();
    }

    @Override
    public void addEditText(EditText et) {
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the field with a fullscreen
        // editor. The id is applied after the view has been added.
        et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        super.addEditText(et);
        applyAutoCompleteId();
    }

    private void showPopup(ViewGroup bubbleView) {
        // The current icon is saved so dismissPopup can restore it after the close icon and
        // uncropped display replace it.
        final CropImageView bubbleIcon = (CropImageView) bubbleView.findViewById(R.id.left_icon);
        originalIconDrawable = bubbleIcon.getDrawable();

        final TextView textView = (TextView) bubbleView.findViewById(R.id.text);
        final TextView popupTextView = (TextView) inflater.inflate(R.layout.bubble_popup, null);

        popupWindow = new PopupWindow(getContext());
        bubbleIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_close_small));
        bubbleIcon.setCropEnabled(false);
        String text = textView.getTag().toString();

        if (textView.getTag() != null) {
            popupTextView.setText(text);
        }

        // The text is measured unconstrained, so the window takes the address text's natural size.
        popupTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupTextView);
        popupWindow.setWidth(popupTextView.getMeasuredWidth());
        popupWindow.setHeight(popupTextView.getMeasuredHeight());
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));

        final int topMargin = (int) getResources().getDimension(R.dimen.bubble_popup_top_margin);
        // The popup appears below the bubble, offset down by the bubble_popup_top_margin
        // dimension. The interceptor keeps the bubble as its anchor.
        popupWindow.showAsDropDown(bubbleView, 0, topMargin);
        popupWindow.setTouchInterceptor(new HandleTouchInterceptor(bubbleView));
    }

    // popupWindow is cleared on dismissal, so the null check covers both the never-shown and the
    // already-dismissed case.
    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    // Restores the saved icon and cropping on whichever bubble is selected, then drops the window.
    // Calling it with no popup showing does nothing.
    private void dismissPopup() {
        if (isPopupShowing()) {
            final View selectedBubble = getSelectedBubble();
            if (selectedBubble != null) {
                final CropImageView bubbleIcon = (CropImageView) selectedBubble.findViewById(R.id.left_icon);
                final Drawable drawable = originalIconDrawable;
                bubbleIcon.setImageDrawable(drawable);
                bubbleIcon.setCropEnabled(true);
            }

            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed here so the popup window does not outlive the view's window.
        dismissPopup();
        super.onDetachedFromWindow();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    // Intercepts touches for a popup, with anchor set to the bubble the popup belongs to.
    class HandleTouchInterceptor implements OnTouchListener {
        View anchor;

        public HandleTouchInterceptor(View anchor) {
            this.anchor = anchor;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // Touch outside the popup but on its own bubble closes the popup and removes the
                // bubble; touches under the keyboard are swallowed; other outside touches
                // deselect it.
                if (getScreenRect(anchor).contains((int) event.getRawX(), (int) event.getRawY())) {
                    dismissPopup();
                    removeSelectedBubble(anchor);
                    return true;
                } else {
                    if (isTouchBelowKeyboard(event)) {
                        return true;
                    } else {
                        deselectBubble(anchor);
                        return true;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch inside the popup removes the bubble, but returns false so the popup
                // window still handles the event.
                dismissPopup();
                removeSelectedBubble(anchor);
            }
            return false;
        }

        private boolean isTouchBelowKeyboard(MotionEvent event) {
            // An event whose raw coordinates are exactly 0,0 is treated like a touch under the
            // keyboard and swallowed.
            if (event.getRawX() == 0f && event.getRawY() == 0f) {
                return true;
            }
            // For example, root 1920 with keyboard 820 counts a touch at y 1200 as under the
            // keyboard, because 1200 is greater than 1100.
            return keyboardVisible && event.getRawY() > rootHeight - keyboardHeight;
        }
    }

    LayoutTransition.TransitionListener transitionListener = new LayoutTransition.TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            // Only when a disappearing change ends on the last bubble is the popup rebuilt,
            // so it follows the moved bubble.
            if (transitionType != LayoutTransition.CHANGE_DISAPPEARING) {
                return;
            }
            final ViewGroup bubble = (ViewGroup) getLastBubble();
            if (view.equals(bubble)) {
                // Rebuilt only while a bubble is selected and its popup is showing. showPopup
                // records the icon again from the moved bubble.
                if (getSelectedBubble() != null && isPopupShowing()) {
                    dismissPopup();
                    showPopup(bubble);
                }
            }
        }
    };

    OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iconClickListener != null) {
                iconClickListener.onIconClick();
            }
        }
    };

    AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Suggestion items become bubbles carrying email and name, and email-to-myself
            // suggestions are also tracked. A contact permission item asks the listener for
            // READ_CONTACTS. Any other item is ignored.
            ListAdapter adapter = getAutoCompleteView().getAdapter();
            if (adapter != null) {
                final Object item = adapter.getItem(position);
                if (item instanceof Suggestion) {
                    final Suggestion suggestion = (Suggestion) item;
                    addBubble(new EmailBubble(suggestion.getEmail(), suggestion.getName()));
                    if (item instanceof EmailToMyselfSuggestion) {
                        trackEmailToMyselfClick(suggestion.isEmailVisible());
                    }
                } else if (item instanceof ContactPermissionRequest) {
                    final ContactPermissionRequest request = (ContactPermissionRequest)item;
                    if (permissionRequestListener != null) {
                        permissionRequestListener.requestPermission(Permission.READ_CONTACTS);
                    }
                }
            }
        }
    };

    private class TextObserverAdapter implements TextWatcher {
        /**
         * The last text reported to textChangedListener, used to skip calls when the content has
         * not changed.
         */
        private String lastText = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // lastText changes only when a listener is set and called. For example, text going
            // from "a" to "a" produces no call.
            if (textChangedListener != null && !lastText.equals(s.toString())) {
                textChangedListener.onCompoundTextChanged(CompoundLetterView.this);
                lastText = s.toString();
            }
        }
    }

    @Analytics
    private void trackEmailToMyselfClick(@Analytics.Param final boolean emailVisible) {
        final Context context = getContext();
        // LinkedHashMap keeps the parameters in the order they are inserted.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("configuration", String.valueOf(getEmailToMyselfConfiguration()));
        params.put("email_visible", String.valueOf(emailVisible));
        // Logging is skipped when the context is a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("EmailToMyselfAutocompleteClicked_Action", params);
        }
    }

    @Keep
    private String getEmailToMyselfConfiguration() {
        // Reports the string form of the email-to-myself suggestion configuration currently held
        // by ConfigurationRepository.
        return ConfigurationRepository.getInstance(getContext()).getConfiguration()
                .getEmailToMyselfSuggestionsConfig().toString();
    }

}
