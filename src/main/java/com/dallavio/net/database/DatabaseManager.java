/*
 * MySQL side of the storage. With mysql.enabled in config.yml, connect opens a HikariCP pool to
 * the configured server and creates the tables of schema.sql that are missing; isMySQLEnabled is
 * true only while that pool is open. A server that cannot be reached is logged and the modules
 * keep to their YAML files. Every statement binds its values as parameters.
 */
package com.dallavio.net.database;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.utils.SchedulerUtil;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.file.FileConfiguration;

public class DatabaseManager {

    private final DallavioCore plugin;
    private HikariDataSource dataSource;

    public DatabaseManager(DallavioCore plugin) {
        this.plugin = plugin;
    }

    public void connect() {
        FileConfiguration c = plugin.getConfig();
        if (!c.getBoolean("mysql.enabled", false)) return;
        HikariConfig hc = new HikariConfig();
        hc.setPoolName("DallavioCore");
        hc.setJdbcUrl("jdbc:mysql://" + c.getString("mysql.host", "localhost") + ":" + c.getInt("mysql.port", 3306)
                + "/" + c.getString("mysql.database", "dallavio"));
        hc.setUsername(c.getString("mysql.username", "dallavio"));
        hc.setPassword(c.getString("mysql.password", ""));
        hc.setMaximumPoolSize(c.getInt("mysql.pool-size", 10));
        hc.setConnectionTimeout(5000);
        try {
            dataSource = new HikariDataSource(hc);
            createTables();
            plugin.getLogger().info("MySQL conectado: " + hc.getJdbcUrl());
        } catch (Exception e) {
            plugin.getLogger().warning("No se pudo conectar a MySQL (" + e.getMessage() + "); se usarán los archivos YAML.");
            close();
        }
    }

    private void createTables() throws Exception {
        String schema;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("schema.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
            for (String sql : schema.split(";")) {
                if (!sql.isBlank()) st.execute(sql);
            }
        }
    }

    public boolean isMySQLEnabled() {
        return dataSource != null && !dataSource.isClosed();
    }

    public Connection getConnection() throws SQLException {
        if (dataSource == null) throw new SQLException("MySQL no está activado");
        return dataSource.getConnection();
    }

    /** Returns the number of rows changed, or -1 when the statement failed (the failure is logged). */
    public int executeUpdate(String sql, Object... params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Error en MySQL: " + e.getMessage());
            return -1;
        }
    }

    public void executeUpdateAsync(String sql, Object... params) {
        SchedulerUtil.runAsync(plugin, () -> executeUpdate(sql, params));
    }

    public void close() {
        if (dataSource != null) dataSource.close();
        dataSource = null;
    }
}
