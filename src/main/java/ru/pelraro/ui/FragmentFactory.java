/*
 * Builds a chain of screens. Each Serializable factory creates its fragment and stores in that
 * fragment's arguments the next factory that should be shown. Factories whose shouldBeShown
 * returns false are skipped by recursing down the chain. A fragment later recovers its successor
 * with from(). StubFactory ends the chain: it always reports itself as shown but throws if asked
 * for a fragment or a successor.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public abstract class FragmentFactory implements Serializable {

    public static final String EXTRA_NEXT_FRAGMENT_FACTORY = "extra_next_fragment_factory";

    protected abstract Fragment createFragment();

    abstract boolean isAddAccountShown();

    abstract boolean shouldBeShown(Context context);

    abstract @StringRes int getScreenTitleRes();

    abstract @NonNull
    FragmentFactory getNextFragmentFactory();

    /**
     * Keeps any arguments the subclass already set and adds the resolved next factory to them. The
     * next factory is fixed at creation time with the given context, so later changes to
     * shouldBeShown do not affect this fragment.
     */
    public Fragment createFragment(Context context) {
        Fragment fragment = createFragment();
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable(EXTRA_NEXT_FRAGMENT_FACTORY, resolveNextFragmentFactory(context));
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    FragmentFactory resolveNextFragmentFactory(Context context) {
        FragmentFactory nextFragmentFactory = getNextFragmentFactory();
        if (nextFragmentFactory.shouldBeShown(context)) {
            return nextFragmentFactory;
        } else {
            return nextFragmentFactory.resolveNextFragmentFactory(context);
        }
    }

    /**
     * Returns null when the fragment has no arguments, or when they hold no factory under the key.
     */
    public static FragmentFactory from(Fragment fragment) {
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            return null;
        }
        return (FragmentFactory) arguments.getSerializable(EXTRA_NEXT_FRAGMENT_FACTORY);
    }

    /**
     * Terminal link of the chain. Resolving onto it is allowed, but creating its fragment throws.
     */
    public static class StubFactory extends FragmentFactory {
        @Override
        protected Fragment createFragment() {
            throw new IllegalStateException("No more fragments to show.");
        }

        @Override
        boolean isAddAccountShown() {
            return true;
        }

        @Override
        boolean shouldBeShown(Context context) {
            return true;
        }

        @Override
        int getScreenTitleRes() {
            return 0;
        }

        @NonNull
        @Override
        FragmentFactory getNextFragmentFactory() {
            throw new IllegalStateException("This factory should be the last");
        }
    }
}
