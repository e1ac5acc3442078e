/*
 * Contract for view holders that are given a position and can update it from a count.
 */
package ru.pelraro.ui.fragments.adapter;

public interface RelativePositionViewHolder {

    void setPosition(int position);

    void updatePosition(int count);

}
