/*
 * A unit of work that starts Queued and records which RequestServer, if any, attends it; as its
 * tests show, RequestServer's add and remove calls set both fields.
 */
package garmetix.da.execution;

import garmetix.da.Persistent;
import garmetix.da.requestserver.RequestServer;

public class Execution extends Persistent implements Cloneable{
	private static final long serialVersionUID = 1L;
	
	private ExecutionState state;
	private RequestServer serverAttends;
	
	public Execution(){
		// New executions wait Queued until a server attends them.
		this.state = ExecutionState.Queued;
	}
	
	public ExecutionState getState() {
		return state;
	}
	
	public void setState(ExecutionState state) {
		this.state = state;
	}
	
	public RequestServer getServerAttends() {
		return serverAttends;
	}
	
	public void setServerAttends(RequestServer serverAttends) {
		this.serverAttends = serverAttends;
	}
	
	@Override
	public Object clone(){
		Execution execution = new Execution();
		execution.id = id;
		execution.setState(state);
		// The attending server is cloned rather than shared; an execution with no server keeps
		// null.
		execution.setServerAttends(this.serverAttends != null?(RequestServer)this.serverAttends.clone():null);
		return execution;
	}
}
