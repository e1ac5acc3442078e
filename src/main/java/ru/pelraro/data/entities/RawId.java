/*
 * Filter implements it beside Identifier, keeping its database key apart from its server id.
 */
package ru.pelraro.data.entities;

/**
 * An entity whose database row id (the generated key) is exposed apart from its own id.
 */
public interface RawId<ID> {

    ID getGeneratedId();

    void setGeneratedId(ID generatedId);
}
