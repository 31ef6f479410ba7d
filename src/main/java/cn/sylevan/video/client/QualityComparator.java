package cn.sylevan.video.client;

import cn.sylevan.lua.VideoOption;

import java.util.Comparator;

/**
 * Orders options by the text of quality followed by format, compared ignoring case.
 */
class QualityComparator implements Comparator {

    final CyberPlayerActivity.LoadResolverTask owner;

    QualityComparator(CyberPlayerActivity.LoadResolverTask owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareOptions((VideoOption) obj, (VideoOption) obj1);
    }

    public int compareOptions(VideoOption videooption, VideoOption videooption1) {
        // This is a string comparison, so quality 10 sorts before quality 2 ("10mp4" < "2flv").
        return (new StringBuilder(String.valueOf(Integer.toString(videooption.getQuality())))).append(videooption.getFormat()).toString().compareToIgnoreCase((new StringBuilder(String.valueOf(Integer.toString(videooption1.getQuality())))).append(videooption1.getFormat()).toString());
    }
}
