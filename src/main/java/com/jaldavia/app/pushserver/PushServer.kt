/*
 * Keeps the app's saved locations and topic subscriptions in step with a push server. Local
 * changes go out through updatePushServerWithLocalPreferences: the location ids are saved, the
 * server's returned locations are matched against the local "flash" and "splash" lists, and one
 * subscription request is sent. sync pushes pending changes first, and otherwise pulls the
 * server's locations and per-user topics into the local favorites. Each server call is queued on
 * the shared Volley queue and wrapped in an RxJava Observable that blocks on a RequestFuture on a
 * new thread, so subscriber callbacks run off the main thread.
 */
package com.jaldavia.app.pushserver

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.jaldavia.app.api.pushserver.SaveLocations
import com.jaldavia.app.api.pushserver.SubscribeToTopic
import com.jaldavia.app.api.pushserver.getSavedLocations
import com.jaldavia.app.api.pushserver.getTopics
import com.jaldavia.app.api.pushserver.getTopicsForUser
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.PushServerLocation
import com.jaldavia.app.model.Topic
import com.jaldavia.app.util.FavoritesUtil
import com.jaldavia.app.api.volley.GlobalRequestQueue
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Serves as the error listener for the subscription request sent by updateTopicSubscriptions,
 * whose failures are only logged.
 */
object PushServer : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Timber.e(error)
    }

    /**
     * JvmOverloads lets Java callers omit onCompleted, which then defaults to a no-op. If saving
     * the locations fails, only the error is logged and onCompleted never runs.
     */
    @JvmOverloads
    fun updatePushServerWithLocalPreferences(context: Context, onCompleted: Action0 = Action0 { }) {
        val localLocations = FavoritesUtil(context, "my_locations").getFavorites()
                .map { it.id }
        // Topic subscription starts only after the server has answered the save, and it uses the
        // locations the server returns rather than the local id list.
        saveLocations(localLocations).subscribe(Action1<Array<PushServerLocation>> {
            subscribeToTopics(context, it, onCompleted)
        }, Action1<kotlin.Throwable> { Timber.e(it) })
    }

    private fun subscribeToTopics(context: Context, locations: Array<PushServerLocation>, action: Action0) {
        val splashLocations = FavoritesUtil(context, "splash")
                .getFavorites()
                .map { it.id }

        val flashLocations = FavoritesUtil(context, "flash")
                .getFavorites()
                .map { it.id }

        // The completion action clears the changed flag and then runs the caller's action. It
        // fires when the topic fetch completes, not when the subscription request later gets its
        // response; on a fetch error onError runs instead and neither step happens.
        getTopics().subscribe(Action1<Array<Topic>> {
            updateTopicSubscriptions(it, locations, flashLocations, splashLocations)
        }, Action1<kotlin.Throwable> { Timber.e(it) }, Action0 {
            FavoritesUtil.clearChanged()
            action.call()
        })
    }

    private fun updateTopicSubscriptions(topics: Array<Topic>, locations: Array<PushServerLocation>, flashLocations: List<String>, splashLocations: List<String>) {
        val topicSubscriptions = mutableListOf<SubscribeToTopic.Item>()

        // Every topic gets an item, so topics other than flash and splash are sent with an empty
        // list. Example: server geoIds [A, B, C] and flash favorites [B, X] give the flash topic
        // [B]; X is dropped because the server did not return it.
        topics.forEach({
            val subscriptions: List<String>

            if (it.name == "flash")
                subscriptions = locations.map { it.geoId }.filter { flashLocations.contains(it) }
            else if (it.name == "splash")
                subscriptions = locations.map { it.geoId }.filter { splashLocations.contains(it) }
            else
                subscriptions = listOf()

            topicSubscriptions.add(SubscribeToTopic.Item(it.id, it.name, subscriptions))
        })

        val request = SubscribeToTopic(topicSubscriptions,
                Response.Listener<Array<SubscribeToTopic.ResponseItem>> {
            it.forEach {
                Timber.d(it.toString())
            }
        }, this)
        GlobalRequestQueue.get().add(request)
    }

    fun sync(context: Context, changedListener: OnChangedListener) {
        if (FavoritesUtil.isChanged()) {
            // Push the local changes first, then sync again
            updatePushServerWithLocalPreferences(context, Action0 { sync(context, changedListener) })
        } else {
            // Local locations are overwritten before the flash and splash lists are refreshed.
            // Both run on the worker thread that delivered the result, so
            // changedListener.onChanged is not called on the main thread.
            getLocations().subscribe(Action1<Array<PushServerLocation>> {
                applyServerLocations(it, context, changedListener)
                updateLocalSubscribedTopicsForUser(context, it)
            }, Action1<kotlin.Throwable> { Timber.e(it) })
        }
    }

    private fun updateLocalSubscribedTopicsForUser(context: Context, locations: Array<PushServerLocation>) {
        getTopicsForUser().subscribe(Action1<Array<SubscribeToTopic.ResponseItem>> {
            it.forEach {
                val favoritesUtil: FavoritesUtil
                when (it.name) {
                    "flash" -> favoritesUtil = FavoritesUtil(context, "flash", true)
                    "splash" -> favoritesUtil = FavoritesUtil(context, "splash", true)
                    else -> return@forEach
                }

                // The local list is cleared and rebuilt only when the geoId lists differ,
                // including when they differ only in order.
                if (it.location.map { it.geoId } != favoritesUtil.getFavorites().map { it.id }) {
                    favoritesUtil.clear()
                    it.location.forEach {
                        favoritesUtil.addFavorite(JaldaViaLocation(
                                it.geoId,
                                it.cityName,
                                it.latitude,
                                it.longitude,
                                it.countryCode))
                    }
                }
            }
        }, Action1<kotlin.Throwable> { Timber.e(it) })
    }

    private fun applyServerLocations(locations: Array<PushServerLocation>, context: Context, listener: OnChangedListener) {
        val favoritesUtil = FavoritesUtil(context, "my_locations", true)

        // The local list is replaced and the listener notified only when the ids differ, so an
        // unchanged server list produces no callback.
        if (hasLocationChanges(locations, favoritesUtil)) {
            favoritesUtil.clear()
            locations.forEach {
                favoritesUtil.addFavorite(JaldaViaLocation(it.geoId, it.cityName, it.latitude, it.longitude, it.countryCode))
            }
            listener.onChanged()
        }
    }

    private fun hasLocationChanges(locations: Array<PushServerLocation>, favoritesUtil: FavoritesUtil): Boolean {
        val serverLocationIds = locations.map { it.geoId }
        val localLocationIds = favoritesUtil.getFavorites().map { it.id }

        // List equality is order-sensitive: [A, B] against [B, A] counts as a change.
        return serverLocationIds != localLocationIds
    }

    private fun saveLocations(list: List<String>): Observable<Array<PushServerLocation>> {
        // The future acts as both the success and the error listener. The request is queued as
        // soon as this method is called, not on subscribe; map then blocks the new thread in get()
        // until Volley answers, and a request error is thrown from get() and reaches the
        // subscriber's onError.
        val future = RequestFuture.newFuture<Array<PushServerLocation>>()

        GlobalRequestQueue.get().add(SaveLocations(list, future, future))
        return Observable.just(future)
                .subscribeOn(Schedulers.newThread())
                .map { it.get() }
    }

    private fun getLocations(): Observable<Array<PushServerLocation>> {
        val future = RequestFuture.newFuture<Array<PushServerLocation>>()

        GlobalRequestQueue.get().add(getSavedLocations(future, future))
        return Observable.just(future)
                .subscribeOn(Schedulers.newThread())
                .map { it.get() }
    }

    fun getTopics(): Observable<Array<Topic>> {
        val future = RequestFuture.newFuture<Array<Topic>>()

        // This call resolves to the imported two-argument getTopics request builder, not to this
        // method, because the argument count differs.
        GlobalRequestQueue.get().add(getTopics(future, future))
        return Observable.just(future)
                .subscribeOn(Schedulers.newThread())
                .map { it.get() }
    }

    fun getTopicsForUser(): Observable<Array<SubscribeToTopic.ResponseItem>> {
        val future = RequestFuture.newFuture<Array<SubscribeToTopic.ResponseItem>>()

        // As in getTopics, the two-argument call resolves to the imported request builder rather
        // than recursing.
        GlobalRequestQueue.get().add(getTopicsForUser(future, future))
        return Observable.just(future)
                .subscribeOn(Schedulers.newThread())
                .map { it.get() }
    }

    /**
     * Implemented by callers of sync to learn that the local "my_locations" list was replaced from
     * the server.
     */
    interface OnChangedListener {
        fun onChanged()
    }
}
