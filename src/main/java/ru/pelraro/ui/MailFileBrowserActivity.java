/*
 * Fits the file browser to the mail app's toolbar. setupToolbar builds a ToolbarManager from the
 * toolbar and its shadow view. The layout, icon and menu getters then read their resource ids from
 * that manager's configuration. onCreate and onPause set the transition animations, and the
 * activity finishes when writing to external storage is not allowed.
 */
package ru.pelraro.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;

import com.my.mail.R;

import ru.pelraro.filemanager.FileBrowserActivity;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;

public class MailFileBrowserActivity extends FileBrowserActivity {

    private ToolbarManager toolbarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        // The check runs after the base onCreate, so finish only ends an activity that has already
        // been set up.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @LayoutRes
    @Override
    protected int getSpinnerLayout() {
        // toolbarManager is assigned only in setupToolbar, so this and the other configuration
        // getters need setupToolbar to have run first.
        return toolbarManager.getConfiguration().getFileBrowserSpinnerLayout();
    }

    @LayoutRes
    @Override
    protected int getHeaderItemLayout() {
        return toolbarManager.getConfiguration().getFileBrowserHeaderItemLayout();
    }

    @DrawableRes
    @Override
    protected int getUpIndicatorDrawable() {
        return toolbarManager.getConfiguration().getUpIcon();
    }

    @DrawableRes
    @Override
    protected int getRootIndicatorDrawable() {
        return toolbarManager.getConfiguration().getCloseIcon();
    }

    @Override
    protected void setupToolbar() {
        View actionBarShadow = findViewById(R.id.action_bar_shadow);
        CustomRelayoutViewToolbar toolbar = (CustomRelayoutViewToolbar) findViewById(R.id.toolbar);
        // The toolbar title is cleared, and below the action bar's own title is turned off.
        toolbar.setTitle("");
        toolbarManager = new ToolbarConfigurator().createTitleManagerWithAnchor(this, toolbar, actionBarShadow);
        toolbar.setToolbarManager(toolbarManager);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @SuppressLint("NewApi")
    @Override
    protected void setupSpinner() {
        super.setupSpinner();
        // Tapping anywhere on the custom view opens the folder spinner.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderSpinner.performClick();
            }
        });
    }

    @MenuRes
    @Override
    protected int getMenuResId() {
        return toolbarManager.getConfiguration().getFileBrowserMenu();
    }

    @LayoutRes
    @Override
    protected int getActivityLayout() {
        return R.layout.file_browser;
    }
}
