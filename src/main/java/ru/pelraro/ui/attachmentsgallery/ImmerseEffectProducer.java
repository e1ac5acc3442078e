package ru.pelraro.ui.attachmentsgallery;

import ru.pelraro.utils.immerse.ImmerseEffect;

/**
 * Implemented by gallery pages to choose the immersive behaviour used while each page is visible.
 */
public interface ImmerseEffectProducer {
    /**
     * Provides effect for screen, when this fragment is in visible
     * state.
     *
     * @return immerse effect to be applied
     */
    ImmerseEffect getImmerseEffect();
}
