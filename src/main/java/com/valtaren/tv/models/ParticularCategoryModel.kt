/*
 * Immutable record made only of strings, describing one album together with the id and name of its
 * category.
 */
package com.valtaren.tv.models

data class ParticularCategoryModel(
    val id: String,
    val category_id: String,
    val category_name: String,
    val album_name: String,
    val folder_name: String,
    val description: String,
    val image_url: String,
    val bucketid: String,
    val prefix: String)
