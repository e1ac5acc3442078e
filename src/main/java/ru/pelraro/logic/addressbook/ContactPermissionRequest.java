/*
 * Holds one permission name, fixed at construction, for the suggestion row that requests it.
 */
package ru.pelraro.logic.addressbook;

/**
 * The row offered among the address suggestions while the contacts permission is missing; picking
 * it asks for the permission it carries.
 */
public class ContactPermissionRequest {

    private final String permission;

    public ContactPermissionRequest(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
