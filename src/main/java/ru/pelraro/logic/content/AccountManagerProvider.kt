/*
 * Exposes an account manager wrapper to whoever implements this contract.
 */
package ru.pelraro.logic.content

import ru.pelraro.auth.AccountManagerWrapper

interface AccountManagerProvider {

    val accountManager: AccountManagerWrapper
}
