/*
 * Priority passed to a Problem's constructor and kept through clone and serialization.
 */
package garmetix.da.execution;

/**
 * Lowest first, as Problem.MIN_PRIORITY..MAX_PRIORITY.
 */
public enum ExecutionPriority {
	Low, Medium, High
}
