/*
 * Keeps login state in two stores: the user row in the greenDAO user table, and the token and uid
 * in SpHelper. saveUser and logout always update both together. isLogin reads only the table, so a
 * stored token without a user row counts as logged out. checkLogin inspects a Retrofit response
 * and calls logout when BaseEntity.CODE_TOKEN_INVALID appears, which also posts a LogoutEvent on
 * the default EventBus.
 */
package com.qm.course.greendao

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.qm.course.app.QmApp
import com.qm.course.entity.UserEntity
import com.qm.course.event.LogoutEvent
import com.qm.course.helper.SpHelper
import com.qm.course.helper.toast
import com.qm.course.retrofit.entity.BaseEntity
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * 登录状态：用户保存在数据库，token 保存在 SpHelper（请求头由 KtParams 带上）
 */
object LoginManager {

    fun isLogin(): Boolean = getUser() != null

    /**
     * Only the first row is read. saveUser clears the table before inserting, so after a save this
     * is the user just stored.
     */
    fun getUser(): UserEntity? = QmApp.daoSession.getUserEntityDao().loadAll().firstOrNull()

    fun saveUser(user: UserEntity) {
        val dao = QmApp.daoSession.getUserEntityDao()
        // Clearing first keeps getUser's firstOrNull from returning an older row instead of this
        // one.
        dao.deleteAll()
        dao.insert(user)
        // A null token or uid is stored as an empty string, not skipped.
        SpHelper.setToken(user.token ?: "")
        SpHelper.setUid(user.uid ?: "")
    }

    fun logout() {
        QmApp.daoSession.getUserEntityDao().deleteAll()
        SpHelper.removeToken()
        SpHelper.setUid("")
        // The event is posted after the table and the token are cleared, so subscribers that call
        // isLogin see false.
        EventBus.getDefault().post(LogoutEvent())
    }

    /**
     * 服务端说登录已失效（HTTP 401 或 code 401）时退出登录
     */
    fun checkLogin(response: Response<*>) {
        val body = response.body()
        // The isLogin guard stops a second invalid response after logout from posting another
        // LogoutEvent. Both the HTTP status and the code inside a BaseEntity body are checked, so
        // either one alone triggers logout.
        if (isLogin() && (response.code() == BaseEntity.CODE_TOKEN_INVALID
                        || (body is BaseEntity<*> && body.code == BaseEntity.CODE_TOKEN_INVALID))) {
            logout()
        }
    }

    /**
     * 打开QQ加群页面，未安装QQ时提示
     */
    fun joinGroup(activity: Activity, key: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$key"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast("未安装手机QQ或版本不支持")
        }
    }
}
