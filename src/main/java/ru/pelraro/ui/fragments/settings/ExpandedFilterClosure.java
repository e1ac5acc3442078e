/*
 * Closure that enables or disables each PushFilterSingleAdapter it is applied to, according to its
 * expanded flag.
 */
package ru.pelraro.ui.fragments.settings;

import org.apache.commons.collections4.Closure;

class ExpandedFilterClosure implements Closure<PushFilterSingleAdapter> {
    boolean expanded;

    @Override
    public void execute(PushFilterSingleAdapter input) {
        applyExpanded(input);
    }

    public void applyExpanded(PushFilterSingleAdapter adapter) {
        adapter.setEnabled(expanded);
    }
}
