package ru.pelraro.logic.content;

/**
 * The call handler of access events that deliver no result.
 */
public class EmptyCallHandler {
}
