/*
 * After the core onCreate runs, reports this fragment and its saved state to the access event
 * owner.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

public abstract class AbstractAccessFragment extends AbstractAccessFragmentCore {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAccessEventOwner().onAccessEvent(this, savedInstanceState);
    }
}
