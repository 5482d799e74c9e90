/*
 * Abstract scheduler with a builder that picks a synchronous or an asynchronous implementation
 * from what was set on it.
 */
package app.scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Scheduler {

    public interface Hook {

    }

    public static class SchedulerBuilder {

        ExecutorService executor;
        final Map<String, Object> options = new HashMap<>(3);
        final Map<String, Processor> processors = new HashMap<>(3);
        Processor processor;
        Hook beforeHook;
        Hook afterHook;
        Scheduler cached;

        /**
         * Returns cached when it is non-null. Otherwise it returns a SyncScheduler when options
         * are empty or no processor is given in either form. In any other case it returns an
         * AsyncScheduler, first creating a cached thread pool if no executor was supplied.
         */
        public Scheduler build() {

            if (cached != null) return cached;

            if (options.size() == 0 || (processors.size() == 0 && processor == null)) {
                return new SyncScheduler();
            }

            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }

            return new AsyncScheduler(this);
        }


    }
}
