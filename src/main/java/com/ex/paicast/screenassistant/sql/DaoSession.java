/*
 * Creates the session's one DAO, for ConnectedWifiEntity, from a copy of its config that has an
 * identity scope of the requested type, and registers it; clear empties that scope.
 */
package com.ex.paicast.screenassistant.sql;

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

        // Cloning keeps this session's identity scope apart from the config in the map; if the map
        // has no entry for ConnectedWifiEntityDao, get returns null and clone throws.
        connectedWifiEntityDaoConfig = daoConfigMap.get(ConnectedWifiEntityDao.class).clone();
        connectedWifiEntityDaoConfig.initIdentityScope(type);

        connectedWifiEntityDao = new ConnectedWifiEntityDao(connectedWifiEntityDaoConfig, this);

        registerDao(ConnectedWifiEntity.class, connectedWifiEntityDao);
    }
    
    public void clear() {
        connectedWifiEntityDaoConfig.clearIdentityScope();
    }

    public ConnectedWifiEntityDao getConnectedWifiEntityDao() {
        return connectedWifiEntityDao;
    }

}
