/*
 * Declares no members; SwipeCallbacks implements it.
 */
package ru.pelraro.ui

interface SwipeListener
