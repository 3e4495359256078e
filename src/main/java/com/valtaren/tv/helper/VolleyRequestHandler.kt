/*
 * Sends GET requests through one shared Volley queue while a spinner dialog that cannot be
 * cancelled covers the screen. The request's listeners first dismiss that dialog, then pass the
 * response body or the error message to the caller's VolleyCallBack, which Volley runs on the main
 * thread. Every request carries a token header and a 30-second timeout policy.
 */
package com.valtaren.tv.helper

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.valtaren.tv.interfaces.VolleyCallBack
import java.util.HashMap

class VolleyRequestHandler {

    companion object {

        private var requestQueue: RequestQueue? = null

        /**
         * The one request queue of the app, made on first use on the application context, so its
         * cache and network threads are started once and shared by every request.
         */
        @JvmStatic
        fun getRequestQueue(context: Context): RequestQueue {
            // Only the first call builds the queue; later calls return that same queue whatever
            // context they pass.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.applicationContext)
            }
            return requestQueue!!
        }

        /**
         * volley get request with headers
         */
        @JvmStatic
        fun SendVolleyRequestGetWithHeaders(context: Context, URL: String, callback: VolleyCallBack) {
            // Declared outside the try so the listeners can reach it; if building the dialog
            // throws, it stays null, the dismiss calls are skipped and the request is still sent.
            var pDialog: ProgressDialog? = null
            try {
                pDialog = ProgressDialog(context)
                pDialog.setMessage("Please Wait...")
                pDialog.setCancelable(false)
                pDialog.isIndeterminate = true
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                pDialog.show()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Request a string response from the provided URL.
            val strRequest: StringRequest = object : StringRequest(Method.GET, URL,

                Response.Listener { response ->
                    Log.e("response", ">>>>>>>>>>>>>>>>>>>>>$response")

                    // Dismissal is caught on its own so an exception there cannot stop the
                    // callback below from running.
                    try {
                        pDialog?.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    callback.onSuccess(response.toString())

                }, Response.ErrorListener { volleyError ->
                    Log.e("onErrorResponse", ">>>>>>>>>>>>>>>>>>>>>$volleyError")

                    try {
                        pDialog?.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // A null message reaches the caller as the text "null", since Kotlin's
                    // toString on a nullable value gives that string.
                    callback.onError(volleyError.message.toString())

                }) {

                @Throws(AuthFailureError::class)
                override fun getHeaders():MutableMap<String, String> {

                    val params= HashMap<String, String>()
                    // Overriding getHeaders sends exactly this one header instead of Volley's
                    // default empty map.
                    params["token"] = "YOUR_API_TOKEN"
                    return params
                }
            }

            Log.e("string request", ">>>>>>>>>>$strRequest")

            val queue: RequestQueue = getRequestQueue(context)
            // With one default retry and a backoff multiplier of 1, an attempt that times out
            // after 30000 ms is retried once with its timeout grown to 60000 ms.
            strRequest.retryPolicy = DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            queue.add(strRequest)
        }
    }
}
