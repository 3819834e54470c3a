/*
 * Common base for the entities: it holds the long id and gives subclasses helpers that write a set
 * as a plain HashSet and read it back with an unchecked cast.
 */
package garmetix.da;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of every entity. The id is given by the caller that stores the objects.
 */
public abstract class Persistent implements Serializable{
	private static final long serialVersionUID = 1L;
	
	protected long id;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Copying into a HashSet means the stream always carries that class, whatever set type the
	 * caller holds; the copy is shallow, so the elements are written as they are.
	 */
	protected void writeSetCollection(Set<?> set, ObjectOutputStream out) throws IOException {
		out.writeObject(new HashSet<Object>(set));
	}
	
	@SuppressWarnings("unchecked")
	protected <T> Set<T> readSetCollection(ObjectInputStream in) throws IOException, ClassNotFoundException {
		return (Set<T>) in.readObject();
	}
}
