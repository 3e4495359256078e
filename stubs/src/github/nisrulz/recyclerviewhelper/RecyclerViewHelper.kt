/*
 * Replacement for the RecyclerViewHelper library, which no package registry serves: drag and
 * swipe callbacks on ItemTouchHelper that hand moves and dismissals to the adapter.
 */
package github.nisrulz.recyclerviewhelper

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

interface RVHAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int, direction: Int)
}

interface RVHViewHolder {
    fun onItemSelected(actionstate: Int)
    fun onItemClear()
}

class RVHItemTouchHelperCallback(private val adapter: RVHAdapter, private val longPressDragEnabled: Boolean,
                                 private val itemViewSwipeEnabled: Boolean, private val swipeToDismissEnabled: Boolean) :
        ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = longPressDragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = itemViewSwipeEnabled

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipe = if (swipeToDismissEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(drag, swipe)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition, direction)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as? RVHViewHolder)?.onItemSelected(actionState)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? RVHViewHolder)?.onItemClear()
    }
}
