/*
 * Folder list fragment in the media browser. newInstance stores arguments built from
 * GalleryParams. onCreateView caches the host activity's ToolbarManager after the base view is
 * created. The home indicator uses that manager's close icon, whereas MediaBrowserFragment uses
 * the up icon.
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import ru.pelraro.filemanager.GalleryBaseFragment;
import ru.pelraro.filemanager.GalleryFoldersFragment;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;

@LogConfig(logLevel = Level.D, logTag = "MediaFoldersBrowserFragment")
public class MediaFoldersBrowserFragment extends GalleryFoldersFragment {

    private ToolbarManager toolbarManager;

    /**
     * Arguments are set before the fragment is attached, so they are available from its creation.
     */
    public static MediaFoldersBrowserFragment newInstance(GalleryBaseFragment.GalleryParams galleryParams) {
        final MediaFoldersBrowserFragment result = new MediaFoldersBrowserFragment();
        result.setArguments(createArguments(galleryParams));
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The host activity must implement ToolbarManagerResolver and must already have run
        // setupToolbar; otherwise null is cached.
        toolbarManager = CastUtils.cast(getActivity(), ToolbarManagerResolver.class).getToolbarManager();
        return result;
    }

    @Override
    @DrawableRes
    protected int getHomeAsUpIndicator() {
        // Throws NullPointerException if called before onCreateView has stored toolbarManager.
        return toolbarManager.getConfiguration().getCloseIcon();
    }

}
