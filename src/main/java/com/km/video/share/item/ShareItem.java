/*
 * Describes one share target and the content to send to it: a platform constant, display data for
 * the panel (title and logoResId), and media objects from the com.umeng.socialize SDK. Content is
 * built by chaining the setters, each of which returns this. setImage or setImageRes should come
 * before setVideo or setWeb, because those two attach the image as a thumbnail only if it already
 * exists. clear drops the three media objects but keeps platform, text and display fields, so the
 * same item can be refilled.
 */
package com.km.video.share.item;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

/**
 * 平台Resource类
 */
public class ShareItem {
    //qq
    public static final int QQ = 0;
    //qq空间
    public static final int QZONE = 1;
    //微信
    public static final int WEIXIN = 2;
    //微信朋友圈
    public static final int WEIXIN_CIRCLE = 3;
    //微信收藏
    public static final int WEIXIN_FAVORITE = 4;

    //line
    public static final int LINE = 5;

    // 更多 系统分享
    public static final int MORE = 6;
    //微博
    public static final int SINA = 7;
    //站内回放
    public static final int INNER_REPLAY = 8;

    /**
     * Lookup keys used by ShareHelper.platformsByKey.
     */
    public static final String KEY_QQ = "qq";
    public static final String KEY_QZONE = "qzone";
    public static final String KEY_WECHAT = "wechat";
    public static final String KEY_FRIEND = "friend";
    public static final String KEY_SYSTEM = "system";


    /**
     * Matched against the int constants above by ShareHelper.toSharePlatform and by
     * KmShareHorizontalView. Values with no case in toSharePlatform, such as LINE and
     * INNER_REPLAY, map to a null SHARE_MEDIA.
     */
    public int platform = QQ;
    public String text = "hello";
    public UMImage image;
    public UMVideo video;
    public UMWeb web;
    public String targetUrl;
    public String iconUrl;
    public String title;
    //副标题
    public String subtitle;
    public int logoResId;
    public String linkUrl;
    public String extra;


    public ShareItem(int platform, String text) {
        this.platform = platform;
        this.text = text;
    }

    /**
     * Panel constructor: text keeps its field default and no media is set.
     */
    public ShareItem(int platform, String title, int logoResId) {
        this.platform = platform;
        this.title = title;
        this.logoResId = logoResId;
    }

    public ShareItem setImage(Context mContext, String imageUrl, int thumbResId) {
        image = new UMImage(mContext, imageUrl);
        UMImage thumb = new UMImage(mContext, thumbResId);
        image.setThumb(thumb);
        // SCALE compression is set on the main image only, not on the thumbnail.
        image.compressStyle = UMImage.CompressStyle.SCALE;
        return this;
    }

    public ShareItem setImageRes(Context mContext, int imageRes, int thumbResId) {
        image = new UMImage(mContext, imageRes);
        UMImage thumb = new UMImage(mContext, thumbResId);
        image.setThumb(thumb);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        return this;
    }

    /**
     * 设置视频
     *
     * @param title       标题
     * @param videoUrl    视频地址
     * @param description 描述
     * @param url         跳转地址
     */
    public ShareItem setVideo(String title, String videoUrl, String description, String url) {
        video = new UMVideo(videoUrl);
        video.setTitle(title);
        // The thumbnail is taken from whatever image exists at this moment; an image set
        // afterwards is not attached to this video.
        if (null != image) {
            video.setThumb(image);
        }
        video.setDescription(description);
        video.setH5Url(url);
        return this;
    }

    /**
     * 设置链接
     *
     * @return 设置Web
     */
    public ShareItem setWeb(String title, String url, String description) {
        web = new UMWeb(url);
        web.setTitle(title);
        if (null != image) {
            web.setThumb(image);
        }
        web.setDescription(description);
        return this;
    }

    /**
     * 清除数据
     */
    public void clear() {
        image = null;
        video = null;
        web = null;
    }

    /**
     * 额外的信息
     */
    public String getExtra() {
        // Never returns null: a null or empty extra is replaced, and the replacement is written
        // back to the field.
        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }
        return extra;
    }
}
