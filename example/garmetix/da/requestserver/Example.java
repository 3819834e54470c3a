/*
 * Walks through the entity model and prints each result. It starts with a Problem key that is
 * refused, then links users to problems, attaches executions to a problem, and clones and
 * serializes that problem. Two RequestServer instances then attend executions and offer each other
 * help. Each step builds on the earlier ones, so the printed counts and states depend on call
 * order. For example, alpha is refused when it offers to help beta because it is already working,
 * while beta, still idle, may later help alpha.
 */
package garmetix.da.requestserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionPriority;
import garmetix.da.problem.Problem;
import garmetix.da.problem.ProblemState;
import garmetix.da.user.User;
import garmetix.exception.DataIncorrectException;

/**
 * Runs the library's jobs on a few problems, users, executions and servers, printing what comes back.
 */
public class Example {
	
	/**
	 * Copies an object graph by writing it with Java serialization into a memory buffer and
	 * reading it back, so the result shares no objects with the argument; closing the output
	 * stream first flushes its buffered bytes into the buffer.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
	
	public static void main(String[] args) throws Exception {
		try{
			// Two characters is below the three-character minimum the tests expect, so the
			// constructor throws DataIncorrectException and no problem is created.
			new Problem("no", "too short a key", ExecutionPriority.Low);
		}catch(DataIncorrectException e){
			System.out.println("Key 'no' refused: " + e.getMessage());
		}
		Problem sort = new Problem("sort01", "sort a list", ExecutionPriority.High);
		Problem primes = new Problem("primes02", "find primes", ExecutionPriority.Low);
		sort.setId(1);
		// The keys differ, so equals prints false; toString prints the key access.
		System.out.println("Problem " + sort + " uploaded " + sort.getDateTimeUpload() + ", state " + sort.getState()
				+ ", priority " + sort.getPriority() + ", equals " + primes + ": " + sort.equals(primes));
		sort.setState(ProblemState.Enabled);
		
		User ana = new User();
		ana.setId(10);
		User ben = new User();
		ben.setId(11);
		// Links both users to sort; ana is then linked to primes as well, so her own link set
		// holds two entries while sort counts two users.
		sort.addUsers(Arrays.asList(ana, ben));
		primes.addUser(ana);
		System.out.println("Users of " + sort + ": " + sort.getUsersAmount() + ", links of user 10: " + ana.getUserproblems().size());
		
		Execution first = new Execution();
		first.setId(100);
		Execution second = new Execution();
		second.setId(101);
		// Executions go straight into the set that getExecutions returns, and getExecutionsAmount
		// then reports 2.
		sort.getExecutions().add(first);
		sort.getExecutions().add(second);
		System.out.println("Executions of " + sort + ": " + sort.getExecutionsAmount() + ", state " + sort.getState());
		
		// The clone keeps the id and, as ProblemTest expects, carries copies of both users and
		// both executions.
		Problem copy = (Problem)sort.clone();
		System.out.println("Clone: " + copy + " id " + copy.getId() + ", " + copy.getUsersAmount() + " users, "
				+ copy.getExecutionsAmount() + " executions");
		sort.removeUser(ben);
		System.out.println("Users of " + sort + " after removing user 11: " + sort.getUsersAmount());
		// Serialization rebuilds the whole graph; the tests expect id, key, description, users and
		// executions to survive but the location to come back null.
		Problem read = roundTrip(sort);
		System.out.println("Read back: " + read + " id " + read.getId() + ", " + read.getDescription() + ", "
				+ read.getState() + ", " + read.getUsersAmount() + " users, " + read.getExecutionsAmount() + " executions");
		
		RequestServer alpha = new RequestServer("127.0.0.1", "client", "servers");
		RequestServer beta = new RequestServer("127.0.0.2", "client", "servers");
		// A new server starts not allowed and IDLE, with its report time taken at construction.
		alpha.setAllow(true);
		System.out.println("Server " + alpha + ": allowed " + alpha.isAllow() + ", " + alpha.getState()
				+ ", reported " + alpha.getDateTimeReport());
		// Each added execution turns Running and points back at alpha, which becomes WORKING.
		alpha.addExecution(first);
		alpha.addExecution(second);
		System.out.println("Server " + alpha + " attends 2 executions: " + alpha.getState() + ", execution 100 "
				+ alpha.getExecution(100).getState() + " on " + first.getServerAttends());
		// alpha is WORKING, so it refuses to help beta and this prints false.
		System.out.println("Server " + alpha + " helps " + beta + ": " + alpha.addServerToHelp(beta));
		
		RequestServer alphaCopy = (RequestServer)alpha.clone();
		System.out.println("Clone of " + alpha + ": " + alphaCopy.getState() + ", "
				+ alphaCopy.getExecutionsAttends().size() + " executions");
		// After the round trip, execution 101 points at the read-back server rather than at alpha.
		RequestServer alphaRead = roundTrip(alpha);
		System.out.println("Read back " + alphaRead + ": " + alphaRead.getState() + ", execution 101 on "
				+ alphaRead.getExecution(101).getServerAttends());
		
		// Removing 100 puts it back to Queued with no server; alpha stays WORKING because 101
		// remains, and the unknown id 999 gives null.
		Execution removed = alpha.removeExecution(100);
		System.out.println("Removed execution " + removed.getId() + ": " + removed.getState() + ", server " + alpha.getState()
				+ ", execution 999: " + alpha.removeExecution(999));
		// The one remaining execution is returned and released, leaving alpha IDLE.
		System.out.println("Removed all: " + alpha.removeAllExecutions().size() + ", server " + alpha.getState());
		// beta never took work, so it may help alpha: this prints true and HELPING, and the IP
		// check matches alpha's address.
		System.out.println("Server " + beta + " helps " + alpha + ": " + beta.addServerToHelp(alpha) + ", "
				+ beta.getState() + ", helping 127.0.0.1: " + beta.isHelpingToServer("127.0.0.1"));
		// The clone carries its own copy of the helped server, not alpha itself.
		RequestServer betaCopy = (RequestServer)beta.clone();
		System.out.println("Clone of " + beta + " helps " + betaCopy.getServerToHelp());
		// Taking help back returns alpha and puts beta back to IDLE.
		System.out.println("Help taken back from " + beta.removeServerToHelp() + ", server " + beta.getState());
	}
}
