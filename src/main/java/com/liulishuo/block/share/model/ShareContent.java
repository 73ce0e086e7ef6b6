/*
 * A serializable bundle of what a share needs (texts, image path, URLs, content type), passed
 * between screens as an Intent extra. Every String field starts as an empty string, not null, and
 * the type starts as SHARE_OTHER. Readers can therefore call String methods without null checks,
 * unless a setter stored null.
 */
package com.liulishuo.block.share.model;

import java.io.Serializable;

public class ShareContent implements Serializable {
	/**
	 * An explicit serialVersionUID keeps the class identity in the stream stable across
	 * recompiles; change it when a field change should make older serialized copies incompatible.
	 */
	private static final long serialVersionUID = 1L;

	private String imagePath = "";
	private String commonShareText = "";
	private String wechatShareText = "";
	private String shareUrl = "";
	private String audioUrl = "";
	private String punchSrc = "";
	private String weixinTitle = "";// 分享到微信朋友圈时的标题
	private String qqZoneContent = "";
	private boolean isCommonContent = false;
	private ShareType shareContentType = ShareType.SHARE_OTHER;

	public ShareType getShareContentType() {
		return shareContentType;
	}

	public void setShareContentType(ShareType shareContentType) {
		this.shareContentType = shareContentType;
	}

	public String getPunchSrc() {
		return punchSrc;
	}

	public void setPunchSrc(String punchSrc) {
		this.punchSrc = punchSrc;
	}

	public String getQqZoneContent() {
		return qqZoneContent;
	}

	public void setQqZoneContent(String qqZoneContent) {
		this.qqZoneContent = qqZoneContent;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getWeixinTitle() {
		return weixinTitle;
	}

	public void setWeixinTitle(String weixinTitle) {
		this.weixinTitle = weixinTitle;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 通用分享文字（包括QQ/QQ空间/微信/微信朋友圈/微博）
	 */
	public String getCommonShareText() {
		return commonShareText;
	}

	/**
	 * 通用分享文字（包括QQ/QQ空间/微信朋友圈/微博）
	 */
	public void setCommonShareText(String commonShareText) {
		// The edit screen writes the user's edited text here just before sharing.
		this.commonShareText = commonShareText;
	}

	/**
	 * 微信专用分享文字
	 */
	public String getWechatShareText() {
		return wechatShareText;
	}

	/**
	 * 微信专用分享文字
	 */
	public void setWechatShareText(String wechatShareText) {
		this.wechatShareText = wechatShareText;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public boolean isCommonContent() {
		return isCommonContent;
	}

	public void setCommonContent(boolean isCommonContent) {
		this.isCommonContent = isCommonContent;
	}

	/**
	 * Declared apart from the other fields but serialized with them like any other non-transient
	 * field.
	 */
	private String tempVoicePath = "";

	public String getTempVoicePath() {
		return tempVoicePath;
	}

	public void setTempVoicePath(String tempVoicePath) {
		this.tempVoicePath = tempVoicePath;
	}

}
