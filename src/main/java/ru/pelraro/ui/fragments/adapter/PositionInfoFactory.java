/*
 * create only forwards to createPositionInfo, the overridable step. The base version builds a
 * plain AdapterConvertPositionInfo from position, index and id alone.
 */
package ru.pelraro.ui.fragments.adapter;

/**
 * Creates the position info a StrategyPositionConverter keeps for each item of the mixed list.
 * Subclasses override createPositionInfo to attach more data to an item (OutboxPositionInfoFactory
 * adds the send date).
 */
public class PositionInfoFactory {

    /**
     * position is the item's index within its own adapter, index the number of the adapter in the
     * converter (0 for the master adapter) and id the item's custom id.
     */
    public AdapterConvertPositionInfo create(StrategyPositionConverter.AdapterCustomIdDecorator decorator, int position, int index, Comparable id) {
        // Overrides belong on createPositionInfo, since create always routes through it.
        return createPositionInfo(decorator, position, index, id);
    }

    public AdapterConvertPositionInfo<?> createPositionInfo(StrategyPositionConverter.AdapterCustomIdDecorator decorator, int position, int index, Comparable id) {
        return new AdapterConvertPositionInfo(position, index, id);
    }
}
