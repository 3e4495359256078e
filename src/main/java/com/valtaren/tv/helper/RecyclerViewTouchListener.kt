/*
 * Detects single taps on RecyclerView rows and passes the tapped child view and its position to a
 * RecyclerViewClickListener. The setup method RecyclerViewTouchListener must run before any touch
 * reaches onInterceptTouchEvent, because it creates the GestureDetector that tells a tap from
 * other touches.
 */
package com.valtaren.tv.helper

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.valtaren.tv.interfaces.RecyclerViewClickListener

class RecyclerViewTouchListener : RecyclerView.OnItemTouchListener {

    private var clickListener: RecyclerViewClickListener? = null
    private var gestureDetector: GestureDetector? = null

    fun RecyclerViewTouchListener(context: Context, recyclerView: RecyclerView, clickListener: RecyclerViewClickListener?) {

        this.clickListener = clickListener
        // Because onSingleTapUp returns true, the detector reports true only for the up event that
        // completes a single tap.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener(){
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })
    }

    override fun onTouchEvent(p0: RecyclerView, p1: MotionEvent) {
        TODO("not implemented")
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child: View? = rv.findChildViewUnder(e.x, e.y)
        if (child != null && clickListener != null && gestureDetector!!.onTouchEvent(e)) {
            clickListener?.onClick(child, rv.getChildPosition(child))
        }
        // Returning false lets the RecyclerView keep handling the touch, so scrolling still works.
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        TODO("not implemented")
    }
}
