/*
 * One conversion step from a parsed field of type F to a value of type T.
 */
package ru.pelraro.config.dto;

/**
 * Turns one part of the parsed configuration DTO into the value the Configuration exposes.
 */
public interface DTOMapper<F, T> {
    T map(F from);
}
