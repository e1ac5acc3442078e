/*
 * Adds a command, built from the given context, that reads AppsFlyer parameters to a command group
 * supplied by the caller.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.fs.GetAppsFlyerParamsCommand
import ru.pelraro.mailbox.cmd.CommandGroup

/**
 * Класс-обертка, который добавляет команду [GetAppsFlyerParamsCommand] в существующую команду
 */
internal class AdParamsCmdInjector {

    fun addAppsFlyerParams(cmdGroup: CommandGroup, context: Context) {
        cmdGroup.addCommand(GetAppsFlyerParamsCommand(context))
    }
}
