/*
 * Maps one server JSON object onto a Meta, reading each field with org.json opt methods so a
 * missing key becomes an empty string, 0 or false instead of an error.
 */
package com.garvenor.android.parser;

import com.garvenor.android.data.model.Meta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaParser extends BaseParser<Meta> {

    @Override
    protected Meta _parse(JSONObject obj) throws JSONException {
        Meta meta = new Meta();
        meta.setCid(obj.optLong("entry_id"));
        meta.setAuthor(obj.optString("author"));
        meta.setCover_image_url(obj.optString("cover_image_url"));
        // has is checked first because optInt would give 0 for a missing key; this way absence is
        // stored as null, distinct from 0.
        if (obj.has("ctype")) {
            meta.setCtype(obj.optInt("ctype"));
        } else {
            meta.setCtype(null);
        }
        meta.setPrice(obj.optString("price"));
        meta.setThumb_image_url(obj.optString("thumb_image_url"));
        meta.setTitle(obj.optString("title"));
        meta.setTitle_color(obj.optString("title_color"));
        meta.setUrl(obj.optString("url"));
        meta.setLatest_version(obj.optLong("latest_version"));
        // optBoolean gives false for a missing key, so parsed objects never hold null here.
        meta.setHas_buylink(obj.optBoolean("has_buylink"));
        meta.setBuylink(obj.optString("buylink"));
        meta.setPub_time(obj.optLong("pub_time"));
        meta.setSummary(obj.optString("summary"));
        meta.setBuylink_site(obj.optString("buylink_site"));
        meta.setTag(obj.optString("tag"));
        meta.setCoverv3(obj.optString("coverv3"));// means cover image url
        meta.setBanner(obj.optString("banner"));  // means banner url
        meta.setCoupon(obj.optString("coupon"));
        meta.setMultiUrl(obj.optString("multiUrl"));
        meta.setGtype(obj.optInt("gtype"));
        meta.setActivities(obj.optString("activities"));
        meta.setExtend_url(obj.optString("extend_url"));

        // tags are joined as "|id|," entries
        JSONArray tagsArr = obj.optJSONArray("tags");
        // For tags [3, 17] the loop yields "|3|,|17|,"; an entry that is not a number comes out as
        // "|0|,", and a missing or empty array leaves the empty string.
        String category = "";
        if (tagsArr != null && tagsArr.length() > 0) {
            for (int i = 0; i < tagsArr.length(); i++) {
                category = category + "|" + tagsArr.optInt(i) + "|,";
            }
        }
        meta.setCategory(category);
        meta.setRead_count(obj.optInt("read_count"));
        meta.setKeywords(obj.optString("keywords"));
        // nid and type are only set when present, so they stay null otherwise.
        if (obj.has("nid")) {
            meta.setNid(obj.optInt("nid"));
        }
        meta.setRendered_keywords(obj.optString("rendered_keywords"));
        meta.setGift_id(obj.optInt("gift_id"));
        if (obj.has("type")) {
            meta.setType(obj.optInt("type"));
        }
        meta.setCat(obj.optString("cat"));
        // The JSON key is pic, stored in the pics field.
        meta.setPics(obj.optString("pic"));
        // flag is a public field and is written directly.
        meta.flag = obj.optString("flag");
        return meta;
    }

}
