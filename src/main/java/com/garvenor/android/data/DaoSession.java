/*
 * Holds the greenDAO session for the single Meta entity. It takes a copy of MetaDao's
 * configuration from the map and gives that copy an identity scope of the requested type. It then
 * builds the MetaDao on it and registers it for Meta.class.
 */
package com.garvenor.android.data;

import android.database.sqlite.SQLiteDatabase;

import com.garvenor.android.data.model.Meta;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig metaDaoConfig;

    private final MetaDao metaDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the configuration shared in
        // the map.
        metaDaoConfig = daoConfigMap.get(MetaDao.class).clone();
        metaDaoConfig.initIdentityScope(type);

        metaDao = new MetaDao(metaDaoConfig, this);

        registerDao(Meta.class, metaDao);
    }

    public void clear() {
        // Drops the cached Meta objects, so later loads read the rows again.
        metaDaoConfig.getIdentityScope().clear();
    }

    public MetaDao getMetaDao() {
        return metaDao;
    }
}
