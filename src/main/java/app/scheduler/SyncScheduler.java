package app.scheduler;

/**
 * Scheduler used when there is nothing to run asynchronously.
 */

class SyncScheduler extends Scheduler {
}
