/*
 * Runs the plug-in with mysql enabled in config.yml and reads the tables back over JDBC to check
 * what was written. clean drops the three tables before each test and prepares a StandIn with
 * matching credentials, so every test starts from empty tables. rows turns a query into one
 * space-separated line per row. The last test uses a wrong password and a closed port and expects
 * the YAML files to be used instead.
 */
package com.dallavio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs against the MariaDB that .ci/run starts: database dallavio_test, user dallavio / dallavio. */
class MySqlTest extends PluginTest {
    static final String URL = "jdbc:mysql://localhost:3306/dallavio_test";
    /**
     * Builds config.yml text with the given password and port, so a test can aim at a wrong
     * password or a closed port.
     */
    static String config(String password, int port) {
        return "prefix: '&8[&6Dallavio&8] &r'\nmysql:\n  enabled: true\n  host: localhost\n  port: " + port
                + "\n  database: dallavio_test\n  username: dallavio\n  password: " + password + "\n";
    }

    /**
     * Every column is read with getString, so numbers come back as their text, such as 100.0.
     */
    static List<String> rows(String query) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(URL, "dallavio", "dallavio"); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                List<String> cols = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) cols.add(rs.getString(i));
                out.add(String.join(" ", cols));
            }
        }
        return out;
    }

    @BeforeEach
    void clean() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "dallavio", "dallavio"); Statement st = c.createStatement()) {
            // Tables left by an earlier test would otherwise carry over rows and values.
            for (String t : new String[]{"ml_economy", "ml_homes", "ml_network_messages"}) st.execute("DROP TABLE IF EXISTS " + t);
        }
        s = new StandIn(dir).config("config.yml", config("dallavio", 3306));
    }

    @Test
    void balancesAreInsertedWrittenAndLoadedFromMlEconomy() throws Exception {
        assertTrue(s.start().run().contains("MySQL conectado"));
        s.run("join Ana", "join Ben");
        // A row with 100 cash and 0 bank is inserted on join.
        assertEquals(List.of("Ana 100.0 0.0", "Ben 100.0 0.0"), rows("SELECT player_name, cash, bank FROM ml_economy ORDER BY player_name"));
        s.run("Ana /pay Ben 25", "quit Ben");
        assertEquals(List.of("125.0"), rows("SELECT cash FROM ml_economy WHERE player_name = 'Ben'"));
        // The bypass keeps Ana online through 6000 ticks, five minutes. Afterwards her 60 cash and
        // 15 bank are already in the table.
        s.run("perm Ana dallavio.lobby.afk.bypass", "Ana /deposite 15", "tick 6000");
        assertEquals(List.of("60.0 15.0"), rows("SELECT cash, bank FROM ml_economy WHERE player_name = 'Ana'"));
        s.run("Ana /bank withdraw 5");
        // stop writes the last withdrawal, giving 65 and 10.
        s.stop();
        assertEquals(List.of("65.0 10.0"), rows("SELECT cash, bank FROM ml_economy WHERE player_name = 'Ana'"));
        s = new StandIn(dir);
        String out = s.start().run("join Ana", "Ana /money");
        assertTrue(out.contains("Efectivo: 65") && out.contains("Banco: 10"), out);
        // With MySQL in use, no economy YAML file is created.
        assertTrue(Files.notExists(dir.resolve("plugins/DallavioCore/data/data_economy.yml")));
    }

    @Test
    void homesAreKeptInMlHomes() throws Exception {
        // casa is saved at the join spot 0.5 0.5 and renamed hogar. Hogar with a capital is kept
        // as a separate home, and mina is deleted.
        s.start().run("join Ana", "Ana /sethome casa", "move Ana 10 64 -3", "Ana /sethome base", "Ana /sethome mina",
                "Ana /edithome casa hogar", "Ana /delhome mina", "move Ana 7 64 7", "Ana /sethome Hogar");
        assertEquals(List.of("Hogar world 7.0 7.0", "base world 10.0 -3.0", "hogar world 0.5 0.5"),
                rows("SELECT home_name, world, x, z FROM ml_homes ORDER BY home_name"));
        s.stop();
        s = new StandIn(dir);
        String out = s.start().run("join Ana", "tab Ana /home ", "Ana /home base", "tick 100", "Ana /home Hogar", "tick 100", "Ana /home hogar", "tick 100");
        // Completion order is not fixed, so the names are compared as a set.
        String tab = out.lines().filter(l -> l.startsWith("[tab] ")).findFirst().orElse("[tab] ");
        assertEquals(Set.of("Hogar", "base", "hogar"), Set.of(tab.substring(6).split(", ")));
    }

    @Test
    void networkAnnouncementWritesOneRow() throws Exception {
        s.start().run("join Ana", "op Ana", "Ana /annunce network Hola a toda la red");
        assertEquals(List.of("announcement Hola a toda la red Ana StandIn"), rows("SELECT type, message, sender, server FROM ml_network_messages"));
    }

    @Test
    void anUnreachableServerOrWrongPasswordLeavesTheModulesOnYaml() throws Exception {
        // A wrong password and port 3999 each fall back to YAML, where stop writes the starting
        // 100.0.
        for (String conf : new String[]{config("wrong", 3306), config("dallavio", 3999)}) {
            s.config("config.yml", conf);
            String out = s.start().run("join Ana", "Ana /pay Ana 1");
            assertTrue(out.contains("No se pudo conectar a MySQL") && out.contains("se usarán los archivos YAML"), out);
            assertTrue(out.contains("No puedes pagarte a ti mismo."), out);
            s.stop();
            assertTrue(Files.readString(dir.resolve("plugins/DallavioCore/data/data_economy.yml")).contains("cash: 100.0"));
        }
        s = null;
    }
}
