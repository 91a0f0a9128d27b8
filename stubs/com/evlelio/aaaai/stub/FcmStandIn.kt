package com.evlelio.aaaai.stub

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.messaging.FcmBroadcastProcessor
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for Firebase Cloud Messaging's token service, which can't be had here: the
 * FirebaseInstanceIdInternal component (firebase-iid-interop) that the real firebase-messaging asks
 * for the registration token before Play services. It issues tokens, rotates one on demand and
 * tells firebase-messaging of each new token as FCM does, so the app's messaging service gets
 * onNewToken. [install] adds it to Firebase's component discovery and starts Firebase with test
 * options (the app's own placeholder key keeps its start of Firebase off).
 */
class FcmStandIn : FirebaseInstanceIdInternal {
    /** Makes the stand-in a Firebase component, as a library's manifest entry would. */
    class Registrar : ComponentRegistrar {
        override fun getComponents(): List<Component<*>> =
            listOf(Component.builder(FirebaseInstanceIdInternal::class.java).factory { FcmStandIn() }.build())
    }

    private val id = UUID.randomUUID().toString()
    @Volatile private var token: String? = null
    private val listeners = CopyOnWriteArrayList<FirebaseInstanceIdInternal.NewTokenListener>()

    override fun getId() = id
    override fun getToken() = token
    @Synchronized override fun getTokenTask(): Task<String> = Tasks.forResult(token ?: rotate())
    override fun deleteToken(senderId: String, scope: String) { token = null }
    override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) { listeners += listener }

    /** Issues a new token in place of the current one and tells the listeners, as FCM does on a refresh. */
    @Synchronized fun rotate(): String {
        val next = "$id:${UUID.randomUUID()}"
        issued += next
        token = next
        listeners.forEach { it.onNewToken(next) }
        return next
    }

    companion object {
        /** Every token issued in this process; the backend stand-in refuses any other. */
        val issued: MutableSet<String> = ConcurrentHashMap.newKeySet()

        /** The stand-in of the running default FirebaseApp. */
        fun current() = FirebaseApp.getInstance().get(FirebaseInstanceIdInternal::class.java) as FcmStandIn

        fun install(app: Application) {
            // Robolectric keeps one process, and Firebase's statics, for every test's new app.
            FirebaseApp.clearInstancesForTest()
            FcmBroadcastProcessor.reset()
            val discovery = app.packageManager.getServiceInfo(ComponentName(app, ComponentDiscoveryService::class.java), PackageManager.GET_META_DATA)
            discovery.metaData.putString("com.google.firebase.components:" + Registrar::class.java.name, ComponentRegistrar::class.java.name)
            shadowOf(app.packageManager).addOrUpdateService(discovery)
            // Robolectric's bindService reaches no service: firebase-messaging's bind to the app's
            // MESSAGING_EVENT service gets that service's binder, as Android would hand it over.
            val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
            val name = app.packageManager.queryIntentServices(intent, 0).first().serviceInfo.name
            val service = Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java)).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, name), service.onBind(intent))
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:100000000000:android:0123456789abcdef")
                .setApiKey("AIza-test-key-for-the-fcm-stand-in-0000")
                .setProjectId("aaaai-test")
                .setGcmSenderId("100000000000")
                .build())
        }
    }
}
