/*
 * Registers SoundService lazily via SetUpServiceLazy, so the application-bound instance is built
 * only when the locator invokes the factory.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.sound.SoundService;

class SetUpSoundService extends SetUpServiceLazy<SoundService> {

    public SetUpSoundService() {
        super(SoundService.class);
    }

    public SoundService createSoundService(MailApplication application) {
        return new SoundService(application);
    }

    @Override
    public SoundService create(MailApplication application) {
        return createSoundService(application);
    }
}
