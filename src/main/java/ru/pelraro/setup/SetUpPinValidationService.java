/*
 * Eagerly builds the PinValidationService and, before returning it, adds the service's visibility
 * listener to the application's lifecycle handler, so the service hears the app becoming visible
 * or hidden.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.pin.PinValidationService;

/**
 * Registers the PinValidationService that decides when the PIN screen is due.
 */
class SetUpPinValidationService extends SetUpService<PinValidationService> {

    protected SetUpPinValidationService() {
        super(PinValidationService.class);
    }

    public PinValidationService createPinValidationService(MailApplication application) {
        PinValidationService service = new PinValidationService(application);
        // This needs the lifecycle handler already set by SetUpActivityLifecycleHandler; each
        // build adds one more listener.
        application.getLifecycleHandler().addAppVisibilityListener(service.createVisibilityListener());
        return service;
    }

    @Override
    public PinValidationService create(MailApplication application) {
        return createPinValidationService(application);
    }
}
