/*
 * Holds one video as plain getters and setters, filled from list, search and similar-video
 * replies. Some fields, such as description2, playedCount and the series counts, have setters
 * only. The two enum fields stay null until set, so readers of getScope or getRecommendType must
 * allow for null.
 */
package cn.sylevan.video.client.domain;

import cn.sylevan.video.client.domain.enums.ImRecommendType;
import cn.sylevan.video.client.domain.enums.ImScopeType;

/**
 * A video as the list, search and similar-video replies give it.
 */
public class ImVideo {

	private int id;
	private String name;
	private String channelId; // the servers send the channel id as a string
	private String cover;
	private String description;
	private String description2;
	private String cornerIcon;
	private int playedCount;
	private int seriesUpdatedTo;
	private int seriesCount;
	/**
	 * A double, so fractional ratings such as 8.5 are kept as sent.
	 */
	private double rating;
	private ImRecommendType recommendType;
	private ImScopeType scope; // OUTTER videos are played from their web page
	private String webPage;
	private int[] webFirmIds; // ids of the sources that carry the video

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

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Kept as a string; compare it with an int channel id only after converting one of them.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public String getCornerIcon() {
		return cornerIcon;
	}

	public void setCornerIcon(String cornerIcon) {
		this.cornerIcon = cornerIcon;
	}

	public void setPlayedCount(int playedCount) {
		this.playedCount = playedCount;
	}

	public void setSeriesUpdatedTo(int seriesUpdatedTo) {
		this.seriesUpdatedTo = seriesUpdatedTo;
	}

	public void setSeriesCount(int seriesCount) {
		this.seriesCount = seriesCount;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public ImRecommendType getRecommendType() {
		return recommendType;
	}

	public void setRecommendType(ImRecommendType recommendType) {
		this.recommendType = recommendType;
	}

	public ImScopeType getScope() {
		return scope;
	}

	/**
	 * Set the scope before relying on getWebPage: for OUTTER videos the web page is what gets
	 * played.
	 */
	public void setScope(ImScopeType scope) {
		this.scope = scope;
	}

	public String getWebPage() {
		return webPage;
	}

	public void setWebPage(String webPage) {
		this.webPage = webPage;
	}

	/**
	 * Returns the array itself, not a copy, so writing into it changes this video.
	 */
	public int[] getWebFirmIds() {
		return webFirmIds;
	}

	/**
	 * Stores the caller's array as is; a later change to that array shows here too.
	 */
	public void setWebFirmIds(int[] webFirmIds) {
		this.webFirmIds = webFirmIds;
	}
}
