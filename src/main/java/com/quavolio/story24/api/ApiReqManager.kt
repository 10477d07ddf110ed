/*
 * Fetches in-app purchase and share data through the Retrofit service from
 * IrequestDataApiInterface.create() and hands each result to a listener. Each request method
 * starts a new thread that only builds the call and enqueues it. Retrofit then runs the request
 * itself, and the callbacks fire on its callback executor rather than on that thread. The listener
 * passed to a request method is the one called. The listener fields and their getters and setters
 * are kept apart and are not read by either request method.
 */
package com.quavolio.story24.api

import com.quavolio.story24.IapDTO
import com.quavolio.story24.IrequestDataApiInterface
import com.quavolio.story24.ShareDTO
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiReqManager {
    private var apiShareResListener: ShareResponseListener? = null

    fun getApiShareResListener(): ShareResponseListener? {
        return apiShareResListener
    }

    fun setApiShareResListener(apiShareResListener: ShareResponseListener?) {
        this.apiShareResListener = apiShareResListener
    }

    interface ShareResponseListener {
        /**
         * err is 0 on every path in this class, so a null DTO is the only sign of a failed or
         * empty reply.
         */
        fun reqShareRes(err: Int, shareApiVO: ShareDTO?)
    }

    private var apiIapResListener: IapResponseListener? = null

    fun getApiIapResListener(): IapResponseListener? {
        return apiIapResListener
    }

    fun setApiIapResListener(apiIapResListener: IapResponseListener?) {
        this.apiIapResListener = apiIapResListener
    }

    interface IapResponseListener {
        fun reqIapRes(err: Int, iapApiVO: IapDTO?)
    }

    fun reqIapData(apiIapResListener: IapResponseListener, uid: String) {
        // The thread ends as soon as enqueue returns; it does not wait for the response.
        val apiThread = Thread {
            val apiCallMgr: Call<IapDTO> = IrequestDataApiInterface.create().reqIapData(uid)
            apiCallMgr.enqueue(object : Callback<IapDTO?> {
                override fun onResponse(call: Call<IapDTO?>, response: Response<IapDTO?>) {
                    // A successful response with an empty body also delivers null.
                    if (response.isSuccessful) {
                        val iapApiVO: IapDTO? = response.body()
                        if (apiIapResListener != null) {
                            apiIapResListener.reqIapRes(0, iapApiVO)
                        }
                    } else {
                        if (apiIapResListener != null) {
                            apiIapResListener.reqIapRes(0, null)
                        }
                    }

                }

                // Network failures, or a reply that cannot be converted, end up here and are
                // reported as null with err 0.
                override fun onFailure(call: Call<IapDTO?>, t: Throwable) {
                    if (apiIapResListener != null) {
                        (apiIapResListener.reqIapRes(0, null))
                    }
                }



            })
        }
        apiThread.start()
    }

    fun reqShareData(apiShareResListener: ShareResponseListener, uid: String) {
        val shareApiThread = Thread {
            val apiCallMgr: Call<ShareDTO> = IrequestDataApiInterface.create().reqShareData(uid)
            // Same flow as reqIapData, with ShareDTO and reqShareRes in place of the IAP types.
            apiCallMgr.enqueue(object : Callback<ShareDTO?> {
                override fun onResponse(call: Call<ShareDTO?>, response: Response<ShareDTO?>) {
                    if (response.isSuccessful) {
                        val shareApiVO: ShareDTO? = response.body()
                        if (apiShareResListener != null) {
                            apiShareResListener.reqShareRes(0, shareApiVO)
                        }

                    } else {
                        if (apiShareResListener != null) {
                            (apiShareResListener.reqShareRes(0, null))
                        }
                    }
                }

                override fun onFailure(call: Call<ShareDTO?>, t: Throwable) {
                    if (apiShareResListener != null) {
                        (apiShareResListener.reqShareRes(0, null))
                    }
                }


            })
        }
        shareApiThread.start()
    }
}
