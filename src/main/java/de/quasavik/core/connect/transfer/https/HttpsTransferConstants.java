/*
 * Shared string names for the HTTPS transfer: request parameter names, action values, header
 * names, inspection levels, the content type, the default charset and the compression encodings.
 * Since they are declared in an interface, every field is implicitly public, static and final.
 */
package de.quasavik.core.connect.transfer.https;

public interface HttpsTransferConstants {

	public static final String PARAM_USERNAME = "user";

	public static final String PARAM_PASSWORD = "password";

	public static final String PARAM_ACTION = "action";

	public static final String ACTION_DATA_DELIVERY = "send_delivery_connect";

	public static final String ACTION_PROTOCOL_REQUEST = "get_protocol_connect";

	public static final String ACTION_GET_SURVEYS_REQUEST = "get_surveys_connect";

	public static final String ACTION_GET_RESOURCE = "get_resource_connect";

	public static final String ACTION_CHECK_DELIVERY = "check_delivery_connect";

	public static final String ACTION_GET_COMMON_RESOURCE = "get_common_res_connect";

	public static final String ACTION_PING = "ping_connect";

	public static final String PARAM_DATA = "file";

	public static final String PARAM_DATA_FILE = "connect-datmlraw.xml";

	public static final String HEADER_ENTRY_STAMP = "X-EntryStamp";

	public static final String PARAM_INSPECTION_LEVEL = "inspection_level";

	public static final String INSPECTION_LEVEL_SYNTAX = "syntax";

	public static final String INSPECTION_LEVEL_SEMANTICS = "semantics";

	public static final String INSPECTION_LEVEL_AUTHORIZATION = "authorization";

	public static final String INSPECTION_LEVEL_DATA = "data";

	public static final String PARAM_PROTOCOL_ID = "protocol_id";

	public static final String PARAM_DATML_RES_VERSION = "datml_res_version";

	public static final String PARAM_REFERENCE_PERIOD = "reporting_period";

	public static final String PARAM_COLLECTOR = "collector";

	public static final String PARAM_RESOURCE_ID = "resource_id";

	public static final String PARAM_DATML_SDF_VERSION = "datml_sdf_version";

	public static final String PARAM_STATID = "statistic_id";

	public static final String PARAM_RESOURCE_TYPE = "resource_type";

	public static final String PARAM_CURRENT_RESOURCE_ID = "current_resource_id";

	public static final String PARAM_DATML_RAW_VERSION = "datml_raw_version";

	/**
	 * HttpsRequestHandler.getResponseStatus reads the response status from this header.
	 */
	public static final String RESPONSE_STATUS = "X-Status";

	public static final String XML_CONTENT_TYPE = "text/xml";

	public static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Matches the "deflate" compression value that ClientConfig accepts.
	 */
	public static final String CONTENT_TRANSFER_ENCODING_ZIP = "deflate";

	/**
	 * Matches the "gzip" compression value that ClientConfig accepts.
	 */
	public static final String CONTENT_TRANSFER_ENCODING_GZIP = "gzip";

}
