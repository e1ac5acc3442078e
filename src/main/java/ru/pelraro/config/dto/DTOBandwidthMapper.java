/*
 * Builds BandwidthConstants from the top-level config through its builder, setting the poor,
 * moderate and good thresholds.
 */
package ru.pelraro.config.dto;

import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.util.connection_class.BandwidthConstants;

public class DTOBandwidthMapper implements DTOMapper<DTOConfiguration.Config, BandwidthConstants> {

    public BandwidthConstants map(DTOConfiguration.Config config) {
        BandwidthConstants.Builder builder = new BandwidthConstants.Builder();
        // Poor comes from refreshIntervalSeconds, moderate from cacheTtlSeconds and good from
        // retentionDays, each passed through as is.
        builder.setPoorThreshold(config.getRefreshIntervalSeconds());
        builder.setModerateThreshold(config.getCacheTtlSeconds());
        builder.setGoodThreshold(config.getRetentionDays());
        return builder.build();
    }
}
