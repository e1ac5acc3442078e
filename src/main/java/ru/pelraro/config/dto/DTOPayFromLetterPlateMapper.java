/*
 * Converts the configured skin names into the plates they name.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.PayFromLetterPlate;

/**
 * Maps the configured plate skins to plates, in order; a skin no plate knows is left out.
 */
public class DTOPayFromLetterPlateMapper implements DTOMapper<List<String>, List<PayFromLetterPlate>> {

    @Override
    public List<PayFromLetterPlate> map(List<String> skins) {
        List<PayFromLetterPlate> plates = new ArrayList<>(skins.size());
        for (String skin : skins) {
            PayFromLetterPlate plate = PayFromLetterPlate.from(skin);
            // PayFromLetterPlate.from returns null for a skin it does not know, so three skins
            // with one unknown give two plates, in their original order.
            if (plate != null) {
                plates.add(plate);
            }
        }
        return plates;
    }
}
