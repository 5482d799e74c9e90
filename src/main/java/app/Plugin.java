package app;

import app.plugin.PluginOrder;

public abstract class Plugin {

    /**
     * Plugin classes this plugin must follow when PluginSorter orders a list.
     */
    public abstract PluginOrder getOrder();
}
