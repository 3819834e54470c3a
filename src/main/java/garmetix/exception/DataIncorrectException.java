/*
 * Checked exception for rejected input; the tests expect it from the Problem constructor on a bad
 * key.
 */
package garmetix.exception;

public class DataIncorrectException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public DataIncorrectException(String message){
		super(message);
	}
}
