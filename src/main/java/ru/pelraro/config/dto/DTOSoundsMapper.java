/*
 * Converts a list of sound key strings into a set of Configuration.SoundKey values by looking each
 * one up with SoundKey.findByKey.
 */
package ru.pelraro.config.dto;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.config.Configuration;

public class DTOSoundsMapper implements DTOMapper<List<String>, Set<Configuration.SoundKey>> {

    @Override
    public Set<Configuration.SoundKey> map(List<String> dto) {
        Collection<Configuration.SoundKey> res = CollectionUtils.collect(dto, new Transformer<String, Configuration.SoundKey>() {
            @Override
            public Configuration.SoundKey transform(String s) {
                return findSoundKey(s);
            }

            public Configuration.SoundKey findSoundKey(String key) {
                return Configuration.SoundKey.findByKey(key);
            }
        });
        // Copying into a HashSet drops duplicates, so keys that resolve to the same SoundKey
        // appear once, and the input list's order is not kept.
        return new HashSet<>(res);
    }
}
