/*
 * Static queries over the local Meta table, each reached through the shared MetaDao from
 * DaoFactory. Several of them turn lists of cids from JSON or strings into Meta objects in input
 * order, skipping cids without a row and rows whose ctype is 0. Others filter by category with a
 * LIKE query followed by an exact "|id|" check, or look up one Meta by cid or URL. checkMetaIsNew
 * compares an incoming Meta with the stored row.
 */
package com.garvenor.android.data;

import android.content.Context;
import android.text.TextUtils;

import com.garvenor.android.data.MetaDao.Properties;
import com.garvenor.android.data.model.Meta;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaDaoManager {

    public static final String METAS_COUNT = "metas_count";

    /**
     * The callbacks have empty bodies, so a subclass overrides only the ones it needs.
     */
    public static abstract class OnGetMetasFromWebListener {

        public void onComplateSpecifie(List<Meta> cons) {
        }

        public void onComplateOrder(JSONObject jsonObject) {
        }

        public void onComplateInit(List<Meta> cons) {
        }

        public void onComplateCheckNew(boolean hasNewContent) {
        }

        public void onFailed() {
        }

        public void onFinish() {
        }
    }

    public static List<Meta> getAllMeta(Context context) {
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        // Newest Latest_version first; equal versions are ordered by Cid, highest first.
        return contentDao.queryBuilder().orderDesc(Properties.Latest_version, Properties.Cid).list();
    }

    public static void removeAllMetas(Context context) {
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        contentDao.deleteAll();
    }

    public static List<Meta> getMetaByCids(Context context, JSONArray jsonArray) {
        List<Meta> metas = null;
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        metas = new ArrayList<Meta>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object obj = jsonArray.opt(i);
            // Elements may be plain cids or objects with a "cid" field; for [5, {"cid":7}, "x"]
            // this loads 5 and 7, while "x" gives 0 and is skipped.
            Long cid = jsonArray.optLong(i);
            if (obj instanceof JSONObject) {
                cid = ((JSONObject) obj).optLong("cid");
            }
            if (cid == null || cid == 0) {
                continue;
            }
            Meta meta = contentDao.load(cid);
            // Rows with ctype 0 are left out, and the result keeps the input order.
            if (meta != null && meta.getCtype() != 0) {
                metas.add(meta);
            }
        }
        return metas;
    }

    public static List<Meta> getMetaByCids(Context context, String[] cids) {
        List<Meta> metas = null;
        MetaDao metaDao = DaoFactory.getMetaDao(context);
        metas = new ArrayList<Meta>();
        for (int i = 0; i < cids.length; i++) {
            if (TextUtils.isEmpty(cids[i])) {
                continue;
            }
            // Non-numeric text throws NumberFormatException; empty entries were skipped just
            // above.
            Long cid = Long.parseLong(cids[i]);
            Meta meta = metaDao.load(cid);
            if (meta != null && meta.getCtype() != 0) {
                metas.add(meta);
            }
        }
        return metas;
    }

    public static JSONArray getLoseMetaByCids(Context context, List<String> cids) {
        MetaDao metaDao = DaoFactory.getMetaDao(context);
        JSONArray loseArray = new JSONArray();
        for (int i = 0; i < cids.size(); i++) {
            if (TextUtils.isEmpty(cids.get(i))) {
                continue;
            }
            Long cid = Long.parseLong(cids.get(i));
            Meta meta = metaDao.load(cid);
            // Collects the original cid strings that have no usable local row, e.g. ["3","9"] with
            // only 3 stored gives ["9"].
            if (meta == null || meta.getCid() <= 0) {
                loseArray.put(cids.get(i));
            }
        }
        return loseArray;
    }

    public static List<Meta> getMetaByCidsForWorth(Context context, JSONArray jsonArray) {
        List<Meta> metas = null;
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        metas = new ArrayList<Meta>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each entry is a [cid, flag] array; entries that are not arrays or are empty are
            // skipped.
            if (jsonArray.optJSONArray(i) == null || jsonArray.optJSONArray(i).length() <= 0) {
                continue;
            }
            JSONArray entry = jsonArray.optJSONArray(i);
            Long cid = entry.optLong(0);
            Meta meta = contentDao.load(cid);
            if (meta != null && meta.getCtype() != 0) {
                // optString returns "" when the entry has no second element.
                meta.flag = entry.optString(1);
                metas.add(meta);
            }
        }
        return metas;
    }

    public static List<Meta> getMetaByCategoryId(Context context, String categoryId) {
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        List<Meta> metas = new ArrayList<>();
        // An empty category id returns every Meta, newest Pub_time first.
        if (TextUtils.isEmpty(categoryId)) {
            QueryBuilder<Meta> qb = contentDao.queryBuilder();
            qb.orderDesc(Properties.Pub_time);
            metas = qb.list();
        } else {
            QueryBuilder<Meta> qb = contentDao.queryBuilder();
            // The LIKE only narrows the rows: "%12%" also matches a category string "|112|".
            qb.where(Properties.Category.like("%" + categoryId + "%")).orderDesc(
                    Properties.Pub_time);
            List<Meta> tempMetas = qb.list();
            if (tempMetas != null) {
                for (Meta tempMeta : tempMetas) {
                    boolean inCurrentCategroy = false;
                    if (!TextUtils.isEmpty(tempMeta.getCategory())) {
                        // The exact "|12|" check below then removes such partial matches.
                        String categ = "|" + categoryId + "|";
                        inCurrentCategroy = tempMeta.getCategory().contains(categ);
                    }
                    if (inCurrentCategroy) {
                        metas.add(tempMeta);
                    }
                }
            }
        }
        return metas;
    }

    /**
     * jsonArray holds [cid, flag] entries and categoryId is a JSON array of category ids; a Meta
     * is kept if its category contains "|id|" for any of them. The result follows input order and
     * carries each entry's flag.
     */
    public static List<Meta> getMetaByCidsForWorth(Context context, JSONArray jsonArray,
            String categoryId) {
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        List<Meta> metas = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            List<Long> cids = new ArrayList<>();
            List<Meta> tempMetas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray entry = jsonArray.optJSONArray(i);
                cids.add(entry.optLong(0));
                // Query in batches to keep the IN clause small
                if (i % 600 == 0 && cids.size() > 0) {
                    QueryBuilder<Meta> qb = contentDao.queryBuilder();
                    qb.where(Properties.Cid.in(cids));
                    tempMetas.addAll(qb.list());
                    cids.clear();
                }
            }
            if (cids.size() > 0) {
                QueryBuilder<Meta> qb = contentDao.queryBuilder();
                qb.where(Properties.Cid.in(cids));
                tempMetas.addAll(qb.list());
                cids.clear();
            }
            Map<Long, Meta> metasMap = new HashMap<Long, Meta>();
            for (Meta tempMeta : tempMetas) {
                if (tempMeta.getCtype() != 0) {
                    boolean inCurrentCategroy = false;
                    if (!TextUtils.isEmpty(tempMeta.getCategory())) {
                        try {
                            // Parsed again for every Meta; if the text is not a JSON array the
                            // exception is logged and that Meta is left out.
                            JSONArray cIds = new JSONArray(categoryId);
                            if (cIds != null) {
                                for (int j = 0; j < cIds.length(); j++) {
                                    String categ = "|" + cIds.optString(j) + "|";
                                    if (tempMeta.getCategory().contains(categ)) {
                                        inCurrentCategroy = true;
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inCurrentCategroy) {
                        // Keyed by cid, so a cid repeated in the input adds the same object twice,
                        // and it ends up carrying the flag of its last entry.
                        metasMap.put(tempMeta.getCid(), tempMeta);
                    }
                }
            }
            // Keep the order given by the input array
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray entry = jsonArray.optJSONArray(i);
                Long cid = entry.optLong(0);
                String flag = entry.optString(1);
                if (metasMap.containsKey(cid)) {
                    Meta tempMeta = metasMap.get(cid);
                    tempMeta.flag = flag;
                    metas.add(tempMeta);
                }
            }
        }

        return metas;
    }

    public static List<Meta> getMetasByCidsForShopFeed(Context context, JSONArray order) {
        List<Meta> metas;
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        metas = new ArrayList<Meta>();
        // A null order gives null rather than an empty list.
        if (order == null) {
            metas = null;
        } else {
            for (int i = 0; i < order.length(); i++) {
                JSONObject jsonObject = order.optJSONObject(i);
                Long cid = jsonObject.optLong("cid");
                // Shop feed entries are keyed by the cid repeated in the high and low 32 bits
                cid = (cid << 32) + cid;
                Meta meta = contentDao.load(cid);
                if (meta == null) {
                    continue;
                }
                if (meta.getCtype() != 0) {
                    // The whole order entry is attached to the Meta.
                    meta.ext_info = jsonObject;
                    metas.add(meta);
                }

            }
        }
        return metas;
    }

    public static List<Meta> getMetaByTitle(Context context, String searchWd) {
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        QueryBuilder<Meta> qb = contentDao.queryBuilder();
        // searchWd goes into the pattern as given, so "%" or "_" in it act as wildcards.
        List<Meta> metas = qb.where(Properties.Title.like("%" + searchWd + "%")).orderDesc(
                Properties.Pub_time).list();
        return metas;
    }

    public static Meta getByUrl(Context context, String url) {
        Meta meta = null;
        if (TextUtils.isEmpty(url)) {
            return meta;
        }
        // pathUrl is the url with this suffix removed, so a stored URL without it still matches.
        String diaodiao = "#diaodiao";
        String pathUrl = "" + url;
        if (pathUrl.endsWith(diaodiao)) {
            pathUrl = pathUrl.substring(0, pathUrl.length() - diaodiao.length());
        }
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        QueryBuilder<Meta> qb = contentDao.queryBuilder();
        // Taken from the full url and keeps the slash: "x/y/item.html#diaodiao" gives
        // "/item.html#diaodiao".
        String pageName = url.substring(url.lastIndexOf("/"));
        List<Meta> list = qb
                .where(qb.or(Properties.Url.eq(url), Properties.Url.eq(pathUrl),
                        Properties.Extend_url.eq(url), Properties.Activities
                                .like("%" + pageName + "%")))
                .orderDesc(Properties.Pub_time, Properties.Cid).list();
        if (list != null && !list.isEmpty()) {
            meta = list.get(0);
        }
        return meta;
    }

    public static Meta getByCid(Context context, long cid) {
        Meta meta = null;
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        // Among matches, the highest Latest_version is returned first.
        List<Meta> list = contentDao.queryBuilder().where(Properties.Cid.eq(cid))
                .orderDesc(Properties.Latest_version, Properties.Cid).list();
        if (list != null && !list.isEmpty()) {
            meta = list.get(0);
        }
        return meta;
    }

    public static boolean checkMetaIsNew(Context context, Meta meta) {
        boolean isNew = true;
        Meta dbMeta = null;
        // Looks the stored row up by cid when that is positive, otherwise by URL.
        if (meta.getCid() != null && meta.getCid() > 0) {
            dbMeta = getByCid(context, meta.getCid());
        } else {
            dbMeta = getByUrl(context, meta.getUrl());
        }
        /** 当本地的数据的最后修改时间大于或等于后台返回的最后修改时间，说明，这条数据不是新的。 */
        if (dbMeta != null
                && (meta.getLatest_version() == null ? dbMeta.getLatest_version() == null
                        : meta.getLatest_version().equals(dbMeta.getLatest_version()))
                && TextUtils.isEmpty(meta.getCategory())
                && (meta.getLatest_version() == null || dbMeta.getLatest_version() >= meta.getLatest_version())
                && TextUtils.isEmpty(meta.getCoverv3()) && TextUtils.isEmpty(meta.getTag())
                && TextUtils.isEmpty(meta.getBanner())) {
            isNew = false;
        }
        return isNew;
    }

    /**
     * Counts every row in the Meta table.
     */
    public static long getMetaCount(Context context) {
        MetaDao contentDao = DaoFactory.getMetaDao(context);
        return contentDao.count();
    }
}
