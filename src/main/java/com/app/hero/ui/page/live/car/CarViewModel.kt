/*
 * Keeps the latest car catalog from the repository and turns CarAnimation requests into events on
 * a shared flow exposed through the screen state. Collection starts in init, so playAnimation
 * resolves cars against whatever catalog has arrived so far; before the first emission every
 * lookup yields null.
 */
package com.app.hero.ui.page.live.car

import com.app.hero.model.CarUnit
import com.app.hero.model.FirCar
import com.app.hero.model.IdHolder
import com.app.hero.model.ParticleCar
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.mvvm.BaseViewModel4
import mvvm.collect
import mvvm.launchTask
import mvvm.launchWork
import session.CarAnimation
import session.CarCatalog
import session.CarRepository
import session.CarScreenState

open class CarViewModel(private val carRepository: CarRepository) :
    BaseViewModel4<CarScreenState, Any, Any>() {

    /**
     * Null until the first catalog emission, then replaced by each new one.
     */
    private var catalog: CarCatalog? = null

    /**
     * Created with no replay or buffer: emit suspends until current collectors take the event, and
     * events emitted with no collector are lost.
     */
    private val animationEvents = MutableSharedFlow<CarAnimation>()

    private val screenState = MutableStateFlow(
        CarScreenState(
            animation = animationEvents.asSharedFlow()
        )
    )

    init {
        observeCatalog()
    }

    override fun mutableState(): MutableStateFlow<CarScreenState> = screenState

    private fun observeCatalog() {
        launchWork {
            val flow = carRepository.catalogFlow()
            collect(flow) {
                catalog = it
            }
        }
    }

    // A car is returned only when all of its images could be resolved.
    private suspend fun resolveCar(id: String?): IdHolder? {
        if (id == null) return null
        val catalog = catalog ?: return null
        val car = catalog.cars()[id] ?: return null
        return when (car) {
            is FirCar -> {
                val images = carRepository.loadImageSet(catalog.sessionId(), car)
                // For example, a car listing 3 images that gets only 2 back is rejected as null.
                if (images.size == car.images.size) car.copy(images = images) else null
            }

            is ParticleCar -> {
                val images = carRepository.loadImageSet(catalog.sessionId(), car)
                if (images.size == car.images.size) car.copy(images = images) else null
            }

            is CarUnit -> {
                val units = carRepository.loadUnitImages(car)
                // The loaded units are only checked for null; the car itself is returned
                // unchanged.
                if (units != null) car else null
            }
        }
    }

    protected fun playAnimation(carAnim: CarAnimation) {
        launchTask {
            val car = resolveCar(carAnim.carId())
            val ref = carAnim.ref()
            val target = if (ref != null) carRepository.resolveRef(ref) else null
            // An event still goes out when resolution failed but a ref exists, carrying car =
            // null.
            if (car != null || carAnim.ref() != null) {
                animationEvents.emit(carAnim.copy(car = car))
            }
        }
    }
}
