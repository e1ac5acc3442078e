/*
 * Makes an independent ThreadModel by passing the original to ThreadModel's copy constructor.
 */
package ru.pelraro.logic.eventcache.descriptor

import ru.pelraro.data.entities.ThreadModel

class ThreadModelDescriptor : BaseFieldDescriptor<ThreadModel>() {
    override fun copy(threadModel: ThreadModel): ThreadModel = ThreadModel(threadModel)
}
