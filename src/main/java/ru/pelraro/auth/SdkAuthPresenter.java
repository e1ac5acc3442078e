/*
 * Presenter contract for SDK sign-in. The presenter stops, selects an account or logs in by name,
 * and drives its View through progress, the account list, the selection, errors and the final
 * result.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.List;

public interface SdkAuthPresenter {

    void stop();
    void selectAccount(Account account);
    void login(String login);

    /**
     * The screen the presenter drives. showSelectedAccount may receive null.
     */
    interface View {

        void showAccounts(List<Account> accountList);

        void finishWithResult(int resultCode, Intent intent);

        void showSelectedAccount(@Nullable Account account);

        void showProgress();

        void hideProgress();

        void showError();
    }
}
