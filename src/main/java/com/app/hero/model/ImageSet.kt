/*
 * Sealed id holder with a list of images; FirCar and ParticleCar implement it.
 */
package com.app.hero.model

sealed interface ImageSet : IdHolder {
    val images: List<String>
}
