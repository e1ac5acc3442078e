/*
 * Callback that receives the list of loaded MyTargetSection items.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.MyTargetSection;

public interface MyTargetAdsListener {
    void onSectionsLoaded(List<MyTargetSection> sections);
}
