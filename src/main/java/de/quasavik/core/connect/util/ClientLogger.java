package de.quasavik.core.connect.util;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * <p>
 * The <code>ClientLogger</code> class provides access to a central logging
 * facility. The log level and output are calculated and initialized on behalf
 * of the current client configuration. Currently, a simple Log4J
 * implementation is used.
 * </p>
 * <p>
 * <u>Properties:</u>
 * <dl>
 * <dt>client.log.level</dt>
 * <dd>the log level</dd>
 * <dt>client.log.file</dt>
 * <dd>the output log file name - a value of 'CONSOLE' gives console output</dd>
 * </dl>
 * </p>
 * 
 */
public class ClientLogger {

	/**
	 * A client.log.file value equal to this, compared case-sensitively, sends output to the
	 * console instead of a file.
	 */
	private static final String CONSOLE_LOG = "CONSOLE";

	/**
	 * Set once by initializeLogger, also when no log file is configured. Later changes to the
	 * System properties then have no effect.
	 */
	private static boolean initialized = false;

	private Logger logger = null;

	/**
	 * Get the client logger for a given class.
	 * 
	 * @param type the type to get the client logger for.
	 * @return the client logger for the given class.
	 */
	public static final ClientLogger getLogger(@SuppressWarnings("rawtypes") Class type) {
		if (!initialized) {
			initializeLogger();
		}
		// Each call wraps a new instance around the Log4J logger for the class.
		return new ClientLogger(Logger.getLogger(type));
	}

	/**
	 * Get the client logger with a given name.
	 * 
	 * @param name the name to get the client logger for.
	 * @return the client logger for the given name.
	 */
	public static final ClientLogger getLogger(String name) {
		if (!initialized) {
			initializeLogger();
		}
		return new ClientLogger(Logger.getLogger(name));
	}

	/**
	 * Create a new client logger using the provided <code>Logger</code> object.
	 * 
	 * @param logger the underlying <code>Logger</code> object.
	 */
	public ClientLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Gets a value indicating whether error logging is enabled.
	 * 
	 * @return a value indicating whether error logging is enabled.
	 */
	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}

	/**
	 * Logs a given ERROR message.
	 * 
	 * @param message the message to be logged as ERROR type.
	 */
	public void error(Object message) {
		logger.error(message);
	}

	/**
	 * Logs a given ERROR message with an associated exception.
	 * 
	 * @param message   the message to be logged as ERROR type.
	 * @param throwable the exception associated with this ERROR message.
	 */
	public void error(Object message, Throwable throwable) {
		logger.error(message, throwable);
	}

	/**
	 * Gets a value indicating whether info logging is enabled.
	 * 
	 * @return a value indicating whether info logging is enabled.
	 */
	public boolean isInfoEnabled() {
		return logger.isEnabledFor(Level.INFO);
	}

	/**
	 * Logs a given INFO message.
	 * 
	 * @param message the message to be logged as INFO type.
	 */
	public void info(Object message) {
		logger.info(message);
	}

	/**
	 * Logs a given INFO message with an associated exception.
	 * 
	 * @param message   the message to be logged as INFO type.
	 * @param throwable the exception associated with this INFO message.
	 */
	public void info(Object message, Throwable throwable) {
		logger.info(message, throwable);
	}

	/**
	 * Gets a value indicating whether debug/trace logging is enabled.
	 * 
	 * @return a value indicating whether debug/trace logging is enabled.
	 */
	public boolean isTraceEnabled() {
		return isDebugEnabled();
	}

	/**
	 * Logs a given DEBUG/TRACE message.
	 * 
	 * @param message the message to be logged as DEBUG/TRACE type.
	 */
	public void trace(Object message) {
		// Trace maps to DEBUG, and every message gets the prefix 'TEST: '.
		debug("TEST: " + message);
	}

	/**
	 * Logs a given DEBUG/TRACE message with an associated exception.
	 * 
	 * @param message   the message to be logged as DEBUG/TRACE type.
	 * @param throwable the exception associated with this DEBUG/TRACE message.
	 */
	public void trace(Object message, Throwable throwable) {
		debug("TEST: " + message, throwable);
	}

	/**
	 * Gets a value indicating whether debug logging is enabled.
	 * 
	 * @return a value indicating whether debug logging is enabled.
	 */
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	/**
	 * Logs a given DEBUG message.
	 * 
	 * @param message the message to be logged as DEBUG type.
	 */
	public void debug(Object message) {
		logger.debug(message);
	}

	/**
	 * Logs a given DEBUG message with an associated exception.
	 * 
	 * @param message   the message to be logged as DEBUG type.
	 * @param throwable the exception associated with this DEBUG message.
	 */
	public void debug(Object message, Throwable throwable) {
		logger.debug(message, throwable);
	}

	/**
	 * Synchronized and re-checks the flag, so concurrent first calls configure Log4J only once.
	 * Without client.log.file, nothing is configured here, yet the flag is still set.
	 */
	private static synchronized void initializeLogger() {
		if (!initialized) {
			String logFile = ClientConfig.getLogFile();
			if (logFile != null) {
				Properties logProps = new Properties();
				// The leading comma leaves the root level as it is and only attaches the CORE
				// appender.
				logProps.setProperty("log4j.rootLogger", ", " + "CORE");
				if (CONSOLE_LOG.equals(logFile)) {
					logProps.setProperty("log4j.appender.CORE", "org.apache.log4j.ConsoleAppender");
				} else {
					logProps.setProperty("log4j.appender.CORE", "org.apache.log4j.RollingFileAppender");
					logProps.setProperty("log4j.appender.CORE.File", logFile);
					logProps.setProperty("log4j.appender.CORE.MaxFileSize", "1MB");
					// Because no backups are kept, the single file is truncated once it reaches
					// 1MB.
					logProps.setProperty("log4j.appender.CORE.MaxBackupIndex", "0");
				}
				logProps.setProperty("log4j.appender.CORE.layout", "org.apache.log4j.PatternLayout");
				// Levels other than 0, 1 and 2, negative ones included, leave OFF in place, which
				// silences de.quasavik.core logging.
				String logLevel = "OFF";
				switch (ClientConfig.getLogLevel()) {
				case 0:
					logLevel = "WARN";
					break;
				case 1:
					logLevel = "INFO";
					break;
				case 2:
					logLevel = "DEBUG";
					break;
				}
				// Only DEBUG output adds the short logger name (%c{1}) after the yyyyMMdd:HHmmss
				// timestamp.
				if ("DEBUG".equals(logLevel)) {
					logProps.setProperty("log4j.appender.CORE.layout.ConversionPattern",
							"%d{yyyyMMdd:HHmmss} %c{1} - %m%n");
				} else {
					logProps.setProperty("log4j.appender.CORE.layout.ConversionPattern",
							"%d{yyyyMMdd:HHmmss} - %m%n");
				}
				logProps.setProperty("log4j.logger.de.quasavik.core", logLevel);

				// HttpClient's own logging is off unless the level is DEBUG. However, the wire and
				// DefaultHttpClient loggers below get the chosen level at WARN and INFO as well.
				logProps.setProperty("log4j.logger.org.apache.http", "DEBUG".equals(logLevel) ? logLevel : "OFF");

				// divert all HttpClient log messages to the appender named 'CORE'
				logProps.setProperty("log4j.logger.org.apache.http.wire", logLevel);
				logProps.setProperty("log4j.logger.org.apache.http.impl.client.DefaultHttpClient", logLevel);
				// configure common logging implementation for Log4J usage
				System.setProperty("org.apache.commons.logging.Log",
						"org.apache.commons.logging.impl.Log4JLogger");

				// Applied after Commons Logging is pointed at Log4J, so HttpClient messages use
				// the same CORE configuration.
				PropertyConfigurator.configure(logProps);
			}
			initialized = true;
		}
	}

}
