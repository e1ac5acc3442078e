/*
 * Maps an adapter position to an AdapterConvertPositionInfo and lets RecyclerView data observers
 * register for changes. Implementations throw IndexOutOfBoundsException for positions out of
 * range.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.logic.cmd.Observable;

public interface ListPositionsConverter extends Observable<RecyclerView.AdapterDataObserver> {

    AdapterConvertPositionInfo convertPosition(int originalPosition) throws IndexOutOfBoundsException;

}
