// Stand-in for the node database driver's data source: jdbc:oscar://host:port/db is served by the
// PostgreSQL driver, with the USER and PASSWORD properties and REQUESTTIMEOUT (ms) as login
// timeout. Each pooled connection is one node connection that also answers the node driver's
// calls (com.fenvevo.core.BaseConnection); its rollback ends the imports open on it.
package com.fenvevo.jdbcx.optional;

import com.fenvevo.core.BaseConnection;
import com.fenvevo.core.Encoding;
import com.fenvevo.jdbc.OscarImportHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class PoolingDataSource {
    private String url;
    private Properties propertity = new Properties();

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPropertity(Properties propertity) {
        this.propertity = propertity;
    }

    public PooledConnection getPooledConnection() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", propertity.getProperty("USER", ""));
        props.setProperty("password", propertity.getProperty("PASSWORD", ""));
        String timeout = propertity.getProperty("REQUESTTIMEOUT");
        if (timeout != null) {
            props.setProperty("loginTimeout", String.valueOf(Integer.parseInt(timeout) / 1000));
        }
        final Connection real = new org.postgresql.Driver().connect(url.replace("jdbc:oscar:", "jdbc:postgresql:"), props);
        if (real == null) {
            throw new SQLException("not a node url: " + url);
        }
        final Set<OscarImportHandler> imports = Collections.newSetFromMap(new WeakHashMap<OscarImportHandler, Boolean>());
        final BaseConnection node = (BaseConnection) Proxy.newProxyInstance(BaseConnection.class.getClassLoader(),
                new Class<?>[]{BaseConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("createImportHandler")) {
                        OscarImportHandler handler = new OscarImportHandler((BaseConnection) proxy, (String) args[0], (String) args[1]);
                        imports.add(handler);
                        return handler;
                    }
                    if (method.getName().equals("rollback") && args == null) {
                        real.rollback();
                        for (OscarImportHandler handler : imports) {
                            handler.rolledBack();
                        }
                        return null;
                    }
                    if (method.getDeclaringClass() == BaseConnection.class) {
                        return new Encoding(((org.postgresql.core.BaseConnection) real).getEncoding());
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        return new PooledConnection() {
            public Connection getConnection() {
                return node;
            }

            public void close() throws SQLException {
                real.close();
            }

            // Listeners are dropped here, so none hears of a close or an error. This is unlike the
            // javax.sql.PooledConnection contract, under which registered listeners are told of
            // these events.
            public void addConnectionEventListener(ConnectionEventListener listener) {
            }

            public void removeConnectionEventListener(ConnectionEventListener listener) {
            }

            public void addStatementEventListener(StatementEventListener listener) {
            }

            public void removeStatementEventListener(StatementEventListener listener) {
            }
        };
    }
}
