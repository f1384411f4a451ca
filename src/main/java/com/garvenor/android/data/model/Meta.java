/*
 * Serializable data holder for one content entry, with a getter and setter per field and no logic
 * beyond the null fallback in getHas_buylink. MetaParser builds instances from server JSON and
 * AllParser hands them to MetaDao for storage. Several fields start with non-null defaults (cid
 * and the long times 0, title, coupon, multiUrl and flag empty, ctype -1, gtype 0), which only
 * survive on objects not filled by the parser or the full constructor.
 */
package com.garvenor.android.data.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Meta implements Serializable {

    /**
     * MetaParser fills this from the JSON key entry_id, so a missing key gives 0, the same as the
     * default.
     */
    private Long cid = 0L;
    private String title = "";
    private String title_color;
    private String url;
    private String thumb_image_url;
    private String cover_image_url;
    /**
     * Starts at -1, but MetaParser replaces it with null when the ctype key is absent, so getCtype
     * may return -1, null or a parsed value.
     */
    private Integer ctype = -1;
    private String price;
    private String author;
    private Long latest_version = 0L;
    private Boolean has_buylink;
    private String buylink;
    /**
     * MetaParser reads this with optLong, so a missing pub_time also ends up as 0.
     */
    private Long pub_time = 0L;
    private String summary;
    private String buylink_site;
    private String tag;
    private String coverv3;
    private String banner;
    public String coupon = "";   // 优惠券
    public String multiUrl = "";
    private Integer gtype = 0;
    private String activities;
    private String extend_url;
    /**
     * Built by MetaParser from the tags array, one segment per tag; empty when there are no tags.
     */
    private String category;
    /**
     * Primitive, so it reads 0 until set; MetaParser also gives 0 when read_count is missing.
     */
    private int read_count;

    /**
     * Stays null unless the JSON has an nid key, because MetaParser only calls setNid in that
     * case.
     */
    private Integer nid;
    private String keywords;      // 标签
    private String rendered_keywords;  // 展示用标签
    /**
     * Primitive like read_count: 0 until set or when gift_id is missing from the JSON.
     */
    private int gift_id;
    private String cat;               // 分类属性
    /**
     * MetaParser reads this from the key pic, not pics.
     */
    private String pics;              // 图片集合
    /**
     * Like nid, left null when the JSON has no type key.
     */
    private Integer type;             // 类型区分
    /**
     * Public and written directly by MetaParser from the flag key.
     */
    public String flag = "";

    // 扩展信息
     public JSONObject  ext_info = null;

    /**
     * Leaves every field at its declared default.
     */
    public Meta() {
    }

    /**
     * Only cid is set; everything else keeps its default.
     */
    public Meta(Long cid) {
        this.cid = cid;
    }

    /**
     * Sets every field except read_count, nid, keywords, rendered_keywords, gift_id, flag and
     * ext_info, which keep their defaults. Passing null here replaces the non-null defaults, so
     * title, ctype, coupon and the others can end up null.
     */
    public Meta(Long cid, String title, String title_color, String url, String thumb_image_url, String cover_image_url, Integer ctype, String price, String author, Long latest_version, Boolean has_buylink, String buylink, Long pub_time, String summary, String buylink_site, String tag, String coverv3, String banner, String coupon, String multiUrl, Integer gtype, String activities, String extend_url, String category, String cat, String pics, Integer type) {
        this.cid = cid;
        this.title = title;
        this.title_color = title_color;
        this.url = url;
        this.thumb_image_url = thumb_image_url;
        this.cover_image_url = cover_image_url;
        this.ctype = ctype;
        this.price = price;
        this.author = author;
        this.latest_version = latest_version;
        this.has_buylink = has_buylink;
        this.buylink = buylink;
        this.pub_time = pub_time;
        this.summary = summary;
        this.buylink_site = buylink_site;
        this.tag = tag;
        this.coverv3 = coverv3;
        this.banner = banner;
        this.coupon = coupon;
        this.multiUrl = multiUrl;
        this.gtype = gtype;
        this.activities = activities;
        this.extend_url = extend_url;
        this.category = category;
        this.cat = cat;
        this.pics = pics;
        this.type = type;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_color() {
        return title_color;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb_image_url() {
        return thumb_image_url;
    }

    public void setThumb_image_url(String thumb_image_url) {
        this.thumb_image_url = thumb_image_url;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    /**
     * Can be null when the entry came from MetaParser without a ctype key.
     */
    public Integer getCtype() {
        return ctype;
    }

    public void setCtype(Integer ctype) {
        this.ctype = ctype;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Long getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(Long latest_version) {
        this.latest_version = latest_version;
    }

    /**
     * A never-set has_buylink reads as false rather than null, so callers can unbox the result
     * directly.
     */
    public Boolean getHas_buylink() {
        return (has_buylink == null) ? false : has_buylink;
    }

    public void setHas_buylink(Boolean has_buylink) {
        this.has_buylink = has_buylink;
    }

    public String getBuylink() {
        return buylink;
    }

    public void setBuylink(String buylink) {
        this.buylink = buylink;
    }

    public Long getPub_time() {
        return pub_time;
    }

    public void setPub_time(Long pub_time) {
        this.pub_time = pub_time;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBuylink_site() {
        return buylink_site;
    }

    public void setBuylink_site(String buylink_site) {
        this.buylink_site = buylink_site;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCoverv3() {
        return coverv3;
    }

    public void setCoverv3(String coverv3) {
        this.coverv3 = coverv3;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getMultiUrl() {
        return multiUrl;
    }

    public void setMultiUrl(String multiUrl) {
        this.multiUrl = multiUrl;
    }

    public Integer getGtype() {
        return gtype;
    }

    public void setGtype(Integer gtype) {
        this.gtype = gtype;
    }

    public String getActivities() {
        return activities;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public String getExtend_url() {
        return extend_url;
    }

    public void setExtend_url(String extend_url) {
        this.extend_url = extend_url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    /**
     * Null when the parsed JSON had no nid key.
     */
    public Integer getNid() {
        return nid;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getRendered_keywords() {
        return rendered_keywords;
    }

    public void setRendered_keywords(String rendered_keywords) {
        this.rendered_keywords = rendered_keywords;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    /**
     * Null when the parsed JSON had no type key.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
