/*
 * Shows a dialog that lists accounts by name through an adapter and passes item clicks to this
 * class as the OnClickListener. newInstance hands the list to setAccounts, and onCreateDialog
 * later builds the adapter from the inherited accounts field.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.pelraro.Authenticator.R;
import ru.pelraro.uikit.dialog.AlertDialog;

public class TextAccountSelectionDialog extends BaseAccountSelectionDialog implements DialogInterface.OnClickListener {
    private class AccountsAdapter extends BaseAdapter {
        private ArrayList<Account> accounts;

        public AccountsAdapter(ArrayList<Account> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return this.accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return this.accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Account.hashCode comes from name and type, so two equal accounts share an id.
            return (long) this.accounts.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused convertView only gets its name text replaced. If the slot holds null, the
            // view is returned as given.
            Account account = (Account) getItem(position);
            if (account != null) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(TextAccountSelectionDialog.this.getContext()).inflate(R.layout.account_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.account_name)).setText(account.name);
            }
            return convertView;
        }
    }

    public static TextAccountSelectionDialog newInstance(ArrayList<Account> accounts) {
        TextAccountSelectionDialog dlg = new TextAccountSelectionDialog();
        dlg.setAccounts(accounts);
        return dlg;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // Passing this as listener means a tap on a row reaches this dialog's onClick with the row
        // position.
        dialogBuilder.setAdapter(new AccountsAdapter(this.accounts), this);
        dialogBuilder.setTitle(R.string.account_selection_title);
        return dialogBuilder.create().getDialog();
    }
}
