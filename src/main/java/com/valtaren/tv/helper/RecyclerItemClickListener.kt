/*
 * Callback contract for a tap or long press on a list item, by position.
 */
package com.valtaren.tv.helper

import android.view.View

interface RecyclerItemClickListener {
    fun onClick(view: View, position: Int)
    fun onLongClick(view: View, position: Int)

}
