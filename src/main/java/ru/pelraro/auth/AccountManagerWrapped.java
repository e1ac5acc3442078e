/*
 * Lets code reach the process-wide account manager wrapper through the application context.
 */
package ru.pelraro.auth;

/**
 * Implemented by the application object, which keeps the one account manager wrapper of the
 * process.
 */
public interface AccountManagerWrapped {

    AccountManagerWrapper getAccountManagerWrapper();
}
