/*
 * Concrete subclass of the abstract Task that adds no members, so it can be instantiated.
 */
package app.scheduler;

public class SimpleTask extends Task {
}
