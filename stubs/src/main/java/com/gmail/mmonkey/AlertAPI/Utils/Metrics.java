// Stand-in for the client of an outside plug-in statistics service, which is not here: it sends nothing.
package com.gmail.mmonkey.AlertAPI.Utils;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {

    public Metrics(Plugin plugin) throws IOException {
    }

    public void start() {
    }
}
