/*
 * Adapts the no-unread branch of a search mass-operations DTO to ActionsInfoProvider for use by
 * DTOMassOperationsMapper.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.DTOConfiguration;

public class DTOMassOperationsSearchWithoutUnread implements DTOMassOperationsMapper.ActionsInfoProvider {
    private final DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchNoUnreadMail searchNoUnreadMail;

    public DTOMassOperationsSearchWithoutUnread(@NonNull DTOConfiguration.Config.MassOperationsSearch massOperationsSearch) {
        // The branch is chosen once, here. The getters then read its ids and its label, and the
        // label serves as the primary action id.
        this.searchNoUnreadMail = massOperationsSearch.getActions().getNoUnread();
    }

    @Override
    public List<String> getActionIds() {
        return searchNoUnreadMail.getIds();
    }

    @Override
    public String getPrimaryAction() {
        return searchNoUnreadMail.getLabel();
    }
}
