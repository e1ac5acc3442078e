/*
 * Supplies the DesignManager for its SetUpService base, built from the application context.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.design.DesignManager
import ru.pelraro.logic.design.DesignManagerImpl

class SetUpDesignManager : SetUpService<DesignManager>(DesignManager::class.java) {

    override fun create(application: MailApplication): DesignManager {
        return createDesignManager(application)
    }

    fun createDesignManager(application: MailApplication): DesignManager {
        val applicationContext = application.applicationContext
        return DesignManagerImpl(applicationContext)
    }
}
