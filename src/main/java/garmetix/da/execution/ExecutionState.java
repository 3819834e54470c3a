/*
 * Queued until a server's addExecution makes it Running; removal resets it.
 */
package garmetix.da.execution;

public enum ExecutionState {
	Queued, Running
}
