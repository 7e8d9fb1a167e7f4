/*
 * Turns a bottom sheet reaching the hidden state into a close request on the reply activity.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetHiddenCallback(
    private val activity: BeaconComposeReplyActivity
) : BottomSheetBehavior.BottomSheetCallback() {

  /**
   * Slide offsets are ignored; only state changes matter.
   */
  override fun onSlide(
      bottomSheet: View,
      slideOffset: Float
  ) {
  }

  override fun onStateChanged(
      bottomSheet: View,
      newState: Int
  ) {
    when (newState) {
      // Reaching the hidden state requests the close; every other state is ignored.
      BottomSheetBehavior.STATE_HIDDEN -> {
        activity.requestClose()
      }
    }
  }
}
