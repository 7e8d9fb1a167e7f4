/*
 * Shows one of three states inside a single frame: a vertical list, a loading spinner, or a
 * message panel for errors and notices. The child views come from inflating a layout into this
 * frame in onFinishInflate, so the lateinit fields and every show method depend on that having run
 * first. Each show method hides the other children, and showAdapter sets the adapter and then
 * switches to the list.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import timber.log.Timber

/**
 * A view to display a RecyclerView with a progress bar and text message.
 */
internal class BeaconDataView : FrameLayout, BeaconKoinAccess {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    lateinit var recyclerView: RecyclerView
    lateinit var loadingView: ProgressBar
    lateinit var messageView: BeaconMessageView
    internal val beaconColours: BeaconColours by currentScope().inject()

    /**
     * Inflating here rather than in a constructor means the children exist only when the view is
     * built from XML, since the framework calls onFinishInflate after XML inflation.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.hs_beacon_view_data_view, this)
        messageView = findViewById(R.id.beacon_data_message_view)
        recyclerView = findViewById(R.id.beacon_data_recycler_view)
        loadingView = findViewById(R.id.beacon_data_loading_view)

        recyclerView.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(ItemSpacingDecoration(context))
            edgeEffectFactory = BeaconEdgeEffectFactory(this@BeaconDataView)
        }
    }

    fun <VH : RecyclerView.ViewHolder> showAdapter(adapter: RecyclerView.Adapter<VH>) {
        recyclerView.adapter = adapter
        showList()
    }

    fun showError(errorState: ViewState.ConversationsLoaded, onRetryClick: (() -> Unit)?) {
        show()
        loadingView.hide()
        recyclerView.hide()
        messageView.showError(errorState, onRetryClick)

        // The exception is logged only when Beacon logging is switched on; the error panel is
        // shown either way.
        if (Beacon.logsEnabled()) {
            Timber.w(errorState.exception, "Beacon errorState: ${errorState.exception.message}")
        }
    }

    fun showMessage(title: String, description: String) {
        messageView.showMessage(title, description)
        loadingView.hide()
        recyclerView.hide()
    }

    /**
     * Direction -1 asks whether the list can still move toward its start, so this is false once it
     * is scrolled to the top.
     */
    fun canScrollUp(): Boolean {
        return ViewCompat.canScrollVertically(recyclerView, -1)
    }

    fun showList() {
        show()
        loadingView.hide()
        messageView.hide()
        recyclerView.show()
    }

    fun showLoading() {
        show()
        loadingView.show()
        messageView.hide()
        recyclerView.hide()
    }

    /**
     * Gives every row half the spacing above and below, so neighbours end up a full spacing apart,
     * and widens the first row's top and the last row's bottom to a full spacing. At density 2.0,
     * spacingPx is 16: inner gaps are 8+8=16 px, outer edges 16 px, and a single-item list gets 16
     * on both sides.
     */
    internal class ItemSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {

        private val spacing = 8F

        /**
         * Converted once from dp with the display density; toInt drops any fraction, so 8dp at
         * density 1.5 gives 12 px.
         */
        private val spacingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            spacing,
            context.resources.displayMetrics
        ).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val itemIndex = parent.getChildAdapterPosition(view)
            // Rows being removed or not yet bound have no adapter position and are given no
            // offset.
            if (itemIndex == RecyclerView.NO_POSITION) return

            outRect.apply {

                top = spacingPx / 2
                bottom = top

                if (itemIndex == 0) {
                    top = spacingPx
                }

                parent.adapter?.let {
                    if (itemIndex == it.itemCount - 1) {
                        bottom = spacingPx
                    }
                }
            }
        }
    }
}
