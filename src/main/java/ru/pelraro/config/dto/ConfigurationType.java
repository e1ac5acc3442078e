/*
 * Names each configuration source together with its merge priority, whether the server supplies
 * it, and the file it is kept in.
 */
package ru.pelraro.config.dto;

/**
 * The sources a configuration is merged from, each stored in its own file. Lower priority values
 * win the merge: a field set by the local settings overrides the experiments (omicron), which
 * override the regular remote configuration (rb). Only rb and omicron are downloaded.
 */
public enum ConfigurationType {
    SETTINGS(0, false, "configuration_settings.json"),
    OMICRON(1, true, "configuration_omicron.json"),
    RB(2, true, "configuration_rb.json");

    /**
     * The values are distinct, from 0 to 2, so the three sources always have a strict order.
     */
    private final int priority;
    private final boolean downloadable;
    private final String fileName;

    ConfigurationType(int priority, boolean downloadable, String fileName) {
        this.priority = priority;
        this.downloadable = downloadable;
        this.fileName = fileName;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public String getFileName() {
        return fileName;
    }
}
