/*
 * Immutable record of one category, holding its id, name and image URL.
 */
package com.valtaren.tv.models

data class CategoriesModel(
    val id: String,
    val category_name: String,
    val image_url: String)
