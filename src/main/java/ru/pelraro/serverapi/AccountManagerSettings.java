/*
 * Supplies the account type that token classification looks accounts up by.
 */
package ru.pelraro.serverapi;

/**
 * Where the accounts the requests are made for live in the system account manager.
 */
public interface AccountManagerSettings {

    String getAccountType();
}
