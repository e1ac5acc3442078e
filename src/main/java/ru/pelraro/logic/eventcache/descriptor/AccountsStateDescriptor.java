/*
 * Makes a detached copy of an accounts state: the current login is passed on as returned, and each
 * profile in the accounts list is rebuilt through a profile descriptor.
 */
package ru.pelraro.logic.eventcache.descriptor;

import ru.pelraro.logic.usecase.LoadAccountsUseCase;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;

public class AccountsStateDescriptor extends BaseFieldDescriptor<LoadAccountsUseCase.AccountsState> {

    private final ListFieldDescriptor<ProfileWrapper> profilesDescriptor = new ListFieldDescriptor<>(new ProfileDescriptor());

    @Override
    public LoadAccountsUseCase.AccountsState copy(LoadAccountsUseCase.AccountsState value) {
        // Only copy is overridden, so hashing, equality and description use the base Objects-based
        // defaults on the whole state.
        return new LoadAccountsUseCase.AccountsState(value.getCurrentLogin(), profilesDescriptor.copyList(value.getAccounts()));
    }

}
