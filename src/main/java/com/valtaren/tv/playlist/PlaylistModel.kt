/*
 * Pairs a playlist string with an integer id that defaults to -1 when omitted.
 */
package com.valtaren.tv.playlist

data class PlaylistModel(val id: Int=-1, val playlist: String)
