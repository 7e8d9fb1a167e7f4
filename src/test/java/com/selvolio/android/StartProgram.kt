/*
 * Launches an activity under PhoneTestRunner, with the stub server started first, and waits for it
 * to settle. It then prints the visible view tree and saves a rendered PNG of the window. The
 * activity comes from the activity property or, failing that, from the package's launch intent.
 * Extras come from the extras property and the output path from png. Native graphics mode makes
 * the draw onto the bitmap produce real pixels.
 */
package com.selvolio.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The program's start (README): creates the manifest's Application under Robolectric as on a phone (PhoneTestRunner:
 * the manifest's content providers first, a phone's build fingerprint), launches the launcher
 * activity or the one named by -Dactivity (with -Dextras=key=value,...), prints its view tree with ids and texts
 * and writes a PNG of the screen to -Dpng (default target/screen.png).
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    companion object {
        /** The server stand-in answers before the Application's onCreate calls out. */
        @JvmStatic @BeforeClass fun server() = com.selvolio.stubserver.StubServer.start()
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val name = System.getProperty("activity").orEmpty()
        // A name with a leading dot is taken as relative to the package: with package p, ".Main"
        // becomes "p.Main".
        val intent = if (name.isEmpty()) context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        else Intent().setClassName(context, if (name.startsWith(".")) context.packageName + name else name)
        // Pieces without '=' are dropped. The value is everything after the first '=', so "a=b=c"
        // gives key a and value "b=c". Every extra is put as a String.
        System.getProperty("extras").orEmpty().split(',').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Two seconds for the screen's first calls to the server stand-in to come back and be shown.
        repeat(40) { Thread.sleep(50); ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50)) }
        val root = activity.window.decorView
        println("Activity: ${type.name}")
        dump(root, "")
        // A window not yet laid out has size 0, which createBitmap rejects, so each side is at
        // least 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("png") ?: "target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${file.absolutePath}")
    }

    private fun dump(view: View, indent: String) {
        // Invisible and gone views are skipped together with their whole subtrees.
        if (view.visibility != View.VISIBLE) return
        // Only positive ids are looked up. An id with no resource entry makes the lookup throw,
        // and the view is then printed without a name.
        val id = if (view.id > 0) try { " #" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
