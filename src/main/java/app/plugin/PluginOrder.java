/*
 * Describes which plugin classes a plugin must be placed after, held as an unmodifiable list. The
 * factories after and empty both go through newBuilder. Its builder gathers classes with add and,
 * on build, hands a snapshot of them to a new OrderedPlugins, so one builder can produce several
 * independent orders. TopologicalSorter reads getAfter from each plugin's order to rank the
 * plugins.
 */
package app.plugin;

import app.Plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PluginOrder {

    /**
     * Lists made by the builder here are unmodifiable, so an order cannot be changed through this
     * list; an empty list means the plugin has no placement constraint.
     */
    public abstract List<Class<? extends Plugin>> getAfter();

    /**
     * Single-predecessor shortcut: the result's getAfter holds exactly clazz.
     */
    public static PluginOrder after(Class<? extends Plugin> clazz) {
        final PluginOrderBuilder builder = newBuilder();
        builder.add(clazz);
        return builder.build();
    }

    public static PluginOrder empty() {
        return newBuilder().build();
    }

    public static PluginOrderBuilder newBuilder() {
        return new OrderedPlugins.OrderedPluginsBuilder();
    }


    static class OrderedPlugins extends PluginOrder {

        private final List<Class<? extends Plugin>> after;

        OrderedPlugins(List<Class<? extends Plugin>> after) {
            this.after = after;
        }

        @Override
        public List<Class<? extends Plugin>> getAfter() {
            return after;
        }

        @Override
        public String toString() {
            return "Priority{after=" + after + '}';
        }

        static class OrderedPluginsBuilder implements PluginOrderBuilder {

            /**
             * Keeps insertion order and repeated classes; the sorter folds each list into a set,
             * so repeats make no difference to the ranking.
             */
            private final List<Class<? extends Plugin>> after = new ArrayList<>(0);

            OrderedPluginsBuilder() {

            }

            @Override
            public PluginOrderBuilder add(Class<? extends Plugin> clazz) {
                this.after.add(clazz);
                return this;
            }

            @Override
            public PluginOrder build() {
                // Wraps a copy, so later add calls leave orders already built as they were.
                return new OrderedPlugins(Collections.unmodifiableList(new ArrayList<>(after)));
            }
        }
    }

    public interface PluginOrderBuilder {

        PluginOrderBuilder add(Class<? extends Plugin> clazz);

        PluginOrder build();
    }
}
