package session

import app.util.DataCache
import app.util.StorageUtil
import com.app.hero.model.CarUnit
import com.app.hero.model.FirCar
import com.app.hero.model.GsonProvider
import com.app.hero.model.IdHolder
import com.app.hero.model.ImageSet
import com.app.hero.model.ParticleCar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.json.JSONObject
import source.BaseRepository

/**
 * The cars that can drive into a room: the catalog from the car config file that
 * ServerConfigManager keeps up to date, and their images downloaded into the car image folder.
 */
class CarRepository : BaseRepository() {

    /** The catalog as stored now; nothing is emitted while no config file has been downloaded. */
    fun catalogFlow(): Flow<CarCatalog> = flow {
        val text = DataCache.readText(StorageUtil.instance.getLocalConfigPath())
        if (!text.isNullOrEmpty()) emit(parseCatalog(text))
    }.flowOn(Dispatchers.IO)

    /** Local paths of the car's frames (names below [root]); frames that fail to load are left out. */
    suspend fun loadImageSet(root: String, car: ImageSet): List<String> = withContext(Dispatchers.IO) {
        car.images.mapNotNull { download(root + it) }
    }

    /** The local path of the car's animation file, or null when it cannot be had. */
    suspend fun loadUnitImages(car: CarUnit): String? = withContext(Dispatchers.IO) {
        car.url?.let { download(it) }
    }

    /** The local path of an animation file named by a car entrance, or null. */
    suspend fun resolveRef(ref: String): String? = withContext(Dispatchers.IO) { download(ref) }

    private fun download(url: String): String? {
        val path = DataCache.getCarImagePath(url)
        return if (DataCache.isCached(path) || DataCache.downloadFile(url, path)) path else null
    }

    // "ru" is the image root, "p" the cars; a car's "a" is its kind: 1 particles, 2 one animation
    // file, otherwise image frames.
    private fun parseCatalog(text: String): CarCatalog {
        val json = JSONObject(text)
        val cars = LinkedHashMap<String, IdHolder>()
        val list = json.optJSONArray("p")
        if (list != null) {
            for (i in 0 until list.length()) {
                val item = list.getJSONObject(i).toString()
                val car: IdHolder = when (list.getJSONObject(i).optInt("a")) {
                    1 -> GsonProvider.GSON.fromJson(item, ParticleCar::class.java)
                    2 -> GsonProvider.GSON.fromJson(item, CarUnit::class.java)
                    else -> GsonProvider.GSON.fromJson(item, FirCar::class.java)
                }
                cars[car.id] = car
            }
        }
        return CarCatalog(json.optString("ru"), cars)
    }
}
