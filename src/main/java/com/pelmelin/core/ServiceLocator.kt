/*
 * Keeps one lazily built set of repositories behind a static facade, all sharing the application
 * context and a single ReadIDDataRepository. init must run before any getter is used, because each
 * getter goes through requireContainer, which throws IllegalStateException when no container
 * exists; destroy clears the container again. A forced init replaces the container, so
 * repositories fetched afterwards are new instances backed by a fresh data repository, while
 * references already held keep the old ones.
 */
package com.pelmelin.core

import android.content.Context

import androidx.annotation.Keep

import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.LoggingRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.ResourcesRepository
import com.pelmelin.core.repositories.SessionRepository

@Keep
object ServiceLocator {
    private var container: ServiceContainer? = null

    /**
     * readIDDataRepository is created eagerly and injected into several lazy repositories, so they
     * all see the same data. The others are built on first access, and sessionRepository also
     * pulls in nfcInfoRepository, creating it if needed.
     */
    private class ServiceContainer(
        val applicationContext: Context,
        val readIDDataRepository: ReadIDDataRepository,
    ) {
        val instructionsRepository by lazy {
            InstructionsRepository(applicationContext)
        }

        val loggingRepository by lazy {
            LoggingRepository(applicationContext, readIDDataRepository)
        }

        val nfcInfoRepository by lazy {
            NFCInfoRepository(applicationContext)
        }

        val sessionRepository by lazy {
            SessionRepository(applicationContext, nfcInfoRepository, readIDDataRepository)
        }

        val resourcesRepository by lazy {
            ResourcesRepository(applicationContext)
        }

        val failureRepository by lazy {
            FailureRepository(readIDDataRepository)
        }

        val fragmentClassRepository by lazy {
            FragmentClassRepository(readIDDataRepository)
        }
    }

    /**
     * Without forceInit a repeated call does nothing, so the first context and data repository
     * stay in use. Only the application context is kept, so no activity is held.
     */
    internal fun init(context: Context, forceInit: Boolean) {
        if (forceInit || container == null) {
            container = ServiceContainer(
                applicationContext = context.applicationContext,
                ReadIDDataRepository()
            )
        }
    }

    internal fun destroy() {
        container = null
    }

    private fun requireContainer(): ServiceContainer =
        container ?: error("Service locator not initialized")

    val applicationContext: Context
        get() = requireContainer().applicationContext

    val instructionsRepository: InstructionsRepository
        get() = requireContainer().instructionsRepository

    val loggingRepository: LoggingRepository
        get() = requireContainer().loggingRepository

    val readIDDataRepository: ReadIDDataRepository
        get() = requireContainer().readIDDataRepository

    val nfcInfoRepository: NFCInfoRepository
        get() = requireContainer().nfcInfoRepository

    val sessionRepository: SessionRepository
        get() = requireContainer().sessionRepository

    val resourcesRepository: ResourcesRepository
        get() = requireContainer().resourcesRepository

    val failureRepository: FailureRepository
        get() = requireContainer().failureRepository

    val fragmentClassRepository: FragmentClassRepository
        get() = requireContainer().fragmentClassRepository
}
