package ru.pelraro.logic.usecase;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.UseCaseAccessor;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;

/**
 * The accounts of the account switcher: every active account with the name its owner gave, the
 * unread count of its inbox and whether it is still signed in, and the login of the current one.
 * Read again on every change of the stored accounts or folders.
 */
public class LoadAccountsUseCase extends AccessUseCase implements ContentObserver, UseCase<LoadAccountsUseCase.Listener> {

    private final DataManager dataManager;
    private final ObservableContent content;
    private DataManager.Callback<Listener> callback;

    public LoadAccountsUseCase(DataManager dataManager, ObservableContent content, UseCaseAccessor accessor) {
        super(accessor);
        this.dataManager = dataManager;
        this.content = content;
    }

    @Override
    public void observe(DataManager.Callback<Listener> callback) {
        this.callback = callback;
        reload();
        content.observe(this);
    }

    @Override
    public void release() {
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{MailboxProfile.CONTENT_TYPE, MailboxProfile.CONTENT_ITEM_TYPE,
                MailBoxFolder.CONTENT_TYPE, MailBoxFolder.CONTENT_ITEM_TYPE};
    }

    @Override
    public void onContentChanged() {
        reload();
    }

    private void reload() {
        runAccessibilityAction(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder holder) throws AccessibilityException {
                Context context = dataManager.getApplication();
                AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
                List<ProfileWrapper> accounts = new ArrayList<>();
                for (MailboxProfile profile : dataManager.getActiveProfiles()) {
                    String login = profile.getLogin();
                    MailBoxFolder inbox = dataManager.getFolderByIdForProfile(holder, MailBoxFolder.FOLDER_ID_INBOX, profile);
                    accounts.add(new ProfileWrapper(profile,
                            getFullName(accountManager, new Account(login, "com.my.mail")),
                            inbox != null ? inbox.getUnreadMessagesCount() : 0,
                            BaseMailboxContext.isValidLogin(context, login)));
                }
                final AccountsState state = new AccountsState(dataManager.getCurrentLogin(), accounts);
                callback.handle(new DataManager.Call<Listener>() {
                    @Override
                    public void deliver(Listener listener) {
                        listener.onAccountsChanged(state);
                    }
                });
            }
        });
    }

    /**
     * First and last name as stored with the account, the missing parts left out.
     */
    private static String getFullName(AccountManagerWrapper accountManager, Account account) {
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String lastName = accountManager.getUserData(account, "account_key_last_name");
        StringBuilder fullName = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            fullName.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (fullName.length() > 0) {
                fullName.append(' ');
            }
            fullName.append(lastName);
        }
        return fullName.toString();
    }

    public interface Listener {
        void onAccountsChanged(AccountsState accountsState);
    }

    public static class AccountsState {
        private final String currentLogin;
        private final List<ProfileWrapper> accounts;

        public AccountsState(String currentLogin, List<ProfileWrapper> accounts) {
            this.currentLogin = currentLogin;
            this.accounts = accounts;
        }

        public String getCurrentLogin() {
            return currentLogin;
        }

        public List<ProfileWrapper> getAccounts() {
            return accounts;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AccountsState that = (AccountsState) o;
            return Objects.equals(currentLogin, that.currentLogin) && Objects.equals(accounts, that.accounts);
        }

        @Override
        public int hashCode() {
            return Objects.hash(currentLogin, accounts);
        }

        @Override
        public String toString() {
            return "AccountsState{currentLogin='" + currentLogin + "', accounts=" + accounts.size() + '}';
        }
    }
}
