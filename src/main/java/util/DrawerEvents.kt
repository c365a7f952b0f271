package util

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** What a drawer reports while it moves: how far it is open (0 to 1), and that it opened or closed. */
sealed interface DrawerEvent {
    data class Slide(val offset: Float) : DrawerEvent
    object Opened : DrawerEvent
    object Closed : DrawerEvent
}

/** The drawer's state when collected, then its movements. */
fun DrawerLayout.drawerEvents(): Flow<DrawerEvent> = callbackFlow {
    val listener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            trySend(DrawerEvent.Slide(slideOffset))
        }

        override fun onDrawerOpened(drawerView: View) {
            trySend(DrawerEvent.Opened)
        }

        override fun onDrawerClosed(drawerView: View) {
            trySend(DrawerEvent.Closed)
        }
    }
    addDrawerListener(listener)
    // Collectors first learn where the drawer stands now.
    trySend(if (isDrawerOpen(GravityCompat.END)) DrawerEvent.Opened else DrawerEvent.Closed)
    awaitClose { removeDrawerListener(listener) }
}
