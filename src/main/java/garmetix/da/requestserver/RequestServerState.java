/*
 * IDLE without work, WORKING with executions, HELPING while assisting another server.
 */
package garmetix.da.requestserver;

public enum RequestServerState {
	IDLE, WORKING, HELPING
}
