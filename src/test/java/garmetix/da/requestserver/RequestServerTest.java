/*
 * JUnit tests of RequestServer covering defaults on construction, attending and releasing
 * executions, helping another server and IP-based equality. Deep copies made by clone and by
 * serialization are both checked with one shared assertion helper.
 */
package garmetix.da.requestserver;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import garmetix.da.RoundTrip;
import garmetix.da.execution.Execution;
import garmetix.da.execution.ExecutionState;

public class RequestServerTest {
	
	/**
	 * Makes a Queued execution with the given id, which getExecution and removeExecution look up.
	 */
	private static Execution execution(long id){
		Execution execution = new Execution();
		execution.setId(id);
		return execution;
	}
	
	@Test
	public void registersIdleDisallowedServer(){
		// Reading the clock before and after bounds the report time taken at construction.
		long before = System.currentTimeMillis();
		RequestServer server = new RequestServer("10.0.0.1", "client", "servers");
		long after = System.currentTimeMillis();
		
		assertFalse(server.isAllow());
		assertEquals(RequestServerState.IDLE, server.getState());
		assertEquals("10.0.0.1", server.getIP());
		assertEquals("client", server.getConnectionToClientInterface());
		assertEquals("servers", server.getConnectionToRequestServerInterface());
		assertTrue(server.getTimeReport() >= before && server.getTimeReport() <= after);
		server.setAllow(true);
		server.setTimeReport(1000);
		assertTrue(server.isAllow());
		assertEquals(1000, server.getDateTimeReport().getTime());
	}
	
	@Test
	public void attendsExecutions(){
		RequestServer server = new RequestServer("10.0.0.1", "client", "servers");
		Execution first = execution(1);
		Execution second = execution(2);
		server.addExecution(first);
		// The duplicate add is ignored, so two executions are attended.
		server.addExecution(first);
		server.addExecution(second);
		
		assertEquals(ExecutionState.Running, first.getState());
		assertSame(server, first.getServerAttends());
		assertEquals(RequestServerState.WORKING, server.getState());
		assertEquals(2, server.getExecutionsAttends().size());
		assertSame(second, server.getExecution(2));
		assertNull(server.getExecution(9));
		
		// An unknown id returns null and leaves the state alone; the server turns IDLE only when
		// its last execution leaves.
		assertNull(server.removeExecution(9));
		assertEquals(RequestServerState.WORKING, server.getState());
		assertSame(first, server.removeExecution(1));
		assertEquals(ExecutionState.Queued, first.getState());
		assertNull(first.getServerAttends());
		assertEquals(RequestServerState.WORKING, server.getState());
		server.removeExecution(2);
		assertEquals(RequestServerState.IDLE, server.getState());
		
		server.addExecution(first);
		server.addExecution(second);
		// removeAllExecutions hands back every execution, each reset to Queued with no server.
		Vector<Execution> removed = server.removeAllExecutions();
		assertEquals(2, removed.size());
		for(Execution execution : removed){
			assertEquals(ExecutionState.Queued, execution.getState());
			assertNull(execution.getServerAttends());
		}
		assertTrue(server.getExecutionsAttends().isEmpty());
		assertEquals(RequestServerState.IDLE, server.getState());
	}
	
	@Test
	public void helpsAnotherServerOnlyWhenFree(){
		RequestServer server = new RequestServer("10.0.0.1", "client", "servers");
		RequestServer helped = new RequestServer("10.0.0.2", "client", "servers");
		
		assertTrue(server.addServerToHelp(helped));
		assertEquals(RequestServerState.HELPING, server.getState());
		assertTrue(server.isHelpingToServer("10.0.0.2"));
		assertFalse(server.isHelpingToServer("10.0.0.3"));
		assertSame(helped, server.getServerToHelp());
		assertSame(helped, server.removeServerToHelp());
		assertEquals(RequestServerState.IDLE, server.getState());
		// With no helped server left, a second removal returns null.
		assertNull(server.removeServerToHelp());
		
		server.addExecution(execution(1));
		// Once WORKING, the server refuses to help and keeps no helped server.
		assertFalse(server.addServerToHelp(helped));
		assertEquals(RequestServerState.WORKING, server.getState());
		assertNull(server.getServerToHelp());
	}
	
	@Test
	public void isKnownByIP(){
		RequestServer server = new RequestServer("10.0.0.1", "client", "servers");
		// The connection names differ, but equality and hash follow the IP alone.
		RequestServer same = new RequestServer("10.0.0.1", "other", "other");
		
		assertEquals(server, same);
		assertEquals(server.hashCode(), same.hashCode());
		assertEquals("10.0.0.1", server.toString());
		assertNotEquals(server, new RequestServer("10.0.0.2", "client", "servers"));
		assertFalse(server.equals(null));
	}
	
	private static RequestServer workingHelper(){
		RequestServer last = new RequestServer("10.0.0.3", "client", "servers");
		RequestServer helped = new RequestServer("10.0.0.2", "client", "servers");
		helped.addServerToHelp(last);
		RequestServer server = new RequestServer("10.0.0.1", "client", "servers");
		server.setId(5);
		server.setAllow(true);
		server.addServerToHelp(helped);
		server.addExecution(execution(1));
		return server;
	}
	
	/**
	 * Checks that the copy is deep: the help chain is copied two levels down, the execution is a
	 * new Running object pointing at the copy, and the original execution still points at the
	 * original server.
	 */
	private static void assertSameServer(RequestServer server, RequestServer copy){
		assertEquals(5, copy.getId());
		assertTrue(copy.isAllow());
		assertEquals(server.getTimeReport(), copy.getTimeReport());
		assertEquals("10.0.0.1", copy.getIP());
		assertEquals("client", copy.getConnectionToClientInterface());
		assertEquals("servers", copy.getConnectionToRequestServerInterface());
		assertEquals(RequestServerState.WORKING, copy.getState());
		assertNotSame(server.getServerToHelp(), copy.getServerToHelp());
		assertTrue(copy.isHelpingToServer("10.0.0.2"));
		assertTrue(copy.getServerToHelp().isHelpingToServer("10.0.0.3"));
		Execution execution = copy.getExecution(1);
		assertNotSame(server.getExecution(1), execution);
		assertEquals(ExecutionState.Running, execution.getState());
		assertSame(copy, execution.getServerAttends());
		assertSame(server, server.getExecution(1).getServerAttends());
	}
	
	@Test
	public void clonesWithHelpChainAndExecutions(){
		RequestServer server = workingHelper();
		assertSameServer(server, (RequestServer)server.clone());
	}
	
	@Test
	public void travelsThroughSerialization() throws Exception {
		RequestServer server = workingHelper();
		assertSameServer(server, RoundTrip.copy(server));
	}
}
