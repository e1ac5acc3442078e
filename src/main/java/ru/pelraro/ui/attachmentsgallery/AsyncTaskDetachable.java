/*
 * Runs an AsyncTask bound to a fragment that can be detached and reattached, and delivers the
 * result only while a fragment is attached. The fragment field is transient, so a serialized task
 * loses it until onAttach is called again. onPreExecute registers the task with the fragment's
 * accessor component. onPostExecute and onCancelled unregister it, and onPostExecute first hands
 * the result to onComplete.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.Serializable;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

public abstract class AsyncTaskDetachable<Params, Progress, Result, T extends AbstractAccessFragment> extends AsyncTask<Params, Progress, Result> implements Serializable, Detachable<T> {

    private static final long serialVersionUID = 1230020622746984536L;
    private transient T fragment;

    public AsyncTaskDetachable(T fragment) {
        onAttach(fragment);
    }

    @Override
    public void onAttach(T fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDetach() {
        fragment = null;
    }

    @Override
    protected void onPreExecute() {
        getFragment().getAccessorComponent().attach(this);
    }

    @Override
    protected void onCancelled(Result result) {
        T fragment = getFragment();
        if (fragment != null) {
            fragment.getAccessorComponent().detach(this);
        }
    }

    @Override
    final protected void onPostExecute(Result result) {
        T fragment = getFragment();
        // With no fragment attached, the result is dropped and no detach call is made.
        if (fragment == null) {
            return;
        }
        onComplete(fragment, result);
        fragment.getAccessorComponent().detach(this);
    }

    protected T getFragment() {
        return fragment;
    }

    @Override
    public final boolean isEmpty() {
        return fragment == null;
    }

    protected abstract void onComplete(@NonNull T fragment, Result result);

}
