/*
 * Orders plugins so each one comes after the plugin classes listed in its PluginOrder. sort first
 * maps every plugin class to the set of classes it must follow, rejecting a second plugin of the
 * same class. It then gives each plugin a depth through pluginDepth and classDepth and sorts a
 * copy of the input by ascending depth. A plugin ends with a greater depth than each plugin it
 * follows. Missing dependencies and cycles end in an IllegalStateException.
 */
package app.plugin;

import app.Plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TopologicalSorter extends PluginSorter {

    /**
     * Weight of one dependency class, seen from pluginClass: 0 when before follows nothing, else 1
     * plus the weights of its own dependencies, found recursively. Example: with B after A and A
     * after nothing, classDepth(C, B) is 1 + classDepth(C, A) = 1 + 0 = 1. path carries the
     * classes currently being expanded on this branch.
     */
    private static int classDepth(Class<? extends Plugin> pluginClass,
                                  Class<? extends Plugin> before,
                                  Map<Class<? extends Plugin>, Set<Class<? extends Plugin>>> pluginPriorities,
                                  Set<Class<? extends Plugin>> path) {

        // Exact class lookup first; before may name a supertype or interface that no plugin has as
        // its exact class.
        Set<Class<? extends Plugin>> set = pluginPriorities.get(before);

        if (set == null) {
            // let's try to find by superclass comparison
            for (Map.Entry<Class<? extends Plugin>, Set<Class<? extends Plugin>>> entry
                    : pluginPriorities.entrySet()) {
                // Takes the first registered plugin class that is a subtype of before; when
                // several match, the HashMap's iteration order decides which one is used.
                if (before.isAssignableFrom(entry.getKey())) {
                    set = entry.getValue();
                    break;
                }
            }

            if (set == null) {
                throw new IllegalStateException(String.format(
                        "Markwon unsatisfied dependency found. Plugin " +
                                "`%s` comes after `%s` but it is not added.",
                        pluginClass.getName(),
                        before.getName()));

            }
        }

        // if there are no 'before', no dependencies whatsoever -- default weight
        if (set.isEmpty()) {
            return 0;
        }

        // path holds the classes being walked, so a cycle among the dependencies ends here too.
        if (!path.add(before)) {
            throw new IllegalStateException(String.format(
                    "Markwon plugin `%s` is part of a dependency cycle", before.getName()));
        }

        // Starts at 1 for before itself and adds every dependency's weight, so sibling branches
        // add up rather than taking the maximum.
        int res = 1;

        for (Class<? extends Plugin> cl : set) {
            if (pluginClass.equals(cl)) {
                // basic cycle protection for direct and indirect (pointing to self) cycles
                throw new IllegalStateException(String.format(
                        "Markwon plugin `%s` defined self as a dependency or " +
                                "being referenced by own dependency (cycle)",
                        pluginClass.getName()));
            }
            res += classDepth(pluginClass, cl, pluginPriorities, path);
        }

        // Removed on the way out, so the same class reached again along a separate, non-cyclic
        // branch is not mistaken for a cycle.
        path.remove(before);
        return res;
    }

    /**
     * Sort key for one plugin: 0 if it follows nothing, else 1 plus the largest classDepth among
     * its dependencies, each walked with a fresh path set. The map lookup cannot miss, because
     * sort registers every plugin's class before any depth is computed. Example: C after B, B
     * after A, A after nothing gives A=0, B=1, C=2.
     */
    private static int pluginDepth(Plugin plugin,
                                   Map<Class<? extends Plugin>, Set<Class<? extends Plugin>>> pluginPriorities) {

        //noinspection ConstantConditions
        final Set<Class<? extends Plugin>> set = pluginPriorities.get(plugin.getClass());

        // no plugins that we should be after
        if (set.isEmpty()) {
            return 0;
        }

        int res = 0;
        final Class<? extends Plugin> cl = plugin.getClass();

        for (Class<? extends Plugin> c : set) {
            res = Math.max(res, classDepth(cl, c, pluginPriorities, new HashSet<Class<? extends Plugin>>()));
        }

        return res + 1;
    }

    /**
     * Compares precomputed depths only. Each plugin it sees must already have an entry, which sort
     * ensures by filling the map for the whole list before sorting.
     */
    private static class DepthComparator implements Comparator<Plugin> {

        private final Map<Plugin, Integer> depths;

        DepthComparator(Map<Plugin, Integer> depths) {
            this.depths = depths;
        }

        @Override
        public int compare(Plugin o1, Plugin o2) {
            //noinspection ConstantConditions
            return depths.get(o1).compareTo(depths.get(o2));
        }
    }

    /**
     * Works on a copy, so the caller's list keeps its order; the result is a new mutable
     * ArrayList.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public List<Plugin> sort(List<Plugin> input) {

        final List<Plugin> list = new ArrayList<>(input);
        final int length = list.size();

        final Map<Class<? extends Plugin>, Set<Class<? extends Plugin>>> pluginPriorities
                = new HashMap<>(length);
        final Map<Plugin, Integer> pluginDepths
                = new HashMap<>(length);

        // Ensure that we don't have duplicates.
        for (Plugin plugin : list) {
            final Class<? extends Plugin> clazz = plugin.getClass();
            // put returns the earlier value, so non-null means a second plugin of the same runtime
            // class. The after list is stored as a HashSet, which drops repeated classes.
            if (pluginPriorities.put(
                    clazz,
                    new HashSet<>(plugin.getOrder().getAfter())
            ) != null) {
                throw new IllegalStateException(String.format(
                        "Markwon duplicate plugin found `%s`: %s",
                        clazz.getName(),
                        plugin));
            }
        }

        // fill map (plugin -> depth)
        for (Plugin plugin : list) {
            // Needs the complete map from the loop above, since a dependency may refer to a plugin
            // that comes later in the list.
            final int depth = pluginDepth(plugin, pluginPriorities);
            pluginDepths.put(plugin, depth);
        }

        // Collections.sort is stable, so plugins with equal depth keep their input order.
        Collections.sort(list, new DepthComparator(pluginDepths));

        return list;
    }
}
