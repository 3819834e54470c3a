package garmetix.da.user;

import java.util.HashSet;
import java.util.Set;

import garmetix.da.Persistent;
import garmetix.da.problem.Problem;
import garmetix.da.user_problem.UserProblem;

public class User extends Persistent implements Cloneable{
	private static final long serialVersionUID = 1L;
	
	private Set<UserProblem> userproblems;
	
	public User(){
		this.userproblems = new HashSet<UserProblem>();
	}
	
	/**
	 * Empties only this user's links; the problems keep theirs.
	 */
	public void removeAllProblems(){
		this.userproblems.removeAll(userproblems);
	}
	
	/**
	 * Builds a fresh set on each call. Changing the result does not change the links.
	 */
	public Set<Problem> getProblems(){
		Set<Problem> problems = new HashSet<Problem>();
		for(UserProblem userproblem : getUserproblems())
			problems.add(userproblem.getProblem());
		return problems;
	}
	
	public Set<UserProblem> getUserproblems(){
		return userproblems;
	}
	
	@Override
	public Object clone(){
		User user = new User();
		user.id = id;
		return user;
	}
}
