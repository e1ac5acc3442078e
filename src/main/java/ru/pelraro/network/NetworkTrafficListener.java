/*
 * Callback with two methods, one for outgoing and one for incoming byte totals.
 */
package ru.pelraro.network;

/**
 * Told how many bytes a request sent (headers and body) and received (headers and body).
 */
public interface NetworkTrafficListener {

    void onTrafficSent(long bytes);

    void onTrafficReceived(long bytes);
}
