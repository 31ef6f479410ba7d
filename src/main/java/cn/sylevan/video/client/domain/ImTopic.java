/*
 * Holds a topic exactly as the constructor receives it; there are no setters, so every field is
 * fixed once the topic is built.
 */
package cn.sylevan.video.client.domain;

/**
 * A topic (a themed list of videos) as "/v4/topics" gives it.
 */
public class ImTopic {

	private int id;
	private String name;
	private String coverImage;
	private String cornerImage;
	private String description;
	private int favCount;
	private long createTime;

	/**
	 * Arguments go in field order. description and favCount are kept but have no getter, and
	 * createTime is a long passed through unchanged.
	 */
	public ImTopic(int id, String name, String coverImage, String cornerImage, String description,
			int favCount, long createTime) {
		this.id = id;
		this.name = name;
		this.coverImage = coverImage;
		this.cornerImage = cornerImage;
		this.description = description;
		this.favCount = favCount;
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getCornerImage() {
		return cornerImage;
	}
}
