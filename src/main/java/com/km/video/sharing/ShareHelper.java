/*
 * Holds static tables of ShareItem templates and turns a ShareItem into a configured ShareAction
 * from the com.umeng.socialize SDK. The static initializer fills three collections once, when the
 * class loads. platforms lists the vendor targets in order, platformsByKey finds some of them by
 * the ShareItem KEY_ constants, and panelItems is the ordered list that KmShareHorizontalView
 * draws. Each build method calls PermissionUtils.requestAllPermissions, maps item.platform to a
 * SHARE_MEDIA value, and returns the configured action without launching it. The item must already
 * carry the content that the chosen method reads: text, image, video or web.
 */
package com.km.video.sharing;

import android.app.Activity;

import com.km.video.share.R;
import com.km.video.share.item.ShareItem;
import com.qm.library.utils.PermissionUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享助手
 */
public class ShareHelper {

    //单个厂商的分享实现
    public static ArrayList<ShareItem> platforms = new ArrayList<>();
    /**
     * Holds ShareItem objects separate from those in platforms, even for the same target, so
     * editing an entry in one collection leaves the other unchanged. SINA and LINE have no key
     * entry.
     */
    public static Map<String, ShareItem> platformsByKey = new HashMap<>();
    //供用户面板显示的分享实现
    public static ArrayList<ShareItem> panelItems = new ArrayList<>();

    static {
        if (platforms.size() == 0) {
            platforms.add(new ShareItem(ShareItem.WEIXIN, "", R.mipmap.ys_share_wechat));
            platformsByKey.put(ShareItem.KEY_WECHAT, new ShareItem(ShareItem.WEIXIN, "", R.mipmap.ys_share_wechat));
            platforms.add(new ShareItem(ShareItem.WEIXIN_CIRCLE, "" , R.mipmap.ys_share_friend));
            platformsByKey.put(ShareItem.KEY_FRIEND, new ShareItem(ShareItem.WEIXIN_CIRCLE, "", R.mipmap.ys_share_friend));

            platforms.add(new ShareItem(ShareItem.QQ, "", R.mipmap.ys_share_qq));
            platformsByKey.put("", new ShareItem(ShareItem.QQ, "", R.mipmap.ys_share_qq));
            platforms.add(new ShareItem(ShareItem.QZONE, "", R.mipmap.ys_share_qzine));
            platformsByKey.put(ShareItem.KEY_QZONE, new ShareItem(ShareItem.QZONE, "", R.mipmap.ys_share_qzine));

            platforms.add(new ShareItem(ShareItem.SINA, "", R.mipmap.ys_share_sina));

            platforms.add(new ShareItem(ShareItem.LINE, "", R.mipmap.ys_share_line));

            platforms.add(new ShareItem(ShareItem.MORE, "", R.mipmap.ys_share_more));
            platformsByKey.put(ShareItem.KEY_SYSTEM, new ShareItem(ShareItem.MORE, "", R.mipmap.ys_share_more));
        }


        // The order here is the order of buttons in the view. INNER_REPLAY comes first but is
        // hidden there unless supportInnerReplay is set. These objects are shared by every
        // KmShareHorizontalView that shows them.
        if (panelItems.size() == 0) {
            panelItems.add(new ShareItem(ShareItem.INNER_REPLAY, "", R.mipmap.ys_share_inner_replay));
            panelItems.add(new ShareItem(ShareItem.WEIXIN, "", R.mipmap.ys_share_wechat));
            panelItems.add(new ShareItem(ShareItem.WEIXIN_CIRCLE, "", R.mipmap.ys_share_friend));
            panelItems.add(new ShareItem(ShareItem.QQ, "", R.mipmap.ys_share_qq));
            panelItems.add(new ShareItem(ShareItem.QZONE, "", R.mipmap.ys_share_qzine));
            panelItems.add(new ShareItem(ShareItem.SINA, "", R.mipmap.ys_share_sina));
        }
    }


    public static String platformKey(SHARE_MEDIA media) {
        String result = "";
        if (media == SHARE_MEDIA.QQ) {
            result = "";
        } else if (media == SHARE_MEDIA.QZONE) {
            result = "";
        }
        if (media == SHARE_MEDIA.WEIXIN) {
            result = "";
        }
        if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            result = "";
        }
        return result;
    }


    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    public static volatile ShareHelper instance;

    public ShareHelper() {
        initialize();
    }

    /**
     * Double-checked locking: once the instance exists, the first null check skips the lock. The
     * second check, inside the lock, keeps two racing threads from each building an instance.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    public void initialize() {

    }

    public static ShareAction buildTextShare(Activity activity, ShareItem item) {
        // The permission call runs before the action is built, on every call. The action itself
        // carries only the platform and text.
        PermissionUtils.requestAllPermissions(activity);
        SHARE_MEDIA platform = toSharePlatform(item);
        return new ShareAction(activity).setPlatform(platform).withText(item.text);
    }

    /**
     * 生成图片分享
     *
     * @param activity 页面
     * @param item     分享项
     */
    public static ShareAction buildImageShare(Activity activity, ShareItem item) {
        PermissionUtils.requestAllPermissions(activity);
        SHARE_MEDIA platform = toSharePlatform(item);
        // Sends item.image together with item.text; the image stays null unless setImage or
        // setImageRes was called first.
        return new ShareAction(activity).withMedia(item.image).withText(item.text).setPlatform(platform);
    }

    public static ShareAction buildVideoShare(Activity activity, ShareItem item) {
        PermissionUtils.requestAllPermissions(activity);
        SHARE_MEDIA platform = toSharePlatform(item);
        // Sends item.video, which is set by setVideo. Its thumbnail is whatever image existed when
        // setVideo ran.
        return new ShareAction(activity).setPlatform(platform).withMedia(item.video);
    }

    public static ShareAction buildWebShare(Activity activity, ShareItem item) {
        PermissionUtils.requestAllPermissions(activity);
        SHARE_MEDIA platform = toSharePlatform(item);
        // Sends item.web, which is set by setWeb; text is not attached here.
        return new ShareAction(activity).setPlatform(platform).withMedia(item.web);
    }

    /**
     * Maps the ShareItem int to SHARE_MEDIA. LINE, INNER_REPLAY and any unknown value fall through
     * every case and give null; for example, a panel INNER_REPLAY item passed here yields a null
     * platform.
     */
    private static SHARE_MEDIA toSharePlatform(ShareItem item) {
        SHARE_MEDIA platform = null;
        switch (item.platform) {
            case ShareItem.QQ:
                platform = SHARE_MEDIA.QQ;
                break;
            case ShareItem.QZONE:
                platform = SHARE_MEDIA.QZONE;
                break;
            case ShareItem.WEIXIN:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case ShareItem.WEIXIN_CIRCLE:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case ShareItem.WEIXIN_FAVORITE:
                platform = SHARE_MEDIA.WEIXIN_FAVORITE;
                break;
            case ShareItem.MORE:
                platform = SHARE_MEDIA.MORE;
                break;
            case ShareItem.SINA:
                platform = SHARE_MEDIA.SINA;
                break;
        }
        return platform;
    }
}
