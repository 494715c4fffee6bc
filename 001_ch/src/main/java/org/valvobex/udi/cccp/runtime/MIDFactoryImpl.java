/*
 * Holds one factory instance made in the static initializer, to which both static getMID_0 methods
 * delegate. Each getMID call builds a new MIDImpl. If the instance cannot be created, the JVM
 * exits during class initialization.
 */
package org.valvobex.udi.cccp.runtime;

public final class MIDFactoryImpl implements MIDFactory {

	private static MIDFactory midf;
	static {
		try {
			midf = new MIDFactoryImpl();
		} catch (Exception e) {
			System.err.println("MIDFactory could not be loaded: " + e);
			System.exit(1);
		}
	}

	public static MID getMID_0(Class c, String s) {
		return midf.getMID(c, s);
	}

	public static MID getMID_0(String className, String methodSignature) {
		return midf.getMID(className, methodSignature);
	}
	
	public MID getMID(Class c, String s) {
		return new MIDImpl(c, s);
	}
	
	public MID getMID(String className, String methodSignature) {
		return new MIDImpl(className, methodSignature);
	}
}
