/*
 * Event that, when accessed, asks the presenter's ads manager to load every ad section and pushes
 * non-null results back into that presenter. The presenter is reached only through an EventOwner:
 * access fails with getOwnerOrThrow when it is gone, and the handler calls getListener again when
 * ads arrive.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.accessevent.EventOwner;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.event.BasePresenterEvent;
import ru.pelraro.logic.mytarget.MyTargetAdsManager;
import ru.pelraro.ui.fragments.adapter.MyTargetSection;
import ru.pelraro.ui.mytarget.presenter.MyTargetAdsPresenter;

public class CrossPromoPresenterEvent extends BasePresenterEvent<MyTargetAdsPresenter, MyTargetAdsManager.LoadAdsListener> {

    private static final long serialVersionUID = -1574579306403906448L;

    public CrossPromoPresenterEvent(MyTargetAdsPresenter presenter) {
        super(presenter);
    }

    @Override
    public boolean onCancelled() {
        // Returns true only when the owner and its presenter both exist and the presenter's view
        // is navigable; a missing owner or presenter gives false.
        EventOwner<MyTargetAdsPresenter> safeOwner = getOwner();
        if (safeOwner == null) {
            return false;
        }
        MyTargetAdsPresenter listener = safeOwner.getListener();
        return listener != null && listener.isViewNavigable();
    }

    @Override
    public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
        EventOwner<MyTargetAdsPresenter> safeOwner = getOwnerOrThrow();
        MyTargetAdsPresenter listener = safeOwner.getListener();
        MyTargetAdsManager adsManager = listener.getAdsManager();
        // This event itself is passed to the manager as the listener for the load.
        adsManager.loadAllSections(this);
    }

    @NonNull
    @Override
    protected MyTargetAdsManager.LoadAdsListener getCallHandler(@NonNull EventOwner<MyTargetAdsPresenter> safeOwner) {
        return new MyTargetAdsManager.LoadAdsListener() {
            @Override
            public void onAdsLoaded(@Nullable List<MyTargetSection> sections) {
                // A null section list is ignored, so the presenter keeps whatever sections it
                // already had.
                if (sections != null) {
                    safeOwner.getListener().setSections(sections);
                }
            }
        };
    }
}
