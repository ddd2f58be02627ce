package com.sysalor.dazhi

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.test.platform.app.InstrumentationRegistry

import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

import standin.server.StandInServer

import kotlin.system.exitProcess

/**
 * Starts the program as its users do, on Robolectric as the Android host: the servers' stand-in
 * (stubs/server) comes up on a free port with every server's base URL pointed at it, the device gets
 * its id, Robolectric creates the manifest's application (App), the app's content providers are
 * created, then the launcher activity that the package manager names is started, and the home
 * screen's texts are printed. Run it with
 * `mvn -B test-compile exec:exec@start` (the pom's "start" execution runs this class's main in its own JVM).
 */
object Start {

    /** The device's android_id (a new user of a new stand-in each run). */
    const val DEVICE_ID = "5e1f0c3a9b2d4e67"

    @JvmStatic
    fun main(args: Array<String>) {
        StandInServer.start(0).pointProperties()
        val result = JUnitCore().run(Home::class.java)
        result.failures.forEach { println(it.trace) }
        // The app's own threads (the main looper, its pools) would keep the JVM alive.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** A test class's servers' stand-in, on the port that the tests' base URLs name (surefire's standin.port). */
    class StandIn : ExternalResource() {
        lateinit var server: StandInServer

        override fun before() {
            server = StandInServer.start(Integer.getInteger("standin.port"))
        }

        override fun after() = server.stop()
    }

    /**
     * Gives the device its android_id, which Robolectric lacks: a device keeps it in Settings.Secure
     * and answers Settings.System's reads of it from there (the app reads both).
     */
    fun giveDeviceId(resolver: ContentResolver) {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
    }

    /**
     * Creates the content providers that the package manager lists for the app, each with its own
     * ProviderInfo, as a device does at process start (Robolectric creates one only when it is first
     * asked for): androidx.startup's InitializationProvider runs the manifest's initializers.
     */
    fun createProviders() {
        val app = RuntimeEnvironment.getApplication()
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER entry, up to resumed. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }

    /** Runs the main thread's posted work until [done] or five seconds have passed. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** The shown text views under [view], in layout order, as "id: text". */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.resources.getResourceEntryName(view.id) + ": " + view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The program's start, run by JUnit on Robolectric's runner (main runs it; it is not a test). The
     * application is created lazily, once the device has its id, as on a device.
     */
    @RunWith(RobolectricTestRunner::class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    class Home {
        @Test
        fun show() {
            giveDeviceId(InstrumentationRegistry.getInstrumentation().context.contentResolver)
            val app = RuntimeEnvironment.getApplication()
            createProviders()
            val home = launch()
            val times = home.findViewById<TextView>(R.id.tv_times)
            // The free tries: the plan that start-up gets from the free-plan server.
            idleUntil { times.text.isNotEmpty() }
            println("Application: " + app.javaClass.name)
            println("Launcher: " + home.javaClass.name)
            texts(home.window.decorView.findViewById(android.R.id.content)).forEach { println("  $it") }
        }
    }
}
