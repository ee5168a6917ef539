package de.quasavik.core.connect.transfer.osci;

import de.quasavik.core.connect.CheckDeliveryRequest;
import de.quasavik.core.connect.ClientAuthenticator;
import de.quasavik.core.connect.DataDelivery;
import de.quasavik.core.connect.GetCommonResourceRequest;
import de.quasavik.core.connect.GetSurveyResourceRequest;
import de.quasavik.core.connect.GetSurveysRequest;
import de.quasavik.core.connect.PingRequest;
import de.quasavik.core.connect.ProtocolRequest;
import de.quasavik.core.connect.ResponseToCheckDeliveryRequest;
import de.quasavik.core.connect.ResponseToDataDelivery;
import de.quasavik.core.connect.ResponseToGetCommonResourceRequest;
import de.quasavik.core.connect.ResponseToGetResourceRequest;
import de.quasavik.core.connect.ResponseToGetSurveysRequest;
import de.quasavik.core.connect.ResponseToPingRequest;
import de.quasavik.core.connect.ResponseToProtocolRequest;
import de.quasavik.core.connect.ServerAddress;
import de.quasavik.core.connect.TransferProtocol;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.connect.transfer.ProtocolHandlerBase;
import de.quasavik.core.connect.util.ClientConfig;

/**
 * This is a placeholder class to show that a
 * OSCI protocol handler is possible in WebConnect architecture.
 * None of its send methods is implemented; they all return null.
 */
public class OsciProtocolHandler
		extends ProtocolHandlerBase {

	/**
	 * The constructor of the OSCI protocol handler to set up all needed components and attributes.
	 */
	public OsciProtocolHandler(ClientConfig config) {
		// The configuration is handed to the base class only; this class keeps no state of its
		// own.
		super(config, TransferProtocol.OSCI);
	}
	
	/**
	 * Placeholder for sending a data delivery request; not implemented.
	 *
	 * @param req a request of type DataDelivery.
	 * @return always null.
	 */
	@Override
	public ResponseToDataDelivery send(ClientAuthenticator authenticator, DataDelivery req, ServerAddress to)
			throws TransferProtocolException {
		// No request is sent and no exception is thrown. A caller that selects OSCI receives null
		// here and in every other send overload, so any result must be null-checked before use.
		return null;
	}

	/**
	 * Placeholder for sending a protocol request; not implemented.
	 *
	 * @param req a request of type ProtocolRequest.
	 * @return always null.
	 */
	@Override
	public ResponseToProtocolRequest send(ClientAuthenticator authenticator, ProtocolRequest req, ServerAddress to)
			throws TransferProtocolException {
		return null;
	}

	/**
	 * Placeholder for sending a get-surveys request; not implemented.
	 *
	 * @param req a request of type GetSurveysRequest.
	 * @return always null.
	 */
	@Override
	public ResponseToGetSurveysRequest send(ClientAuthenticator authenticator, GetSurveysRequest req, ServerAddress to)
			throws TransferProtocolException {
		return null;
	}

	/**
	 * Placeholder for sending a get-resource request; not implemented.
	 *
	 * @param req a request of type GetSurveyResourceRequest.
	 * @return always null.
	 */
	@Override
	public ResponseToGetResourceRequest send(ClientAuthenticator authenticator,
			GetSurveyResourceRequest req, ServerAddress to) 
					throws TransferProtocolException {
		// The req, authenticator and to arguments are never read, so passing null for them does
		// not change the result.
		return null;
	}


	/**
	 * Placeholder for sending a check-delivery request; not implemented.
	 *
	 * @param req a request of type CheckDeliveryRequest.
	 * @return always null.
	 */
	@Override
	public ResponseToCheckDeliveryRequest send(ClientAuthenticator authenticator,
			CheckDeliveryRequest req, ServerAddress to) 
					throws TransferProtocolException {
		return null;
	}

	/**
	 * Placeholder for sending a get-common-resource request; not implemented.
	 *
	 * @param req a request of type GetCommonResourceRequest.
	 * @return always null.
	 */
	@Override
	public ResponseToGetCommonResourceRequest send(ClientAuthenticator authenticator,
			GetCommonResourceRequest req, ServerAddress to) 
					throws TransferProtocolException {
		return null;
	}

	/**
	 * Placeholder for sending a ping request; not implemented.
	 *
	 * @param req a request of type PingRequest.
	 * @return always null.
	 */
	@Override
	public ResponseToPingRequest send(PingRequest req, ServerAddress to) 
					throws TransferProtocolException {
		// Unlike the other overloads, ping takes no ClientAuthenticator. It also returns null
		// without contacting the given address.
		return null;
	}

}
