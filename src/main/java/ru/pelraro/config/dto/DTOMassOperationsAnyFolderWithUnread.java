/*
 * Adapts the has-unread branch of an any-folder mass-operations DTO to ActionsInfoProvider for use
 * by DTOMassOperationsMapper.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.DTOConfiguration;

public class DTOMassOperationsAnyFolderWithUnread implements DTOMassOperationsMapper.ActionsInfoProvider {
    private final DTOConfiguration.Config.MassOperationsAnyFolder.AnyFolderActions.AnyFolderHasUnreadMail anyFolderHasUnreadMail;

    public DTOMassOperationsAnyFolderWithUnread(@NonNull DTOConfiguration.Config.MassOperationsAnyFolder massOperationsAnyFolder) {
        // The branch is chosen once, here. The getters then read its action ids and its label, and
        // the label serves as the primary action id.
        this.anyFolderHasUnreadMail = massOperationsAnyFolder.getActions().getHasUnread();
    }

    @Override
    public List<String> getActionIds() {
        return anyFolderHasUnreadMail.getIds();
    }

    @Override
    public String getPrimaryAction() {
        return anyFolderHasUnreadMail.getLabel();
    }
}
