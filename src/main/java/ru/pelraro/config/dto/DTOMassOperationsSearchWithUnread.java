/*
 * Adapts the has-unread branch of a search mass-operations DTO to ActionsInfoProvider for use by
 * DTOMassOperationsMapper.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.DTOConfiguration;

public class DTOMassOperationsSearchWithUnread implements DTOMassOperationsMapper.ActionsInfoProvider {
    private final DTOConfiguration.Config.MassOperationsSearch.SearchActions.SearchHasUnreadMail searchHasUnreadMail;

    public DTOMassOperationsSearchWithUnread(@NonNull DTOConfiguration.Config.MassOperationsSearch massOperationsSearch) {
        // The branch is chosen once, here. The getters then read its ids and its label, and the
        // label serves as the primary action id.
        this.searchHasUnreadMail = massOperationsSearch.getActions().getHasUnread();
    }

    @Override
    public List<String> getActionIds() {
        return searchHasUnreadMail.getIds();
    }

    @Override
    public String getPrimaryAction() {
        return searchHasUnreadMail.getLabel();
    }
}
