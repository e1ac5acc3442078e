/*
 * Adapts the has-unread branch of the plain mass-operations DTO to ActionsInfoProvider for use by
 * DTOMassOperationsMapper.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.DTOConfiguration;

public class DTOMassOperationsWithUnreadMapper implements DTOMassOperationsMapper.ActionsInfoProvider {

    private final DTOConfiguration.Config.MassOperations.Actions.HasUnreadMail hasUnreadMail;

    public DTOMassOperationsWithUnreadMapper(@NonNull DTOConfiguration.Config.MassOperations massOperations) {
        // The branch is chosen once, here. The label read by getPrimaryAction serves as the
        // primary action id.
        this.hasUnreadMail = massOperations.getActions().getHasUnread();
    }

    @Override
    public List<String> getActionIds() {
        return hasUnreadMail.getIds();
    }

    @Override
    public String getPrimaryAction() {
        return hasUnreadMail.getLabel();
    }
}
