/*
 * JUnit tests of Problem covering key checks at construction, user links, executions, key-based
 * equality, cloning and serialization. Each test builds its own objects, so none depends on
 * another or on run order. Serialization goes through RoundTrip.copy.
 */
package garmetix.da.problem;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import garmetix.da.RoundTrip;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.user.User;
import garmetix.da.user_problem.UserProblem;
import garmetix.exception.DataIncorrectException;

public class ProblemTest {
	
	/**
	 * Builds a string of a given length, used for the 50- and 51-character key limits.
	 */
	private static String repeat(char c, int times){
		char[] chars = new char[times];
		Arrays.fill(chars, c);
		return new String(chars);
	}
	
	@Test
	public void createsDisabledProblemAndRefusesWrongKeys() throws Exception {
		// Reading the clock before and after bounds the upload time the constructor records.
		long before = System.currentTimeMillis();
		Problem problem = new Problem("key1", "sort a list", ExecutionPriority.Medium);
		long after = System.currentTimeMillis();
		
		assertEquals(ProblemState.Disabled, problem.getState());
		assertEquals("sort a list", problem.getDescription());
		assertEquals(ExecutionPriority.Medium, problem.getPriority());
		assertTrue(problem.getTimeUpload() >= before && problem.getTimeUpload() <= after);
		assertEquals(problem.getTimeUpload(), problem.getDateTimeUpload().getTime());
		problem.setState(ProblemState.Enabled);
		problem.setDescription("other");
		problem.setPriority(ExecutionPriority.High);
		assertEquals(ProblemState.Enabled, problem.getState());
		assertEquals("other", problem.getDescription());
		assertEquals(ExecutionPriority.High, problem.getPriority());
		
		// Three and fifty characters are the accepted edges; the loop then tries empty, two,
		// fifty-one and a hyphen, each refused with the same message.
		new Problem("abc", "", ExecutionPriority.Low);
		new Problem(repeat('a', 50), "", ExecutionPriority.Low);
		for(String key : new String[]{"", "ab", repeat('a', 51), "ab-c"}){
			try{
				new Problem(key, "", ExecutionPriority.Low);
				fail("accepted key '" + key + "'");
			}catch(DataIncorrectException e){
				assertEquals("Wrong problem key access", e.getMessage());
			}
		}
	}
	
	@Test
	public void linksUsers() throws Exception {
		Problem problem = new Problem("key1", "", ExecutionPriority.Low);
		User first = new User();
		User second = new User();
		// Adding first twice still yields two users, since a link with an equal user and problem
		// is not added again.
		problem.addUser(first);
		problem.addUsers(Arrays.asList(first, second));
		
		assertEquals(2, problem.getUsersAmount());
		assertEquals(2, problem.getUsers().size());
		// The link built by addUser is stored in the user's own set and points back to this
		// problem.
		assertEquals(problem, first.getUserproblems().iterator().next().getProblem());
		problem.removeUser(first);
		assertFalse(problem.getUsers().contains(first));
		assertTrue(problem.getUsers().contains(second));
		problem.removeAllUsers();
		assertEquals(0, problem.getUsersAmount());
	}
	
	@Test
	public void recordsExecutions() throws Exception {
		Problem problem = new Problem("key1", "", ExecutionPriority.Low);
		problem.getExecutions().add(new Execution());
		problem.getExecutions().add(new Execution());
		assertEquals(2, problem.getExecutionsAmount());
	}
	
	@Test
	public void isKnownByKeyAccess() throws Exception {
		// Problems with the same key but a different description and priority are equal and hash
		// alike; a String holding the key's text is not equal.
		Problem problem = new Problem("key1", "one", ExecutionPriority.Low);
		Problem same = new Problem("key1", "two", ExecutionPriority.High);
		
		assertEquals(problem, same);
		assertEquals(problem.hashCode(), same.hashCode());
		assertEquals("key1", problem.toString());
		assertNotEquals(problem, new Problem("key2", "one", ExecutionPriority.Low));
		assertFalse(problem.equals(null));
		assertFalse(problem.equals("key1"));
	}
	
	@Test
	public void clonesWithUsersAndExecutions() throws Exception {
		Problem problem = new Problem("key1", "desc", ExecutionPriority.High);
		problem.setId(7);
		problem.setLocation("/problems/key1");
		problem.setState(ProblemState.Enabled);
		User manager = new User();
		manager.setId(1);
		User viewer = new User();
		viewer.setId(2);
		problem.addUser(manager);
		// viewer is linked directly with management false, while the link addUser made for manager
		// is expected to be a managing one.
		new UserProblem(viewer, problem, false);
		Execution execution = new Execution();
		execution.setId(3);
		problem.getExecutions().add(execution);
		
		Problem copy = (Problem)problem.clone();
		
		assertEquals(7, copy.getId());
		assertEquals("key1", copy.getKeyAccess());
		assertEquals("desc", copy.getDescription());
		assertEquals("/problems/key1", copy.getLocation());
		assertEquals(ProblemState.Enabled, copy.getState());
		assertEquals(ExecutionPriority.High, copy.getPriority());
		assertEquals(problem.getTimeUpload(), copy.getTimeUpload());
		assertEquals(2, copy.getUsersAmount());
		// Each copied link must point at a cloned user, keep its management flag (true only for id
		// 1) and be in that cloned user's set.
		for(UserProblem link : copy.getProblemusers()){
			assertNotSame(manager, link.getUser());
			assertNotSame(viewer, link.getUser());
			assertEquals(link.getUser().getId() == 1, link.isManagement());
			assertTrue(link.getUser().getUserproblems().contains(link));
		}
		Execution executionCopy = copy.getExecutions().iterator().next();
		assertNotSame(execution, executionCopy);
		assertEquals(3, executionCopy.getId());
		
		// The original problem and users keep their links after cloning, and removal still works
		// on the original.
		assertEquals(2, problem.getUsersAmount());
		assertEquals(problem, manager.getUserproblems().iterator().next().getProblem());
		assertEquals(problem, viewer.getUserproblems().iterator().next().getProblem());
		assertFalse(viewer.getUserproblems().iterator().next().isManagement());
		problem.removeUser(manager);
		assertFalse(problem.getUsers().contains(manager));
		assertEquals(1, problem.getUsersAmount());
	}
	
	@Test
	public void travelsThroughSerialization() throws Exception {
		Problem problem = new Problem("key1", "desc", ExecutionPriority.High);
		problem.setId(7);
		problem.setLocation("/problems/key1");
		User user = new User();
		user.setId(1);
		problem.addUser(user);
		// A second link to another problem exists only on the user, letting the last check confirm
		// the original user still holds both links.
		new UserProblem(user, new Problem("key2", "", ExecutionPriority.Low), false);
		Execution execution = new Execution();
		execution.setId(3);
		problem.getExecutions().add(execution);
		
		Problem read = RoundTrip.copy(problem);
		
		assertEquals(7, read.getId());
		assertEquals("key1", read.getKeyAccess());
		assertEquals("desc", read.getDescription());
		// State stays Disabled and location comes back null, so location is expected not to
		// survive serialization.
		assertEquals(ProblemState.Disabled, read.getState());
		assertEquals(ExecutionPriority.High, read.getPriority());
		assertEquals(problem.getTimeUpload(), read.getTimeUpload());
		assertNull(read.getLocation());
		assertEquals(1, read.getUsers().iterator().next().getId());
		assertEquals(3, read.getExecutions().iterator().next().getId());
		assertEquals(2, user.getUserproblems().size());
	}
}
