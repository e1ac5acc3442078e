package ru.pelraro.logic.navigation.restoreauth

import ru.pelraro.analytics.LogEvaluator

/**
 * Turns a delay in seconds into a bucket label counted in 30-minute steps: 3600 gives "[60 - 90]",
 * a value of zero or less gives "0", and anything above 172800 gives "Over2880" (172800 / 1800 =
 * 96, times 30).
 */
class TimeDelayEvaluator : LogEvaluator<Int> {

    override fun format(millis: Int): String {
        return when {
            millis > 172800 -> overLimitLabel
            millis <= 0 -> "0"
            else -> "[${millis.toSlot()}" +
                    " - ${(millis + 1800).toSlot()}]"
        }
    }

    override fun abort(): Boolean {
        return false
    }

    companion object {
        private val overLimitLabel = "Over${172800.toSlot()}"

        private fun Int.toSlot(): Int = this.div(1800).times(30)
    }
}
