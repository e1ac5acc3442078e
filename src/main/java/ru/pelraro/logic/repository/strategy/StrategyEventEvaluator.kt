/*
 * Turns a Boolean log argument into an analytics event name: true gives ServerRequest_Update and
 * false gives ServerRequest_GetMore.
 */
package ru.pelraro.logic.repository.strategy

import ru.pelraro.analytics.LogEvaluator

class StrategyEventEvaluator : LogEvaluator<Any?> {

    override fun format(arg: Any?): String = getEventName(arg as Boolean)

    fun getEventName(arg: Boolean): String {
        val argString = if (arg) "Update" else "GetMore"
        return "ServerRequest_$argString"
    }

    override fun abort(): Boolean = false
}
