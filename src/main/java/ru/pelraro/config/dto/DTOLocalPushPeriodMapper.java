/*
 * Converts the configured minutes to seconds, so 15 minutes becomes 900.
 */
package ru.pelraro.config.dto;

import java.util.concurrent.TimeUnit;

/**
 * The local push fetch period is configured in minutes and used in seconds.
 */
public class DTOLocalPushPeriodMapper implements DTOMapper<Integer, Integer> {

    @Override
    public Integer map(Integer periodMinutes) {
        return (int) TimeUnit.MINUTES.toSeconds(periodMinutes);
    }
}
