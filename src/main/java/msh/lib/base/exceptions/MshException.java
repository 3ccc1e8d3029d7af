/*
 * Checked exception that wraps a cause and can render that cause's stack trace as text.
 */
package msh.lib.base.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MshException extends Exception {

	private static final long serialVersionUID = -6270549239667990749L;

	public MshException(Throwable throwable) {
		super(throwable);
	}
	
    public MshException(String msg, Throwable cause) {
        super(msg, cause);
    }

	public String getStackTraceString(){
		
		 StringWriter result = new StringWriter();
		 PrintWriter printWriter = new PrintWriter(result);
		 // Prints the cause's trace, not this exception's; with a null cause, getCause() is null
		 // and this throws NullPointerException.
		 this.getCause().printStackTrace(printWriter);
		 return result.toString();
		 
	}  // end of method
	
}  // end of class
