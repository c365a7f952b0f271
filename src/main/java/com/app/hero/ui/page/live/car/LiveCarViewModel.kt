/*
 * Subscribes to the live controller's event stream once, at construction, plays each car animation
 * it emits, and releases the controller when the view model is cleared.
 */
package com.app.hero.ui.page.live.car

import com.app.hero.ui.page.live.utils.LiveController
import session.CarAnimation
import session.CarRepository
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import app.mvvm.launch

class LiveCarViewModel(
    carRepository: CarRepository,
    private val okeLive: LiveController
) : CarViewModel(carRepository) {

    init {
        observeCars()
    }

    private fun observeCars() {
        launch {
            // If a newer animation arrives while playAnimation is still suspended, collectLatest
            // cancels that call and starts the new one.
            okeLive.observeEvents()
                .filterIsInstance<CarAnimation>()
                .collectLatest { animation -> playAnimation(animation) }
        }
    }

    override fun onCleared() {
        super.onCleared()
        okeLive.release()
    }
}
