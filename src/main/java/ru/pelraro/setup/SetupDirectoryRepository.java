/*
 * Registers DirectoryRepository lazily via SetUpServiceLazy, building an
 * AndroidDirectoryRepository from the application only when the locator invokes the factory.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.AndroidDirectoryRepository;
import ru.pelraro.util.DirectoryRepository;

public class SetupDirectoryRepository extends SetUpServiceLazy<DirectoryRepository> {

    protected SetupDirectoryRepository() {
        super(DirectoryRepository.class);
    }

    public DirectoryRepository createDirectoryRepository(MailApplication application) {
        // Subclasses can override this to supply another repository.
        return new AndroidDirectoryRepository(application);
    }

    @Override
    public DirectoryRepository create(MailApplication application) {
        return createDirectoryRepository(application);
    }
}
