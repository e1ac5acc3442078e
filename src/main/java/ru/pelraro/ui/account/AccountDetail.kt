package ru.pelraro.ui.account

/**
 * Immutable value pairing an account login with its full display name.
 */
data class AccountDetail(val login: String, val fullName: String)
