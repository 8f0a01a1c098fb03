/*
 * Reads and writes the app's saved user state and settings through two private SharedPreferences
 * files taken from the QmApp application context. The config file holds tokens, cookies, learning
 * time and playback preferences. The cache file holds the latest play record, the splash image
 * path and serialized objects. Getters supply defaults, so an absent key yields an empty string,
 * zero, false, a speed of 1 or "high" rather than null. Setters write with apply, except the two
 * boolean setters that commit and report success.
 */
package com.qm.course.helper

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.text.TextUtils
import com.qm.course.app.QmApp
import com.qm.library.utils.Base64Utils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object SpHelper {

  // SP 中的 key
  private const val uidKey = "sp_uid"
  private const val tokenKey = "sp_token"
  private const val webCookieKey = "sp_web_cookie"
  private const val latestWatchTimeKey = "sp_user_latest_watch_time"
  private const val learnTimeTodayKey = "sp_user_learn_time_today"
  private const val learnTimeAllKey = "sp_user_learn_time_all"
  private const val imageCodeTokenKey = "sp_image_verification_code"
  private const val allowMobilePlayKey = "sp_allow_mobile_to_play"
  /**
   * Non-private, unlike the other keys, so code outside this object can name this entry directly.
   */
  const val playRecordKey = "sp_play_record"
  private const val latestPlayRecordKey = "sp_latest_play_record"
  private const val videoPlaySpeedKey = "sp_video_play_speed"
  private const val audioPlaySpeedKey = "sp_audio_play_speed"
  private const val videoPlayDefinitionKey = "sp_video_play_definition"
  private const val videoPlaySpeedGuideKey = "sp_video_play_speed_guide"
  private const val gestureGuideKey = "sp_video_play_gesture_guide"
  private const val videoBackgroundPlayKey = "sp_video_is_background_play"
  private const val floatPlayerClosedKey = "sp_user_close_float_player"
  private const val splashImgUrlKey = "sp_splash_img_url"
  const val mainRecCacheKey = "sp_main_rec_cache"

  /**
   * Each helper resolves the file from the application context again on every call instead of
   * keeping a SharedPreferences instance.
   */
  private fun getPreferences(name: String): SharedPreferences {
    return QmApp.app.getSharedPreferences(name, MODE_PRIVATE)
  }

  private fun configSp(): SharedPreferences {
    return getPreferences(SP_CONFIG)
  }

  private fun configCacheSp(): SharedPreferences {
    return getPreferences(SP_APP_CACHE)
  }

  /**
   * 保存用户Uid
   */
  fun setUid(uid: String) {
    configSp().edit().putString(uidKey, uid).apply()
  }

  /**
   * 获取用户Uid
   */
  fun getUid(): String {
    // A missing key returns the empty default, so the non-null assertion holds when no uid was
    // ever saved.
    return configSp().getString(uidKey, "")!!
  }

  /**
   * Recomputed on each read, so it follows the latest setUid; it is true before any uid is saved
   * and after an empty uid is stored.
   */
  val isUidEmpty: Boolean
    get() = TextUtils.isEmpty(getUid())

  fun setToken(token: String) {
    configSp().edit().putString(tokenKey, token).apply()
  }

  /**
   * 获取用户的Token
   */
  fun getToken(): String {
    return configSp().getString(tokenKey, "")!!
  }

  fun removeToken() {
    configSp().edit().remove(tokenKey).apply()
  }

  /**
   * 保存网页端Cookie
   */
  fun setWebCookie(token: String) {
    configSp().edit().putString(webCookieKey, token).apply()
  }

  fun getWebCookie(): String {
    return configSp().getString(webCookieKey, "")!!
  }

  fun removeWebCookie() {
    configSp().edit().remove(webCookieKey).apply()
  }

  /**
   * 保存获取验证码的cookie
   */
  fun setImgCodeToken(token: String) {
    configSp().edit().putString(imageCodeTokenKey, token).apply()
  }

  fun getImgCodeToken(): String {
    return configSp().getString(imageCodeTokenKey, "")!!
  }

  fun removeImgCodeToken() {
    configSp().edit().remove(imageCodeTokenKey).apply()
  }

  fun getLatestOptionDate(): String {
    return configSp().getString(latestWatchTimeKey, "")!!
  }

  fun setLatestOptionDate(date: String) {
    configSp().edit().putString(latestWatchTimeKey, date).apply()
  }

  /**
   * Zero until a value has been recorded, as in getLearnTimeAll.
   */
  fun getLearnTimeToday(): Long {
    return configSp().getLong(learnTimeTodayKey, 0)
  }

  fun setLearnTimeToday(time: Long) {
    configSp().edit().putLong(learnTimeTodayKey, time).apply()
  }

  fun getLearnTimeAll(): Long {
    return configSp().getLong(learnTimeAllKey, 0)
  }

  fun setLearnTimeAll(time: Long) {
    configSp().edit().putLong(learnTimeAllKey, time).apply()
  }

  fun allowMobileToPlay() {
    configSp().edit().putBoolean(allowMobilePlayKey, true).apply()
  }

  fun disallowMobileToPlay() {
    configSp().edit().putBoolean(allowMobilePlayKey, false).apply()
  }

  /**
   * Reads false until allowMobileToPlay has run once, and false again after disallowMobileToPlay.
   */
  fun isAllowMobileToPlay(): Boolean {
    return configSp().getBoolean(allowMobilePlayKey, false)
  }

  /**
   * Unlike the other playback values, this lives in the cache file beside the splash path and
   * serialized objects.
   */
  fun getLatestPlayRecord(): String {
    return configCacheSp().getString(latestPlayRecordKey, "")!!
  }

  fun setLatestPlayRecord(cCode: String) {
    configCacheSp().edit().putString(latestPlayRecordKey, cCode).apply()
  }

  fun setVideoPlaySpeed(speed: Float) {
    configSp().edit().putFloat(videoPlaySpeedKey, speed).apply()
  }

  /**
   * Returns a speed of 1 when none was saved, as the audio getter does.
   */
  fun getVideoPlaySpeed(): Float {
    return configSp().getFloat(videoPlaySpeedKey, 1f)
  }

  fun setAudioPlaySpeed(speed: Float) {
    configSp().edit().putFloat(audioPlaySpeedKey, speed).apply()
  }

  fun getAudioPlaySpeed(): Float {
    return configSp().getFloat(audioPlaySpeedKey, 1f)
  }

  fun isSpeedGuideShown(): Boolean {
    return configSp().getBoolean(videoPlaySpeedGuideKey, false)
  }

  /**
   * The guide flags only ever move to true here; nothing in this object resets them.
   */
  fun markSpeedGuideShown() {
    configSp().edit().putBoolean(videoPlaySpeedGuideKey, true).apply()
  }

  fun isGestureGuideShown(): Boolean {
    return configSp().getBoolean(gestureGuideKey, false)
  }

  fun markGestureGuideShown() {
    configSp().edit().putBoolean(gestureGuideKey, true).apply()
  }

  fun setVideoDefinition(definition: String) {
    configSp().edit().putString(videoPlayDefinitionKey, definition).apply()
  }

  fun getVideoDefinition(): String {
    // Falls back to "high" when no definition was ever chosen.
    return configSp().getString(videoPlayDefinitionKey, "high")!!
  }

  fun isVideoBackgroundPlay(): Boolean {
    return configSp().getBoolean(videoBackgroundPlayKey, false)
  }

  /**
   * commit writes synchronously and returns whether the write reached storage, and that result
   * goes back to the caller.
   */
  fun setVideoBackgroundPlay(enable: Boolean): Boolean {
    return configSp().edit().putBoolean(videoBackgroundPlayKey, enable).commit()
  }

  fun isFloatPlayerClosedByUser(): Boolean {
    return configSp().getBoolean(floatPlayerClosedKey, false)
  }

  fun setFloatPlayerClosedByUser(enable: Boolean): Boolean {
    return configSp().edit().putBoolean(floatPlayerClosedKey, enable).commit()
  }

  fun setSplashImgPath(imgUrl: String) {
    configCacheSp().edit().putString(splashImgUrlKey, imgUrl).apply()
  }

  fun getSplashImgPath(): String {
    return configCacheSp().getString(splashImgUrlKey, "")!!
  }

  /**
   * Returns null when the key is absent or stored empty, and also when decoding or readObject
   * throws, because every Exception is caught and logged. Casting to the expected type is left to
   * the caller.
   */
  fun getCacheObject(key: String): Any? {
    val base64String = configCacheSp().getString(key, null)
    var inputStream: ByteArrayInputStream? = null
    var objectInputStream: ObjectInputStream? = null
    if (!TextUtils.isEmpty(base64String)) {
      try {
        val data = Base64Utils.decode(base64String)
        inputStream = ByteArrayInputStream(data)
        objectInputStream = ObjectInputStream(inputStream)
        // Returning from inside try still runs the finally block, so both streams are closed on
        // success as well.
        return objectInputStream.readObject()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        try {
          inputStream?.close()
          objectInputStream?.close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }
    }
    return null
  }

  /**
   * The value and everything it references must implement Serializable. Otherwise writeObject
   * throws NotSerializableException, an IOException, which is logged and nothing is stored, so any
   * earlier entry under the key stays.
   */
  fun saveCacheObject(key: String, value: Any) {
    val byteArrayOutputStream = ByteArrayOutputStream()
    var objectOutputStream: ObjectOutputStream? = null
    try {
      objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
      objectOutputStream.writeObject(value)
      // Base64Utils turns the serialized bytes into text so they fit in a string preference.
      val base64String = Base64Utils.encode(byteArrayOutputStream.toByteArray())
      // With apply, getCacheObject in the same process sees the new string at once, even before it
      // reaches disk.
      configCacheSp().edit().putString(key, base64String).apply()
    } catch (e: IOException) {
      e.printStackTrace()
    } finally {
      try {
        objectOutputStream?.close()
        byteArrayOutputStream.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }
}
