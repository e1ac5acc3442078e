package ru.pelraro.logic.cmd.sync.base.creators

/**
 * Фабрика на создание команд, которые обрабатывают данные в рантайме
 */
internal interface MultipleCommandCreatorWithMatcher<T> : BaseMultipleCommandCreator<T>{

    /**
     * Метод позволяет переопределить проверку двух объектов
     */
    fun matches(left: T, right: T): Boolean
}
