package cn.sylevan.video.client.domain.enums;

/**
 * The cover shape of a channel; channels store the ordinal as their "cover-type".
 */
public enum ImCoverType {
	/**
	 * Height is width times ratio: a 90 px wide PORTRAIT cover is 120 px tall. Reordering changes
	 * the stored cover-types.
	 */
	PORTRAIT(4f / 3f), LANDSCAPE(9f / 16f);

	/**
	 * Cover height over cover width.
	 */
	private final float ratio;

	private ImCoverType(float ratio) {
		this.ratio = ratio;
	}

	public float getRatio() {
		return ratio;
	}
}
