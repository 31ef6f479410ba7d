/*
 * Stores the app's watch history, favorites, channel tree, sub-channel subscriptions and playback
 * sources as JSON strings. Each kind has its own key in one SharedPreferences file, opened with
 * MODE_MULTI_PROCESS. Each save method turns a list into JSON, writes it with commit and returns
 * commit's success flag. Each load method reads the string back and rebuilds the domain objects;
 * it returns an empty list when the key is absent, or a partial one when parsing fails. The find
 * methods reload and parse the whole list on every call and scan it in order, and channels and
 * sources are only read here.
 */
package cn.sylevan.video.client.util;

import android.content.Context;

import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImFavoriteItem;
import cn.sylevan.video.client.domain.ImHistoryItem;
import cn.sylevan.video.client.domain.ImSource;
import cn.sylevan.video.client.domain.ImSubChannel;
import cn.sylevan.video.client.domain.ImSubscribe;
import cn.sylevan.video.client.domain.enums.ImPlayMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method goes through the preference file, so a committed save is what the
 * next load sees.
 */
public class ContentStore {


    /**
     * Keeps only the last 20 entries of the list and returns true only if the commit succeeded.
     * Example: with 25 items, indices 5 through 24 are written in order; 20 or fewer are written
     * as given.
     */
    public static boolean saveHistory(Context context, List<ImHistoryItem> historyItems) {

        List<ImHistoryItem> items = historyItems;
        if (items.size() > 20) {
            items = new ArrayList<ImHistoryItem>();
            int size = historyItems.size();
            for (int i = size - 20; i < size; i++) {
                items.add(historyItems.get(i));
            }
        }

        // If a put throws, the exception is only logged and the root is committed as it stands; a
        // root without "history-items" later loads as an empty list.
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (items != null && items.size() != 0) {
                Iterator<ImHistoryItem> it = items.iterator();
                while (it.hasNext()) {
                    ImHistoryItem item = it.next();
                    JSONObject jsonItem = new JSONObject();
                    // org.json drops a key whose value is null, so a null optional string such as
                    // page-url is simply absent; a null title or image path leaves a required key
                    // missing, and loadHistory then skips that entry.
                    jsonItem.put("id", item.getId());
                    jsonItem.put("title", item.getTitle());
                    jsonItem.put("image-path", item.getImagePath());
                    jsonItem.put("history-time", item.getHistoryTime());
                    jsonItem.put("total-time", item.getTotalTime());
                    jsonItem.put("videoId", item.getVideoId());
                    jsonItem.put("sourceId", item.getSourceId());
                    jsonItem.put("icon-url", item.getIconUrl());
                    jsonItem.put("video-index", item.getPlayingItemIndex());
                    jsonItem.put("last-played-time", item.getLastPlayedTime());
                    jsonItem.put("page-url", item.getPageUrl());
                    jsonItem.put("video-quality", item.getVideoQuality());
                    jsonArray.put(jsonItem);
                }
            }
            json.put("history-items", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The file name and mode here must match the load methods, or saves and loads would use
        // different stores.
        return context.getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS).edit()
                .putString("pref-history",
                        json.toString())
                .commit();
    }

    /**
     * Returns the first stored entry whose videoId matches, or null when none does; each call
     * parses the full history again.
     */
    public static ImHistoryItem findHistoryByVideoId(Context context, int videoId) {
        List<ImHistoryItem> items = loadHistory(context);
        ImHistoryItem item = null;

        for (ImHistoryItem i : items) {
            if (i.getVideoId() == videoId) {
                item = i;
                break;
            }
        }

        return item;
    }

    /**
     * Rebuilds history entries in stored order, returning an empty list at once when nothing has
     * been saved.
     */
    public static List<ImHistoryItem> loadHistory(Context context) {
        List<ImHistoryItem> items = new ArrayList<ImHistoryItem>();
        String json = context.getSharedPreferences(
                "PREF_CROSS_PROCESS", Context.MODE_MULTI_PROCESS)
                .getString("pref-history", null);
        if (json == null) {
            return items;
        }

        try {
            JSONObject root = new JSONObject(json);
            // get throws JSONException when "history-items" is missing, and a non-array value
            // fails the cast; the outer catch handles both, so the result is an empty list.
            JSONArray jsonArray = (JSONArray) root.get("history-items");
            if (jsonArray == null || jsonArray.length() == 0) {
                return items;
            }

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // Each entry has its own try, so an entry that lacks a required key (title,
                // image-path, history-time, total-time, videoId, last-played-time) is logged and
                // skipped while the rest still load.
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    ImHistoryItem item = new ImHistoryItem();

                    // 记录可能没有id字段
                    if (jsonObject.has("id")) {
                        item.setId(jsonObject.getInt("id"));
                    }
                    item.setTitle(jsonObject.getString("title"));
                    item.setImagePath(jsonObject.getString("image-path"));
                    item.setHistoryTime(jsonObject.getInt("history-time"));
                    item.setTotalTime(jsonObject.getInt("total-time"));
                    item.setVideoId(jsonObject.getInt("videoId"));
                    // Optional keys are read only when present, so entries saved without them keep
                    // the ImHistoryItem defaults.
                    if (jsonObject.has("sourceId")) {
                        item.setSourceId(jsonObject.getInt("sourceId"));
                    }
                    if (jsonObject.has("icon-url")) {
                        item.setIconUrl(jsonObject.getString("icon-url"));
                    }
                    if (jsonObject.has("video-index")) {
                        item.setPlayingItemIndex(jsonObject.getInt("video-index"));
                    }
                    item.setLastPlayedTime(jsonObject.getLong("last-played-time"));
                    if (jsonObject.has("page-url")) {
                        item.setPageUrl(jsonObject.getString("page-url"));
                    }
                    if (jsonObject.has("video-quality")) {
                        item.setVideoQuality(jsonObject.getInt("video-quality"));
                    }
                    items.add(item);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;

    }

    /**
     * Caps the list to its last 20 entries, like saveHistory, and returns the commit result.
     */
    public static boolean saveFavorites(Context context, List<ImFavoriteItem> items) {

        if (items.size() > 20) {
            ArrayList<ImFavoriteItem> favs = new ArrayList<ImFavoriteItem>();
            int size = items.size();
            for (int i = size - 20; i < size; i++) {
                favs.add(items.get(i));
            }
            items = favs;
        } else {
            // Even under the cap the entries are copied into a new list, so the caller's list is
            // only read, never replaced.
            ArrayList<ImFavoriteItem> favs = new ArrayList<ImFavoriteItem>();
            favs.addAll(items);
            items = favs;
        }

        JSONObject json = new JSONObject();
        if (items != null) {

            JSONArray jsonArray = new JSONArray();
            try {
                if (!items.isEmpty()) {
                    for (ImFavoriteItem item : items) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("id", item.getId());
                        jsonItem.put("title", item.getTitle());
                        jsonItem.put("image-path", item.getImagePath());
                        jsonItem.put("favorite-time", item.getFavoriteTime());
                        jsonItem.put("videoId", item.getVideoId());
                        jsonArray.put(jsonItem);
                    }
                }
                json.put("favorite-items", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // An empty list stores an empty "favorite-items" array, which loadFavorites reads back as
        // an empty list.
        return context.getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS).edit()
                .putString("pref-favorite", json.toString())
                .commit();

    }

    /**
     * All five keys are required. With no per-entry try, the first malformed entry ends the loop.
     * Entries parsed before it are still returned, because the list is filled in place.
     */
    public static List<ImFavoriteItem> loadFavorites(Context context) {
        List<ImFavoriteItem> favoriteList = new ArrayList<ImFavoriteItem>();
        String json = context.getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS).getString("pref-favorite", null);
        if (json == null) {
            return favoriteList;
        }

        try {
            JSONObject root = new JSONObject(json);
            JSONArray jsonArray = root.getJSONArray("favorite-items");
            if (jsonArray == null || jsonArray.length() == 0) {
                return favoriteList;
            }

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                ImFavoriteItem item = new ImFavoriteItem();
                item.setId(jsonObject.getInt("id"));
                item.setTitle(jsonObject.getString("title"));
                item.setImagePath(jsonObject.getString("image-path"));
                item.setFavoriteTime(jsonObject.getLong("favorite-time"));
                item.setVideoId(jsonObject.getInt("videoId"));
                favoriteList.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return favoriteList;
    }

    /**
     * Returns the first channel with the given id, or null; each call parses the full channel
     * list.
     */
    public static ImChannel findChannelById(Context context, int channelId) {
        List<ImChannel> channels = loadChannels(context);
        ImChannel channel = null;
        for (ImChannel c : channels) {
            if (c.getId() == channelId) {
                channel = c;
                break;
            }
        }
        return channel;
    }

    /**
     * Only JSONException is caught, and a failure partway keeps the channels parsed before it.
     * Each channel must carry id, name, icon, cover-type, live and a "sub-channels" array.
     */
    public static List<ImChannel> loadChannels(Context context) {
        List<ImChannel> channels = new ArrayList<ImChannel>();
        String json = context.getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS).getString("pref-channels", null);
        if (json == null) {
            return channels;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray channelArray = jsonObj.getJSONArray("channels");

            boolean available = channelArray != null;
            available &= channelArray.length() != 0;

            if (available) {

                int length = channelArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject channelObj = channelArray.getJSONObject(i);
                    ImChannel channel = new ImChannel();

                    channel.setId(channelObj.getInt("id"));
                    channel.setName(channelObj.getString("name"));
                    channel.setIconUrl(channelObj.getString("icon"));
                    channel.setCoverType(channelObj.getInt("cover-type"));
                    channel.setLive(channelObj.getBoolean("live"));

                    // getJSONArray throws when "sub-channels" is absent, which stops this and all
                    // later channels. An empty array gives the channel an empty, non-null
                    // sub-channel list.
                    JSONArray subChannelArray = channelObj.getJSONArray("sub-channels");
                    List<ImSubChannel> subChannels = new ArrayList<ImSubChannel>();
                    if (subChannelArray != null && subChannelArray.length() != 0) {
                        int num = subChannelArray.length();
                        for (int j = 0; j < num; j++) {
                            JSONObject subChnObj = (JSONObject) subChannelArray.get(j);
                            ImSubChannel subChannel = new ImSubChannel();
                            subChannel.setId(subChnObj.getInt("id"));
                            subChannel.setName(subChnObj.getString("name"));
                            subChannel.setIcon(subChnObj.getString("icon"));
                            subChannel.setDefaultSubscribed(subChnObj.getBoolean("default-subscribe"));
                            subChannels.add(subChannel);
                        }
                    }

                    channel.setSubChannels(subChannels);

                    channels.add(channel);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * A stored root without "subscribes", as written for a null list, makes getJSONArray throw,
     * and the result is an empty list.
     */
    public static List<ImSubscribe> loadSubscribes(Context context) {
        List<ImSubscribe> subscribes = new ArrayList<ImSubscribe>();
        String json = context.getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS).getString("pref-subscribe", null);
        if (json == null) {
            return subscribes;
        }

        try {
            JSONObject root = new JSONObject(json);
            JSONArray jsonArray = root.getJSONArray("subscribes");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    ImSubscribe subscribe = new ImSubscribe();
                    subscribe.setSubchannelId(jsonObject.getInt("subchannelId"));
                    subscribe.setSubscribed(jsonObject.getBoolean("subscribed"));
                    subscribes.add(subscribe);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subscribes;
    }

    /**
     * Writes every entry with no size cap. A null list commits an empty JSON object, which
     * loadSubscribes reads back as an empty list.
     */
    public static boolean saveSubscribes(Context context, List<ImSubscribe> subscribes) {
        JSONObject json = new JSONObject();
        if (subscribes != null) {

            JSONArray jsonArray = new JSONArray();
            try {
                if (!subscribes.isEmpty()) {
                    for (ImSubscribe item : subscribes) {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.put("subchannelId", item.getSubchannelId());
                        jsonItem.put("subscribed", item.isSubscribed());
                        jsonArray.put(jsonItem);
                    }
                }
                json.put("subscribes", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return context.getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS).edit()
                .putString("pref-subscribe", json.toString())
                .commit();

    }

    /**
     * Sources are kept as a bare JSON array, not wrapped in an object as the other keys are.
     */
    public static List<ImSource> loadSources(Context context) {
        List<ImSource> sources = new ArrayList<ImSource>();

        String json = context.getSharedPreferences("PREF_CROSS_PROCESS",
                Context.MODE_MULTI_PROCESS).getString("pref-sources", null);
        try {
            if (json != null) {
                JSONArray array = new JSONArray(json);
                int count = array.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        ImSource source = new ImSource();

                        source.setId(jsonObject.getInt("id"));
                        source.setName(jsonObject.getString("name"));
                        source.setIcon(jsonObject.getString("icon"));
                        // The stored number is compared with EMBEDDED's ordinal, and any other
                        // value maps to HTML. Reordering ImPlayMode therefore changes how stored
                        // values read. Example: if EMBEDDED is ordinal 0, a stored 0 gives
                        // EMBEDDED, and 1 or 5 give HTML.
                        source.setPlayMode(ImPlayMode.EMBEDDED.ordinal() ==
                                jsonObject.getInt("play-mode")
                                ? ImPlayMode.EMBEDDED
                                : ImPlayMode.HTML
                        );

                        sources.add(source);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sources;
    }

    /**
     * Returns the first source with the given id, or null when none matches.
     */
    public static ImSource findSourceById(Context context, int sourceId) {
        List<ImSource> sources = loadSources(context);

        ImSource target = null;
        for (int i = 0, len = sources.size(); i < len; i++) {
            ImSource current = sources.get(i);
            if (sourceId == current.getId()) {
                target = current;
                break;
            }
        }

        return target;
    }

    /**
     * The result follows the order of sourceIds, not the stored order. Unknown ids are skipped,
     * and a repeated id repeats its match. Example: stored ids 1 and 3 with sourceIds [3, 9, 3]
     * give [source 3, source 3]. sourceIds must not be null.
     */
    public static List<ImSource> loadSourcesByIds(Context context, int[] sourceIds) {
        List<ImSource> sources = loadSources(context);
        List<ImSource> targets = new ArrayList<ImSource>();

        for (int j = 0, length = sourceIds.length; j < length; j++) {
            for (int i = 0, len = sources.size(); i < len; i++) {
                ImSource current = sources.get(i);
                if (sourceIds[j] == current.getId()) {
                    targets.add(current);
                    break;
                }
            }
        }

        return targets;
    }
}
