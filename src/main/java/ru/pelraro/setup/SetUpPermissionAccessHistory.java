/*
 * A plain SetUp rather than a service step: it builds a PermissionAccessHistoryImpl and stores it
 * on the application through a setter, instead of registering it under a type.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.PermissionAccessHistoryImpl;

/**
 * The record of the permissions already asked for, which Permission reads to tell a permission
 * never asked from one the user refused for good.
 */
class SetUpPermissionAccessHistory implements SetUp {

    @Override
    public void setUp(MailApplication application) {
        application.setPermissionAccessHistory(new PermissionAccessHistoryImpl(application));
    }
}
