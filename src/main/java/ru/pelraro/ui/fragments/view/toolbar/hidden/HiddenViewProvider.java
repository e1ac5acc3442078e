/*
 * Declares an interface with no methods, so implementing it adds no members to a class.
 */
package ru.pelraro.ui.fragments.view.toolbar.hidden;

public interface HiddenViewProvider {

}
