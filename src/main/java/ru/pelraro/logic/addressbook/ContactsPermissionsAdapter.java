/*
 * Feeds a list exactly one row, a contacts permission prompt. Each getItem call wraps the current
 * permission string in a new ContactPermissionRequest. The row view comes from a fixed layout and
 * is reused when the list hands one back.
 */
package ru.pelraro.logic.addressbook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.mail.R;

public class ContactsPermissionsAdapter extends BaseAdapter{

    private String permission;

    public ContactsPermissionsAdapter(String permission){
        this.permission = permission;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The position is ignored, and a new request is built on every call, so two calls return
        // distinct objects.
        return new ContactPermissionRequest(permission);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed only for layout params, with attachToRoot false. The view shows
            // nothing tied to the permission, so a reused view needs no rebinding.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_permission_list_item, parent, false);
        }
        return convertView;
    }

    /**
     * Affects only what later getItem calls wrap; it does not call notifyDataSetChanged.
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }
}
