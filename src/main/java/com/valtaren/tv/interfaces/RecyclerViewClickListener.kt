/*
 * Contract for receiving a click or long click on a view at a given position.
 */
package com.valtaren.tv.interfaces

import android.view.View

interface RecyclerViewClickListener {
    fun onClick(view: View, position: Int)
    fun onLongClick(view: View, position: Int)
}
