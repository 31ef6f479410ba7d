/*
 * Orders VideoOption entries for CyberPlayerActivity.LoadResolverTask the same way
 * OptionComparator does for ResolveTask.
 */
package cn.sylevan.video.client;

import cn.sylevan.lua.VideoOption;

import java.util.Comparator;

class QualityComparator implements Comparator {

    final CyberPlayerActivity.LoadResolverTask owner;

    QualityComparator(CyberPlayerActivity.LoadResolverTask owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareOptions((VideoOption) obj, (VideoOption) obj1);
    }

    public int compareOptions(VideoOption first, VideoOption second) {
        // The quality number and format are joined and compared ignoring case, so "1FLV" and
        // "1flv" rank equal, and both sort before "1mp4".
        return (first.getQuality() + first.getFormat()).compareToIgnoreCase(second.getQuality() + second.getFormat());
    }
}
