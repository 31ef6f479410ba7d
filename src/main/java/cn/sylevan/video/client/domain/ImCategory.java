/*
 * Serializable bean for one category/channel entry: its id and name, separate image URLs for pad,
 * phone, grey (subscribed) and small subscribed-bar variants, a continuity flag, two line counts,
 * a subscription count and an image type. Fields are only set and read through accessors, with no
 * checks, and toString returns the name so lists or adapters that print the object show that name.
 */
package cn.sylevan.video.client.domain;

import java.io.Serializable;

public class ImCategory implements Serializable {

	private int id;
	private String name;
	private String padImageUrl;// 平板上的频道展示栏图片地址
	private String phoneImageUrl;// 手机上的频道展示栏图片地址
	private String ashImageUrl;// 灰色（已订阅）频道展示栏图片地址
	private String phoneSmallImageUrl;// 手机订阅频道展示栏小图片
	private String padSamllImageUrl;// 平板订阅频道展示栏小图片
	/**
	 * Written by both setContinuous and setIsContinuous and read by getIsContinuous; either setter
	 * changes the same value.
	 */
	private boolean isContinuous;
	private int lineVideoNum;
	private int lineSeriesNum;
	private int subscriptions;
	private int imageType;

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public int getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(int subscriptions) {
		this.subscriptions = subscriptions;
	}

	public String getAshImageUrl() {
		return ashImageUrl;
	}

	public void setAshImageUrl(String ashImageUrl) {
		this.ashImageUrl = ashImageUrl;
	}

	public int getLineSeriesNum() {
		return lineSeriesNum;
	}

	public void setLineSeriesNum(int lineSeriesNum) {
		this.lineSeriesNum = lineSeriesNum;
	}

	public String getPhoneImageUrl() {
		return phoneImageUrl;
	}

	public void setPhoneImageUrl(String phoneImageUrl) {
		this.phoneImageUrl = phoneImageUrl;
	}

	public String getPadImageUrl() {
		return padImageUrl;
	}

	public void setPadImageUrl(String padImageUrl) {
		this.padImageUrl = padImageUrl;
	}

	public String getPadSamllImageUrl() {
		return this.padSamllImageUrl;
	}

	public void setPadSamllImageUrl(String padSamllImageUrl) {
		this.padSamllImageUrl = padSamllImageUrl;
	}

	public String getPhoneSmallImageUrl() {
		return this.phoneSmallImageUrl;
	}

	public void setPhoneSmallImageUrl(String phoneSmallImageUrl) {
		this.phoneSmallImageUrl = phoneSmallImageUrl;
	}

	public void setContinuous(boolean isContinuous) {
		this.isContinuous = isContinuous;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsContinuous() {
		return isContinuous;
	}

	public void setIsContinuous(boolean isContinuous) {
		this.isContinuous = isContinuous;
	}

	/**
	 * Returns name unchanged, so an entry whose name was never set prints as null.
	 */
	@Override
	public String toString() {
		return name;
	}

	public int getLineVideoNum() {
		return lineVideoNum;
	}

	public void setLineVideoNum(int lineVideoNum) {
		this.lineVideoNum = lineVideoNum;
	}

}
