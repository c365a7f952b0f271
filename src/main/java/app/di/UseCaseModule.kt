/*
 * Wraps a PribeTecPoster in a new LogManager on each call.
 */
package app.di

import app.pribetec.LogManager
import app.pribetec.PribeTecPoster

object UseCaseModule {

    fun provideSearchUseCase(repository: PribeTecPoster): LogManager {
        return LogManager(repository)
    }
}
