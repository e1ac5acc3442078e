/*
 * Generic callback through which a holder receives an owner of type T.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Holds the access events of an owner (a fragment or a dialog) across its recreation: when the
 * new owner is created, its events are given back to it.
 */
public interface AccessEventOwnerHolder<T> {

    /**
     * The owner arrives together with a Bundle of arguments that may be null.
     */
    void onAccessEvent(T owner, @Nullable Bundle arguments);
}
