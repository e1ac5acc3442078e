/*
 * The view or adapter passes the Permission it needs; the implementer makes the actual request.
 */
package ru.pelraro.ui.fragments;

import ru.pelraro.logic.content.Permission;

/**
 * Asks the user for a permission on behalf of a view or an adapter that cannot ask itself.
 */
public interface PermissionRequestListener {

    void requestPermission(Permission permission);
}
