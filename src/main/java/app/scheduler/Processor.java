/*
 * Empty abstract base for the processors that SchedulerBuilder holds, singly or by name.
 */
package app.scheduler;

public abstract class Processor {

}
