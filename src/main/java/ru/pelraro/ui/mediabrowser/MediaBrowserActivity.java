/*
 * Gallery activity for picking media. It plays custom open and close transitions and finishes at
 * once if write-external-storage permission is missing. In setupToolbar it builds a title
 * ToolbarManager and gives it to its fragments through ToolbarManagerResolver. It also supplies
 * the menu from that manager's configuration, a bitmap cache from the mail image loader, its own
 * media and folder fragments, and the gallery layout and container ids.
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;

import com.my.mail.R;

import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.filemanager.GalleryActivity;
import ru.pelraro.filemanager.GalleryBaseFragment;
import ru.pelraro.filemanager.GalleryFoldersFragment;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.utils.Locator;

public class MediaBrowserActivity extends GalleryActivity implements ToolbarManagerResolver {

    /**
     * Assigned only in setupToolbar. getMenuResId and both fragments dereference it, so
     * setupToolbar has to run before them.
     */
    private ToolbarManager toolbarManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        // finish() does not stop the rest of onCreate. The activity is only marked to close, and
        // nothing after this check runs in this method.
        if ( !Permission.WRITE_EXTERNAL_STORAGE.isGranted(this) ) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the transition pair used while the activity leaves the foreground.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    public ToolbarManager getToolbarManager() {
        // Null until setupToolbar() has run; fragments read this in their onCreateView.
        return toolbarManager;
    }

    @Override
    protected void setupToolbar() {
        final View shadow = findViewById(R.id.action_bar_shadow);
        CustomToolbar toolbar = (CustomToolbar)findViewById(R.id.toolbar);
        // The shadow view is passed as the anchor for the title manager.
        toolbarManager = new ToolbarConfigurator().createTitleManagerWithAnchor(this, toolbar, shadow);
        // The up icon comes from the new manager's configuration and is set before the toolbar
        // becomes the support action bar.
        toolbar.setNavigationIcon(toolbarManager.getConfiguration().getUpIcon());
        setSupportActionBar(toolbar);
    }

    @Override
    @MenuRes
    protected int getMenuResId() {
        // Throws NullPointerException if called before setupToolbar has assigned toolbarManager.
        return toolbarManager.getConfiguration().getFileBrowserMenu();
    }

    @Override
    protected BitmapCacheInterface getBitmapCache() {
        // The repository is looked up through Locator on every call rather than cached.
        ImageLoaderRepository repository = Locator.from(this).locate(ImageLoaderRepository.class);
        return repository.getMailImageLoader().getBitmapCache();
    }

    @Override
    protected GalleryMediaFragment newMediaFragment() {
        return new MediaBrowserFragment();
    }

    @Override
    protected GalleryFoldersFragment createFoldersFragment(GalleryBaseFragment.GalleryParams params) {
        // The gallery params are forwarded into the fragment's arguments by newInstance.
        return MediaFoldersBrowserFragment.newInstance(params);
    }

    @Override
    @IdRes
    protected int getContainerViewId() {
        return R.id.gallery_container;
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.gallery;
    }

}
