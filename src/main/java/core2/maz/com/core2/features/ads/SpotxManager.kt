/*
 * Drives an interstitial SpotX ad player and relays its load, skip, completion and error events to
 * AdHelper. initializeSpotXPlayer creates, registers and loads the player on the main thread, and
 * the player then calls requestForPlayer for a request built from the feed's channel and the
 * targeting key-values of the menu at currentItem. setCurrentMenu and setCurrentPosition should
 * therefore be called before loading starts. Completion, group completion, skip and an empty load
 * all release the player through unRegisterSpotXPlayer, while onError only forwards the error.
 */
package core2.maz.com.core2.features.ads

import android.app.Activity
import android.os.Looper
import android.util.Log

import com.brarevio.v4.SpotXAdPlayer
import com.brarevio.v4.SpotXAdRequest
import com.brarevio.v4.SpotXInterstitialAdPlayer
import com.brarevio.v4.datamodel.SpotXAd
import com.brarevio.v4.datamodel.SpotXAdGroup

import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.utills.AppUtils

import org.json.JSONArray
import org.json.JSONException

class SpotxManager(
    val activity: Activity,
    val adHelper: AdHelper,
    val menus: ArrayList<Menu>
) : SpotXAdPlayer.Observer {

    /**
     * Set inside the runnable posted by initializeSpotXPlayer and cleared inside the one posted by
     * unRegisterSpotXPlayer.
     */
    private var spx_player: SpotXInterstitialAdPlayer? = null
    /**
     * Starts as the constructor list and is replaced by setCurrentMenu; requestForPlayer indexes
     * it with currentItem, so that index must lie within the list.
     */
    var menu = menus
    var currentItem: Int = 0

    override fun onClick(ad: SpotXAd?) {

    }

    override fun onComplete(ad: SpotXAd?) {
        unRegisterSpotXPlayer()
        adHelper.onComplete()
    }

    override fun onGroupComplete(spotxManager: SpotXAdGroup?) {
        unRegisterSpotXPlayer()
        adHelper.onGroupComplete()
    }

    override fun onLoadedAds(
        spotxManager: SpotXAdPlayer?,
        group: SpotXAdGroup?,
        error: Exception?
    ) {
        // An empty or missing group is logged, the player is released and AdHelper is told of the
        // error.
        if (group != null && group.ads.size > 0) {
            Log.d("error", "onLoadedAds: "+group.ads.size)
            adHelper.onLoadedAds(spotxManager,error)
        } else {
            showNoAdsMessage("VideoActivity")
            unRegisterSpotXPlayer()
            adHelper.onError(error ?: Exception("No ads"))
        }
    }
    private fun showNoAdsMessage(fromClass: String) {
        Log.d("Spotx", "$fromClass No Ads ");
        return
    }

    override fun onError(ad: SpotXAd?, error: Exception) {
        // Unlike the empty-load path, this forwards the error without releasing the player.
        adHelper.onError(error)
    }

    override fun requestForPlayer(spotxManager: SpotXAdPlayer): SpotXAdRequest {
        val request = SpotXAdRequest()
        val appFeed = CachingManager.getAppFeed()
        request.channel = appFeed.spotxId
        // Every request carries a pod size of 1 along with the channel from the cached feed.
        request.putCustom("pod[size]", 1L);

        val menu = menu.get(currentItem)
        if(!AppUtils.isEmpty(menu)) {
            val keysArray = CachingManager.getSpotxKeys()
            val spotxKVP = menu!!.spotxKvp
            if(!AppUtils.isEmpty(keysArray) && !AppUtils.isEmpty(spotxKVP)) {
                val parameters = spotxKVP
                // Only keys listed in the cached spotx keys are sent. A String value becomes a
                // one-element list and a JSONArray becomes a list of its stringified elements,
                // e.g. key "genre" with ["a","b"] gives "custom[genre][]" = ["a","b"]; values of
                // other types are skipped.
                for ((key, value1) in parameters) {

                    try {
                        if (keysArray.contains(key)) {
                            if (!AppUtils.isEmpty(value1)) {
                                if (value1 is String) {
                                    val value = value1.toString()
                                    val values = ArrayList<String>()
                                    values.add(value)
                                    request.putCustom("custom[$key][]", values)
                                } else if (value1 is JSONArray) {
                                    val values = ArrayList<String>()
                                    for (i in 0 until value1.length()) {
                                        values.add(value1.get(i).toString())
                                    }
                                    request.putCustom("custom[$key][]", values)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A failure on one entry is printed and the loop moves on to the next key.
                        e.printStackTrace()
                    }
                }
            }
        }

        try {
            // The custom JSON is only logged; reading it can throw JSONException, which is caught
            // so the request is still returned.
            Log.d("Error", "requestForPlayer: "+request.customJSON.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return request
    }

    override fun onGroupStart(ads: SpotXAdGroup?) {
    }

    override fun onPause(ad: SpotXAd?) {
    }

    override fun onStart(ad: SpotXAd?) {
    }

    override fun onSkip(ad: SpotXAd?) {
        unRegisterSpotXPlayer()
        adHelper.onSkip()
    }

    override fun onPlay(ad: SpotXAd?) {
    }

    override fun onTimeUpdate(ad: SpotXAd?, time: Double) {
    }

    override fun onUserClose(ad: SpotXAd?) {
    }

    /**
     * Creation, registration and load run in a posted runnable, so this returns before loading
     * begins.
     */
    fun initializeSpotXPlayer() {
        val mHandler = android.os.Handler(Looper.getMainLooper())
        mHandler.post(object : Runnable {
            override fun run() {
                spx_player = SpotXInterstitialAdPlayer()
                spx_player?.registerObserver(this@SpotxManager)

                spx_player?.load(activity)
            }
        })

    }

    fun setCurrentPosition(currentItem: Int) {
        this.currentItem = currentItem
    }

    fun setCurrentMenu(menus: ArrayList<Menu>) {
        this.menu = menus
    }

    fun getSpotxInstance(): SpotXInterstitialAdPlayer? {
        return spx_player
    }

     /**
      * The cleanup is posted to the main thread. A failure to unregister is caught so stop and
      * close still run, and the null check makes any later call do nothing once the first cleanup
      * has run.
      */
     fun unRegisterSpotXPlayer() {
        val mHandler = android.os.Handler(Looper.getMainLooper())
        mHandler.post(object : Runnable {
            override fun run() {
                if (spx_player != null) {
                    try {
                        spx_player?.unregisterObserver(this@SpotxManager)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    spx_player?.stop()
                    spx_player?.close()
                    spx_player = null
                }
            }
        })

    }
}
