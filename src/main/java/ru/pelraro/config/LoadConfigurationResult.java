/*
 * Collects pairs of configuration type and raw configuration in the order they are added.
 * getResults returns the live list, not a copy.
 */
package ru.pelraro.config;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;

public class LoadConfigurationResult {
    List<Pair<ConfigurationType, DTORawConfiguration>> results = new ArrayList<>();

    public List<Pair<ConfigurationType, DTORawConfiguration>> getResults() {
        return results;
    }

    public void addResult(ConfigurationType type, DTORawConfiguration dtoRawConfiguration) {
        results.add(new Pair<>(type, dtoRawConfiguration));
    }
}
