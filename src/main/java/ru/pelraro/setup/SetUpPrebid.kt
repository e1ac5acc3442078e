package ru.pelraro.setup

import ru.pelraro.MailApplication

/**
 * Registers nothing; register2 is intentionally a no-op here.
 */
class SetUpPrebid : SetUp {
    override fun register2(app: MailApplication) {
    }
}
