/*
 * Supplies the BetaStateKeeper for its SetUpService base; create delegates to a public builder
 * that passes the application and a fresh TimeUtils.Time.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.betastate.BetaStateKeeper
import ru.pelraro.logic.betastate.BetaStateKeeperImpl
import ru.pelraro.utils.TimeUtils

internal class SetUpBetaStateKeeper : SetUpService<BetaStateKeeper>(BetaStateKeeper::class.java) {

    override fun create(application: MailApplication): BetaStateKeeper {
        return createBetaStateKeeper(application)
    }

    fun createBetaStateKeeper(application: MailApplication): BetaStateKeeper {
        return BetaStateKeeperImpl(application, TimeUtils.Time())
    }
}
