/*
 * Empty abstract base for tasks; SimpleTask extends it and AsyncScheduler keys tasks by String.
 */
package app.scheduler;

public abstract class Task {
}
