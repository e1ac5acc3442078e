/*
 * Maps between positions in a mixed list and the items of its sub-adapters, using convertPosition
 * from StrategyPositionConverter, which returns an adapter index and a relative position. Items
 * from adapter index 1 are treated as ads. getAdPositions and getAdIndex translate between the two
 * position spaces by scanning. getPrefetchPosition returns 0 until setAdvertisingSettings has
 * supplied settings.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.AdvertisingSettings;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailsListPositionsConverter", logLevel = Level.D)
class MailsListPositionsConverter extends StrategyPositionConverter{

	private static final Log log = Log.getLog(MailsListPositionsConverter.class);
	private AdvertisingSettings advertisingSettings;
	
	/**
	 * Empty marker types with no members.
	 */
	public static class ViewType extends AdapterIntValue{}
	public static class Position extends AdapterIntValue{}

	private abstract static class AdapterIntValue{}

	public MailsListPositionsConverter(
			AdapterCustomIdDecorator<? extends RelativePositionViewHolder, String> adapter, 
			PositionInfoFactory factory){
		super(adapter, factory);
	}
	
	void setAdvertisingSettings(AdvertisingSettings settings){
		advertisingSettings = settings;
	}
	
	/**
	 * Scans every mixed position and returns the last one whose item is adapter 1 at this relative
	 * position, or -1 if there is none.
	 */
	private int findAdPosition(int position){
		int result = -1;
		for (int i = 0; i<getMixedCount(); ++i)
		{
			AdapterConvertPositionInfo info = convertPosition(i);
			if(info.getAdapterIndex() == 1 && info.getRelativePosition() == position){
				result = i;
			}
		}
		return result;
	}

	/**
	 * Gives 0 without settings or for an empty list. Otherwise it adds the prefetch distance and
	 * clamps to the last index, and a distance of 0 also jumps to the last index. For example,
	 * with 20 items and a distance of 10, position 5 gives 15 and position 15 gives 19.
	 */
	public int getPrefetchPosition(int position){
		if(!hasAdvertisingSettings() || getMixedCount() == 0){
			return 0;
		}
		else{
			int result = position + getAdvertisingSettings().getPrefetchDistance();
			if(getAdvertisingSettings().getPrefetchDistance() == 0 || result >= getMixedCount()){
				result = getMixedCount() - 1;
			}
			return result;
		}
	}

	/**
	 * Checks the inclusive range, skipping -1 and positions past the end. It returns relative
	 * positions of adapter-1 items, not mixed positions.
	 */
	public List<Integer> getAdPositions(int startPosition, int endPosition){
		List<Integer> result = new ArrayList<Integer>();
		for (int i = startPosition; i <= endPosition; i++) {
			if(i == -1 || i >= getMixedCount()){
				continue;
			}
			AdapterConvertPositionInfo positionInfo = convertPosition(i);
			if (positionInfo.getAdapterIndex() == 1) {
				result.add(positionInfo.getRelativePosition());
			}
		}
		return result;
	}
	
	private AdvertisingSettings getAdvertisingSettings(){
		return advertisingSettings;
	}

	private boolean hasAdvertisingSettings(){
		return getAdvertisingSettings() != null;
	}
	
	/**
	 * Gives the mixed position of the ad at this relative position, or -1.
	 */
	public int getAdIndex(int relativePosition){
		return findAdPosition(relativePosition);
	}

}
