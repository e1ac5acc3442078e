/*
 * Immutable pair of a beta build number and its expiry time in seconds.
 */
package ru.pelraro.logic.betastate

data class BetaState(val buildNumber: Int, val expiredDate: Long)
