/*
 * Holds one playlist entry's album, song and image text, with id defaulting to -1.
 */
package com.valtaren.tv.models

data class PlaylistData(

    val  id:Int = -1,
    val album : String,
    val song : String,
    val album_song: String,
    val album_image:String,
    var folderName: String
)
