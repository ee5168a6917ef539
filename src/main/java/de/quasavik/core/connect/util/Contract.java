package de.quasavik.core.connect.util;

/**
 * <p>
 * The <code>Contract</code> class provides methods that allow developers to check 
 * the various aspects of the "DbC" (Design By Contract) methodology. Private methods,
 * internal structures, i.e. everything that addresses contract violations that may be
 * the result of misuse of classes, and that cannot be handled at compile time, is useful
 * to help developers detect errors in later development. This class is tightly coupled 
 * with WebConnect classes.
 * </p>
 * <p>
 * This class provides static methods for the different aspects of "DbC".
 * The methods are available to all users, however, it is strongly recommended 
 * to use these methods only by developers that are familiar with these kind of methodologies.
 * </p>
 * 
 */
public final class Contract {

	/**
	 * Verifies whether a precondition evaluates to true.
	 * If it does not, an <code>IllegalArgumentException</code> is thrown.
	 * 
	 * @param precondition the precondition to be verified.
	 * @param msg the exception message to be used.
	 * @throws IllegalArgumentException the exception thrown, if precondition evaluates to false.
	 */
	public static void verify(boolean precondition, String msg) {
		// Throws a plain IllegalArgumentException, never one of the BZR subclasses, so catch
		// blocks written for those do not see it.
		if(!precondition) {
			throw new IllegalArgumentException(msg);
		}
	}	
	
}
