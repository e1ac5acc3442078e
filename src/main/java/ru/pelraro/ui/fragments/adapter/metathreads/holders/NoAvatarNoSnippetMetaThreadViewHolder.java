/*
 * Holds a meta-thread row whose domains view is built by a NoSnippetConstructorDelegate. It passes
 * its constructor arguments to BaseViewHolder and overrides only the delegate factory.
 */
package ru.pelraro.ui.fragments.adapter.metathreads.holders;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ru.pelraro.ui.fragments.adapter.metathreads.DomainsViewConstructorDelegate;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.NoSnippetConstructorDelegate;
import ru.pelraro.ui.fragments.adapter.metathreads.StateManager;

/**
 * A meta-thread row with no icon, just the domains line.
 */
public class NoAvatarNoSnippetMetaThreadViewHolder extends BaseViewHolder {

    /**
     * The StateManager and action listener are passed through for BaseViewHolder to keep.
     */
    public NoAvatarNoSnippetMetaThreadViewHolder(ViewGroup parent, Context context, StateManager stateManager, MetaThreadActionListener actionListener) {
        super(parent, context, stateManager, actionListener);
    }

    @NonNull
    @Override
    protected DomainsViewConstructorDelegate createConstructorDelegate() {
        // Returns a new NoSnippetConstructorDelegate per call, so holders never share a delegate
        // through this method.
        return new NoSnippetConstructorDelegate();
    }
}
