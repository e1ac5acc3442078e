/*
 * Sends the toolbar's back arrow and the hardware back key first to the topmost visible fragment
 * that implements OnBackPressedCallback, and uses the default behaviour only when that fragment
 * declines. The arrow path hides the keyboard, then pops one fragment back stack entry or finishes
 * the activity; the hardware path falls through to AppCompatActivity.onBackPressed. initActionBar
 * looks the toolbar up with findViewById, so it must run after the layout is set. The
 * ActionBarController methods act on whichever support action bar is current.
 */
package ru.pelraro.auth;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import ru.pelraro.Authenticator.R;

/**
 * Activity of the auth screens with a toolbar whose back arrow, like the hardware back key, is
 * first offered to the screen shown.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity implements ActionBarController {

    /**
     * Lets a screen handle back itself; returning true means the press was handled.
     */
    public interface OnBackPressedCallback {

        /**
         * Gets the toolbar arrow and the home menu item; returning false lets the activity pop the
         * back stack or finish.
         */
        boolean handleToolbarBack();

        /**
         * Gets the hardware back key; returning false lets AppCompatActivity handle back as usual.
         */
        boolean handleHardwareBack();
    }

    /**
     * Hiding needs a window token rather than a particular view, so any view of the window will
     * do.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            // With nothing focused, the decor view still supplies the window's token.
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then the keyboard is left as it is.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Makes the toolbar of the layout the action bar, with the back arrow shown. A layout without
     * a toolbar keeps the action bar of the theme.
     */
    public void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The arrow goes straight to onToolbarBackClicked, the same path the home menu item
            // takes.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarBackClicked();
                }
            });
        }
        // The arrow is enabled on the theme's action bar as well; with neither a toolbar nor a
        // theme action bar, nothing is shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An action bar's up arrow arrives as the home item and is handled here like the toolbar
        // arrow.
        if (item.getItemId() == android.R.id.home) {
            onToolbarBackClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unless the screen handles it, the toolbar's back arrow goes one screen back, and closes the
     * activity on its first screen.
     */
    protected void onToolbarBackClicked() {
        OnBackPressedCallback callback = findBackPressedCallback();
        if (callback != null && callback.handleToolbarBack()) {
            return;
        }
        // The keyboard is closed before the screen changes, so it does not stay open over the
        // previous screen.
        hideKeyboard(this);
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack removes one entry asynchronously; with an empty back stack the whole
        // activity closes.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        OnBackPressedCallback callback = findBackPressedCallback();
        if (callback != null && callback.handleHardwareBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The last added visible fragment that handles back itself, if there is one.
     */
    @Nullable
    protected OnBackPressedCallback findBackPressedCallback() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the end of the list, so a later added fragment wins over an earlier one.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Null entries and fragments that are not visible are skipped; for [A hidden, B
            // visible], both callbacks, B is returned.
            if (fragment != null && fragment.isVisible() && fragment instanceof OnBackPressedCallback) {
                return (OnBackPressedCallback) fragment;
            }
        }
        return null;
    }

    @Override
    public void hideActionBar() {
        // Without an action bar, hide and show do nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
