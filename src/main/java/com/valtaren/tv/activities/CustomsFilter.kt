package com.valtaren.tv.activities

import android.widget.Filter
import com.valtaren.tv.adapters.ParticularCategoryAdapter
import com.valtaren.tv.models.ParticularCategoryModel

/**
 * filterList is the unfiltered source. It is kept intact so that clearing the query restores every
 * item.
 */
class CustomsFilter(internal var filterList: ArrayList<ParticularCategoryModel>, internal var adapter: ParticularCategoryAdapter) : Filter() {

    /**
     * The match is a case-insensitive substring over album_name + " " + description. For example,
     * "ram" matches an album named "Shri Ram".
     */
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val results = FilterResults()


        //CHECK CONSTRAINT VALIDITY
        if (constraint != null && constraint.isNotEmpty()) {

            //CHANGE TO UPPER
            val constraint = constraint.toString().toUpperCase()

            //STORE OUR FILTERED MODELS IN AN ARRAY
            val filteredModels = ArrayList<ParticularCategoryModel>()

            //ITERATE THROUGH THE LIST AND SEARCH FOR MATCHES
            for (i in filterList.indices) {

                //CHECK TO SEE IF THE ALBUM NAME AND DESCRIPTION CONTAIN THE CONSTRAINT
                if (((filterList[i].album_name) + " " + (filterList[i].description)).toUpperCase().contains(constraint)) {

                    //IF WE HAVE MATCH ADD TO OUR FILTERED LIST
                    filteredModels.add(ParticularCategoryModel(filterList[i].id, filterList[i].category_id, filterList[i].category_name, filterList[i].album_name, filterList[i].folder_name, filterList[i].description, filterList[i].image_url, filterList[i].bucketid, filterList[i].prefix))

                }
            }

            results.count = filteredModels.size
            results.values = filteredModels

        } else {

            //RETURN THE NORMAL LIST
            results.count = filterList.size
            // A null or empty query returns the source list itself, not a filtered copy.
            results.values = filterList

        }

        return results
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults) {
        // This replaces the adapter's list with the result and then redraws it.
        adapter.tvArrayList = results.values as ArrayList<ParticularCategoryModel>
        adapter.notifyDataSetChanged()
    }

}
