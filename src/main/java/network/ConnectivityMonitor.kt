package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import dependencies.ConnectivityActivityProvider
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import modolabs.kurogo.application.KurogoApplication
import storage.StorageProvider

/**
 * Tells whether the device is online.
 */
class ConnectivityMonitor(private val storage: StorageProvider, activities: ConnectivityActivityProvider) {

    fun isConnected(): Boolean = KurogoApplication.isOnline(storage.context)
}

/**
 * Emits the network status (true when online) now and on every change.
 */
fun Context.observeNetworkStatus(): Flow<Boolean> = callbackFlow {
    val manager = getSystemService(ConnectivityManager::class.java)!!
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            trySend(true)
        }

        override fun onLost(network: Network) {
            trySend(KurogoApplication.isOnline(this@observeNetworkStatus))
        }
    }
    trySend(KurogoApplication.isOnline(this@observeNetworkStatus))
    manager.registerDefaultNetworkCallback(callback)
    awaitClose { manager.unregisterNetworkCallback(callback) }
}
