/*
 * Turns Instagram JSON media objects into a PostModel made of MediaModel items. parseCarousel
 * reads a post's carousel_media array, or treats the object itself as the only item. parseItems
 * reads a reel's items array. Both hand each entry to parseMediaItem, which takes the first image
 * candidate URL and the first video URL. Entries without a usable URL are dropped, and a result
 * with no items becomes null.
 */
package app.instagram.auth;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import app.api.BaseApi;
import app.api.HtmlJsonApi;
import app.download.model.MediaModel;
import app.download.model.PostModel;

public final class MediaParser extends HtmlJsonApi {
    public PostModel media;
    public String cursor;

    public MediaParser(Context context, String link, Function1<? super BaseApi, Unit> listener) {
        super(context, link, listener);
    }

    /**
     * Returns null for null input, or when no entry yields an image or video URL.
     */
    public static PostModel parseCarousel(JSONObject media) {
        if (media != null) {
            ArrayList<MediaModel> items = new ArrayList<>();
            JSONArray carousel = media.optJSONArray("carousel_media");
            // An empty array is treated like a missing one, so a post with "carousel_media": []
            // still parses its own image or video.
            if (carousel == null || carousel.length() <= 0) {
                MediaModel item = parseMediaItem(media);
                if (item != null) {
                    items.add(item);
                }
            } else {
                int length = carousel.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject gives null for entries that are not objects, and those entries
                    // are skipped.
                    JSONObject carouselItem = carousel.optJSONObject(i);
                    if (carouselItem != null) {
                        MediaModel item = parseMediaItem(carouselItem);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }
            PostModel postModel = new PostModel(items);
            // E.g. three carousel entries where only two carry URLs give a two-item post; zero
            // usable entries give null rather than an empty post.
            if (!items.isEmpty()) {
                return postModel;
            }
            return null;
        }
        return null;
    }

    /**
     * Unlike parseCarousel there is no fallback: a reel without an items array, or whose items all
     * lack URLs, gives null.
     */
    public static PostModel parseItems(JSONObject reel) {
        if (reel != null) {
            ArrayList<MediaModel> items = new ArrayList<>();
            JSONArray itemArray = reel.optJSONArray("items");
            if (itemArray != null) {
                int length = itemArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject itemObject = itemArray.optJSONObject(i);
                    if (itemObject != null) {
                        MediaModel item = parseMediaItem(itemObject);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }
            PostModel postModel = new PostModel(items);
            if (!items.isEmpty()) {
                return postModel;
            }
            return null;
        }
        return null;
    }

    /**
     * item must be non-null. Only index 0 of the candidates and of video_versions is read; later
     * versions are ignored.
     */
    public static MediaModel parseMediaItem(JSONObject item) {
        String imageUrl = null;
        JSONObject imageVersions = item.optJSONObject("image_versions2");
        if (imageVersions != null) {
            JSONArray candidates = imageVersions.optJSONArray("candidates");
            if (candidates != null) {
                JSONObject candidate = candidates.optJSONObject(0);
                if (candidate != null) {
                    // optString returns an empty string for a missing key, so the blank check also
                    // rules out absent URLs.
                    String url = candidate.optString("url");
                    if (url != null && !StringsKt.isBlank(url)) {
                        imageUrl = url;
                    }
                }
            }
        }
        String videoUrl = null;
        JSONArray videoVersions = item.optJSONArray("video_versions");
        if (videoVersions != null) {
            JSONObject video = videoVersions.optJSONObject(0);
            if (video != null) {
                String url = video.optString("url");
                if (url != null && !StringsKt.isBlank(url)) {
                    videoUrl = url;
                }
            }
        }
        // Either URL may be null, but not both; an item carrying both keeps both.
        if (imageUrl == null && videoUrl == null) {
            return null;
        }
        return new MediaModel(null, imageUrl, videoUrl, MapsKt.emptyMap(), false);
    }
}
