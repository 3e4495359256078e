/*
 * Holds one track entry; duration is the only field that can be reassigned.
 */
package com.valtaren.tv.models

data class CategoryListData(
    val album: String,
    val song: String,
    val album_image: String,
    var duration: String)
