/*
 * Abstract plugin ordering; create returns a new TopologicalSorter, which ranks plugins by
 * dependency depth.
 */
package app.plugin;

import app.Plugin;

import java.util.List;

public abstract class PluginSorter {

    public abstract List<Plugin> sort(List<Plugin> plugins);

    public static PluginSorter create() {
        return new TopologicalSorter();
    }
}
