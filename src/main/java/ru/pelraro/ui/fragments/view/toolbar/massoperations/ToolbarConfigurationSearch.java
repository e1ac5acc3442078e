/*
 * Search always uses the same selector. When the boolean from applyContent is true it takes the
 * compact mass-operation config, and when false it takes the full one.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import ru.pelraro.config.Configuration;

public class ToolbarConfigurationSearch extends ToolbarConfiguration {

    @Override
    protected ContentSelector createContentSelector(Configuration configuration) {
        return new SearchContentSelector();
    }

    private class SearchContentSelector implements ContentSelector {
        @Override
        public void select(Configuration configuration, boolean useAlternateConfig) {
            massOperationConfig = useAlternateConfig
                    ? configuration.getMassOperationToolBarCompactConfig()
                    : configuration.getMassOperationToolBarFullConfig();
        }
    }
}
