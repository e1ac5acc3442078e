/*
 * Chooses the toolbar config for one mailbox folder. If the folder's id is listed in the
 * configuration's mass-operations folder ids, the mass-operation toolbar configs are used;
 * otherwise the thread toolbar configs are used. In both cases the boolean from applyContent
 * selects the non-tablet config when true and the tablet config when false.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import androidx.annotation.NonNull;

import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.MailBoxFolder;

public class ToolbarConfigurationFolder extends ToolbarConfiguration {

    private final MailBoxFolder folder;

    public static ToolbarConfigurationFolder create(@NonNull MailBoxFolder folder) {
        return new ToolbarConfigurationFolder(folder);
    }

    private ToolbarConfigurationFolder(@NonNull MailBoxFolder folder) {
        this.folder = folder;
    }

    /**
     * The folder-id check runs against whatever Configuration is passed to this call of
     * applyContent.
     */
    @Override
    protected ContentSelector createContentSelector(Configuration configuration) {
        return configuration.getMassOperationsFolderIds().contains(folder.getId())
                ? new MetaThreadContentSelector()
                : new AnyFolderContentSelector();
    }

    /**
     * true gives getMassOperationToolBarConfig and false gives
     * getMassOperationToolBarTabletConfig.
     */
    private class MetaThreadContentSelector implements ContentSelector {
        @Override
        public void select(Configuration configuration, boolean useAlternateConfig) {
            massOperationConfig = useAlternateConfig
                    ? configuration.getMassOperationToolBarConfig()
                    : configuration.getMassOperationToolBarTabletConfig();
        }
    }

    /**
     * true gives getThreadToolBarConfig and false gives getThreadToolBarTabletConfig.
     */
    private class AnyFolderContentSelector implements ContentSelector {
        @Override
        public void select(Configuration configuration, boolean useAlternateConfig) {
            massOperationConfig = useAlternateConfig
                    ? configuration.getThreadToolBarConfig()
                    : configuration.getThreadToolBarTabletConfig();
        }
    }
}
