/*
 * Maps the Meta entity to the 27-column META table and back. Properties gives each field an
 * ordinal, createTable lays out the columns in that order, bindValues writes field n into
 * statement parameter n+1, and both readEntity methods read field n from cursor column offset+n,
 * so these four lists must stay in step when a field is added or moved. CID is the key: an entity
 * with a null cid gets SQLite's rowid on insert, and updateKeyAfterInsert copies it back into the
 * entity.
 */
package com.garvenor.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garvenor.android.data.model.Meta;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table META, in the form greenDAO's generator gives for the entity Meta.
 */
public class MetaDao extends AbstractDao<Meta, Long> {

    /**
     * Unquoted name; createTable and dropTable write it quoted as 'META'.
     */
    public static final String TABLENAME = "META";

    /**
     * Properties of entity Meta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument, true, marks CID as the primary key, the only one here; ordinals run
         * 0 to 26 without gaps and give each field its column and parameter position.
         */
        public final static Property Cid = new Property(0, Long.class, "cid", true, "CID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Title_color = new Property(2, String.class, "title_color", false, "TITLE_COLOR");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Thumb_image_url = new Property(4, String.class, "thumb_image_url", false, "THUMB_IMAGE_URL");
        public final static Property Cover_image_url = new Property(5, String.class, "cover_image_url", false, "COVER_IMAGE_URL");
        public final static Property Ctype = new Property(6, Integer.class, "ctype", false, "CTYPE");
        public final static Property Price = new Property(7, String.class, "price", false, "PRICE");
        public final static Property Author = new Property(8, String.class, "author", false, "AUTHOR");
        public final static Property Latest_version = new Property(9, Long.class, "latest_version", false, "LATEST_VERSION");
        /**
         * Kept in an INTEGER column as 1 or 0, since SQLite has no boolean type.
         */
        public final static Property Has_buylink = new Property(10, Boolean.class, "has_buylink", false, "HAS_BUYLINK");
        public final static Property Buylink = new Property(11, String.class, "buylink", false, "BUYLINK");
        public final static Property Pub_time = new Property(12, Long.class, "pub_time", false, "PUB_TIME");
        public final static Property Summary = new Property(13, String.class, "summary", false, "SUMMARY");
        public final static Property Buylink_site = new Property(14, String.class, "buylink_site", false, "BUYLINK_SITE");
        public final static Property Tag = new Property(15, String.class, "tag", false, "TAG");
        public final static Property Coverv3 = new Property(16, String.class, "coverv3", false, "COVERV3");
        public final static Property Banner = new Property(17, String.class, "banner", false, "BANNER");
        public final static Property Coupon = new Property(18, String.class, "coupon", false, "COUPON");
        /**
         * The only property whose column name is not simply its field name in upper case: multiUrl
         * maps to MULTI_URL.
         */
        public final static Property MultiUrl = new Property(19, String.class, "multiUrl", false, "MULTI_URL");
        public final static Property Gtype = new Property(20, Integer.class, "gtype", false, "GTYPE");
        public final static Property Activities = new Property(21, String.class, "activities", false, "ACTIVITIES");
        public final static Property Extend_url = new Property(22, String.class, "extend_url", false, "EXTEND_URL");
        public final static Property Category = new Property(23, String.class, "category", false, "CATEGORY");
        public final static Property Cat = new Property(24, String.class, "cat", false, "CAT");
        public final static Property Pics = new Property(25, String.class, "pics", false, "PICS");
        public final static Property Type = new Property(26, Integer.class, "type", false, "TYPE");
    };

    public MetaDao(DaoConfig config) {
        super(config);
    }

    public MetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; with false, as
        // OpenHelper.onCreate passes, an existing META table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid itself, so a row
        // inserted without a CID gets the next rowid; Long, Integer and Boolean fields all get
        // INTEGER columns and strings get TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'META' (" + //
                "'CID' INTEGER PRIMARY KEY," + // 0: cid
                "'TITLE' TEXT," + // 1: title
                "'TITLE_COLOR' TEXT," + // 2: title_color
                "'URL' TEXT," + // 3: url
                "'THUMB_IMAGE_URL' TEXT," + // 4: thumb_image_url
                "'COVER_IMAGE_URL' TEXT," + // 5: cover_image_url
                "'CTYPE' INTEGER," + // 6: ctype
                "'PRICE' TEXT," + // 7: price
                "'AUTHOR' TEXT," + // 8: author
                "'LATEST_VERSION' INTEGER," + // 9: latest_version
                "'HAS_BUYLINK' INTEGER," + // 10: has_buylink
                "'BUYLINK' TEXT," + // 11: buylink
                "'PUB_TIME' INTEGER," + // 12: pub_time
                "'SUMMARY' TEXT," + // 13: summary
                "'BUYLINK_SITE' TEXT," + // 14: buylink_site
                "'TAG' TEXT," + // 15: tag
                "'COVERV3' TEXT," + // 16: coverv3
                "'BANNER' TEXT," + // 17: banner
                "'COUPON' TEXT," + // 18: coupon
                "'MULTI_URL' TEXT," + // 19: multiUrl
                "'GTYPE' INTEGER," + // 20: gtype
                "'ACTIVITIES' TEXT," + // 21: activities
                "'EXTEND_URL' TEXT," + // 22: extend_url
                "'CATEGORY' TEXT," + // 23: category
                "'CAT' TEXT," + // 24: cat
                "'PICS' TEXT," + // 25: pics
                "'TYPE' INTEGER);"); // 26: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false a missing table makes execSQL throw; the rows go with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'META'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Meta entity) {
        // Needed because each null field below is skipped rather than bound: a reused statement
        // would otherwise keep the previous entity's value in that parameter, while a cleared
        // parameter binds as SQL NULL.
        stmt.clearBindings();

        Long cid = entity.getCid();
        // A null cid leaves parameter 1 NULL so that SQLite picks the key on insert; see
        // updateKeyAfterInsert.
        if (cid != null) {
            // Parameters are 1-based, so property ordinal n binds at n+1: cid (0) at 1, type (26)
            // at 27.
            stmt.bindLong(1, cid);
        }

        String title = entity.getTitle();
        if (title != null) {
            // An empty string is stored as empty TEXT, which stays distinct from NULL and reads
            // back as an empty string.
            stmt.bindString(2, title);
        }

        String title_color = entity.getTitle_color();
        if (title_color != null) {
            stmt.bindString(3, title_color);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String thumb_image_url = entity.getThumb_image_url();
        if (thumb_image_url != null) {
            stmt.bindString(5, thumb_image_url);
        }

        String cover_image_url = entity.getCover_image_url();
        if (cover_image_url != null) {
            stmt.bindString(6, cover_image_url);
        }

        Integer ctype = entity.getCtype();
        if (ctype != null) {
            // Integer values are widened to long, since bindLong is SQLiteStatement's only integer
            // binding.
            stmt.bindLong(7, ctype);
        }

        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(8, price);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(9, author);
        }

        Long latest_version = entity.getLatest_version();
        if (latest_version != null) {
            stmt.bindLong(10, latest_version);
        }

        Boolean has_buylink = entity.getHas_buylink();
        if (has_buylink != null) {
            // true binds 1 and false binds 0; reading compares with 0, so any non-zero stored
            // value reads back as true.
            stmt.bindLong(11, has_buylink ? 1L : 0L);
        }

        String buylink = entity.getBuylink();
        if (buylink != null) {
            stmt.bindString(12, buylink);
        }

        Long pub_time = entity.getPub_time();
        if (pub_time != null) {
            stmt.bindLong(13, pub_time);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(14, summary);
        }

        String buylink_site = entity.getBuylink_site();
        if (buylink_site != null) {
            stmt.bindString(15, buylink_site);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(16, tag);
        }

        String coverv3 = entity.getCoverv3();
        if (coverv3 != null) {
            stmt.bindString(17, coverv3);
        }

        String banner = entity.getBanner();
        if (banner != null) {
            stmt.bindString(18, banner);
        }

        String coupon = entity.getCoupon();
        if (coupon != null) {
            stmt.bindString(19, coupon);
        }

        String multiUrl = entity.getMultiUrl();
        if (multiUrl != null) {
            stmt.bindString(20, multiUrl);
        }

        Integer gtype = entity.getGtype();
        if (gtype != null) {
            stmt.bindLong(21, gtype);
        }

        String activities = entity.getActivities();
        if (activities != null) {
            stmt.bindString(22, activities);
        }

        String extend_url = entity.getExtend_url();
        if (extend_url != null) {
            stmt.bindString(23, extend_url);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(24, category);
        }

        String cat = entity.getCat();
        if (cat != null) {
            stmt.bindString(25, cat);
        }

        String pics = entity.getPics();
        if (pics != null) {
            stmt.bindString(26, pics);
        }

        Integer type = entity.getType();
        if (type != null) {
            // Position 27 is the last; the statement has one parameter for each of the 27 columns.
            stmt.bindLong(27, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 when the row holds only
        // META columns; the key is the first of them, and a NULL CID gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Meta readEntity(Cursor cursor, int offset) {
        // Reads the 27 columns in table order and passes them by position, so the argument order
        // must match Meta's constructor; each NULL column gives a null field, never 0, false or an
        // empty string, and HAS_BUYLINK is read with getShort and compared with 0, so a stored 1
        // gives true.
        Meta entity = new Meta( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title_color
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumb_image_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover_image_url
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ctype
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // price
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // author
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // latest_version
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // has_buylink
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // buylink
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // pub_time
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // summary
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // buylink_site
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // tag
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // coverv3
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // banner
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // coupon
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // multiUrl
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // gtype
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // activities
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // extend_url
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // category
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // cat
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // pics
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Meta entity, int offset) {
        // Fills an existing entity in place from the same columns as the method above; every field
        // is overwritten, and a NULL column clears a field to null rather than keeping its old
        // value.
        entity.setCid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle_color(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumb_image_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover_image_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCtype(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPrice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAuthor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLatest_version(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Same conversion as in the constructor call above: a stored 0 gives false, 1 gives true
        // and NULL gives null.
        entity.setHas_buylink(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setBuylink(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPub_time(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setSummary(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBuylink_site(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTag(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCoverv3(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBanner(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCoupon(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMultiUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setGtype(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setActivities(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setExtend_url(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCategory(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCat(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPics(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setType(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Meta entity, long rowId) {
        // rowId is the rowid SQLite assigned on insert, which is the row's CID because CID is the
        // rowid alias; inserting a null-cid entity into an empty table gives 1, so the entity's
        // cid becomes 1.
        entity.setCid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Meta entity) {
        // A null entity gives a null key instead of throwing; an entity that has not been inserted
        // yet can also give null through its cid.
        if (entity != null) {
            return entity.getCid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class's update write an entity's fields back to the row with its CID;
        // DataTest changes a row's ctype this way.
        return true;
    }

}
