/*
 * Turns server JSON into Meta objects through one shared MetaParser and writes them into the
 * MetaDao obtained from DaoFactory.
 */
package com.garvenor.android.parser;

import android.content.Context;

import com.garvenor.android.data.DaoFactory;
import com.garvenor.android.data.MetaDao;
import com.garvenor.android.data.MetaDaoManager;
import com.garvenor.android.data.model.Meta;
import com.garvenor.android.worthbuy.util.Persist;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllParser {

    private static MetaParser metaParser = new MetaParser();

    /**
     * Returns null for a null array. Stores every parsed item in one insert-or-replace transaction
     * when the list is non-empty; unlike the single-object version it neither checks for newness
     * nor updates METAS_COUNT.
     */
    public static List<Meta> parserMetas(Context context, JSONArray array) {
        MetaDao metaDao = DaoFactory.getMetaDao(context);
        List<Meta> metas = metaParser.parseList(array);
        if (metas != null && metas.size() > 0) {
            metaDao.insertOrReplaceInTx(metas);
        }
        return metas;
    }

    public static Meta parserMetas(Context context, JSONObject obj) {
        MetaDao metaDao = DaoFactory.getMetaDao(context);
        Meta meta = metaParser.parse(obj);
        if (meta != null) {
            // Only entries MetaDaoManager reports as new are written, and the count under
            // METAS_COUNT is refreshed right after so it matches the table.
            if (MetaDaoManager.checkMetaIsNew(context, meta)){
                metaDao.insertOrReplaceInTx(new Meta[]{meta});
                Persist.set(MetaDaoManager.METAS_COUNT, metaDao.count());
            }
        }
        return meta;
    }

}
