package ru.pelraro.logic.content;

/**
 * Immutable set of up to 32 flags. Two masks are equal when their bits are equal, and the bits
 * also serve as the hash.
 */
public class ChangesBitmask {

    private final int bits;

    private ChangesBitmask(int bits) {
        this.bits = bits;
    }

    public boolean isBit0Set() {
        return isBitSet(0);
    }

    public boolean isBit1Set() {
        return isBitSet(1);
    }

    public boolean isBitSet(int bitIdx){
        // The bit is compared against its own mask, so only that one bit matters. For example,
        // bits 0b101 with index 2 gives 0b100, which is true.
        return ((bits & (1 << bitIdx)) == (1 << bitIdx));
    }

    public int getBits() {
        return bits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChangesBitmask that = (ChangesBitmask) o;

        if (bits != that.bits) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return bits;
    }

    public static class Builder {
        private int bits;

        public Builder(int bits) {
            this.bits = bits;
        }

        public Builder() {
            this(0);
        }

        /** Установить флаг в бите 0
         *
         * @param value {@code true} для установки флага, {@code false} - для сброса
         * @return builder
         */
        public Builder setBit0(boolean value){
            this.bits = withBit(bits, 0, value);
            return this;
        }

        /** Установить флаг в бите 1
         *
         * @param value {@code true} для установки флага, {@code false} - для сброса
         * @return builder
         */
        public Builder setBit1(boolean value){
            this.bits = withBit(bits, 1, value);
            return this;
        }

        /** Установить произвольный битовый флаг
         *
         * @param bit номер бита от 0 до 31
         * @param value {@code true} для установки флага, {@code false} - для сброса
         * @return builder
         */
        public Builder setBit(int bit, boolean value){
            this.bits = withBit(bits, bit, value);
            return this;
        }

        /**
         *
         * @param bits массив номеров бит
         * @param value {@code true} для установки флага, {@code false} - для сброса
         * @return builder
         */
        public Builder setBits(int[] bits, boolean value){
            for (int bit : bits){
                setBit(bit, value);
            }
            return this;
        }

        /**
         * Java masks the shift count to 5 bits, so index 32 acts like 0 and a negative index wraps
         * around. 1 << 31 sets the sign bit.
         */
        private static int withBit(int bits, int bitIdx, boolean bitValue) {
            if (bitValue) {
                // The shift binds tighter than |, so this is bits | (1 << bitIdx).
                return bits | 1 << bitIdx;
            } else {
                return bits & ~(1 << bitIdx);
            }
        }

        /**
         *
         * @return new instance of ChangesBitmask
         */
        public ChangesBitmask build(){
            return new ChangesBitmask(bits);
        }
    }
}
