/*
 * Copies threads through the copy constructor; hashing, equality and description use the base
 * defaults.
 */
package ru.pelraro.logic.eventcache.descriptor;

import ru.pelraro.data.entities.MetaThread;

public class MetaThreadDescriptor extends BaseFieldDescriptor<MetaThread> {
    
    @Override
    public MetaThread copy(MetaThread item) {
        return new MetaThread(item);
    }
}
