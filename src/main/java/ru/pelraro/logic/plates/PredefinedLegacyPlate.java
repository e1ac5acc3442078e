/*
 * Presents one predefined plate by walking its PlateType's TupleNode tree. path records the branch
 * steps taken, resolveNode replays them from the head, and most getters read their icon, texts,
 * actions or mapper from the node reached. isPersistent and isRemovable each append a step as a
 * side effect, so the order and number of those calls decide the current node. markShown clears
 * the path back to the head. Strings set through setTitle and setMessage replace the node's title
 * and message resources.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.ui.fragments.adapter.PlateAnalytics;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.presentation.ViewModelMapper;

public class PredefinedLegacyPlate extends BasePlate {

    /**
     * Branch steps taken since the last markShown: 1 means first child, 0 means second child.
     */
    protected final List<Integer> path = new ArrayList<>();
    protected String subtitle;
    private List<String> labels = Collections.emptyList();
    protected String title;
    protected String message;
    private String headerText;
    private String footerText;
    private String analyticsText;
    private String shareType;

    // Walks the node tree along the recorded steps: 1 goes to the first child, 0 to the second.
    private PlateType.TupleNode resolveNode() {
        // A step that names a missing child is skipped rather than failing, and the walk stays on
        // the current node. For RATE_APP, path [1, 0] stops at the first child, because that child
        // has no children.
        PlateType.TupleNode head = getType().getHead();
        for (Integer step : path) {
            if (step == 0 && head.getSecondChild() != null) {
                head = head.getSecondChild();
            } else if (step == 1 && head.getFirstChild() != null) {
                head = head.getFirstChild();
            }
        }
        return head;
    }

    /**
     * Records the step even when child is null; resolveNode will later ignore such a step. Returns
     * whether the child exists.
     */
    private boolean recordStep(@Nullable PlateType.TupleNode child, int step) {
        path.add(step);
        return child != null;
    }

    @Override
    public boolean isPersistent() {
        // On RATE_APP with an empty path, this resolves the head, finds its first child, records 1
        // and returns true. Later getters then read the market-opening node.
        return recordStep(resolveNode().getFirstChild(), 1);
    }

    @Override
    public boolean isRemovable() {
        // Records 0 and reports whether the current node has a second child. Called first on
        // RATE_APP, this moves later reads to the feedback node.
        return recordStep(resolveNode().getSecondChild(), 0);
    }

    @Override
    @NonNull
    public String getLabel() {
        // The label comes from the current node's analytics, or else from a PlateAnalytics.Default
        // built from the type id. INVITE_FB's nodes carry no analytics, so it always gets the
        // default.
        final PlateAnalytics analytics = resolveNode().getAnalytics();
        return analytics == null ? new PlateAnalytics.Default(getTypeId()).toString() : analytics.toString();
    }

    @Nullable
    @Override
    public String getSecondaryText() {
        return footerText;
    }

    @Nullable
    @Override
    public String getFooterText() {
        return headerText;
    }

    @NonNull
    @Override
    public String getTitle(Context context) {
        // A title set through setTitle takes priority over the node's title resource.
        // getDescription applies the same rule to the message.
        return title == null ? context.getString(resolveNode().getTitleRes()) : title;
    }

    @Override
    public int getIconRes() {
        return resolveNode().getIconRes();
    }

    @NonNull
    @Override
    public String getDescription(Context context) {
        return message == null ? context.getString(resolveNode().getMessageRes()) : message;
    }

    @NonNull
    @Override
    public String getButtonText(Context context) {
        // For nodes built without a button argument, this resolves R.string.cancel.
        return context.getString(resolveNode().getButtonRes());
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return subtitle;
    }

    @Override
    public PlatePendingAction getPrimaryAction() {
        return resolveNode().getSecondaryAction();
    }

    @Override
    public PlatePendingAction getSecondaryAction() {
        return resolveNode().getPrimaryAction();
    }

    @Override
    public PlatePendingAction getCloseAction() {
        return resolveNode().getCloseAction();
    }

    @Override
    public void markShown() {
        // Emptying path makes every later read resolve to the head node again.
        path.clear();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    @NotNull
    public List<String> getLinks() {
        return labels;
    }

    @Nullable
    @Override
    public String getLink() {
        return analyticsText;
    }

    @NonNull
    @Override
    public ViewModelMapper getViewModelMapper() {
        // A node-level mapper, such as the one on the share steps of INVITE_FB, takes precedence
        // over the type's mapper.
        final ViewModelMapper viewModelMapper = resolveNode().getMapper();
        return viewModelMapper == null ? getType().getViewModelMapper() : viewModelMapper;
    }

    public void setAnalyticsText(String analyticsText) {
        this.analyticsText = analyticsText;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    @Nullable
    @Override
    public String getShareType() {
        return shareType;
    }

    @Override
    public int getTitleRes() {
        return resolveNode().getTitleRes();
    }

    @NonNull
    @Override
    public Plate.Location getLocation() {
        // Every predefined legacy plate is placed in the message-list header.
        return Plate.Location.MESSAGE_LIST_HEADER;
    }

    @Override
    public int getDescriptionRes() {
        return resolveNode().getMessageRes();
    }

    @Override
    public CustomPlateInfo getCustomInfo() {
        return null;
    }

    @Override
    public boolean isClosable() {
        return false;
    }

}
