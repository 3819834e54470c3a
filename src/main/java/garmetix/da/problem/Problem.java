/*
 * Represents an uploaded problem, identified and compared only by an alphanumeric access key of 3
 * to 50 characters. Users are tied to a problem through UserProblem links, and the executions run
 * for it are held in a set. clone() builds a deep copy with cloned users and executions.
 * writeObject() and readObject() use one fixed field order. Both cloning and writing briefly strip
 * each linked user's own links and then put them back, so the copy or stream holds only this
 * problem's side.
 */
package garmetix.da.problem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import garmetix.da.Persistent;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.user.User;
import garmetix.da.user_problem.UserProblem;
import garmetix.exception.DataIncorrectException;
import garmetix.regex.validator.AlphaNumericValidator;

public final class Problem extends Persistent implements Cloneable{
	private static final long serialVersionUID = -2580450518348391231L;
	
	final public static int MIN_PRIORITY = 1;
	final public static int MAX_PRIORITY = 3;
	
	private long timeUpload;//moment in time the problem is uploaded
	private String keyAccess;//user that uploaded the problem access key
	private String description;
	private String location;//folder where the problem is uploaded in any request server
	private ProblemState state;
	private ExecutionPriority priority;
	private Set<UserProblem> problemusers;//links to the users
	private Set<Execution> executions;
	
	/**
	 * Package-private empty constructor used by clone(); it leaves the key, state and priority
	 * null and the upload time at 0 until the setters fill them.
	 */
	Problem(){
		this.problemusers = new HashSet<UserProblem>();
		this.executions = new HashSet<Execution>();
	}
	
	public Problem(String keyAccess,
			String description, ExecutionPriority priority)
			throws DataIncorrectException {
		// The key is checked before any field is set, so a rejected key throws and no half-built
		// problem escapes.
		if (!validKeyAccess(keyAccess))
			throw new DataIncorrectException("Wrong problem key access");

		this.priority = priority;

		// Upload time is stored as epoch milliseconds and read back as a Date by
		// getDateTimeUpload().
		this.timeUpload = System.currentTimeMillis();
		this.keyAccess = keyAccess;
		this.description = description;
		// Every new problem starts Disabled; only setState() changes that.
		this.state = ProblemState.Disabled;

		this.problemusers = new HashSet<UserProblem>();
		this.executions = new HashSet<Execution>();
	}
	
	public void addUser(User user){
		new UserProblem(user, this, true);//the link adds itself to the user's and this problem's sets
	}
	
	public void addUsers(Collection<User> users){
		for(User user : users)
			addUser(user);
	}
	
	/**
	 * Only this problem's link set is changed here. The break is needed because removing from a
	 * HashSet while iterating it would throw ConcurrentModificationException on the next step, so
	 * at most one link is removed per call.
	 */
	public void removeUser(User user){
		for(UserProblem probuser : this.problemusers)
			if(probuser.getUser().equals(user)){
				this.problemusers.remove(probuser);
				break;
			}
	}
	
	/**
	 * Clears only this problem's own link set.
	 */
	public void removeAllUsers(){
		this.problemusers.removeAll(problemusers);
	}
	
	public long getTimeUpload() {
		return timeUpload;
	}

	private void setTimeUpload(long timeUpload) {
		this.timeUpload = timeUpload;
	}
	
	public Date getDateTimeUpload(){
		return new Date(this.timeUpload);
	}

	public String getKeyAccess() {
		return keyAccess;
	}
	
	private void setKeyAccess(String keyAccess) {
		this.keyAccess = keyAccess;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	String getLocation() {
		return location;
	}

	void setLocation(String address){
		this.location = address;
	}

	public ProblemState getState() {
		return state;
	}

	public void setState(ProblemState state) {
		this.state = state;
	}

	public ExecutionPriority getPriority() {
		return priority;
	}

	public void setPriority(ExecutionPriority priority) {
		this.priority = priority;
	}
	
	/**
	 * Counts distinct users, so two links to equal users count once.
	 */
	public int getUsersAmount(){
		return getUsers().size();
	}
	
	/**
	 * Builds a new set on each call, so changes to the returned set do not touch the links.
	 */
	public Set<User> getUsers(){
		Set<User> users = new HashSet<User>();
		for(UserProblem userproblem : getProblemusers())
			users.add(userproblem.getUser());
		return users;
	}
	
	/**
	 * Returns the live set; callers that change it change this problem's links directly.
	 */
	public Set<UserProblem> getProblemusers(){
		return problemusers;
	}
	
	private void setProblemusers(Set<UserProblem> problemusers) {
		this.problemusers = problemusers;
	}
	
	public int getExecutionsAmount(){
		return this.executions.size();
	}
	
	/**
	 * Live set; adding to it is how clone() fills the copy's executions.
	 */
	public Set<Execution> getExecutions() {
		return this.executions;
	}

	private void setExecutions(Set<Execution> executions) {
		this.executions = executions;
	}

	
	
	/*
	 *********************************************************** 
	 * 			     Override the equals methods 				* 
	 ***********************************************************
	 */
	@Override
	public String toString(){
		return this.keyAccess;
	}
	
	@Override
	public boolean equals(Object problem){//compare keys
		if(problem==null)
			return false;
		if(problem instanceof Problem)
			return 	this.keyAccess.equals(((Problem)problem).getKeyAccess());
		return false;
	}
	
	@Override
	public int hashCode(){
		// Derived from the key alone, so a problem stays findable in hash sets as long as its key
		// is unchanged; setKeyAccess() is private and used only on a fresh clone.
		return keyAccess.hashCode();
	}
	
	@Override
	public Object clone(){
		Problem problem = new Problem();
		// The id is copied, so the clone is taken as the same persistent record.
		problem.id = id;
		problem.setTimeUpload(timeUpload);
		problem.setKeyAccess(keyAccess);
		problem.setDescription(description);
		problem.setLocation(location);
		problem.setState(state);
		problem.setPriority(priority);

		// Iterates over an array snapshot, so links added or removed while users are cloned cannot
		// disturb the loop. Each original user's links are saved, stripped while that user is
		// cloned, then put back as they were.
		for(Object probuser : problemusers.toArray()){
			UserProblem up = (UserProblem)probuser;
			// The snapshot is a separate HashSet, so removeAllProblems() on the next line cannot
			// empty it before it is restored.
			Collection<UserProblem> probs = new HashSet<UserProblem>(up.getUser().getUserproblems());
			up.getUser().removeAllProblems();
			
			// The original user has no links while its clone() runs. The new link ties that clone
			// to the copy and keeps the management flag.
			new UserProblem((User)up.getUser().clone(), problem,
					up.isManagement());
			up.getUser().getUserproblems().addAll(probs);
		}
		// Executions are cloned one by one into the copy's set.
		for(Execution execution : this.executions)
			problem.getExecutions().add((Execution)execution.clone());

		return problem;
	}

	/**
	 * Fields must be read in exactly the order writeObject() writes them. The location is never
	 * written, so it is null after reading.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Primitives were written as boxed objects, so they come back as Long and must be unboxed.
		timeUpload = (Long) in.readObject();
		keyAccess = (String) in.readObject();
		description = (String) in.readObject();
		state = (ProblemState) in.readObject();
		priority = (ExecutionPriority) in.readObject();
		
		problemusers = readSetCollection(in);
		executions = readSetCollection(in);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(timeUpload);
		out.writeObject(keyAccess);
		out.writeObject(description);
		out.writeObject(state);
		out.writeObject(priority);
		
		// Empties each linked user's links while the link set is written, so users are not written
		// with their other problems. They are put back right after.
		Map<User, Set<UserProblem>> userLinks = new HashMap<User, Set<UserProblem>>();
		// Each user's full link set is saved before it is emptied, so the restore loop below can
		// put it back.
		for(UserProblem probuser : problemusers){
			userLinks.put(probuser.getUser(), new HashSet<UserProblem>(probuser.getUser().getUserproblems()));
			probuser.getUser().removeAllProblems();
		}
		writeSetCollection(problemusers, out);
		for(Map.Entry<User, Set<UserProblem>> entry : userLinks.entrySet())
			entry.getKey().getUserproblems().addAll(entry.getValue());
		writeSetCollection(executions, out);
    }

	private boolean validKeyAccess(String keyAccess) {
		// Length bounds are inclusive: "ab" fails, "abc" passes, and 51 characters fail.
		if (!AlphaNumericValidator.alphaNumericValidator(keyAccess)
				|| keyAccess.length() < 3 || keyAccess.length() > 50)
			return false;
		return true;
	}
}
