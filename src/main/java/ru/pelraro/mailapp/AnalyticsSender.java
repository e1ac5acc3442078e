/*
 * Reports one analytics event made of category, action and label strings.
 */
package ru.pelraro.mailapp;

public interface AnalyticsSender {
    void sendEvent(String category, String action, String label);
}
