/*
 * Splits users into two segments by coin flip and keeps the result through a storage, so that
 * later constructions with the same stored value reuse it.
 */
package ru.pelraro.logic.experiment;

import java.util.Random;

class FiftyFiftySegmentation implements Segmentation {

    private boolean segment;

    /**
     * One shared Random instance serves all segmentations.
     */
    public static final Random random = new Random();

    public FiftyFiftySegmentation(Storage storage) {
        // A stored value wins; only when storage is empty is a new segment drawn and written, so
        // the draw happens once per storage.
        if (storage.hasValue()) {
            segment = storage.readValue();
        } else {
            segment = drawSegment();
            storage.writeValue(segment);
        }
    }

    private boolean drawSegment() {
        return random.nextBoolean();
    }

    @Override
    public boolean isInSegment() {
        return segment;
    }

    public interface Storage {

        void writeValue(boolean value);

        boolean hasValue();

        boolean readValue();
    }
}
