/*
 * A user holding its set of UserProblem links; the UserProblem constructor adds entries to that
 * set, and this class only reads, empties or clones it.
 */
package garmetix.da.user;

import java.util.HashSet;
import java.util.Set;

import garmetix.da.Persistent;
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
		// Removing the set from itself empties it, the same as clear.
		this.userproblems.removeAll(userproblems);
	}
	
	public Set<UserProblem> getUserproblems(){
		return userproblems;
	}
	
	@Override
	public Object clone(){
		// Only the id is copied, so the clone starts with no links.
		User user = new User();
		user.id = id;
		return user;
	}
}
