/*
 * Scheduler built by SchedulerBuilder when options are set and at least one processor is given.
 * Its constructor reads the builder's executor, options, processors and hooks into locals and
 * creates a Handler on the main looper.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

class AsyncScheduler extends Scheduler {

    AsyncScheduler(SchedulerBuilder builder) {

        final Map<String, Task> executions = new HashMap<>(2);

        final ExecutorService executor = builder.executor;
        final Map<String, Object> options = builder.options;
        final Map<String, Processor> processors = builder.processors;
        final Processor processor = builder.processor;
        final Hook beforeHook = builder.beforeHook;
        final Hook afterHook = builder.afterHook;
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    }


}
