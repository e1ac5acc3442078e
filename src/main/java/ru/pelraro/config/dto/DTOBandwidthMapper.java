package ru.pelraro.config.dto;

import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.util.connection_class.BandwidthConstants;

public class DTOBandwidthMapper implements DTOMapper<DTOConfiguration.Config, BandwidthConstants> {

    public BandwidthConstants map(DTOConfiguration.Config config) {
        BandwidthConstants.Builder builder = new BandwidthConstants.Builder();
        builder.setHighBandwidthLimit(config.getHighBandwidthLimit());
        builder.setLowBandwidthLimit(config.getLowBandwidthLimit());
        builder.setSamplesCount(config.getBandwidthSamplesCount());
        return builder.build();
    }
}
