package de.quasavik.core.connect.util;

import de.quasavik.core.connect.ServerAddress;
import de.quasavik.core.connect.TransferProtocol;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * <p>
 * This class represents on single place the properties supported by the various
 * WebConnect clients. This includes properties like user and password used for
 * the authentication of a client and its supported communication protocol and
 * server address as well as proxy specific properties for the HTTP
 * communication protocol.
 * </p>
 * <p>
 * The <code>ClientConfig</code> class can be constructed using default values
 * or by providing a <code>Properties</code> object. The log file, the log level
 * and the certificate directory are taken from the <emph>System</emph>
 * properties only.
 * </p>
 * 
 * <p>
 * <u>Properties:</u>
 * <dl>
 * <dt>client.username</dt>
 * <dd>the username used for the authentication of the client (recommended)</dd>
 * <dt>client.password</dt>
 * <dd>the password used for the authentication of the client (recommended)</dd>
 * <dt>client.log.file</dt>
 * <dd>the name of the log file to use (optional)</dd>
 * <dt>client.log.level</dt>
 * <dd>the log level to be used (0=Warn, 1=Info, 2=Debug)(optional)</dd>
 * <dt>client.certificate.dir</dt>
 * <dd>the name of the directory that contains the client certificates
 * (optional)</dd>
 * <dt>client.protocol</dt>
 * <dd>the name of the protocol to be used for communication (https)
 * (optional)</dd>
 * <dt>client.address.preselection</dt>
 * <dd>the name of the server cluster the client wants to connect to initially
 * (optional)</dd>
 * <dt>client.address.useURI</dt>
 * <dd>specifies whether the server address should be extracted from the URI URL
 * (optional)</dd>
 * <dt>client.compression</dt>
 * <dd>specifies the compression to use for data delivery. Available values are:
 * none, deflate, gzip (optional)</dd>
 * <dt>client.proxy.host</dt>
 * <dd>the hostname of a proxy server to be used for HTTP communication
 * (https)(optional)</dd>
 * <dt>client.proxy.port</dt>
 * <dd>the port number of a proxy server to be used for HTTP communication
 * (https)(optional)</dd>
 * <dt>client.proxy.user</dt>
 * <dd>the username when using a proxy server for HTTP communication (https)
 * (optional)</dd>
 * <dt>client.proxy.password</dt>
 * <dd>the password when using a proxy server for HTTP communication (https)
 * (optional)</dd>
 * <dt>client.proxy.domain</dt>
 * <dd>the NTLM domain when using a proxy server with NT authentication scheme
 * for HTTP communication (https)(optional)</dd>
 * <dt>client.proxy.authmethod</dt>
 * <dd>the authentication method when using a proxy server for HTTP
 * communication (https)(optional) (auto,basic,digest,ntlm)</dd>
 * </dl>
 * </p>
 * 
 */
public class ClientConfig {

	/**
	 * The property specifying the log level to use.
	 */
	public static final String LOG_LEVEL = "client.log.level";

	/**
	 * The property specifying the name of the log file to use.
	 */
	public static final String LOG_FILE = "client.log.file";

	/**
	 * The property specifying the client certificate directory to use.
	 */
	public static final String CERTIFICATE_DIR = "client.certificate.dir";

	/**
	 * The property specifying the username used for the client authentication.
	 */
	public static final String USERNAME = "client.username";

	/**
	 * The property specifying the password used for the client authentication.
	 */
	public static final String PASSWORD = "client.password";

	/**
	 * The property specifying the protocol name to use for client communication.
	 */
	public static final String PROTOCOL = "client.protocol"; // https

	/**
	 * The property specifying the compression to use for data delivery. Available
	 * values are 'none', 'deflate' and 'gzip'.
	 */
	public static final String COMPRESSION = "client.compression"; // none|deflate|gzip

	/**
	 * The property specifying the initial server cluster name to connect to.
	 */
	public static final String ADDRESS_PRESELECTION = "client.address.preselection"; // CORE1

	/**
	 * The property specifying whether the server address should be extracted from
	 * the URI URL.
	 */
	public static final String ADDRESS_USE_URI = "client.address.useURI"; // true

	/**
	 * The property specifying the hostname of a proxy server used for HTTP communication.
	 */
	public static final String PROXY_HOST = "client.proxy.host";

	/**
	 * The property specifying the port number of a proxy server used for HTTP communication.
	 */
	public static final String PROXY_PORT = "client.proxy.port";

	/**
	 * The property specifying the username to use when using a proxy server for HTTP communication.
	 */
	public static final String PROXY_USER = "client.proxy.user";

	/**
	 * The property specifying the password to use when using a proxy server for HTTP communication.
	 */
	public static final String PROXY_PASSWORD = "client.proxy.password";

	/**
	 * The property specifying the NT domain to use when using a proxy server with NT authentication scheme for HTTP communication.
	 */
	public static final String PROXY_DOMAIN = "client.proxy.domain";

	/**
	 * The property specifying the authentication method when using a proxy server for HTTP communication.
	 */
	public static final String PROXY_AUTH_METHOD = "client.proxy.authmethod"; // auto|basic|digest|ntlm

	/**
	 * Used when client.protocol is unset or empty, or when TransferProtocol.getInstance yields
	 * null for its value.
	 */
	private static final String DEFAULT_CLIENT_PROTOCOL = "https";

	private static final int DEFAULT_CLIENT_LOG_LEVEL = 0; // WARN

	/**
	 * Fallback cluster name when client.address.preselection is unset, empty or not resolved by
	 * ServerAddress.getInstance.
	 */
	private static final String DEFAULT_CLIENT_ADDRESS_PRESELECTION = "CORE1";

	private static final boolean DEFAULT_CLIENT_ADDRESS_USE_URI = false;
	
	/**
	 * Applied when client.proxy.port is unset, empty or not a number.
	 */
	private static final int DEFAULT_CLIENT_PROXY_PORT = 80;

	private static final String COMPRESSION_TYPE_NONE = "none";

	private static final String COMPRESSION_TYPE_ZIP = "deflate";

	private static final String COMPRESSION_TYPE_GZIP = "gzip";

	private static final String AUTH_METHOD_TYPE_AUTO = "auto";

	private static final String AUTH_METHOD_TYPE_BASIC = "basic";

	private static final String AUTH_METHOD_TYPE_DIGEST = "digest";

	private static final String AUTH_METHOD_TYPE_NTLM = "ntlm";

	private static final String DEFAULT_AUTH_METHOD = AUTH_METHOD_TYPE_AUTO;

	/**
	 * Loaded once from the System properties and cached. Later System.setProperty calls for the
	 * log file, log level or certificate directory are not seen.
	 */
	private static volatile Properties systemProperties = null;

	private Properties properties = null;

	/**
	 * Creates a new client configuration instance with empty properties,
	 * so that the default values are used.
	 */
	public ClientConfig() {
		properties = new Properties();
	}

	/**
	 * Creates a new client configuration instance using the given properties.
	 * 
	 * @param props the properties to use for client configuration.
	 */
	public ClientConfig(Properties props) {
		// Copies the given properties so that later changes by the caller do not affect this
		// configuration. A null argument throws NullPointerException.
		properties = (Properties) props.clone();
	}

	/**
	 * Gets the actual properties maintained by this client configuration.
	 * 
	 * @return the properties maintained by this client configuration.
	 */
	public Properties getProperties() {
		// Builds a fresh Properties object from the effective values, with defaults filled in,
		// rather than returning the stored ones. Username and password are left out, but the proxy
		// password is included. With empty input and no System properties set, it holds
		// client.compression=none, client.address.preselection=CORE1, client.address.useURI=false,
		// client.proxy.port=80, client.proxy.authmethod=auto and client.log.level=0.
		Properties props = new Properties();
		// TransferProtocol goes through the Object overload and is stored as its toString() value.
		setProperty(props, PROTOCOL, getProtocol());
		setProperty(props, COMPRESSION, getCompression());
		setProperty(props, ADDRESS_PRESELECTION, getAddressPreselectionProperty());
		setProperty(props, ADDRESS_USE_URI, "" + getAddressUseURI());
		setProperty(props, PROXY_HOST, getProxyHost());
		setProperty(props, PROXY_PORT, "" + getProxyPort());
		setProperty(props, PROXY_USER, getProxyUser());
		char[] proxyPassword = getProxyPassword();
		if (proxyPassword != null) {
			setProperty(props, PROXY_PASSWORD, new String(proxyPassword));
		}
		setProperty(props, PROXY_DOMAIN, getProxyDomain());
		setProperty(props, PROXY_AUTH_METHOD, getProxyAuthMethod());
		setProperty(props, LOG_FILE, getLogFile());
		setProperty(props, LOG_LEVEL, "" + getLogLevel());
		setProperty(props, CERTIFICATE_DIR, getCertificateDir());
		return props;
	}

	/**
	 * Gets the username used for client authentication.
	 * 
	 * @return the username used for client authentication.
	 */
	public String getUserName() {
		return properties.getProperty(USERNAME);
	}

	/**
	 * Gets the password used for client authentication.
	 * 
	 * @return the password used for client authentication.
	 */
	public char[] getPassword() {
		// An empty value counts as unset and yields null.
		char[] password = null;
		String value = properties.getProperty(PASSWORD);
		if (value != null && value.length() > 0) {
			password = value.toCharArray();
		}
		return password;
	}

	/**
	 * Gets the transfer protocol used for client communication.
	 * 
	 * @return the transfer protocol used for client communication.
	 */
	public TransferProtocol getProtocol() {
		TransferProtocol protocol = null;
		String value = properties.getProperty(PROTOCOL);
		if (value != null && value.length() > 0) {
			protocol = TransferProtocol.getInstance(value);
		}
		if (protocol == null) {
			protocol = TransferProtocol.getInstance(DEFAULT_CLIENT_PROTOCOL);
		}
		return protocol;
	}

	/**
	 * Gets the log level.
	 * 
	 * @return the log level. (WARN = 0, INFO = 1, DEBUG = 2)
	 */
	public static int getLogLevel() {
		int logLevel = DEFAULT_CLIENT_LOG_LEVEL;
		String value = getSystemProperties().getProperty(LOG_LEVEL);
		if (value != null) {
			try {
				logLevel = Integer.parseInt(value);
			} catch (NumberFormatException exc) {
				exc.printStackTrace();
				logLevel = DEFAULT_CLIENT_LOG_LEVEL;
			}
		}
		return logLevel;
	}

	/**
	 * Gets the name of the log file to use.
	 * 
	 * @return the name of the log file to use.
	 */
	public static String getLogFile() {
		return getSystemProperties().getProperty(LOG_FILE);
	}

	/**
	 * Gets the compression type to use.
	 * 
	 * @return the compression type to use.
	 */
	public String getCompression() {
		// Matching ignores case, and the result is always lower case. For example, 'GZip' gives
		// 'gzip', and an unknown value such as 'zip' gives 'none'.
		String result = COMPRESSION_TYPE_NONE;
		if (isCompressionGZIP()) {
			result = COMPRESSION_TYPE_GZIP;
		} else if (isCompressionZIP()) {
			result = COMPRESSION_TYPE_ZIP;
		}
		return result;
	}

	/**
	 * Gets a value indicating whether no compression is to be used.
	 * 
	 * @return a value indicating whether no compression is to be used.
	 */
	public boolean isCompressionNone() {
		// True when the property is unset and for any value other than deflate or gzip, not only
		// for 'none'.
		boolean result = true;
		String value = properties.getProperty(COMPRESSION);
		if (value != null && (COMPRESSION_TYPE_ZIP.equalsIgnoreCase(value)
				|| COMPRESSION_TYPE_GZIP.equalsIgnoreCase(value))) {
			result = false;
		}
		return result;
	}

	/**
	 * Gets a value indicating whether ZIP compression is to be used.
	 * 
	 * @return a value indicating whether ZIP compression is to be used.
	 */
	public boolean isCompressionZIP() {
		boolean result = false;
		String value = properties.getProperty(COMPRESSION);
		if (value != null && COMPRESSION_TYPE_ZIP.equalsIgnoreCase(value)) {
			result = true;
		}
		return result;
	}

	/**
	 * Gets a value indicating whether GZIP compression is to be used.
	 * 
	 * @return a value indicating whether GZIP compression is to be used.
	 */
	public boolean isCompressionGZIP() {
		boolean result = false;
		String value = properties.getProperty(COMPRESSION);
		if (value != null && COMPRESSION_TYPE_GZIP.equalsIgnoreCase(value)) {
			result = true;
		}
		return result;
	}

	/**
	 * Gets the server address used for the initial connection.
	 * 
	 * @return the server address used for the initial connection.
	 */
	public ServerAddress getAddressPreselection() {
		String value = getAddressPreselectionProperty();
		return ServerAddress.getInstance(value);
	}

	/**
	 * Gets a value indicating whether to use the server address in the URL.
	 * 
	 * @return a value indicating whether to use the server address in the URL.
	 */
	public boolean getAddressUseURI() {
		// Boolean.valueOf treats anything other than 'true', in any case, as false, so 'yes' or
		// '1' turn it off. An unset or empty value keeps the default false.
		boolean useURI = DEFAULT_CLIENT_ADDRESS_USE_URI;
		String value = properties.getProperty(ADDRESS_USE_URI);
		if (value != null && value.length() > 0) {
			Boolean bool = Boolean.valueOf(value);
			useURI = bool.booleanValue();
		}
		return useURI;
	}

	/**
	 * Gets the directory containing the client certificates.
	 * 
	 * @return the directory containing the client certificates.
	 */
	public static String getCertificateDir() {
		return getSystemProperties().getProperty(CERTIFICATE_DIR);
	}

	/**
	 * Gets hostname of a proxy server used for HTTP communication.
	 * 
	 * @return the hostname of a proxy server used for HTTP communication.
	 */
	public String getProxyHost() {
		// no default for proxy host!
		return properties.getProperty(PROXY_HOST);
	}

	/**
	 * Gets the port number of a proxy server used for HTTP communication.
	 * 
	 * @return the port number of a proxy server used for HTTP communication.
	 */
	public int getProxyPort() {
		// An empty or non-numeric value prints a stack trace and falls back to 80. No range check
		// is made, so '0' or '70000' are returned as given.
		int proxyPort = DEFAULT_CLIENT_PROXY_PORT;
		String value = properties.getProperty(PROXY_PORT);
		if (value != null) {
			try {
				proxyPort = Integer.parseInt(value);
			} catch (NumberFormatException exc) {
				exc.printStackTrace();
				proxyPort = DEFAULT_CLIENT_PROXY_PORT;
			}
		}
		return proxyPort;
	}
	
	/**
	 * Gets the username used for a proxy server used for HTTP communication.
	 * 
	 * @return the username used for a proxy server used for HTTP communication.
	 */
	public String getProxyUser() {
		// no default for proxy user!
		return properties.getProperty(PROXY_USER);
	}
	
	/**
	 * Gets the password used for a proxy server used for HTTP communication.
	 * 
	 * @return the password used for a proxy server used for HTTP communication.
	 */
	public char[] getProxyPassword() {
		char[] password = null;
		String value = properties.getProperty(PROXY_PASSWORD);
		if (value != null && value.length() > 0) {
			password = value.toCharArray();
		}
		return password;
	}
	
	/**
	 * Gets the NTLM domain used for a proxy server used for NT authentication scheme for HTTP communication.
	 * 
	 * @return the NTLM domain used for a proxy server used for NT authentication scheme for HTTP communication.
	 */
	public String getProxyDomain() {
		// no default for proxy domain!
		return properties.getProperty(PROXY_DOMAIN);
	}

	/**
	 * Gets the host workstation name
	 * 
	 * @return the host workstation name, or null if no proxy domain is set
	 */
	public String getProxyWorkstation() {
		// The local host name is looked up only when a proxy domain is set. A failed lookup prints
		// the stack trace and returns null.
		String proxyWorkstation = null;
		if (getProxyDomain() != null) {
			try {
				proxyWorkstation = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return proxyWorkstation;
	}
	
	/**
	 * Gets the authentication method used for a proxy server used for HTTP communication.
	 * 
	 * @return the authentication method used for a proxy server used for HTTP communication.
	 */
	public String getProxyAuthMethod() {
		// Unset or unrecognised values map to 'auto'. Matching ignores case, and the result is
		// always lower case.
		String proxyAuthMethod = DEFAULT_AUTH_METHOD;
		if (isProxyAuthMethodBasic()) {
			proxyAuthMethod = AUTH_METHOD_TYPE_BASIC;
		} else if (isProxyAuthMethodDigest()) {
			proxyAuthMethod = AUTH_METHOD_TYPE_DIGEST;
		} else if (isProxyAuthMethodNTLM()) {
			proxyAuthMethod = AUTH_METHOD_TYPE_NTLM;
		}
		return proxyAuthMethod;
	}

	/**
	 * Gets a value indicating whether automatic or no authentication is to be used.
	 * 
	 * @return a value indicating whether automatic of no authentication is to be used.
	 */
	public boolean isProxyAuthMethodAuto() {
		// Also true for unknown values, which agrees with getProxyAuthMethod returning 'auto' for
		// them.
		boolean proxyAuthMethodAuto = true;
		String value = properties.getProperty(PROXY_AUTH_METHOD);
		if (value != null && (AUTH_METHOD_TYPE_BASIC.equalsIgnoreCase(value)
				|| AUTH_METHOD_TYPE_DIGEST.equalsIgnoreCase(value)
				|| AUTH_METHOD_TYPE_NTLM.equalsIgnoreCase(value))) {
			proxyAuthMethodAuto = false;
		}
		return proxyAuthMethodAuto;
	}

	/**
	 * Gets a value indicating whether Basic Authentication is to be used.
	 * 
	 * @return a value indicating whether Basic Authentication is to be used.
	 */
	public boolean isProxyAuthMethodBasic() {
		boolean proxyAuthMethodBasic = false;
		String value = properties.getProperty(PROXY_AUTH_METHOD);
		if (value != null && AUTH_METHOD_TYPE_BASIC.equalsIgnoreCase(value)) {
			proxyAuthMethodBasic = true;
		}
		return proxyAuthMethodBasic;
	}

	/**
	 * Gets a value indicating whether Digest Authentication is to be used.
	 * 
	 * @return a value indicating whether Digest Authentication is to be used.
	 */
	public boolean isProxyAuthMethodDigest() {
		boolean proxyAuthMethodDigest = false;
		String value = properties.getProperty(PROXY_AUTH_METHOD);
		if (value != null && AUTH_METHOD_TYPE_DIGEST.equalsIgnoreCase(value)) {
			proxyAuthMethodDigest = true;
		}
		return proxyAuthMethodDigest;
	}

	/**
	 * Gets a value indicating whether Windows NT Challenge/Response Authentication (NTLM) is to be used.
	 * 
	 * @return a value indicating whether Windows NT Challenge/Response Authentication (NTLM) is to be used.
	 */
	public boolean isProxyAuthMethodNTLM() {
		boolean proxyAuthMethodNTLM = false;
		String value = properties.getProperty(PROXY_AUTH_METHOD);
		if (value != null && AUTH_METHOD_TYPE_NTLM.equalsIgnoreCase(value)) {
			proxyAuthMethodNTLM = true;
		}
		return proxyAuthMethodNTLM;
	}

	/**
	 * Logs the actually configured properties.
	 */
	public void logConfiguration() {
		// Passwords are never logged. The Object overload skips null values, while int values (log
		// level and proxy port) are always written.
		ClientLogger logger = ClientLogger.getLogger(this.getClass());
		logger.info("Konfiguration des aktuellen Clients:");
		logProperty(logger, LOG_FILE, getLogFile());
		logProperty(logger, LOG_LEVEL, getLogLevel());
		logProperty(logger, CERTIFICATE_DIR, getCertificateDir());
		logProperty(logger, PROTOCOL, getProtocol());
		logProperty(logger, COMPRESSION, getCompression());
		// Logs the resolved ServerAddress through its toString(), whereas getProperties stores the
		// preselection name.
		logProperty(logger, ADDRESS_PRESELECTION, getAddressPreselection());
		logProperty(logger, ADDRESS_USE_URI, "" + getAddressUseURI());
		logProperty(logger, PROXY_HOST, getProxyHost());
		logProperty(logger, PROXY_PORT, getProxyPort());
		logProperty(logger, PROXY_USER, getProxyUser());
		logProperty(logger, PROXY_DOMAIN, getProxyDomain());
		logProperty(logger, PROXY_AUTH_METHOD, getProxyAuthMethod());
	}

	/**
	 * Each of the three System properties is copied only if it is set, so a missing one stays
	 * absent and its getter returns null.
	 */
	private static Properties getSystemProperties() {
		if (systemProperties == null) {
			synchronized (ClientConfig.class) {
				// check again in case someone changed it before we entered the synchronized block
				if (systemProperties == null) {
					Properties props = new Properties();
					if (System.getProperty(ClientConfig.LOG_FILE) != null) {
						props.setProperty(ClientConfig.LOG_FILE, System.getProperty(ClientConfig.LOG_FILE));
					}
					if (System.getProperty(ClientConfig.LOG_LEVEL) != null) {
						props.setProperty(ClientConfig.LOG_LEVEL, System.getProperty(ClientConfig.LOG_LEVEL));
					}
					if (System.getProperty(ClientConfig.CERTIFICATE_DIR) != null) {
						props.setProperty(ClientConfig.CERTIFICATE_DIR, System.getProperty(ClientConfig.CERTIFICATE_DIR));
					}
					systemProperties = props;
				}
			}
		}
		return systemProperties;
	}

	/**
	 * Keeps the configured spelling when ServerAddress.getInstance resolves it. A name that
	 * getInstance does not resolve becomes CORE1 without any message.
	 */
	private String getAddressPreselectionProperty() {
		String value = properties.getProperty(ADDRESS_PRESELECTION);
		ServerAddress address = null;
		if (value != null && value.length() > 0) {
			address = ServerAddress.getInstance(value);
		}
		if (address == null) {
			value = DEFAULT_CLIENT_ADDRESS_PRESELECTION;
		}
		return value;
	}

	private void logProperty(ClientLogger logger, String name, Object value) {
		if (value != null) {
			logger.info(name + "=" + value);
		}
	}

	private void logProperty(ClientLogger logger, String name, int value) {
		logger.info(name + "=" + value);
	}

	private void setProperty(Properties props, String name, String value) {
		if (value != null) {
			props.setProperty(name, value);
		}
	}

	private void setProperty(Properties props, String name, char[] value) {
		if (value != null) {
			props.setProperty(name, new String(value));
		}
	}

	private void setProperty(Properties props, String name, Object value) {
		if (value != null) {
			props.setProperty(name, value.toString());
		}
	}

}
