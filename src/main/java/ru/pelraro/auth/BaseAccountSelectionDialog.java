/*
 * Keeps the offered accounts both in a field and in the fragment arguments. The subclass and
 * onClick read the field, and onCreate restores it from the arguments when the framework makes the
 * dialog again. A tap hands the chosen account to the hosting BaseSdkAuthActivity, and cancelling
 * finishes the host activity.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A dialog that offers accounts to pick from; the pick goes to the SDK login activity. The
 * accounts are kept in the arguments, so the dialog can be made again.
 */
public abstract class BaseAccountSelectionDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_ACCOUNTS = "accounts";

    protected ArrayList<Account> accounts = new ArrayList<>();

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
        // Reuses any arguments already set, so their other keys survive next to the account list.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        arguments.putParcelableArrayList(ARG_ACCOUNTS, accounts);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_ACCOUNTS)) {
            ArrayList<Account> saved = getArguments().getParcelableArrayList(ARG_ACCOUNTS);
            if (saved != null) {
                accounts = saved;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The bounds check drops a which that is not a list position, such as a negative button
        // constant. Nothing is sent when the host is not a BaseSdkAuthActivity.
        if (which >= 0 && which < accounts.size() && getActivity() instanceof BaseSdkAuthActivity) {
            ((BaseSdkAuthActivity) getActivity()).onAccountSelected(accounts.get(which));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
