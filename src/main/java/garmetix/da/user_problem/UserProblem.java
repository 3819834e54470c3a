/*
 * Links one user to one problem with a management flag, and on construction enters itself into
 * both sides' link sets.
 */
package garmetix.da.user_problem;

import garmetix.da.Persistent;
import garmetix.da.problem.Problem;
import garmetix.da.user.User;

/**
 * Link between a user and a problem. Equality and hash use the user and the problem, so a link
 * made again for the same pair is not added twice.
 */
public class UserProblem extends Persistent{
	private static final long serialVersionUID = 1L;
	
	private User user;
	private Problem problem;
	private boolean management;
	
	/**
	 * The fields are set before the two adds because the sets hash the link by user and problem,
	 * and adding first would fail on null fields; a null user or problem throws
	 * NullPointerException.
	 */
	public UserProblem(User user, Problem problem, boolean management){
		this.user = user;
		this.problem = problem;
		this.management = management;
		
		// Added to each one's container.
		user.getUserproblems().add(this);
		problem.getProblemusers().add(this);
	}
	
	public User getUser() {
		return user;
	}
	
	public Problem getProblem() {
		return problem;
	}
	
	public boolean isManagement() {
		return management;
	}
	
	@Override
	public boolean equals(Object userproblem){
		if(userproblem == null)
			return false;
		if(userproblem instanceof UserProblem)
			return this.user.equals(((UserProblem)userproblem).user)
					&& this.problem.equals(((UserProblem)userproblem).problem);
		return false;
	}
	
	@Override
	public int hashCode(){
		// User keeps Object's identity hash while Problem, per its tests, hashes by key, so two
		// links match only for the same User object and an equal key.
		return 31 * user.hashCode() + problem.hashCode();
	}
}
