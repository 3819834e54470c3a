/*
 * Represents a request server, identified and compared only by its IP. It tracks the executions it
 * attends and keeps its state in step with them. Adding an execution marks it Running, points it
 * at this server and sets WORKING. Removals send executions back to Queued and set IDLE once none
 * remain. Helping another server is allowed only while none are attended. Cloning and
 * serialization cut the execution back-references while copying or writing, then relink them.
 */
package garmetix.da.requestserver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import garmetix.da.Persistent;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionState;

public class RequestServer extends Persistent implements Cloneable{
	private static final long serialVersionUID = 4885940972661105505L;
	
	private long timeReport;
	private boolean allow;
	private String IP;
	private String connectionToClientInterface;
	private String connectionToRequestServerInterface;
	private RequestServer serverToHelp;
	private RequestServerState state;
	private Set<Execution> executionsAttends;
	
	/**
	 * Package-private empty constructor used by clone(); state stays null until set.
	 */
	RequestServer() {
		this.executionsAttends = new HashSet<Execution>();
	}

	/**
	 * New servers start not allowed and IDLE, with the report time set to now in epoch
	 * milliseconds.
	 */
	RequestServer(String ip,
			String connectionToClientInterface,
			String connectionToRequestServerInterface) {
		this.allow = false;

		this.timeReport = System.currentTimeMillis();
		this.IP = ip;
		this.connectionToClientInterface = connectionToClientInterface;
		this.connectionToRequestServerInterface = connectionToRequestServerInterface;
		this.state = RequestServerState.IDLE;

		this.executionsAttends = new HashSet<Execution>();
	}
	
	/**
	 * The execution is updated before the membership check, so adding it twice marks it Running
	 * again yet keeps one set entry. The state becomes WORKING whatever it was before, including
	 * HELPING.
	 */
	public void addExecution(Execution execution){
		execution.setServerAttends(this);
		execution.setState(ExecutionState.Running);
		this.state = RequestServerState.WORKING;
		
		if(!this.executionsAttends.contains(execution))
			this.executionsAttends.add(execution);
	}
	
	public Execution removeExecution(long executionID){
		try{
			// Iterates over an array copy because the matching execution is removed from the set
			// inside the loop.
			for(Execution execution : this.executionsAttends.toArray(new Execution[this.executionsAttends.size()]))
				if(execution.getId() == executionID){
					execution.setServerAttends(null);
					execution.setState(ExecutionState.Queued);
					this.executionsAttends.remove(execution);
					return execution;
				}
			return null;
		}finally{
			// Runs on both return paths. With executions 5 and 7, removeExecution(5) leaves
			// WORKING, then removeExecution(7) sets IDLE.
			if(this.executionsAttends.isEmpty())
				this.state = RequestServerState.IDLE;
		}
	}
	
	/**
	 * Each execution is detached and queued, and the result is returned in a new Vector.
	 */
	public Vector<Execution> removeAllExecutions(){
		Vector<Execution> executions = new Vector<Execution>();
		for(Execution execution : this.executionsAttends){
			execution.setServerAttends(null);
			execution.setState(ExecutionState.Queued);
			executions.add(execution);
		}
		
		this.state = RequestServerState.IDLE;
		// The set is emptied after the loop, not during it, so iteration is not disturbed.
		this.executionsAttends.removeAll(this.executionsAttends);
		
		return executions;
	}
	
	/**
	 * Refused while any execution is attended. On success any earlier helped server is replaced.
	 */
	public boolean addServerToHelp(RequestServer server){
		if(this.executionsAttends.isEmpty()){
			this.serverToHelp = server;
			this.state = RequestServerState.HELPING;
			return true;
		}else
			return false;
	}
	
	/**
	 * Returns the previously helped server, or null if none, and sets IDLE in both cases.
	 */
	public RequestServer removeServerToHelp(){
		RequestServer server = this.serverToHelp;
		this.serverToHelp = null;
		
		this.state = RequestServerState.IDLE;
		
		return server;
	}
	
	/**
	 * Matches by IP string; returns false when not helping anyone.
	 */
	public boolean isHelpingToServer(String serverIP){
		if(this.serverToHelp != null && this.serverToHelp.getIP().equals(serverIP))
			return true;
		else
			return false;
	}
	
	public long getTimeReport() {
		return timeReport;
	}

	public void setTimeReport(long timeReport) {
		this.timeReport = timeReport;
	}
	
	public Date getDateTimeReport(){
		return new Date(this.timeReport);
	}

	public boolean isAllow(){
		return allow;
	}
	
	public void setAllow(boolean allowRequestServer){
		this.allow = allowRequestServer;
	}

	public String getIP(){
		return IP;
	}

	private void setIP(String ip){
		this.IP = ip;
	}

	public String getConnectionToClientInterface(){
		return connectionToClientInterface;
	}
	
	void setConnectionToClientInterface(String connection) {
		this.connectionToClientInterface = connection;
	}

	public String getConnectionToRequestServerInterface(){
		return connectionToRequestServerInterface;
	}
	
	void setConnectionToRequestServerInterface(
			String connectionToRequestServerInterface){
		this.connectionToRequestServerInterface = connectionToRequestServerInterface;
	}
	
	public RequestServer getServerToHelp() {
		return serverToHelp;
	}

	void setServerToHelp(RequestServer serverToHelp){
		this.serverToHelp = serverToHelp;
	}

	public RequestServerState getState() {
		return state;
	}

	void setState(RequestServerState serverState) {
		this.state = serverState;
	}

	/**
	 * Linear search by id; null when no attended execution has that id.
	 */
	public Execution getExecution(long executionID) {
		for(Execution execution : this.executionsAttends){
			if(execution.getId() == executionID)
				return execution;
		}
		return null;
	}
	
	public Set<Execution> getExecutionsAttends() {
		return this.executionsAttends;
	}
	
	/**
	 * Replaces the set without pointing its executions at this server.
	 */
	public void setExecutionsAttends(Set<Execution> executionsAttends) {
		this.executionsAttends = executionsAttends;
	}
	
	
	
	/*
	 *********************************************************** 
	 * 			     Override the equals methods 				* 
	 ***********************************************************
	 */
	@Override
	public String toString(){
		return this.IP;
	}
	
	@Override
	public boolean equals(Object server){//compare IPs
		if(server == null)
			return false;
		if(server instanceof RequestServer)
			return 	this.IP.equals(((RequestServer) server).IP);
		return false;
	}
	
	@Override
	public int hashCode(){
		return IP.hashCode();
	}
	
	@Override
	public Object clone(){
		RequestServer server = new RequestServer();
		
		server.id = id;
		server.setTimeReport(this.timeReport);
		server.setAllow(this.allow);
		server.setIP(this.IP);
		server.setConnectionToClientInterface(this.connectionToClientInterface);
		server.setConnectionToRequestServerInterface(this.connectionToRequestServerInterface);
		// The helped server is cloned too, so the copy does not share it with this server.
		server.setServerToHelp(this.serverToHelp != null?(RequestServer)this.serverToHelp.clone():null);
		server.setState(this.state);

		for(Execution execution : this.executionsAttends){
			// The back-reference is cleared so each execution is cloned without its link to this
			// server. The clone is then pointed at the new server and the original is relinked to
			// this one.
			execution.setServerAttends(null);
			Execution aux = (Execution)execution.clone();
			aux.setServerAttends(server);
			server.getExecutionsAttends().add(aux);
			execution.setServerAttends(this);
		}
		
		return server;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		timeReport = (Long)in.readObject();
		allow = (Boolean)in.readObject();
		IP = (String)in.readObject();
		connectionToClientInterface = (String)in.readObject();
		connectionToRequestServerInterface = (String)in.readObject();
		// The helped server is read as a whole object through its own readObject().
		serverToHelp = (RequestServer)in.readObject();
		state = (RequestServerState)in.readObject();

		executionsAttends = readSetCollection(in);
		// Executions were written without back-references, so each is relinked to this server
		// after reading.
		for(Execution execution : this.executionsAttends)
			execution.setServerAttends(this);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.writeObject(timeReport);
		out.writeObject(allow);
		out.writeObject(IP);
		out.writeObject(connectionToClientInterface);
		out.writeObject(connectionToRequestServerInterface);
		out.writeObject(serverToHelp);
		out.writeObject(state);
		
		// Back-references are cleared while the set is written, so executions do not carry this
		// server into the stream. They are restored right after.
		for(Execution execution : this.executionsAttends)
			execution.setServerAttends(null);
		writeSetCollection(executionsAttends, out);
		for(Execution execution : this.executionsAttends)
			execution.setServerAttends(this);
	}
}
