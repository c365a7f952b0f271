package session

import com.app.hero.model.IdHolder

/**
 * The server's car list (the car config file): [root] is the address the image names are
 * relative to, [cars] the cars by id.
 */
class CarCatalog(
    private val root: String,
    private val cars: Map<String, IdHolder>,
) {
    fun sessionId(): String = root

    fun cars(): Map<String, IdHolder> = cars
}
