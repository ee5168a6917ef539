/*
 * Fetches the survey list under the action "get_surveys_connect" and turns the server's reply into
 * a ResponseToGetSurveysRequest. On an OK status, the body is parsed as XML by a SAX reader. Its
 * handler creates a Survey for each survey element and attaches each evas name to the survey
 * currently open. Any exception while parsing turns into BAD_RESPONSE with the exception message
 * and a null list. A non-OK status passes the raw body through as the message.
 */
package de.quasavik.core.connect.transfer.https;

import de.quasavik.core.connect.GetSurveysRequest;
import de.quasavik.core.connect.Response;
import de.quasavik.core.connect.ResponseStatus;
import de.quasavik.core.connect.ResponseToGetSurveysRequest;
import de.quasavik.core.connect.survey.Survey;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.ClientLogger;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.content.ContentBody;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class HttpsGetSurveysRequestHandler extends HttpsRequestHandler {

    private final static String TAG_SURVEY_LIST = "surveyList";

    private final static String TAG_SURVEY = "survey";

    private final static String ATTR_ERHEBUNGSID = "erhebungsId";

    private final static String ATTR_DESCRIPTION = "description";

    private final static String TAG_EVAS_LIST = "evasList";

    private final static String TAG_EVAS = "evas";

    private final static String ATTR_NAME = "name";

	private final static ClientLogger LOG = ClientLogger.getLogger(HttpsGetSurveysRequestHandler.class);
	
    public HttpsGetSurveysRequestHandler(GetSurveysRequest request, ClientConfig config) {
        super(request, config);
    }

    @Override
    public String getActionValue() {
        return "get_surveys_connect";
    }

    /**
     * Adds nothing, so this request carries no survey-specific form parts.
     */
    @Override
    public void addParts(Map<String, ContentBody> partList) {
    }

    @Override
    public Response getResponse(HttpResponse httpResponse) {
        ResponseToGetSurveysRequest response = null;
        ResponseStatus responseStatus = getResponseStatus(httpResponse);
        String responseBody = getResponseBody(httpResponse);
        // Only an OK reply is parsed. Any other status keeps that status, uses the body text as
        // the message and sets the list to null.
        if (responseStatus.equals(ResponseStatus.OK)) {
            try {
                List surveyList = parse(responseBody);
                response = new ResponseToGetSurveysRequest(responseStatus, null, surveyList);
            } catch(Exception e) {
            	LOG.error("Fehlerhaftes XML-Dokument geliefert bekommen oder Fehler beim Parsen des Dokumentes", e);
                response = new ResponseToGetSurveysRequest(ResponseStatus.BAD_RESPONSE, e.getMessage(), null);
            }
        } else {
            response = new ResponseToGetSurveysRequest(responseStatus, responseBody, null);
        }
        return response;
    }

    /**
     * The Xerces SAX parser is requested by class name, so creating the reader throws if that
     * class cannot be loaded.
     */
    private List parse(String content) throws Exception {
        // Parser erzeugen
        XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        // Klasse zum Handling der Parser-Events
        SurveyListParser parser = new SurveyListParser();
        reader.setContentHandler(parser);
        // The handler is also registered as error handler so that recoverable errors and warnings
        // abort the parse instead of being ignored.
        reader.setErrorHandler(parser);
        // Namespace aktivieren
        reader.setFeature("http://xml.org/sax/features/namespaces", true);
        // Externe Entities und DTDs nicht laden
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This feature is Xerces-specific: with validation off, it stops a DOCTYPE's external DTD
        // from being fetched.
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        InputSource input = new InputSource(new StringReader(content));
        reader.parse(input);
        
        List surveyList = parser.getSurveyList();
        // The list is still null when no surveyList element opened, for example for a body like
        // "<other/>", so the caller gets an empty list instead of null.
        if(surveyList == null)
            surveyList = new Vector(0);
        return surveyList;
    }

    /**
     * State is kept across callbacks. surveyList exists only after a surveyList element has
     * opened. currentSurvey is set when a survey opens and cleared when it closes. Tags are
     * matched on qName, so a prefixed name such as "q:survey" matches none of them.
     */
    private static final class SurveyListParser extends DefaultHandler {

        private List surveyList = null;

        private Survey currentSurvey = null;

        public List getSurveyList() {
            return surveyList;
        }

        /**
         * Wird aufgerufen, wenn ein Element öffnet
         * 
         * @param uri
         * @param localName
         * @param qName
         *            öffnender Tagname
         * @param attributes
         * @throws SAXException
         *             jede SAXException führt dazu, dass der Parser gestoppt wird
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            // Analyse des Start-Tags
            if (TAG_SURVEY_LIST.equals(qName)) {
                // Every surveyList element starts a new list, so with two such elements only the
                // surveys of the last one are returned. The 100 is only the initial capacity.
                surveyList = new Vector(100);
            } else if (TAG_SURVEY.equals(qName)) {
                // A missing attribute gives null from getValue, and that null is passed on to
                // Survey unchanged.
                String erhebungsId = attributes.getValue(ATTR_ERHEBUNGSID);
                String description = attributes.getValue(ATTR_DESCRIPTION);
                // The third constructor argument is left null. Evas names are added one at a time
                // as nested evas elements arrive.
                Survey survey = new Survey(erhebungsId, description, null);
                surveyList.add(survey);
                currentSurvey = survey;
            } else if (TAG_EVAS_LIST.equals(qName)) {
            } else if (TAG_EVAS.equals(qName)) {
                String evas = attributes.getValue(ATTR_NAME);
                // Names are appended in document order. A missing name attribute adds null.
                currentSurvey.addEvas(evas);
            }
        }

        /**
         * Wird aufgerufen, wenn ein Element schließt
         * 
         * @param uri
         * @param localName
         * @param qName
         *            schließender Tagname
         * @throws SAXException
         *             jede SAXException führt dazu, dass der Parser gestoppt wird
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Analyse des end-Tags
            if (TAG_SURVEY.equals(qName)) {
                // Clearing here keeps later evas elements from being attached to a survey that has
                // already closed.
                currentSurvey = null;
            }
        }

        /**
         * Fehlerbehandlung notwendig, da bei Fehler ansonsten nicht ausgelöst wird
         * 
         * @param exc
         */
        @Override
        public void error(SAXParseException exc) throws SAXException {
            throw exc;
        }

        /**
         * Fehlerbehandlung notwendig, da bei Fehler ansonsten nicht ausgelöst wird
         * 
         * @param exc
         */
        @Override
        public void warning(SAXParseException exc) throws SAXException {
            throw exc;
        }

    }

}
