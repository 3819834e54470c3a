/*
 * Test helper that deep-copies an object through an in-memory serialization round trip, so tests
 * can check what survives.
 */
package garmetix.da;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes an object with Java serialization and reads it back.
 */
public final class RoundTrip {
	private RoundTrip(){
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes buffered data so toByteArray sees the whole stream.
		out.close();
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}
