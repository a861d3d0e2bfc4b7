package com.dallavio.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.StandInServer;

/** Starts the plug-in in the stand-in server as the server would, and feeds it console lines. */
public class StandIn {
    public final File root;
    private final String[] hooks;
    private StandInServer server;
    private int read;

    public StandIn(Path root, String... hooks) {
        this.root = root.toFile();
        this.hooks = hooks;
    }

    public StandIn start() throws Exception {
        server = new StandInServer(root, new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        read = 0;
        server.start(new File("target/classes"), hooks);
        return this;
    }

    /** Writes a module's config file (modules/NAME.yml), as an admin would before starting or reloading. */
    public StandIn config(String file, String yaml) throws IOException {
        Path p = root.toPath().resolve("plugins/DallavioCore/" + file);
        Files.createDirectories(p.getParent());
        Files.writeString(p, yaml);
        return this;
    }

    /** Runs console lines and returns everything printed since the last call, one string per line. */
    public String run(String... lines) {
        for (String line : lines) server.dispatch(line);
        List<String> all = server.getLines();
        String out = String.join("\n", all.subList(read, all.size()));
        read = all.size();
        return out;
    }

    public void stop() {
        if (server != null) server.dispatch("stop");
        server = null;
    }
}
