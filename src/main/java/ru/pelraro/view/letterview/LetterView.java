/*
 * A ViewGroup that flows child views left to right into rows, with optional views pinned to the
 * left and right edges, an optional edit text after the items, and a "+X" label that counts the
 * items hidden in single-line mode. Children sit in fixed slots: 0 is the left view, 1 the right
 * view, 2 the label, 3 the edit text when one is added, and the items follow. When a bubble layout
 * is set, a helper view is inserted after every item except the last. onMeasure decides where rows
 * break, shrinks the widest view of a row so that an overflowing item still fits, and hides the
 * overflow in single-line mode. onLayout then walks the same children with the shared
 * CurrentRowInfo cursor, placing them row by row and aligning them by baseline; both passes reset
 * that cursor first.
 */
package ru.pelraro.view.letterview;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Используется для отображения нескольких "пузырьков".
 */
@LogConfig(logLevel = Level.D, logTag = "LetterView")
public class LetterView extends ViewGroup {

    /**
     * Logger used only by the layout transition listener to trace when an animation starts and
     * ends.
     */
    private static final Log log = Log.getLog(LetterView.class);

    /**
     * Fallback for minWidth when neither the min-width attribute nor the bubble-count calculation
     * gives a non-zero value. It is static and not final, so all instances share it.
     */
    private static float defaultWidth = 100;
    // расстояние между пузырьками по горизонтали
    private float spacing = 0;
    // расстояние между двумя строками пузырьков
    private float verticalSpacing = 0;
    // отступ слева
    private float leftSpacing = 0;
    // отступ справа
    private float rightSpacing = 0;
    /**
     * Set when a real view has been placed in slot 0 or 1. Otherwise those slots hold empty
     * placeholder views, which are not measured or laid out as side views.
     */
    private boolean hasLeftView = false;
    private boolean hasRightView = false;
    // Если true, то вместо многострочного отображения, видно только одну строку, а для остальных есть надпись +X.
    private boolean singleLine = false;
    // Ширина, меньше которой самый широкий пузырёк в строке не сжимается.
    private float minWidth = 0;
    // Кол-во пузырьков, по которому рассчитывается минимальная ширина
    private int bubbleCount = 0;
    // Индекс первого ребенка(пузырька, а не служебного вью) (0,1 лево, право и '+X')
    private int firstBubbleIndex = 3;
    // Высота строки
    private int rowHeight;
    // Текущая строка
    private CurrentRowInfo currentRow;
    // Y нужен, чтобы выравнять по базовой линии,
    // если текукий элемент не имеет базовой линии, а предыдущий имеет
    private int rowBaseline = -1;
    // Разметка вью с надписью "+x".(в виде <root><textview></root>)
    private int moreLayoutId;
    // Данные для формирования надписи "+X"
    private int moreTextId;
    /**
     * String resource used as a format, with the hidden count as its one argument, to build the
     * "+X" text.
     */
    private int moreLabelFormatId;
    // TextView надписи "+х"
    private TextView moreLabel;
    // разметка пузырька
    private int bubbleLayoutId;
    // Автоматически ли анимировать, при произошедших изменениях в лейаутах(лейаут сам отвечает за то, чтобы при
    // добавлении/удалении ребенка сделать так).
    private boolean animateLayout;
    // EditText для добавления тегов и пр.
    private boolean hasEditText = false;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.a);
    }

    /**
     * Order matters: attributes are read first because initDefaultWidth uses the bubble count and
     * row height, and initChildren uses the "+X" layout ids.
     */
    public LetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
        initDefaultWidth(context);
        initChildren(context);
    }

    /**
     * When the bubble count attribute is non-zero, minWidth is derived from it and replaces any
     * min-width attribute value: bubbleCount 3 with a base width of 40 gives 60, plus rowHeight
     * and two more dimensions. If the result is still 0, the static default is used.
     */
    private void initDefaultWidth(Context context) {
        if (bubbleCount != 0) {
            float bubbleWidth = calcBubbleWidth(bubbleCount, context);
            if (bubbleWidth != 0) {
                float moreHeight = context.getResources().getDimension(R.dimen.b);
                float marginRight = context.getResources().getDimension(R.dimen.c);
                minWidth = bubbleWidth + rowHeight + moreHeight + marginRight;
            }
        }
        if (minWidth == 0) {
            minWidth = defaultWidth;
        }
    }

    /**
     * Half the base bubble width per counted bubble, e.g. 4 bubbles at a base of 30 give 4 * 15 =
     * 60.
     */
    private float calcBubbleWidth(int bubbleCount, Context context) {
        return bubbleCount * (getBaseBubbleWidth(context) / 2);
    }

    private float getBaseBubbleWidth(Context context) {
        return context.getResources().getDimension(R.dimen.d);
    }

    /**
     * Инициализация внутренних View, кроме пузырьков
     */
    private void initChildren(Context context) {
        // Empty placeholders reserve slots 0 and 1, so the label always sits at index 2 and items
        // start at a known index. setLeftView and setRightView later swap these placeholders out.
        addView(new View(context), 0);
        addView(new View(context), 1);
        addMoreView();

        // The cursor keeps the padding values read here and newRow resets to them, while onMeasure
        // and onLayout reset from the current padding.
        currentRow = new CurrentRowInfo(getPaddingLeft(), getPaddingRight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The transition is only installed when the animate-layout attribute is set.
        // setupLayoutTransition does nothing once a transition exists.
        if (animateLayout) {
            setupLayoutTransition();
        }
    }

    @TargetApi(14)
    private void setupLayoutTransition() {
        // A transition set earlier is kept. Otherwise a 150 ms one is created that does not
        // animate parent containers and only logs its start and end.
        if (getLayoutTransition() == null) {
            final LayoutTransition transition = new LayoutTransition();
            transition.setDuration(150);
            transition.setAnimateParentHierarchy(false);
            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    log.d("startTransition(" +
                                    "ViewGroup container " + container +
                                    " , View view " + view +
                                    " , int transitionType " + transitionType +
                                    " ) {"
                    );
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    log.d("endTransition(" +
                                    "ViewGroup container " + container +
                                    " , View view " + view +
                                    " , int transitionType " + transitionType +
                                    " ) {"
                    );
                }
            });
            setLayoutTransition(transition);
        }
    }

    /**
     * Добавляет надпись +X
     */
    private void addMoreView() {
        View label = null;
        // With no "+X" layout, a plain View fills slot 2 and moreLabel stays null, which
        // measureBubbles treats as having no label. A layout without a text id, or a text id not
        // found in that layout, is rejected during construction.
        if (moreLayoutId != 0) {
            if (moreTextId != 0) {
                label = LayoutInflater.from(getContext()).inflate(moreLayoutId, null, false);
                moreLabel = (TextView) label.findViewById(moreTextId);
                if (moreLabel == null) {
                    throw new IllegalArgumentException("'mMoreLabelTextId' argument must indicates to TextView");
                }
            } else {
                throw new IllegalArgumentException("You must specify 'mMoreLabelTextId' argument");
            }
        }
        if (label == null) {
            label = new View(getContext());
        }
        // The label is inflated with no parent, so it is given wrap-content params here. addView
        // turns these into LetterLayoutParams with the helper flag off.
        addView(label, 2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLeftView(View leftView) {
        // Whatever occupies slot 0, placeholder or earlier left view, is removed first, so the
        // number of fixed slots stays the same.
        removeView(getChildAt(0));
        addView(leftView, 0);
        hasLeftView = true;
    }

    public void addEditText(EditText editText) {
        // Inserting at 3 shifts any existing items up by one. Raising firstBubbleIndex to 4 keeps
        // them counted as items and keeps the edit text out of the item loops.
        addView(editText, 3);
        hasEditText = true;
        firstBubbleIndex = 4;
    }

    public void setRightView(View rightView) {
        removeView(getChildAt(1));
        // A null right view puts a placeholder in slot 1, so later children keep their indexes.
        hasRightView = rightView != null;
        if (rightView != null) {
            addView(rightView, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(new View(getContext()), 1);
        }
    }

    public View getRightView() {
        return getChildAt(1);
    }

    private View getLeftView() {
        return getChildAt(0);
    }

    public void setViews(View leftView, View rightView) {
        setLeftView(leftView);
        setRightView(rightView);
    }

    public int getFirstBubbleIndex() {
        return firstBubbleIndex;
    }

    /**
     * Вью, которые непосредственно 'пузырьки', т. е. нужные вью, не {@link #moreLabel} или {@link #getLeftView()}
     */
    public int getBubbleCount() {
        // The count includes helper views once addBubbles has inserted them during measuring, so
        // it can exceed the number of items callers added.
        return getChildCount() - firstBubbleIndex;
    }

    private MeasureInfo measureChild(int childIndex) {
        View child = getChildAt(childIndex);
        return measureView(child);
    }

    /**
     * Measures with no constraint in either direction, giving the view's natural size; used for
     * the side views and the "+X" label.
     */
    private MeasureInfo measureView(View child) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return new MeasureInfo(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is the spec size whatever the mode, and everything in this pass is
        // fitted into it.
        currentRow.availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        currentRow.currentLeft = getPaddingLeft();
        currentRow.currentRight = getPaddingRight();
        currentRow.rowCount = 0;
        // Side views narrow the row from both ends: a 40 px left view with leftSpacing 8 and
        // padding 16 starts the items at 64.
        if (hasLeftView) {
            MeasureInfo measureInfo = measureChild(0);
            currentRow.currentLeft += (int) (measureInfo.width + leftSpacing);
        }

        if (hasRightView) {
            MeasureInfo measureInfo = measureChild(1);
            currentRow.currentRight += (int) (measureInfo.width + rightSpacing);
        }

        // Items are measured before the edit text, so the edit text takes whatever room the last
        // row leaves.
        measureBubbles();
        measureEditText();
        setMeasuredDimension(currentRow.availableWidth, getContentHeight());
    }

    private int getContentHeight() {
        // Row heights are refreshed before totalling because they depend on the children measured
        // just above.
        updateRowMetrics();
        return getPaddingTop() + currentRow.getTotalSize() + getPaddingBottom();
    }

    private void measureEditText() {
        if (hasEditText) {
            // Width is unconstrained and height is forced to the row height, the same as for
            // items.
            final View editText = getChildAt(3);
            editText.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY)
            );
            // This branch runs when the edit text fits or in single-line mode; it then advances the
            // left offset. Otherwise the edit text starts a new row.
            if(!overflowsRow(editText) || singleLine){
                currentRow.currentLeft += editText.getMeasuredWidth();
            } else {
                //  перейти на новую строку.
                currentRow.newRow();
            }
        }
    }

    private boolean canAddBubble(int index) {
        // A helper is due after the view at index unless no bubble layout is set, the view is the
        // last child, or the next child is already a helper.
        return bubbleLayoutId != 0 &&
                index + 1 < getChildCount() &&
                !hasBubbleAfter(getChildAt(index));
    }

    protected boolean isBubbleAt(int index) {
        return isBubble(getChildAt(index));
    }

    protected boolean isBubble(View view) {
        // Relies on every child having LetterLayoutParams. checkLayoutParams and
        // generateLayoutParams make addView convert any other params, with the flag off.
        return view != null && ((LetterLayoutParams) view.getLayoutParams()).bubble;
    }

    protected boolean hasBubbleAfter(View view) {
        // For the last child the index is past the end; getChildAt returns null there and isBubble
        // then reports false.
        return isBubbleAt(indexOfChild(view) + 1);
    }

    private void addBubbles() {
        // getChildCount grows as helpers are inserted. Each new helper lands at i + 1 and is
        // skipped on the next pass because it is already a helper, so items A, B, C become A, h,
        // B, h, C.
        for (int i = firstBubbleIndex; i < getChildCount(); i++) {
            if (!isBubbleAt(i) && canAddBubble(i)) {
                View bubble = LayoutInflater.from(getContext()).inflate(bubbleLayoutId, this, false);
                ViewGroup.LayoutParams params = bubble.getLayoutParams();
                LetterLayoutParams layoutParams = params != null
                        ? new LetterLayoutParams(params.width, params.height, true)
                        : new LetterLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                // addViewInLayout adds the child without requesting another layout, which matters
                // because this runs inside onMeasure.
                addViewInLayout(bubble, i + 1, layoutParams);
            }
        }
    }

    /**
     * Walks the items one row at a time. rowFirstViewIndex marks where the current row's
     * shrinkable range starts. hiddenBubblesCounted becomes true once single-line mode has
     * reserved room for the "+X" label; the next overflow then settles the final count and stops.
     */
    private void measureBubbles() {
        int rowFirstViewIndex = firstBubbleIndex;
        addBubbles();
        boolean hiddenBubblesCounted = false;
        for (int currentBubbleIndex = firstBubbleIndex; currentBubbleIndex < getChildCount(); currentBubbleIndex++) {
            View currentBubble = getChildAt(currentBubbleIndex);
            if (isBubbleAt(currentBubbleIndex)) {
                // вспомогательный пузырёк учитывается в ширине предыдущего вью
            } else {
                // A row already used up to its edge ends here. Single-line mode stops measuring,
                // leaving later children as they were, while multi-line mode starts a new row at
                // this item.
                if (currentRow.isFull()) {
                    if (singleLine) {
                        break;
                    } else {
                        currentRow.newRow();
                        rowFirstViewIndex = currentBubbleIndex;
                    }
                }
                measureBubble(currentBubble);
                // Items hidden by an earlier single-line pass are made visible again before being
                // placed, together with their helper.
                currentBubble.setVisibility(VISIBLE);
                if (hasBubbleAfter(currentBubble)) {
                    getFollowingView(currentBubble).setVisibility(VISIBLE);
                }
                if (overflowsRow(currentBubble)) {
                    int rowMaxWidthIndex = getWidestIndex(rowFirstViewIndex, currentBubbleIndex);
                    View rowMaxWidthView = getChildAt(rowMaxWidthIndex);
                    // delta is the overflow in pixels: with availableWidth 300, currentLeft 200,
                    // currentRight 20 and an item 110 wide including spacing and helper, delta =
                    // 200 + 110 + 20 - 300 = 30.
                    int delta = currentRow.currentLeft +
                            getBubbleWidth(currentBubble) +
                            currentRow.currentRight -
                            currentRow.availableWidth;
                    // The item wraps unless the widest view in the row can lose delta and still
                    // stay above minWidth. With widest 120, minWidth 80 and delta 30, 120 > 110,
                    // so the widest view shrinks instead. The first item of a row never wraps:
                    // getWidestIndex then looks only at that item, so the item itself is shrunk.
                    if (currentBubbleIndex != rowFirstViewIndex &&
                            !(rowMaxWidthView.getMeasuredWidth() > minWidth + delta)) {
                        // переход на новую строку
                        if (!singleLine) {
                            currentRow.newRow();
                            // The wrapped item opens the new row, so its width is counted straight
                            // away.
                            currentRow.currentLeft += getBubbleWidth(currentBubble);
                            rowFirstViewIndex = currentBubbleIndex;
                            continue;
                        }
                        // In single-line mode, this item and everything after it are hidden and
                        // counted.
                        int hiddenBubbleCount = countHiddenBubbles(currentBubbleIndex);
                        // An overflow after room for the label was already reserved: the count is
                        // refreshed with the items now hidden, and measuring stops.
                        if (hiddenBubblesCounted) {
                            updateMoreLabel(hiddenBubbleCount);
                            break;
                        }
                        if (hiddenBubbleCount <= 0 || moreLabel == null) {
                            break;
                        }
                        updateMoreLabel(hiddenBubbleCount);
                        // Room for the label is reserved. When there is a previous child, its
                        // width is also given back and the index steps back once more, so the walk
                        // retries from that child with the label accounted for.
                        currentRow.currentLeft += spacing + measureChild(2).width;
                        if(currentBubbleIndex > firstBubbleIndex){
                            currentRow.currentLeft -= spacing + getChildAt(currentBubbleIndex - 1).getMeasuredWidth();
                            currentBubbleIndex--;
                        }
                        // Counters the loop increment, so the loop revisits the same index or the
                        // one stepped back to.
                        currentBubbleIndex--;
                    } else {
                        // самый широкий пузырёк в строке сужается, чтобы текущий поместился
                        int currentBubbleWidth = getBubbleWidth(currentBubble);
                        // Narrows the widest view by exactly delta so the current item fits. In
                        // the example, 120 becomes 90 and currentLeft grows by 110 - 30 = 80.
                        remeasureWidth(rowMaxWidthView, delta);

                        if (!singleLine) {
                            currentRow.currentLeft += currentBubbleWidth - delta;
                            // The next shrink range starts after this item, so views already in
                            // this row are not chosen for shrinking again.
                            rowFirstViewIndex = currentBubbleIndex + 1;
                            continue;
                        }
                        // In single-line mode, the items after the one just fitted are hidden and
                        // counted.
                        int hiddenBubbleCount = countHiddenBubbles(currentBubbleIndex + 1);
                        if (hiddenBubblesCounted) {
                            updateMoreLabel(hiddenBubbleCount);
                            break;
                        }
                        if (hiddenBubbleCount <= 0 || moreLabel == null) {
                            break;
                        }
                        updateMoreLabel(hiddenBubbleCount);
                        currentRow.currentLeft += spacing + measureChild(2).width;
                        // Retries the same index, now with the label's room taken. The item's own
                        // width was not added in this branch.
                        currentBubbleIndex--;
                    }
                    // Reached only in single-line mode, after label room has been reserved and a
                    // retry set up.
                    hiddenBubblesCounted = true;
                } else {
                    currentRow.currentLeft += getBubbleWidth(currentBubble);
                }
            }
        }
        // The "+X" slot is shown only when single-line mode hid items and reserved room for the
        // label.
        getChildAt(2).setVisibility(hiddenBubblesCounted ? VISIBLE : GONE);
    }

    private void measureBubble(View bubble) {
        // An item may be at most the inner width minus one spacing wide, and it is forced to the
        // row height.
        bubble.measure(
                MeasureSpec.makeMeasureSpec(
                        currentRow.availableWidth - getPaddingRight() - getPaddingLeft() - (int) spacing,
                        MeasureSpec.AT_MOST
                ),
                MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
    }

    private void remeasureWidth(View view, int delta) {
        // Forces the new width while keeping the height as measured, so only the width changes.
        int width = view.getMeasuredWidth() - delta;
        int height = view.getMeasuredHeight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        // Params passed to addView become LetterLayoutParams with the helper flag off, so isBubble
        // can read every child.
        return new LetterLayoutParams(lp.width, lp.height, false);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LetterLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting params that are not LetterLayoutParams makes addView run generateLayoutParams
        // on them.
        return super.checkLayoutParams(p) && p instanceof LetterLayoutParams;
    }

    private void updateMoreLabel(int hiddenBubbleCount) {
        // moreLabel must exist here; the first call in measureBubbles is guarded by a null check.
        // Remeasuring keeps the label width current for the room reserved next.
        moreLabel.setText(getContext().getString(moreLabelFormatId, hiddenBubbleCount));
        measureView(moreLabel);
    }

    private int countHiddenBubbles(int currentViewIndex) {
        int hiddenBubblesCount = 0;
        // Hides everything from the given index to the end and counts only the children that are
        // not helpers: item, helper, item gives 2.
        if (currentViewIndex < firstBubbleIndex) {
            throw new IllegalArgumentException("currentBubbleIndex should not be less than " + firstBubbleIndex);
        }
        // вспомогательный пузырёк перед первым скрытым вью тоже скрывается
        if (currentViewIndex > 1) {
            View previous = getChildAt(currentViewIndex - 1);
            if (isBubble(previous)) {
                previous.setVisibility(GONE);
            }
        }

        while (currentViewIndex < getChildCount()) {
            View hidden = getChildAt(currentViewIndex);
            hidden.setVisibility(GONE);
            if (!isBubble(hidden)) {
                hiddenBubblesCount++;
            }
            currentViewIndex++;
        }
        return hiddenBubblesCount;
    }

    /**
     * @return true, если вью (вместе со следующим вспомогательным пузырьком) не помещается в оставшееся место
     * текущей строки
     */
    private boolean overflowsRow(View bubble) {
        // True when the view does not fit: left offset plus the
        // view's width (with spacing and any following helper bubble) plus the right offset
        // exceeds the available width.
        return currentRow.currentLeft + getBubbleWidth(bubble) + currentRow.currentRight > currentRow.availableWidth;
    }

    /**
     * Item width plus one spacing plus the width of the helper right after it, e.g. 50 + 8 + 12 =
     * 70. This is the room an item takes in its row.
     */
    private int getBubbleWidth(View bubble) {
        int resultWidth = bubble.getMeasuredWidth() + (int) spacing;
        if (hasBubbleAfter(bubble)) {
            resultWidth += getFollowingWidth(bubble);
        }
        return resultWidth;
    }

    private int getFollowingWidth(View bubble) {
        final View next = getFollowingView(bubble);
        // measure(0, 0) passes an unspecified spec in both directions, so the helper gets its
        // natural size.
        next.measure(0, 0);
        return next.getMeasuredWidth();
    }

    private View getFollowingView(View bubble) {
        return getChildAt(indexOfChild(bubble) + 1);
    }

    /**
     * Размещает дочерние view по строкам.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout replays the row walk from scratch with the sizes that measuring produced. The
        // left and right views go first because they set the side offsets the first row uses.
        currentRow.currentLeft = getPaddingLeft();
        currentRow.currentRight = getPaddingRight();
        currentRow.rowCount = 0;
        updateRowMetrics();
        // The first row aligns to the baseline of the view picked by getBaselineView; wrapped rows
        // take their baseline from their own first view.
        rowBaseline = getBaselineY(getBaselineView());
        layoutLeftView();
        layoutRightView();
        layoutBubbles();
        layoutMoreView();
        layoutEditText();
    }

    private void layoutLeftView() {
        if (hasLeftView) {
            View leftView = getChildAt(0);
            leftView.layout(currentRow.currentLeft,
                    getViewTop(leftView),
                    currentRow.currentLeft + leftView.getMeasuredWidth(),
                    getViewBottom(leftView)
            );
            currentRow.currentLeft += (int) (leftView.getMeasuredWidth() + leftSpacing);
        }
    }

    private void layoutRightView() {
        if (hasRightView) {
            View rightView = getChildAt(1);
            rightView.layout(
                    currentRow.availableWidth - rightView.getMeasuredWidth() - currentRow.currentRight,
                    getViewTop(rightView),
                    currentRow.availableWidth - currentRow.currentRight,
                    getViewBottom(rightView)
            );
            currentRow.currentRight += (int) (rightView.getMeasuredWidth() + rightSpacing);
        }
    }

    private void layoutMoreView() {
        View more = getChildAt(2);
        if (more.getVisibility() != GONE) {
            // The label goes right after the last placed item, in the row where the walk ended.
            more.layout(currentRow.currentLeft,
                    getViewTop(more),
                    currentRow.currentLeft + more.getMeasuredWidth(),
                    getViewBottom(more)
            );
        }
    }

    /**
     * -1 means no baseline, and views are then centred in their row. A view without its own
     * baseline counts its bottom edge as its baseline.
     */
    private int getBaselineY(View baselineView) {
        return baselineView == null
                ? -1
                : getCenteredTop(baselineView) + getBaselineOffset(baselineView);
    }

    @Nullable
    private View getBaselineView() {
        // Order of preference: left view, first item, visible "+X" label, right view.
        if (hasLeftView) {
            return getChildAt(0);
        } else if (firstBubbleIndex < getChildCount()) {
            return getChildAt(firstBubbleIndex);
        } else if (getChildAt(2).getVisibility() == VISIBLE) {
            return getChildAt(2);
        } else if (hasRightView) {
            return getChildAt(1);
        } else {
            return null;
        }
    }

    private void layoutBubbles() {
        for (int currentBubbleIndex = firstBubbleIndex; currentBubbleIndex < getChildCount(); currentBubbleIndex++) {
            View currentBubble = getChildAt(currentBubbleIndex);
            // Children hidden in single-line mode take no room.
            if (currentBubble.getVisibility() == GONE) {
                continue;
            }
            boolean rowJustWrapped = false;

            // A view that does not fit in the rest of the row starts a new row, whose baseline is
            // taken from that view.
            if (overflowsRow(currentBubble)) {
                currentRow.newRow();
                rowJustWrapped = true;
                rowBaseline = getBaselineY(currentBubble);
            }

            int bubbleBaseline = currentBubble.getBaseline();
            layoutView(currentBubble);
            // A view that reported no baseline is laid out a second time, with the row baseline
            // recomputed from it when it opened the row.
            if (bubbleBaseline < 0) {
                if(rowJustWrapped){
                    rowBaseline = getBaselineY(currentBubble);
                }
                layoutView(currentBubble);
            }

            // An item followed by its helper advances without spacing, so the helper sits flush
            // against it. Helpers and items without a helper add spacing after themselves.
            if (isBubble(currentBubble) || !hasBubbleAfter(currentBubble)) {
                currentRow.currentLeft += currentBubble.getMeasuredWidth() + spacing;
            } else {
                if (hasBubbleAfter(currentBubble)) {
                    currentRow.currentLeft += currentBubble.getMeasuredWidth();
                }
            }
        }
    }

    private void layoutView(View view) {
        view.layout(currentRow.currentLeft,
                getViewTop(view),
                currentRow.currentLeft + view.getMeasuredWidth(),
                getViewBottom(view)
        );
    }

    private void layoutEditText() {
        if (hasEditText) {
            View editText = getChildAt(3);
            // In single-line mode the edit text stays in the current row even when it does not
            // fit.
            if (overflowsRow(editText) && !singleLine) {
                currentRow.newRow();
                rowBaseline = getBaselineY(editText);
            }
            // The right edge is the row's end rather than the measured width, so the edit text
            // fills the rest of the row.
            editText.layout(currentRow.currentLeft,
                    getViewTop(editText),
                    currentRow.availableWidth - currentRow.currentRight,
                    getViewBottom(editText)
            );
            currentRow.currentLeft += editText.getMeasuredWidth() + spacing;
        }
    }

    private int getViewTop(View bubble) {
        // Baseline alignment applies only when both the row and the view have a baseline;
        // otherwise the view is centred vertically in the row.
        if (rowBaseline == -1 || bubble.getBaseline() == -1) {
            return getCenteredTop(bubble);
        } else {
            return rowBaseline - getBaselineOffset(bubble);
        }
    }

    private int getCenteredTop(View view) {
        // E.g. a row size of 40, a view height of 20 and a row top of 100 give a top of 110.
        return (currentRow.getCurrentSize() - view.getMeasuredHeight()) / 2 + getRowTop();
    }

    private int getBaselineOffset(View view) {
        return view.getBaseline() == -1
                ? view.getMeasuredHeight()
                : view.getBaseline();
    }

    private int getViewBottom(View view) {
        if (rowBaseline == -1) {
            // Matches the centred top: with a row size of 40 and a height of 20, the view spans 10
            // to 30 below the row top.
            return (currentRow.getCurrentSize() + view.getMeasuredHeight()) / 2 + getRowTop();
        }
        return getViewTop(view) + view.getMeasuredHeight();
    }

    private int getRowTop() {
        // Height of all rows above the current one plus their spacing, below the top padding.
        return currentRow.getContentSize() + getPaddingTop();
    }

    public int getRowOffset() {
        return getRowTop();
    }

    private void updateRowMetrics() {
        // size is the tallest view of the first row, at least rowHeight; firstSize also covers the
        // side views, which sit only in the first row. overlap is half of what the side views
        // stand out, e.g. firstSize 60 and size 40 give 10, and row spacing is at least that.
        currentRow.size = getFirstRowHeight();
        currentRow.firstSize = getRowHeight(currentRow.size);
        currentRow.overlap = Math.max((currentRow.firstSize - currentRow.size) / 2, 0);
        currentRow.spacing = (int) Math.max(this.verticalSpacing, currentRow.overlap);
    }

    /**
     * Возвращает высоту первой строки, то есть в том случае, когда строка только одна.
     */
    public int getFirstRowHeight() {
        // Walks the children left to right, skipping real side views, adding widths plus spacing
        // until the next child would cross the measured width minus the right view's width. The
        // tallest height seen, including that last child, is returned. getMeasuredWidth is
        // whatever was last set, so during onMeasure it is the earlier pass's width.
        int maxWidth = getMeasuredWidth();
        int maxHeight = rowHeight;
        int lowerRightShift = hasRightView ? getChildAt(1).getMeasuredWidth() : 0;
        int availableWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if ((!hasRightView || i != 1) &&
                    ((!hasLeftView || i != 0))) {
                View child = getChildAt(i);
                int currentWidth = child.getMeasuredWidth();
                int currentHeight = child.getMeasuredHeight();

                if (maxHeight < currentHeight) {
                    maxHeight = currentHeight;
                }
                if (availableWidth + currentWidth + lowerRightShift > maxWidth) {
                    return maxHeight;
                } else {
                    availableWidth += currentWidth + spacing;
                }
            }
        }
        //нигде не ограничено, значит, maxHeight - максимальная высота в первой строке
        return maxHeight;
    }

    public int getRowHeight(int firstBubbleSize) {
        // Raises the given height to that of the taller side view that is present.
        int result = firstBubbleSize;
        if (hasLeftView) {
            result = Math.max(result, getLeftView().getMeasuredHeight());
        }
        if (hasRightView) {
            result = Math.max(result, getRightView().getMeasuredHeight());
        }
        return result;
    }

    /**
     * @param from индекс, с которого учитывать (до {@code to} включительно)
     * @param to   индекс, до которого учитывать (от {@code from} включительно)
     * @precondition from &le; to
     */
    public int getWidestIndex(int from, int to) {
        // Ties keep the earlier index because only a strictly wider view replaces it: widths 90,
        // 120, 120 starting at index 4 give 5.
        int current = from;
        for (; from <= to; from++) {
            if (getChildAt(from).getMeasuredWidth() > getChildAt(current).getMeasuredWidth()) {
                current = from;
            }
        }
        return current;
    }

    public void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Attributes that are not set fall back to 0 or false, except the row height, which falls
        // back to a dimension resource. The array is recycled once all values are read.
        TypedArray preferences = context.obtainStyledAttributes(attrs, R.styleable.a, defStyle, 0);
        spacing = preferences.getDimension(R.styleable.a_letterSpacing, 0);
        verticalSpacing = preferences.getDimension(R.styleable.a_letterVerticalSpacing, 0);
        leftSpacing = preferences.getDimension(R.styleable.a_letterLeftSpacing, 0);
        rightSpacing = preferences.getDimension(R.styleable.a_letterRightSpacing, 0);
        minWidth = preferences.getDimension(R.styleable.a_letterMinWidth, 0);
        bubbleCount = preferences.getInt(R.styleable.a_letterBubbleCount, 0);
        singleLine = preferences.getBoolean(R.styleable.a_letterSingleLine, false);
        moreLayoutId = preferences.getResourceId(R.styleable.a_letterMoreLayout, 0);
        moreTextId = preferences.getResourceId(R.styleable.a_letterMoreText, 0);
        moreLabelFormatId = preferences.getResourceId(R.styleable.a_letterMoreLabelFormat, 0);
        rowHeight = preferences.getDimensionPixelSize(R.styleable.a_letterRowHeight,
                context.getResources().getDimensionPixelSize(R.dimen.a));
        animateLayout = preferences.getBoolean(R.styleable.a_letterAnimateLayout, false);
        bubbleLayoutId = preferences.getResourceId(R.styleable.a_letterBubbleLayout, 0);
        preferences.recycle();
    }

    /**
     * Удаляет все пузырьки, т. е. дочерние view начиная с первого пузырька.
     */
    public void removeBubbles() {
        // Removes from the end down so earlier indexes stay valid; the fixed slots and the edit
        // text are kept.
        for (int index = getChildCount() - 1; index >= firstBubbleIndex; index--) {
            removeViewAt(index);
        }
    }

    /**
     * Если true, то вместо многострочного отображения, видно только одну строку, а для остальных есть
     * надпись "+X".
     */
    public void setSingleLine(boolean singleLine) {
        // The flag is read only during measure and layout, so the change shows on the next pass.
        this.singleLine = singleLine;
    }

    /**
     * bubble is true only for the helper views that addBubbles inserts; all other children get
     * false.
     */
    public static class LetterLayoutParams extends LayoutParams {

        private boolean bubble;

        public LetterLayoutParams(int width, int height, boolean bubble) {
            super(width, height);
            this.bubble = bubble;
        }
    }

    /**
     * Cursor shared by the measure and layout passes. currentLeft and currentRight are the widths
     * used from each side of the current row, rowCount the number of rows above it, firstSize the
     * first row's height and size the height of each later row.
     */
    private static class CurrentRowInfo {
        private int currentLeft;
        private int currentRight;
        private int availableWidth;
        private int firstSize;
        private int size;
        private int spacing;
        private int overlap;
        private int rowCount;

        private int paddingLeft;
        private int paddingRight;

        public CurrentRowInfo(int paddingLeft, int paddingRight) {
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
        }

        public boolean isFull() {
            // A row whose used sides meet or pass the available width has no room left.
            return this.currentLeft + this.currentRight >= availableWidth;
        }

        /**
         * Both offsets return to padding and side views are not added again, so the side views
         * take room only in the first row.
         */
        public void newRow() {
            currentLeft = paddingLeft;
            currentRight = paddingRight;
            rowCount++;
        }

        private int getCurrentSize() {
            // The first row uses firstSize; every later row uses size.
            return rowCount > 0 ? size : firstSize;
        }

        private int getContentSize() {
            return getStackedHeight() + getExtraSpace();
        }

        private int getStackedHeight() {
            // Height of the rows above the current one: firstSize 60, size 40 and rowCount 2 give
            // 60 + 40 = 100.
            return rowCount > 0 ? firstSize + size * (rowCount - 1) : 0;
        }

        /**
         * The first gap adds only the spacing beyond the overlap, and later gaps add the full
         * spacing: spacing 10, overlap 10 and rowCount 2 give 0 + 10 = 10.
         */
        private int getExtraSpace() {
            int extra = 0;
            if (rowCount > 0) {
                extra += Math.max(spacing - overlap, 0);
                if (rowCount > 1) {
                    extra += spacing * (rowCount - 1);
                }
            }
            return extra;
        }

        private int getTotalSize() {
            // Counts the current row too: with firstSize 60, size 40, rowCount 2 and spacing and
            // overlap both 10, the total is 60 + 80 + 10 + 10 = 160.
            int base = firstSize + rowCount * size;
            int additionalSpacing = rowCount > 0 && overlap > 0 ? spacing : 0;
            return base + getExtraSpace() + additionalSpacing;
        }
    }

    /**
     * Width and height of a view measured with no constraints.
     */
    private static class MeasureInfo {
        private final int width;
        private final int height;

        private MeasureInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
