package ru.pelraro.setup

import ru.pelraro.MailApplication

/**
 * Registers nothing; register is intentionally a no-op here.
 */
class SetUpPrebid : SetUp {
    override fun register(app: MailApplication) {
    }
}
