/*
 * Declares a final holder class whose nested permission class defines no members.
 */
package ru.pelraro.mailapp;

public final class Manifest {
  public static final class permission {
  }
}
