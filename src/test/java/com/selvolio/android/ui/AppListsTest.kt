/*
 * Drives the app-blacklist screen and the quick-launch editor under PhoneTestRunner, with three
 * launcher apps installed before each test. Blacklist choices are checked in Config and in the
 * configuration CharonVpnService builds once Host has run it. The quick-launch test reorders,
 * deletes and adds targets, checking each step in the Room table, which targets() reads on a
 * separate thread. Host.waitFor gives screens and background tasks time to catch up.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.Host
import com.selvolio.android.Host.waitFor
import com.selvolio.android.PhoneTestRunner
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.ui.blacklist.BlacklistSelectionActivity
import com.selvolio.android.ui.quick_launch.AddQuickLaunchTargetDialog
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.drag_drop.DraggableTouchHelper
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.stubserver.StubServer
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The two screens that list the phone's apps: apps kept out of the VPN, and the quick-launch targets. */
@RunWith(PhoneTestRunner::class)
class AppListsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = StubServer.start()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Moves the main looper's clock on by 100 ms, running what falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The quick-launch table, read off the main thread as Room wants. */
    private fun targets(): List<QuickLaunch> {
        var list = listOf<QuickLaunch>()
        Thread { list = VpnDatabase.getInstance(app).quickLaunchDao().list() }.apply { start(); join() }
        return list
    }

    /**
     * Waits until a row whose app_name text equals the label is attached, then returns it. Only
     * attached children are searched, so the row must be on screen.
     */
    private fun RecyclerView.row(label: String): View {
        waitFor("$label in the list") { (0 until childCount).any { getChildAt(it).findViewById<TextView>(R.id.app_name).text == label } }
        return (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.app_name).text == label }
    }

    @Before
    fun installApps() {
        // This app's own background queue, as in a process of its own: other tests' tasks may still hold theirs.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor())
        // Each package is installed with its label and a launcher activity named packageName.Main,
        // matched by MAIN with CATEGORY_LAUNCHER.
        for ((packageName, label) in listOf("com.example.mail" to "Mail", "com.example.game" to "Game", "com.google.android.gms" to "Play services")) {
            val application = ApplicationInfo().also { it.packageName = packageName; it.nonLocalizedLabel = label }
            shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName; it.applicationInfo = application })
            val launcher = ComponentName(packageName, "$packageName.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
            shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
                IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    @Test
    fun blacklistedAppsAreKeptAndLeftOutOfTheVpnAfterTheRestart() {
        val screen = Robolectric.buildActivity(BlacklistSelectionActivity::class.java).setup()
        // One click on the row blacklists Mail at once, with no save step.
        screen.get().findViewById<RecyclerView>(R.id.recyclerView).row("Mail").performClick()
        assertEquals(setOf("com.example.mail"), Config.getInstance(app).blacklistedApps)

        // Host runs the services started while the screen closed, after which CharonVpnService's
        // configuration is read.
        screen.pause().stop().destroy()
        Host.runStartedServices()
        val outside = CharonVpnService.configuration!!.disallowedApps
        // Game, never picked, stays inside the VPN, while com.google.android.gms is outside even
        // though it was never picked.
        assertTrue("com.example.mail" in outside && "com.example.game" !in outside && "com.google.android.gms" in outside)
    }

    @Test
    fun quickLaunchTargetsAreReorderedDeletedAndAdded() {
        val edit = Robolectric.buildActivity(EditQuickLaunchTargetsActivity::class.java).setup().get()
        val grid = edit.findViewById<RecyclerView>(R.id.recycler_view)
        // More than two tiles means the seeded targets have been loaded.
        waitFor("seeded targets") { grid.childCount > 2 }
        val seeded = targets().map { it.packageName }

        // A long press picks the first tile up, the drag takes it over the second, then it is let go.
        val drag = DraggableTouchHelper(edit.adapter)
        val first = grid.findViewHolderForAdapterPosition(0)!!
        // The helper's callbacks are called by hand in ItemTouchHelper's order: pick up, move, let
        // go.
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG)
        drag.onMove(grid, first, grid.findViewHolderForAdapterPosition(1)!!)
        idle()
        drag.clearView(grid, first)
        idle()
        // No dialog opens from the drag. The done menu item then saves the order, which is polled
        // until the first two targets are swapped.
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(edit).clickMenuItem(R.id.done)
        waitFor("new ranks") { targets().map { it.packageName } == listOf(seeded[1], seeded[0]) + seeded.drop(2) }

        // Clicking the first tile opens a confirm dialog, and its positive button deletes that
        // tile, now the second seeded target.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the deletion") { targets().map { it.packageName } == listOf(seeded[0]) + seeded.drop(2) }

        // The floating button starts AddQuickLaunchTargetDialog for a result, and the test builds
        // that activity itself from the recorded intent.
        edit.findViewById<View>(R.id.fab).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        val dialog = Robolectric.buildActivity(AddQuickLaunchTargetDialog::class.java, pick.intent).setup().get()
        dialog.findViewById<RecyclerView>(R.id.app_list).row("Game").performClick()
        waitFor("the added app") { dialog.isFinishing }
        // The new app is stored first, ahead of the remaining targets.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
        assertEquals(listOf("com.example.game", seeded[0]) + seeded.drop(2), targets().map { it.packageName })
        // The result is delivered to the editor by hand, after which its adapter lists the new
        // tile first.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, null)
        waitFor("the added tile") { edit.adapter.targets.first().packageName == "com.example.game" }
    }
}
