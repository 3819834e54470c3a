/*
 * A new Problem starts Disabled; setState switches it to Enabled.
 */
package garmetix.da.problem;

public enum ProblemState {
	Disabled, Enabled
}
