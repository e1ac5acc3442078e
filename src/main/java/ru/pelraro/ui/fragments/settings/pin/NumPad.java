/*
 * Collects digits from up to ten buttons into a buffer of at most pinLength characters. Each tap
 * appends its digit and then calls the digit listener. When the buffer reaches the length, it is
 * turned into a PinCode, cleared and passed to the complete listener, so that listener sees getPin
 * return an empty string. addDigits and removeLastDigit edit the buffer without completing a PIN.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.view.View;

/**
 * The digit buttons of a PIN screen. It collects the digits typed and, once as many as the PIN
 * length are in, hands the PIN to the listener and starts over.
 */
class NumPad {

    /**
     * Told when a whole PIN has been typed.
     */
    public interface CompletePinEnteredListener {
        void onPinEntered(PinCode pinCode);
    }

    /**
     * Used until setPinLength changes it.
     */
    private static final int DEFAULT_PIN_LENGTH = 4;

    private final StringBuilder pin = new StringBuilder();
    private int pinLength = DEFAULT_PIN_LENGTH;
    private View.OnClickListener digitClickListener;
    private CompletePinEnteredListener completePinListener;

    /**
     * @param buttonIds ids of the buttons for the digits 0 to 9, in that order
     */
    NumPad(View rootView, int[] buttonIds) {
        // The array index is the digit, and ids missing from the layout are skipped.
        for (int digit = 0; digit < buttonIds.length; digit++) {
            View button = rootView.findViewById(buttonIds[digit]);
            if (button != null) {
                button.setOnClickListener(new DigitClickListener(digit));
            }
        }
    }

    /**
     * Called for every digit taken, after it has been added.
     */
    public void setOnDigitClickListener(View.OnClickListener listener) {
        digitClickListener = listener;
    }

    public void setCompletePinListener(CompletePinEnteredListener listener) {
        completePinListener = listener;
    }

    /**
     * Set the length before digits are typed: the buffer is not trimmed, and taps are refused once
     * it holds pinLength digits or more.
     */
    public void setPinLength(int length) {
        pinLength = length;
    }

    /**
     * Digits typed so far; empty right after a whole PIN was handed on.
     */
    public String getPin() {
        return pin.toString();
    }

    /**
     * Puts back digits typed before the screen was recreated; does not complete a PIN.
     */
    public void addDigits(String digits) {
        // Non-digits are skipped and input stops at pinLength; with length 4 and an empty pad,
        // "12a345" leaves "1234".
        for (int i = 0; i < digits.length() && pin.length() < pinLength; i++) {
            char c = digits.charAt(i);
            if (Character.isDigit(c)) {
                pin.append(c);
            }
        }
    }

    public void removeLastDigit() {
        if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
        }
    }

    private void onDigitClicked(View button, int digit) {
        // A full buffer ignores taps. This happens when addDigits filled it, since a tap that
        // fills the buffer also clears it.
        if (pin.length() >= pinLength) {
            return;
        }
        pin.append(digit);
        if (digitClickListener != null) {
            digitClickListener.onClick(button);
        }
        if (pin.length() == pinLength) {
            PinCode pinCode = new PinCode(pin.toString());
            // Cleared before the listener runs, so a listener that shows an error or a new screen
            // starts from an empty pad.
            pin.setLength(0);
            if (completePinListener != null) {
                completePinListener.onPinEntered(pinCode);
            }
        }
    }

    private class DigitClickListener implements View.OnClickListener {
        private final int digit;

        DigitClickListener(int digit) {
            this.digit = digit;
        }

        @Override
        public void onClick(View v) {
            onDigitClicked(v, digit);
        }
    }
}
