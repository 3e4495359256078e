/*
 * Robolectric tests drive the home screen. The first test builds MainActivity and checks that
 * setup starts the CheckAppRunning service. It then walks all six grid tiles, comparing each title
 * with Constants.titleArray and checking which screen each click starts. The second test builds
 * two fresh activities and presses the positive button of the phone-state dialog on one and the
 * negative button on the other. Robolectric's queues of started services and activities hand out
 * and drop one entry per read, so each check must follow the action that fills it.
 */
package com.valtaren.tv

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.valtaren.tv.activities.AudioGalleryActivity
import com.valtaren.tv.activities.ContactUsActivity
import com.valtaren.tv.activities.MeditationRoomActivity
import com.valtaren.tv.activities.RadioActivity
import com.valtaren.tv.activities.ValtarenOrgActivity
import com.valtaren.tv.activities.ValtarenTvActivity
import com.valtaren.tv.helper.CheckAppRunning
import com.valtaren.tv.helper.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun homeGridShowsSixTilesThatOpenTheirScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The service intent is read before any tile is clicked, so this asserts that
        // CheckAppRunning is the first service setup starts.
        assertEquals(CheckAppRunning::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows must be laid out first, because findViewHolderForAdapterPosition gives null for an
        // unbound position and the !! below would throw.
        TestSupport.layOut(grid)

        // Entry i here must match tile i of the grid and title i of Constants.titleArray; for
        // example, tile 4 must open RadioActivity.
        val screens = listOf(ValtarenTvActivity::class.java, AudioGalleryActivity::class.java, MeditationRoomActivity::class.java,
                ValtarenOrgActivity::class.java, RadioActivity::class.java, ContactUsActivity::class.java)
        assertEquals(6, grid.adapter!!.itemCount)
        for (i in 0 until 6) {
            val tile = grid.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(Constants.titleArray[i], tile.findViewById<TextView>(R.id.text1).text.toString())
            tile.findViewById<android.view.View>(R.id.layout).performClick()
            // Each read takes one intent off the queue, so reading right after each click pairs
            // tile i with the screen it started.
            assertEquals(screens[i].name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun phoneStateDialogGrantAsksTheSystemAndCancelOnlyCloses() {
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setup has already shown the dialog, so the latest dialog is this activity's.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // A second activity gives a fresh dialog, so the cancel path is checked without the
        // request left by the grant.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.idle()
        assertFalse(dialog.isShowing)
        // A null lastRequestedPermission shows the negative button only closed the dialog and
        // asked for nothing.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }
}
