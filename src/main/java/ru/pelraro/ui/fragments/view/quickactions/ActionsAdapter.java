/*
 * Feeds QuickActionLayout, which takes getCount views from the recycler and binds each one by its
 * position, starting at 0.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.view.View;

/**
 * The actions a row shows when swiped open: how many there are, where their views come from and
 * how each is bound.
 */
public interface ActionsAdapter {

    QuickActionsAdapter.QuickActionsRecycler getRecycler();

    int getCount();

    void bind(View view, int position);
}
