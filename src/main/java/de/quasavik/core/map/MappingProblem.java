package de.quasavik.core.map;

/**
 * Abstraction of a mapping related problem.
 * Each problem has a type defining its importance and 
 * a reference to the binding it arises from.
 * 
 */
public class MappingProblem {

	/**
	 * Lower numbers are more severe: FATAL is 1 and INFO is 4.
	 */
	public static final int FATAL = 1;
	public static final int ERROR = 2;
	public static final int WARNING = 3;
	public static final int INFO = 4;
	
	/**
	 * Type of the problem.
	 */
	private int type;
	
	/**
	 * Binding problem arises from.
	 */
	private Binding binding;
	
	/**
	 * Textual description of the arising problem.
	 */
	private String description;
	
	/**
	 * Throwable that may be associated with the problem.
	 * This may optionally be filled with the throwable exception
	 * that caused this problem.
	 */
	private Throwable reason;

	/**
	 * Constructor.
	 * @param type Type of the problem.
	 * @param binding Binding problem arises from.
	 * @param description Textual description of the arising problem.
	 */
	public MappingProblem(int type, Binding binding, String description) {
		// Creates a problem with no associated throwable.
		this(type, binding, description, null);
	}
	
	/**
	 * Constructor.
	 * @param type Type of the problem.
	 * @param binding Binding problem arises from.
	 * @param description Textual description of the arising problem.
	 * @param reason Optional reason throwable.
	 */
	public MappingProblem(int type, Binding binding, String description, Throwable reason) {
		// The type is stored as given. It is not checked against the FATAL to INFO constants.
		this.type = type;
		this.binding = binding;
		this.description = description;
		this.reason = reason;
	}

	/**
	 * Get type of problem.
	 * @return Type of problem. One of the constants FATAL, ERROR, WARNING and INFO.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get binding that knows about the problem.
	 * @return Binding the mapping problem arises from.
	 */
	public Binding getBinding() {
		return binding;
	}

	/**
	 * Get textual problem description.
	 * @return Textual problem description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Get reason throwable if applicable.
	 * Optional information about the source of 
	 * the mapping problem that was associated with
	 * this problem.
	 * @return Optional reason throwable.
	 */
	public Throwable getReason() {
		return reason;
	}

}
