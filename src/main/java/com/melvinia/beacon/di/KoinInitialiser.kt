/*
 * Starts Koin at most once per process and picks its modules at that moment. Callers share one
 * KoinStarter, reached through holder or instance, and call initialize with a Context. The first
 * call loads the modules, starts Koin and keeps the application, and later calls do nothing.
 * Modules come from a class loaded by name when it is present, otherwise from the default Modules
 * list.
 */
package com.melvinia.beacon.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.core.module.Module
import timber.log.Timber

interface KoinInitialiser {

    class KoinStarter private constructor() {

        fun getKoinApplication(): KoinApplication? = koinApplication

        fun initialize(context: Context) {
            // The lock makes the null check and the start one step, so two threads calling at once
            // cannot both start Koin.
            synchronized(lock) {
                if (koinApplication == null) {
                    val moduleList = loadModules(context)
                    koinApplication = startKoin {
                        androidContext(context)
                        androidLogger(Level.ERROR)
                        modules(moduleList.toList())
                    }
                }
            }
        }

        companion object {
            val instance = KoinStarter()

            private val lock = Any()
            /**
             * Held in the companion so every caller shares it; it stays null until initialize
             * runs, so getKoinApplication returns null before then.
             */
            private var koinApplication: KoinApplication? = null
        }

        // Uses the chat modules when that class is on the classpath, otherwise the default modules
        private fun loadModules(context: Context): Iterable<Module> {
            return try {
                val chatModules = context.classLoader.loadClass(
                    "com.melvinia.beacon.internal.inject.ChatModules"
                ).newInstance() as KoinInitialiser.Modules

                chatModules.createModules()
            } catch (e: Exception) {
                Timber.i("Beacon Chat not loaded as the Module is not present. ${e.message}")

                Modules().createModules()
            }
        }

    }

    open class Modules {
        /**
         * Open so a subclass can return its own list in place of this one.
         */
        open fun createModules(): Iterable<Module> {
            return listOf(
                coreModule,
                apiModule,
                dataModule,
                domainModule,
                pushModule,
                viewModelModule,
                if ("release" == "mock")
                    mockApiClientModule
                else
                    apiClientModule,
                navigationModule
            )
        }
    }

    companion object {
        val holder = KoinStarter.instance
    }
}
