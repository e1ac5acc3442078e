/*
 * Keeps the footer views of a mail screen in one vertical container, with sections tracked in a
 * SortedList. Container child i is treated as the wrapper for list entry i. Adding a component
 * drops any earlier wrapper for that section, inserts the section in sort order, and lets the
 * section's delegate place the view at that index. Section heights and clipped on-screen
 * rectangles are read from the wrappers, and measureView exposes the rectangle to the banner
 * binder's ad position provider.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.utils.datastructures.SortedList;

public class MailFooterConfiguration<T extends Enum<T> & AddFooterComponentDelegate.DelegateProvider> implements ReadEmailBannerBinder.AdPositionProvider {

    @NonNull
    private final LinearLayout container;
    /**
     * Sections currently present; this list and the container's children must change together to
     * keep their indexes aligned.
     */
    @NonNull
    private SortedList<T> items = new SortedList<>();
    /**
     * Applied only to the last container child; the others are reset to zero.
     */
    private int bottomPadding;
    @NonNull
    private final MailFooterContainer footerContainer;

    public MailFooterConfiguration(@NonNull Context context, @NonNull MailFooterContainer footerContainer) {
        // Inflated with no parent, so the container is detached until some view adds it;
        // isAttachedToParent reads this.
        this.container = inflateContainer(context);
        this.footerContainer = footerContainer;
    }

    private LinearLayout inflateContainer(Context context) {
        return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_container, null);
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        updatePadding();
    }

    public void addComponent(@NonNull View footerComponent, T component) {
        // A null view, or one already somewhere inside the container, is ignored, so adding the
        // same view twice does nothing.
        if (isNotInContainer(footerComponent)) {
            // Drops the section's old wrapper first, so the section is never listed twice.
            removeComponent(component);
            int index = items.insert(component);
            // When the new section sorts first and others exist, the wrapper that was first until
            // now loses its first inner view before the delegate adds the new footer.
            if (index == 0 && items.size() > 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() > 0) {
                ((ViewGroup) container.getChildAt(0)).removeViewAt(0);
            }
            component.getDelegate().addFooter(this, footerComponent, index);
        }
    }

    public void removeComponent(T component) {
        // binarySearch relies on the list staying sorted; a negative result means the section is
        // absent and nothing changes.
        int componentIndex = items.binarySearch(component);
        if (componentIndex >= 0 && componentIndex < items.size()) {
            ((ViewGroup) container.getChildAt(componentIndex)).removeAllViews();
            container.removeViewAt(componentIndex);
            items.remove(componentIndex);
        }
    }

    /**
     * Returns 0 when the component is missing. The loop adds up every height it reads, so
     * the result is the sum of all wrappers above the component.
     */
    public int getHeightAbove(T component) {
        if (!containsComponent(component)) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i< items.size(); ++i) {
            // Sections are compared by identity, which is exact for enum constants.
            if (items.get(i) == component) {
                break;
            }
            height += container.getChildAt(i).getHeight();
        }
        return height;
    }

    public int getComponentHeight(T component) {
        if (!containsComponent(component)) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == component) {
                // Reads the wrapper at the section's index; the height is 0 until the wrapper has
                // been laid out.
                height = container.getChildAt(i).getHeight();
            }

        }
        return height;
    }

    public boolean containsComponent(T component) {
        return items.contains(component);
    }

    private boolean isNotInContainer(View footerComponent) {
        // A null view counts as not addable.
        return footerComponent != null && !containsView(footerComponent, container);
    }

    private boolean containsView(View child, View parent) {
        // Depth-first search through nested view groups; a view counts as containing itself.
        if (child == parent) {
            return true;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) parent;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View v = vp.getChildAt(i);
                if (containsView(child, v))
                    return true;
            }
        }
        return false;
    }

    private View getLastChild() {
        // For an empty container this asks for index -1, which ViewGroup answers with null, and
        // applyPadding skips null.
        return container.getChildAt(container.getChildCount() - 1);
    }

    void updatePadding() {
        // The last child gets the bottom padding, then every earlier child is set to 0, so a child
        // that was last before loses its extra padding.
        applyBottomPadding(getLastChild());
        resetPaddings();
    }

    private void resetPaddings() {
        // Stops before the last child so the padding just applied is not overwritten.
        for (int i = 0; i < container.getChildCount() - 1; i++) {
            applyPadding(container.getChildAt(i), 0);
        }
    }

    private void applyBottomPadding(View last) {
        applyPadding(last, bottomPadding);
    }

    private void applyPadding(View last, int paddingBottom) {
        if (last != null) {
            // Only the bottom padding changes; left, top and right keep their current values.
            last.setPadding(last.getPaddingLeft(), last.getPaddingTop(), last.getPaddingRight(), paddingBottom);
        }
    }

    public interface MailFooterContainer {
        boolean isContainerReady();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void computeVisibleRect(@NonNull View view, @NonNull RectF outRect) {
        // If any check fails, outRect is emptied, so callers read an empty rect for hidden,
        // foreign or detached views, or while the footer container is not ready.
        if (isVisibleInContainer(view) && isAttachedToParent() && footerContainer.isContainerReady()) {
            View parent = (View) container.getParent();
            // The view's edges are shifted by the container's y and clamped to the parent's height
            // range. For example, container y 900, view y 50, view height 200 and parent height
            // 1000 give top 950 and bottom 1000.
            float top = Math.max(0, Math.min(container.getY() + view.getY(), parent.getHeight()));
            float bottom = Math.max(0, Math.min(container.getY() + view.getY() + view.getHeight(),
                    parent.getHeight()));
            // Horizontal edges come from the container's layout position, not the view's.
            outRect.set(container.getLeft(), top, container.getRight(), bottom);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void measureView(@NonNull View view, @NonNull RectF outRect) {
        // Ad position measuring uses the same clipped visible rect.
        computeVisibleRect(view, outRect);
    }

    private boolean isVisibleInContainer(View view) {
        return view != null && containsView(view, container) && view.getVisibility() == View.VISIBLE;
    }

    private boolean isAttachedToParent() {
        return container.getParent() != null;
    }
}
