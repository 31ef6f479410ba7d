/*
 * Orders VideoOption entries for ResolveTask by a string made of the quality number followed by
 * the format.
 */
package cn.sylevan.video.client;

import cn.sylevan.lua.VideoOption;

import java.util.Comparator;

class OptionComparator implements Comparator {

    final ResolveTask owner;

    OptionComparator(ResolveTask owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareOptions((VideoOption) obj, (VideoOption) obj1);
    }

    public int compareOptions(VideoOption lhs, VideoOption rhs) {
        // The comparison is textual and case-insensitive, so quality 10 "mp4" gives "10mp4", which
        // sorts before quality 2 "flv" ("2flv").
        return (lhs.getQuality() + lhs.getFormat()).compareToIgnoreCase(rhs.getQuality() + rhs.getFormat());
    }
}
