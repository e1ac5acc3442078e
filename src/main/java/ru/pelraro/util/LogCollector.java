/*
 * Single accessor that returns recent log lines as a list of strings, for crash reports.
 */
package ru.pelraro.util;

import java.util.List;

/**
 * Source of the recent log lines that are attached to crash reports, oldest first.
 */
public interface LogCollector {

    List<String> getLogs();
}
