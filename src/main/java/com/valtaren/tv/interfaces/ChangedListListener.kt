/*
 * Declares one callback, onChangedList, that hands an implementer a single Int.
 */
package com.valtaren.tv.interfaces

interface ChangedListListener {
    fun onChangedList(value: Int)
}
