/*
 * Supplies the ReferenceTableStateKeeper service lazily, building a ReferenceTableStateKeeperImpl
 * bound to the application when create is called.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.util.ReferenceTableStateKeeper
import ru.pelraro.util.ReferenceTableStateKeeperImpl

class SetUpReferenceTable : SetUpServiceLazy<ReferenceTableStateKeeper>(ReferenceTableStateKeeper::class.java) {

    override fun create(application: MailApplication): ReferenceTableStateKeeper = ReferenceTableStateKeeperImpl(application)
}
