/*
 * Builds the statements for the stats table once, when the class loads, from two constant lists:
 * the sample-source names become row values and the quality names become column names. The initial
 * inserts must run before any sample is counted. The select reads every counter, and the clear
 * statement zeroes them while keeping the rows.
 */
package ru.pelraro.util.analytics;

/**
 * SQL of the connection sampling statistics: the "stats" table has one row per sample source
 * (manager) and one column of accumulated seconds per connection quality.
 */
final class NetworkAnalyticsContract {

    /**
     * The sample names NetworkAnalyticsService records under; each needs its row before any
     * sample is counted.
     */
    private static final String[] MANAGERS = {
            "facebook_sample",
            "composite_sample",
            "hardware_sample",
            "http_sample"
    };

    /**
     * Each name must match a column of stats, since the select and the clear statement use these
     * names as columns.
     */
    private static final String[] QUALITIES = {"poor", "moderate", "good", "excellent"};

    /**
     * One INSERT per manager, all counters starting from their column default of 0.
     */
    static final String[] CREATE_INSERT_INITIAL_RECORD_COMMANDS = createInitialRecordCommands();

    /**
     * Two columns per row: the counter name "manager_quality" (for example "http_sample_good")
     * and its seconds.
     */
    static final String SELECT_COUNTERS_COMMAND = createSelectCountersCommand();

    /**
     * Sets every counter back to 0; the rows stay, since samples only update existing rows.
     */
    static final String CLEAR_TABLE_COMMAND =
            "UPDATE stats SET poor = 0, moderate = 0, good = 0, excellent = 0";

    private NetworkAnalyticsContract() {
    }

    private static String[] createInitialRecordCommands() {
        String[] commands = new String[MANAGERS.length];
        for (int i = 0; i < MANAGERS.length; i++) {
            // Names are spliced in as SQL string literals, so a name may not contain a single
            // quote.
            commands[i] = "INSERT INTO stats (manager) VALUES ('" + MANAGERS[i] + "')";
        }
        return commands;
    }

    private static String createSelectCountersCommand() {
        StringBuilder builder = new StringBuilder();
        for (String quality : QUALITIES) {
            if (builder.length() > 0) {
                builder.append(" UNION ALL ");
            }
            // For "good" this appends "SELECT manager || '_good', good FROM stats". Four such
            // parts joined by UNION ALL give 16 rows for the four inserted managers.
            builder.append("SELECT manager || '_").append(quality).append("', ").append(quality)
                    .append(" FROM stats");
        }
        return builder.toString();
    }
}
