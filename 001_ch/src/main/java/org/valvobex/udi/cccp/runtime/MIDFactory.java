package org.valvobex.udi.cccp.runtime;

/**
 * Factory class for MID implementation class.
 * 
 *  The only service of the MIDFactory is giving an instance of 
 *  an MID back to an outside class through one of the getMID methods.
 *  
 *  The particular implementation choice for returning an MID is hidden
 *  from outside the factory implementation.
 */
public interface MIDFactory {

	/**
	 * Get an MID using a Class and a method signature.
	 */
	public MID getMID(Class c, String s);
	/**
	 * Get an MID using the class name and method signature.
	 */
	public MID getMID(String className, String methodSignature);
}
