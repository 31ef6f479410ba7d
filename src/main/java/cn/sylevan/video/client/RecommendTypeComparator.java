/*
 * Sorts videos by descending recommend-type ordinal, so a type declared later in its enum comes
 * first; ordinals 2 and 0 give -1, which puts the left video ahead.
 */
package cn.sylevan.video.client;

import cn.sylevan.video.client.domain.ImVideo;

import java.util.Comparator;

class RecommendTypeComparator implements Comparator<ImVideo> {
	final DetailActivity.RecommendPanel owner;

	RecommendTypeComparator(DetailActivity.RecommendPanel owner) {
		super();
		this.owner = owner;
	}

	public int compare(ImVideo lhs, ImVideo rhs) {
		int k1 = lhs.getRecommendType().ordinal();
		int k2 = rhs.getRecommendType().ordinal();
		return k1 < k2 ? 1 : (k1 > k2 ? -1 : 0);
	}
}
