/*
 * Result contract for VolleyRequestHandler: onSuccess gets the response body and onError gets the
 * error message.
 */
package com.valtaren.tv.interfaces

interface VolleyCallBack {
    fun onSuccess(result: String)
    fun onError(error: String)
}
