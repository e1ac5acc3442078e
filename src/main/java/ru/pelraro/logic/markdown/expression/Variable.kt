package ru.pelraro.logic.markdown.expression

/**
 * Marks the operand tokens: a variable, a number, a string or a boolean.
 */
interface Variable
