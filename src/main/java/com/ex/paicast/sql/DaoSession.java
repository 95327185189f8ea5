/*
 * Creates one session's DAO for ConnectedWifiEntity from a shared map of DAO configs. Each session
 * clones the config, so its identity scope of cached entities belongs to that session alone. The
 * DAO is registered by entity class, so the session's generic methods can find it.
 */
package com.ex.paicast.sql;

import com.ex.paicast.screenassistant.model.ConnectedWifiEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig connectedWifiEntityDaoConfig;

    private final ConnectedWifiEntityDao connectedWifiEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for ConnectedWifiEntityDao. Cloning keeps this session's
        // identity scope separate from the shared map entry.
        connectedWifiEntityDaoConfig = daoConfigMap.get(ConnectedWifiEntityDao.class).clone();
        connectedWifiEntityDaoConfig.initIdentityScope(type);

        connectedWifiEntityDao = new ConnectedWifiEntityDao(connectedWifiEntityDaoConfig, this);

        registerDao(ConnectedWifiEntity.class, connectedWifiEntityDao);
    }
    
    public void clear() {
        // Empties the cached entities, so later loads read from the database again.
        connectedWifiEntityDaoConfig.clearIdentityScope();
    }

    public ConnectedWifiEntityDao getConnectedWifiEntityDao() {
        return connectedWifiEntityDao;
    }

}
