/*
 * Media grid fragment. After the base view is built, it attaches a MediaSelectable to the
 * MultiSelectViewGroup only when the host allows unlimited selection. It also caches the host's
 * ToolbarManager to supply the up icon. MediaSelectable turns view ids into adapter positions and
 * positions into SelectedFileInfo from grid thumbnails, and it reads and writes selection through
 * getBrowserSelection().
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.filemanager.BaseBrowser;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.SelectedFileInfo;
import ru.pelraro.ui.fragments.view.MultiSelectViewGroup;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;

@LogConfig(logTag = "MediaBrowserFragment", logLevel = Level.D)
public class MediaBrowserFragment extends GalleryMediaFragment {

    private ToolbarManager toolbarManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        MultiSelectViewGroup viewGroup = (MultiSelectViewGroup) result.findViewById(R.id.selector);
        RecyclerView view = (RecyclerView) result.findViewById(R.id.recycler_view);
        // The host activity must be a BaseBrowser. When it reports limited selection, null is
        // passed and no quick selection is attached.
        viewGroup.setQuickSelectable(((BaseBrowser)getActivity()).isSelectionUnlimited() ? new MediaSelectable(view) : null);
        // The host's setupToolbar must already have run, or this stores null and
        // getHomeAsUpIndicator throws.
        toolbarManager = CastUtils.cast(getActivity(), ToolbarManagerResolver.class).getToolbarManager();
        return result;
    }

    @Override
    @DrawableRes
    protected int getHomeAsUpIndicator() {
        return toolbarManager.getConfiguration().getUpIcon();
    }

    private class MediaSelectable extends MultiSelectViewGroup.SimpleViewGroupSelectable<RecyclerView> {

        public MediaSelectable(RecyclerView viewGroup) {
            super(viewGroup);
        }

        @Override
        public void select(long viewId) {
            setSelected(viewId, true);
        }

        @Override
        public void deselect(long viewId) {
            setSelected(viewId, false);
        }

        /**
         * Maps the id to a position, builds the file info for that thumbnail and asks the browser
         * selection whether it is selected.
         */
        @Override
        public boolean isSelected(long viewId) {
            int position = positionOf(viewId);
            return getBrowserSelection().isSelected(getFileInfo(position));
        }

        /**
         * The selection is changed first, then the item is redrawn with notifyItemChanged, and
         * finally updateSelection is called on the browser selection.
         */
        private void setSelected(long viewId, boolean selected) {
            int position = positionOf(viewId);
            SelectedFileInfo fileInfo = getFileInfo(position);
            getBrowserSelection().setSelected(fileInfo, selected);
            getViewGroup().getAdapter().notifyItemChanged(position);
            getBrowserSelection().updateSelection();
        }

        /**
         * With stable ids this returns the adapter's item id; otherwise it returns the adapter
         * position itself. For example, without stable ids a child at adapter position 5 gets id
         * 5.
         */
        @Override
        protected long getItemId(View view) {
            RecyclerView.ViewHolder viewHolder = getViewGroup().getChildViewHolder(view);
            int position = viewHolder.getAdapterPosition();
            if (getViewGroup().getAdapter().hasStableIds()) {
                return getViewGroup().getAdapter().getItemId(position);
            } else {
                return position;
            }
        }

        /**
         * Reverses getItemId. With stable ids it needs a view holder currently bound for that id.
         * Without them it casts the id back to an int, so id 5 becomes position 5.
         */
        private int positionOf(long viewId) {
            return getViewGroup().getAdapter().hasStableIds() ? getViewGroup().findViewHolderForItemId(viewId).getAdapterPosition() : (int)viewId;
        }

        /**
         * The adapter must be a GridAdapter for this cast to succeed.
         */
        private SelectedFileInfo getFileInfo(int position) {
            return SelectedFileInfo.fromThumbnail(((GridAdapter)getViewGroup().getAdapter()).getThumbnail(position));
        }
    }
}
