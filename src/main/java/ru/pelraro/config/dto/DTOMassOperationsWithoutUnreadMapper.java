/*
 * Adapts the no-unread branch of the plain mass-operations DTO to ActionsInfoProvider for use by
 * DTOMassOperationsMapper.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.DTOConfiguration;

public class DTOMassOperationsWithoutUnreadMapper implements DTOMassOperationsMapper.ActionsInfoProvider {

    private final DTOConfiguration.Config.MassOperations.Actions.NoUnreadMail noUnreadMail;

    public DTOMassOperationsWithoutUnreadMapper(@NonNull DTOConfiguration.Config.MassOperations massOperations) {
        // The branch is chosen once, here. The label read by getPrimaryAction serves as the
        // primary action id.
        this.noUnreadMail = massOperations.getActions().getNoUnread();
    }

    @Override
    public List<String> getActionIds() {
        return noUnreadMail.getIds();
    }

    @Override
    public String getPrimaryAction() {
        return noUnreadMail.getLabel();
    }
}
