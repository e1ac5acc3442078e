/*
 * Asks the ads manager for the sections of one slot and passes them to the owning fragment, which
 * must also implement MyTargetAdsListener. The event itself is handed to loadSection. The listener
 * built by getCallHandler forwards the result list when it is not null.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.mytarget.MyTargetAdsManager;
import ru.pelraro.logic.mytarget.MyTargetAdsManagerImpl;
import ru.pelraro.ui.fragments.adapter.MyTargetSection;

public class LoadMyTargetAdsEvent<T extends AbstractAccessFragment & MyTargetAdsListener> extends FragmentAccessEvent<T, MyTargetAdsManager.LoadAdsListener> {
    private static final long serialVersionUID = -7340115045165951584L;
    private final int mSlot;

    public LoadMyTargetAdsEvent(T owner, int slot) {
        super(owner);
        mSlot = slot;
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        // The manager is looked up from the application context, and this event carries the
        // callback for the result.
        MyTargetAdsManagerImpl.from(getAppContextOrThrow()).loadSection(mSlot, this);
    }

    @Override
    @NonNull
    protected MyTargetAdsManager.LoadAdsListener getCallHandler(@NonNull final T fragment) {
        return new MyTargetAdsManager.LoadAdsListener() {
            @Override
            public void onAdsLoaded(@Nullable List<MyTargetSection> ownerAds) {
                // A null list is dropped, so the fragment is not called when nothing came back; an
                // empty list still reaches it.
                if (ownerAds != null)
                    fragment.onSectionsLoaded(ownerAds);
            }
        };
    }
}
