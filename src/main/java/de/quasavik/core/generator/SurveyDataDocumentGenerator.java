/*
 * Builds a DatML delivery-data document by loading an SDFMeta description, picking its first
 * document builder and letting a DocumentBuilderInterpreter write through an encoding writer into
 * the caller's stream. Resource lookups go through pluggable providers. When none is set, inner
 * providers delegate to a ResourceManager that is built lazily from the resource configuration and
 * rebuilt after that configuration is replaced. The generate overloads funnel into the
 * MappingProvider variant, which checks its arguments, loads the description and checks an
 * optional metadata mapping before writing. A command-line entry point parses flags, reads a
 * properties or CSV input plus optional mapping and configuration files, and exits with status 0
 * on success or 1 on failure.
 */
package de.quasavik.core.generator;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.generator.generation.DocumentBuilderInterpreter;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingCheckResult;
import de.quasavik.core.map.MappingParser;
import de.quasavik.core.map.MappingsParser;
import de.quasavik.core.map.MetaMappingCheck;
import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.ResourceException;
import de.quasavik.core.resource.ResourceStorageException;
import de.quasavik.core.resource.SDFMetaResource;
import de.quasavik.core.resource.SDFMetaResourceProvider;
import de.quasavik.core.resource.SurveyResource;
import de.quasavik.core.resource.SurveyResourceProvider;
import de.quasavik.core.resource.util.ResourceManager;
import de.quasavik.core.resource.util.ResponseStatusException;
import de.statspez.sdf.generator.meta.generated.MetaSDFDokumenterzeuger;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Properties;

/**
 * Entsprechend der im SDFMeta beschriebenen Datennutzlast (Typen, Gruppen,
 * Felder) wird das gegebene Daten-Interface ausgelesen und modellkonform in
 * das entsprechende DatML-Lieferdatendokument geschrieben.
 */
public final class SurveyDataDocumentGenerator {
	
	/**
	 * Command-line flag names. main matches each of them case-insensitively and takes the flag's
	 * value from the next argument.
	 */
	private static final String ARG_MODE = "-mode";
	
	private static final String MODE_PROPERTIES = "properties";
	
	private static final String MODE_CSV = "csv";
	
	/**
	 * Allowed values for -mode. main compares the given mode against this list with case-sensitive
	 * equals, and printHelp prints the list joined with '|'.
	 */
	private static final String[] ALL_MODES = new String[] { MODE_PROPERTIES, MODE_CSV };
	
	private static final String ARG_INPUT_FILE = "-inputfile";
	
	private static final String ARG_CONFIG_FILE = "-conffile";
	
	private static final String ARG_MAPPING = "-mapfile";
	
	private static final String ARG_META_MAPPING = "-metamapfile";
	
	private static final String ARG_ENCODING = "-encoding";
	
	private static final String ARG_CSV_SEP = "-csvsep";
	
	/**
	 * Used when -csvsep is absent. main only replaces it in csv mode.
	 */
	private static final char DEFAULT_CSV_SEP = ';';
	
	private static final String ARG_CSV_QUOTE = "-csvquot";
	
	private static final char DEFAULT_CSV_QUOTE = '\"';
	
	private static final String ARG_OUTPUT_FILE = "-outputfile";
	
	private static final String ARG_USER_NAME = "-username";
	
	private static final String ARG_PASSWORD = "-password";
	
	private static final String ARG_DATML_RAW_VERSION = "-datmlrawversion";
	
	private static final String ARG_SDF_VALIDATION_MODE = "-sdfvalidation";
	
	/**
	 * Textual forms of -sdfvalidation, which main maps to SDF_VALIDATION_MODE_FREE and
	 * SDF_VALIDATION_MODE_STRICT. The comparison is case-sensitive, so 'Strict' is rejected.
	 */
	private static final String SDF_VALIDATION_MODE_FREE_PARAM = "free";
	
	private static final String SDF_VALIDATION_MODE_STRICT_PARAM = "strict";
	
	private static final String[] SDF_VALIDATION_MODE_PARAMS = new String[]{SDF_VALIDATION_MODE_FREE_PARAM, SDF_VALIDATION_MODE_STRICT_PARAM};
	
	/**
	 * Validierungsmodus 'frei' (Standard).
	 */
	public static final short SDF_VALIDATION_MODE_FREE = 0;
	
	/**
	 * Validierungsmodus 'streng'.
	 */
	public static final short SDF_VALIDATION_MODE_STRICT = 10;
	
	/**
	 * Whitelist scanned by setSDFValidationMode. A new mode constant must also be added here, or
	 * the setter rejects it.
	 */
	private static final short[] SDF_VALIDATION_MODES = new short[]{SDF_VALIDATION_MODE_FREE, SDF_VALIDATION_MODE_STRICT};
	
	/**
	 * Validierungsmodus 'frei' für das SDFMeta.
	 */
	public static final short SDF_META_VALIDATION_MODE_FREE = 0;
	
	/**
	 * Validierungsmodus 'streng' für das SDFMeta (Standard).
	 */
	public static final short SDF_META_VALIDATION_MODE_STRICT = 10;
	
	/**
	 * Whitelist scanned by setSDFMetaValidationMode, kept separate from the SDF data modes even
	 * though the values are the same.
	 */
	private static final short[] SDF_META_VALIDATION_MODES = new short[]{SDF_META_VALIDATION_MODE_FREE, SDF_META_VALIDATION_MODE_STRICT};
	
	/**
	 * May stay null until getResourceConfig creates a default configuration on first use.
	 */
	private ResourceConfig resourceConfig;
	
	/**
	 * Provider set by the caller. When non-null it takes precedence over
	 * autoSurveyResourceProvider.
	 */
	private SurveyResourceProvider surveyResourceProvider;
	
	/**
	 * Fallback created lazily and cached, so repeated generate calls reuse one instance.
	 */
	private SurveyResourceProvider autoSurveyResourceProvider;
	
	private SDFMetaResourceProvider sdfMetaResourceProvider;
	
	private SDFMetaResourceProvider autoSdfMetaResourceProvider;
	
	/**
	 * Built from getResourceConfig on first use and reset to null by setResourceConfig, so a
	 * replaced configuration is picked up on the next lookup.
	 */
	private ResourceManager resourceManager;
	
	/**
	 * The defaults differ: SDF data validation starts free and SDFMeta validation starts strict.
	 * generate turns each mode into a boolean by comparing it with its STRICT constant.
	 */
	private short sdfValidationMode = SDF_VALIDATION_MODE_FREE;
	
	private short sdfMetaValidationMode = SDF_META_VALIDATION_MODE_STRICT;
	
	/**
	 * Erzeugt einen Generator mit Standard-Ressourcenkonfiguration.
	 */
	public SurveyDataDocumentGenerator() {
		// Delegates with null, so the configuration is only created later, lazily, by
		// getResourceConfig.
		this(null);
	}
	
	/**
	 * @param resourceConfig Kann <code>null</code> sein; dann wird bei Bedarf eine
	 * Standard-Ressourcenkonfiguration erzeugt.
	 */
	public SurveyDataDocumentGenerator(ResourceConfig resourceConfig) {
		super();
		// Goes through the setter so that resourceManager starts cleared.
		setResourceConfig(resourceConfig);
	}
	
	/**
	 * Gibt den Validierungsmodus für die SDF zurück.
	 * @return Einer der folgenden Werte: {@link #SDF_VALIDATION_MODE_FREE},
	 * {@link #SDF_VALIDATION_MODE_STRICT}
	 */
	public short getSDFValidationMode() {
		return this.sdfValidationMode;
	}
	
	/**
	 * Setzt den Validierungsmodus für die SDF.
	 * @param sdfValidationMode Einer der folgenden Werte: {@link #SDF_VALIDATION_MODE_FREE},
	 * {@link #SDF_VALIDATION_MODE_STRICT}
	 * @throws IllegalArgumentException Bei einem ungültigen Modus
	 */
	public void setSDFValidationMode(short sdfValidationMode) {
		boolean sdfValidationOk = false;
		// Linear scan of the whitelist. For example, 10 matches SDF_VALIDATION_MODE_STRICT and is
		// stored, while 5 matches nothing and raises IllegalArgumentException, leaving the
		// previous mode unchanged.
		for (int i=0, len=SDF_VALIDATION_MODES.length; i<len; i++) {
			if (SDF_VALIDATION_MODES[i] == sdfValidationMode) {
				sdfValidationOk = true;
				break;
			}
		}
		if (!sdfValidationOk) {
			throw new IllegalArgumentException("Ungültiger Modus '" + sdfValidationMode + "'!");
		}
		else {
			this.sdfValidationMode = sdfValidationMode;
		}
	}
	
	/**
	 * Gibt den Validierungsmodus für das SDFMeta zurück.
	 * @return Einer der folgenden Werte: {@link #SDF_META_VALIDATION_MODE_FREE},
	 * {@link #SDF_META_VALIDATION_MODE_STRICT}
	 */
	public short getSDFMetaValidationMode() {
		return this.sdfMetaValidationMode;
	}
	
	/**
	 * Setzt den Validierungsmodus für das SDFMeta.
	 * @param sdfMetaValidationMode Einer der folgenden Werte: {@link #SDF_META_VALIDATION_MODE_FREE},
	 * {@link #SDF_META_VALIDATION_MODE_STRICT}
	 * @throws IllegalArgumentException Bei einem ungültigen Modus
	 */
	public void setSDFMetaValidationMode(short sdfMetaValidationMode) {
		boolean sdfMetaValidationOk = false;
		// Same whitelist check as setSDFValidationMode, but against SDF_META_VALIDATION_MODES.
		for (int i=0, len=SDF_META_VALIDATION_MODES.length; i<len; i++) {
			if (SDF_META_VALIDATION_MODES[i] == sdfMetaValidationMode) {
				sdfMetaValidationOk = true;
				break;
			}
		}
		if (!sdfMetaValidationOk) {
			throw new IllegalArgumentException("Ungültiger Modus '" + sdfMetaValidationMode + "'!");
		}
		else {
			this.sdfMetaValidationMode = sdfMetaValidationMode;
		}
	}
	
	/**
	 * Replaces the configuration and drops the cached manager. Built-in providers created earlier
	 * still see the change, because they call getResourceManager on each lookup.
	 */
	public void setResourceConfig(ResourceConfig resourceConfig) {
		this.resourceConfig = resourceConfig;
		this.resourceManager = null; // wird bei Bedarf neu initialisiert
	}
	
	/**
	 * Never returns null. A missing configuration is replaced by a default ResourceConfig and
	 * stored in the field, so later calls return the same object.
	 */
	public ResourceConfig getResourceConfig() {
		if (this.resourceConfig == null) {
			this.resourceConfig = new ResourceConfig();
		}
		return this.resourceConfig;
	}
	
	/**
	 * Passing null falls back to the built-in provider backed by the ResourceManager.
	 */
	public void setSurveyResourceProvider(SurveyResourceProvider surveyResourceProvider) {
		this.surveyResourceProvider = surveyResourceProvider;
	}
	
	public void setSDFMetaResourceProvider(SDFMetaResourceProvider sdfMetaResourceProvider) {
		this.sdfMetaResourceProvider = sdfMetaResourceProvider;
	}
	
	/**
	 * Created lazily, and shared by both built-in providers.
	 */
	private ResourceManager getResourceManager() {
		if (this.resourceManager == null) {
			this.resourceManager = new ResourceManager(getResourceConfig());
		}
		return this.resourceManager;
	}
	
	/**
	 * Returns the caller's provider if one is set, otherwise the cached built-in provider,
	 * creating it on the first call.
	 */
	private SurveyResourceProvider getSurveyResourceProvider() {
		SurveyResourceProvider result = null;
		
		if (this.surveyResourceProvider != null) {
			result = this.surveyResourceProvider;
		}
		else {
			if (this.autoSurveyResourceProvider == null) {
				this.autoSurveyResourceProvider = new GeneratorSurveyResourceProvider();
			}
			result = this.autoSurveyResourceProvider;
		}
		return result;
	}
	
	/**
	 * Same precedence as getSurveyResourceProvider: the caller's provider first, then the lazily
	 * created built-in provider.
	 */
	private SDFMetaResourceProvider getSDFMetaResourceProvider() {
		SDFMetaResourceProvider result = null;
		
		if (this.sdfMetaResourceProvider != null) {
			result = this.sdfMetaResourceProvider;
		}
		else {
			if (this.autoSdfMetaResourceProvider == null) {
				this.autoSdfMetaResourceProvider = new GeneratorSDFMetaResourceProvider();
			}
			result = this.autoSdfMetaResourceProvider;
		}
		return result;
	}
	
	/**
	 * Erzeugt das Lieferdatendokument.
	 * Generiert wird nicht in einen String sondern direkt in den gegebenen
	 * Outputstream. Dieser wird <b>nicht</b> geschlossen!
	 * @param dataProvider Das Daten-Interface über das die Generierung
	 * die Daten erhält.
	 * @param out Der Outputstream in den das Dokument geschrieben wird.
	 * Nach dem Ende der Generierung bleibt der Outputstream offen.
	 * @throws IllegalArgumentException Für ungültige Werte
	 * @throws SurveyDataDocumentGeneratorException Bei allgemeinen Fehlern
	 */
	public void generate(DataProvider dataProvider, OutputStream out)
			throws SurveyDataDocumentGeneratorException {
		// Passes no DatML/Raw version, metadata mapping or mapping. The cast selects the
		// MappingProvider overload, because a bare null would be ambiguous between the Mapping and
		// MappingProvider variants.
		generate(dataProvider, out, null, null, (MappingProvider) null);
	}
	
	/**
	 * Erzeugt das Lieferdatendokument zur gegebenen DatML/Raw-Version.
	 * Generiert wird nicht in einen String sondern direkt in den gegebenen
	 * Outputstream. Dieser wird <b>nicht</b> geschlossen!
	 * @param dataProvider Das Daten-Interface über das die Generierung
	 * die Daten erhält.
	 * @param out Der Outputstream in den das Dokument geschrieben wird.
	 * Nach dem Ende der Generierung bleibt der Outputstream offen.
	 * @param datMlRawVersion Die DatML/Raw-Version, kann <code>null</code> sein.
	 * @throws IllegalArgumentException Für ungültige Werte
	 * @throws SurveyDataDocumentGeneratorException Bei allgemeinen Fehlern
	 */
	public void generate(DataProvider dataProvider, OutputStream out, String datMlRawVersion)
			throws SurveyDataDocumentGeneratorException {
		// The cast on null selects the MappingProvider overload for the same reason as in the
		// two-argument variant.
		generate(dataProvider, out, datMlRawVersion, null, (MappingProvider) null);
	}
	
	/**
	 * Erzeugt das Lieferdatendokument zur gegebenen DatML/Raw-Version.
	 * Die SDFMeta-Beschreibung wird über die SDFMetaResourceProvider-Schnittstelle
	 * bezogen (vgl. {@link #setSDFMetaResourceProvider(SDFMetaResourceProvider)}).
	 * @param dataProvider Das Daten-Interface über das die Generierung
	 * die Daten erhält.
	 * @param out Der Outputstream in den das Dokument geschrieben wird.
	 * Nach dem Ende der Generierung bleibt der Outputstream offen.
	 * @param datMlRawVersion Die DatML/Raw-Version, kann <code>null</code> sein.
	 * @param metaMapping Das Metadaten-Mapping; wenn nicht <code>null</code>, wird es
	 * vor der Generierung gegen die SDFMeta-Beschreibung geprüft.
	 * @param mapping Das SDFDaten-Mapping, kann <code>null</code> sein.
	 */
	public void generate(
			DataProvider dataProvider, OutputStream out,
			String datMlRawVersion, MetaMapping metaMapping, Mapping mapping)
			throws SurveyDataDocumentGeneratorException {
		// Wraps a single mapping so that every message index gets the same one. A null mapping
		// stays a null provider.
		MappingProvider mappingProvider = null;
		if (mapping != null) {
			mappingProvider = new SimpleMappingProvider(mapping);
		}
		generate(dataProvider, out, datMlRawVersion, metaMapping, mappingProvider);
	}
	
	/**
	 * Erzeugt das Lieferdatendokument zur gegebenen DatML/Raw-Version.
	 * Die SDFMeta-Beschreibung wird über die SDFMetaResourceProvider-Schnittstelle
	 * bezogen (vgl. {@link #setSDFMetaResourceProvider(SDFMetaResourceProvider)}).
	 * @param dataProvider Das Daten-Interface über das die Generierung
	 * die Daten erhält.
	 * @param out Der Outputstream in den das Dokument geschrieben wird.
	 * Nach dem Ende der Generierung bleibt der Outputstream offen.
	 * @param datMlRawVersion Die DatML/Raw-Version, kann <code>null</code> sein.
	 * @param metaMapping Das Metadaten-Mapping; wenn nicht <code>null</code>, wird es
	 * vor der Generierung gegen die SDFMeta-Beschreibung geprüft.
	 * @param mappingProvider Liefert das SDFDaten-Mapping, kann <code>null</code> sein.
	 */
	public void generate(
			DataProvider dataProvider, OutputStream out,
			String datMlRawVersion, MetaMapping metaMapping, MappingProvider mappingProvider)
			throws SurveyDataDocumentGeneratorException {
		// Both checks run before any resource access, so an invalid call leaves out untouched.
		if (out == null) {
			throw new IllegalArgumentException("out ist erforderlich.");
		}
		if (dataProvider == null) {
			throw new IllegalArgumentException("dataProvider ist erforderlich.");
		}
		
		// A null version is passed through unchanged to the provider.
		SDFMetaResourceProvider sdfMetaResourceProvider = getSDFMetaResourceProvider();
		SDFMetaResource sdfMetaResource = null;
		try {
			sdfMetaResource = sdfMetaResourceProvider.getSDFMetaResource(datMlRawVersion);
		}
		catch (NoResourceFoundException e) {
			throw new SurveyDataDocumentGeneratorException("Es wurde keine SDFMetaBeschreibung gefunden.", e);
		}
		catch (RuntimeException e) {
			// The built-in provider wraps transfer, storage and response-status failures in
			// RuntimeException. They arrive here and become a
			// SurveyDataDocumentGeneratorException.
			throw new SurveyDataDocumentGeneratorException("Fehler beim Zugriff auf die SDFMeta-Ressourcenablage: " + e.toString() + ".", e);
		}
		
		MetaSDFMetabeschreibung sdfMetaBeschreibung = null;
		try {
			// Parsing the description can fail separately from locating it, hence its own message
			// naming the resource id.
			sdfMetaBeschreibung = sdfMetaResource.getSdfMetaBeschreibung();
		}
		catch (ResourceException e) {
			throw new SurveyDataDocumentGeneratorException("Fehler beim Parsen der SDFMeta-Ressource '" + sdfMetaResource.getResourceId() + "': " + e.toString() + ".", e);
		}
		
		// Den passenden Dokumenterzeuger suchen
		MetaSDFDokumenterzeuger documentBuilder = getDocumentbuilder(sdfMetaResource, sdfMetaBeschreibung, null, null);
		
		// The mapping check runs before the writer is created, so a faulty mapping fails without
		// writing any bytes. The exception text lists the check's findings.
		if (metaMapping != null) {
			MetaMappingCheck check = new MetaMappingCheck();
			MappingCheckResult checkResult = check.check(metaMapping, sdfMetaBeschreibung);
			if (!checkResult.isOk()) {
				String errorStr = checkResult.getErrorDescriptionString();
				throw new SurveyDataDocumentGeneratorException("Das gegebene Metadaten-Mapping ist nicht fehlerfrei:\n" + errorStr);
			}
		}
		
		// The output charset comes from the selected document builder, not from the caller. An
		// unsupported charset name fails before anything is written.
		String documentBuilderEncoding = documentBuilder.getEncoding();
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(out, documentBuilderEncoding));
		}
		catch (UnsupportedEncodingException e) {
			throw new SurveyDataDocumentGeneratorException("Das im Dokumenterzeuger definierte Encoding ('" + documentBuilderEncoding + "') wird nicht unterstützt.", e);
		}
		try {
			// The interpreter drives the whole write. The strict flags are derived here:
			// sdfValidationMode 10 gives true and 0 gives false. Runtime failures, including those
			// raised by the survey resource provider, are wrapped so that callers see one
			// exception type.
			documentBuilder.accept(new DocumentBuilderInterpreter(
					dataProvider,
					sdfMetaBeschreibung,
					writer,
					getSurveyResourceProvider(),
					this.sdfValidationMode == SDF_VALIDATION_MODE_STRICT,
					this.sdfMetaValidationMode == SDF_META_VALIDATION_MODE_STRICT,
					metaMapping,
					mappingProvider));
		}
		catch (DocumentBuilderInterpreter.DocumentbuilderInterpreterException e) {
			throw new SurveyDataDocumentGeneratorException(e.getMessage(), e);
		}
		catch (RuntimeException e) {
			throw new SurveyDataDocumentGeneratorException("Laufzeitfehler bei der Erzeugung des Lieferdatendokuments: " + e.toString() + ".", e);
		}
		
		try {
			// The BufferedWriter is flushed but not closed. Closing it would also close the
			// caller's stream, and skipping the flush could leave the end of the document in the
			// buffer.
			writer.flush();
		}
		catch (IOException e) {
			throw new SurveyDataDocumentGeneratorException("IOException beim Schreiben des Dokuments: " + e.getMessage() + ".", e);
		}
	}
	
	/**
	 * Returns the first builder, in the description's order, that matches. With documentType null
	 * that is simply the first builder. Otherwise it is the first whose type matches ignoring case
	 * and, if documentVersion is given, whose version matches exactly. generate passes both as
	 * null, so for builders [A, B] it returns A, and an empty list throws.
	 */
	private MetaSDFDokumenterzeuger getDocumentbuilder(SDFMetaResource sdfMetaResource, MetaSDFMetabeschreibung sdfMetabeschreibung, String documentType, String documentVersion)
			throws SurveyDataDocumentGeneratorException {
		MetaSDFDokumenterzeuger foundDocumentBuilder = null;
		
		Iterator it = sdfMetabeschreibung.getDokumenterzeuger();
		while (it.hasNext()) {
			MetaSDFDokumenterzeuger tmp = (MetaSDFDokumenterzeuger) it.next();
			if (documentType == null) {
				foundDocumentBuilder = tmp;
				break; // es soll einfach der erste aus der Liste genommen werden
			}
			else {
				if (tmp.getDokumentTyp().equalsIgnoreCase(documentType)) {
					if (documentVersion == null) {
						foundDocumentBuilder = tmp;
						break; // nimm den erstbesten Dokumenttyp
					}
					else {
						if (tmp.getDokumentVersion().equals(documentVersion)) {
							foundDocumentBuilder = tmp;
							break; // Version übereinstimmend gefunden
						}
					}
				}
			}
		}
		
		// The message names as much of the filter as was given, plus the resource id.
		if (foundDocumentBuilder == null) {
			String message = null;
			
			if (documentType != null && documentVersion != null) {
				message = "Es existiert kein Dokumenterzeuger für den Typ '" + documentType + "' und die Version '" + documentVersion + "' in der SDFMetaRessource '" + sdfMetaResource.getResourceId() + "'.";
			}
			else if (documentType != null) {
				message = "Es existiert kein Dokumenterzeuger für den Typ '" + documentType + "' in der SDFMetaRessource '" + sdfMetaResource.getResourceId() + "'.";
			}
			else {
				message = "Es existiert kein Dokumenterzeuger in der SDFMetaRessource '" + sdfMetaResource.getResourceId() + "'.";
			}
			
			throw new SurveyDataDocumentGeneratorException(message);
		}
		return foundDocumentBuilder;
	}
	
	/**
	 * Ends the JVM on every path: status 1 for no arguments, invalid arguments or failed
	 * generation, and status 0 after a successful run.
	 */
	public static void main(String[] args) {
		if (args == null || args.length == 0) {
			printHelp();
			// System.exit does not return, so the parsing below never sees an empty array.
			System.exit(1);
		}
		
		String mode = null;
		File inputFile = null;
		File outputFile = null;
		String userName = null;
		String password = null;
		File mappingFile = null;
		Mapping mapping = null;
		File metaMappingFile = null;
		MetaMapping metaMapping = null;
		String encoding = null;
		String csvSeparator = null;
		char csvSeparatorChar = DEFAULT_CSV_SEP;
		String csvQuote = null;
		char csvQuoteChar = DEFAULT_CSV_QUOTE;
		short sdfValidation = SDF_VALIDATION_MODE_FREE; // default
		String sdfValidationValue = null;
		String datMlRawVersion = null;
		Properties properties = null;
		
		try {
			String inputFilePath = null;
			String outputFilePath = null;
			String configFilePath = null;
			String mappingFilePath = null;
			String metaMappingFilePath = null;

			// Each recognized flag consumes the next argument as its value. Unrecognized arguments
			// are skipped silently, and a repeated flag overwrites the earlier value. Paths, mode,
			// encoding and CSV characters are trimmed, while user name, password, version and
			// validation value are kept verbatim.
			for(int i=0, len=args.length; i<len; i++) {
				String arg = args[i];
				int valueIndex = i + 1;
				if (ARG_MODE.equalsIgnoreCase(arg)) {
					// Throws if the flag is the last argument; for example, ['-mode'] fails with
					// 'Kein Wert für Parameter -mode!'.
					checkValueIndex(valueIndex, len, ARG_MODE);
					mode = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_INPUT_FILE.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_INPUT_FILE);
					inputFilePath = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_OUTPUT_FILE.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_OUTPUT_FILE);
					outputFilePath = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_CONFIG_FILE.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_CONFIG_FILE);
					configFilePath = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_USER_NAME.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_USER_NAME);
					userName = args[valueIndex];
					i++; // skip value
				}
				else if (ARG_PASSWORD.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_PASSWORD);
					password = args[valueIndex];
					i++; // skip value
				}
				else if (ARG_DATML_RAW_VERSION.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_DATML_RAW_VERSION);
					datMlRawVersion = args[valueIndex];
					i++; // skip value
				}
				else if (ARG_SDF_VALIDATION_MODE.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_SDF_VALIDATION_MODE);
					sdfValidationValue = args[valueIndex];
					i++; // skip value
				}
				else if (ARG_MAPPING.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_MAPPING);
					mappingFilePath = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_META_MAPPING.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_META_MAPPING);
					metaMappingFilePath = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_ENCODING.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_ENCODING);
					encoding = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_CSV_SEP.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_CSV_SEP);
					csvSeparator = args[valueIndex].trim();
					i++; // skip value
				}
				else if (ARG_CSV_QUOTE.equalsIgnoreCase(arg)) {
					checkValueIndex(valueIndex, len, ARG_CSV_QUOTE);
					csvQuote = args[valueIndex].trim();
					i++; // skip value
				}
			}
			
			// The mode is required and must equal one of ALL_MODES exactly.
			if (mode == null) {
				throw new IllegalArgumentException("Parameter " + ARG_MODE + " ist erforderlich!");
			}
			boolean modeOk = false;
			for (int i = 0, len = ALL_MODES.length; i < len; i++) {
				if (ALL_MODES[i].equals(mode)) {
					modeOk = true;
					break;
				}
			}
			if (!modeOk) {
				throw new IllegalArgumentException("Ungültiger Wert für Paramater " + ARG_MODE + ": " + mode + "!");
			}
			// CSV characters are only interpreted in csv mode. In properties mode, invalid values
			// for them are ignored.
			if (MODE_CSV.equals(mode)) {
				if (csvSeparator != null) {
					// The literal word TAB, case-sensitive, stands for a tab. Any other value must
					// be exactly one character: ',' gives a comma and ';;' is rejected.
					if (csvSeparator.equals("TAB")) {
						csvSeparatorChar = '\t';
					}
					else if (csvSeparator.length() == 1) {
						csvSeparatorChar = csvSeparator.charAt(0);
					}
					else {
						throw new IllegalArgumentException("Ungültiges CSV-Feldtrennerzeichen: " + csvSeparator);
					}
				}
				if (csvQuote != null) {
					if (csvQuote.length() == 1) {
						csvQuoteChar = csvQuote.charAt(0);
					}
					else {
						throw new IllegalArgumentException("Ungültiges CSV-Feldbegrenzerzeichen: " + csvQuote);
					}
				}
			}
			if (sdfValidationValue != null) {
				if (SDF_VALIDATION_MODE_FREE_PARAM.equals(sdfValidationValue)) {
					sdfValidation = SDF_VALIDATION_MODE_FREE;
				}
				else if (SDF_VALIDATION_MODE_STRICT_PARAM.equals(sdfValidationValue)) {
					sdfValidation = SDF_VALIDATION_MODE_STRICT;
				}
				else {
					throw new IllegalArgumentException("Ungültiger Wert für Parameter " + ARG_SDF_VALIDATION_MODE + ": " + sdfValidationValue);
				}
			}
			if (inputFilePath == null) {
				throw new IllegalArgumentException("Parameter " + ARG_INPUT_FILE + " ist erforderlich!");
			}
			inputFile = new File(inputFilePath);
			// isFile also rejects directories.
			if (!inputFile.isFile()) {
				throw new IllegalArgumentException("Die Eingabedatei '" + inputFile.getAbsolutePath() + "' existiert nicht!");
			}
			if (outputFilePath == null) {
				throw new IllegalArgumentException("Parameter " + ARG_OUTPUT_FILE + " ist erforderlich!");
			}
			// The output path is not checked here. The file is created or overwritten only when
			// generation starts.
			outputFile = new File(outputFilePath);
			
			File configFile = null;
			if (configFilePath != null) {
				configFile = new File(configFilePath);
				if (!configFile.isFile()) {
					throw new IllegalArgumentException("Die Konfigurationsdatei '" + configFile.getAbsolutePath() + "' existiert nicht!");
				}
			}
			
			// Properties.load on a byte stream reads ISO-8859-1. The stream is closed in finally,
			// and close errors are ignored.
			if (configFile != null) {
				FileInputStream fIn = null;
				try {
					fIn = new FileInputStream(configFile);
					properties = new Properties();
					properties.load(new BufferedInputStream(fIn));
				}
				finally {
					if (fIn != null) {
						try {
							fIn.close();
						}
						catch (Exception e) {
							// ignor
						}
					}
				}
			}
			
			if (mappingFilePath != null) {
				mappingFile = new File(mappingFilePath);
				if (!mappingFile.isFile()) {
					throw new IllegalArgumentException("Die Mappingdatei '" + mappingFile.getAbsolutePath() + "' existiert nicht.");
				}
			}
			if (metaMappingFilePath != null) {
				metaMappingFile = new File(metaMappingFilePath);
				if (!metaMappingFile.isFile()) {
					throw new IllegalArgumentException("Die MetaMappingdatei '" + metaMappingFile.getAbsolutePath() + "' existiert nicht.");
				}
			}
			// csv mode needs both mapping files. This is checked after the existence checks, so a
			// wrong path is reported first.
			if (MODE_CSV.equals(mode)) {
				if (mappingFile == null) {
					throw new IllegalArgumentException("Im Modus 'csv' muss per '" + ARG_MAPPING + "' eine SDFDaten-Mappingdatei angegeben werden.");
				}
				if (metaMappingFile == null) {
					throw new IllegalArgumentException("Im Modus 'csv' muss per '" + ARG_META_MAPPING + "' eine Metadaten-Mappingdatei angegeben werden.");
				}
			}
			if (mappingFile != null) {
				MappingParser mappingParser = new MappingParser();
				mapping = mappingParser.parse(mappingFile);
			}
			if (metaMappingFile != null) {
				MappingsParser mappingsParser = new MappingsParser();
				// The parse result is cast to MetaMapping. A file that parses to another type
				// raises ClassCastException, which the Throwable handler below reports.
				metaMapping = (MetaMapping) mappingsParser.parse(metaMappingFile);
			}
		}
		catch (DocumentBuilderInterpreter.DocumentbuilderInterpreterException e) {
			// Argument errors print only their message followed by the usage text, then exit with
			// status 1.
			System.err.println(e.getMessage());
			printHelp();
			System.exit(1);
		}
		catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			printHelp();
			System.exit(1);
		}
		catch (Throwable e) {
			// Other failures during parsing, such as I/O errors while reading the configuration or
			// mapping files, print a stack trace instead of the usage text.
			e.printStackTrace();
			System.exit(1);
		}

		OutputStream out = null;
		FileInputStream csvFIn = null;
		Throwable error = null;
		try {
			// Command-line user name and password override the configuration's client entries, but
			// only when a configuration file was given. Without one, they are not used.
			if (properties != null) {
				if (userName != null) {
					properties.setProperty("client.username", userName);
				}
				if (password != null) {
					properties.setProperty("client.password", password);
				}
			}
			// Without properties, the generator uses a default ResourceConfig.
			SurveyDataDocumentGenerator generator = createGenerator(properties);
			generator.setSDFValidationMode(sdfValidation);
			
			DataProvider dataProvider = null;
			// properties mode loads the whole input file as key/value pairs and hands them to a
			// MapDataProvider.
			if (MODE_PROPERTIES.equals(mode)) {
				Properties values = null;
				FileInputStream fIn = null;
				try {
					fIn =  new FileInputStream(inputFile);
					values = new Properties();
					values.load(new BufferedInputStream(fIn));
				}
				finally {
					if (fIn != null) {
						try {
							fIn.close();
						}
						catch (Exception e) {
							// ignor
						}
					}
				}
				dataProvider = new MapDataProvider(values);
			}
			else if (MODE_CSV.equals(mode)) {
				// In csv mode the input stream is opened here and kept open until generation has
				// finished.
				csvFIn = new FileInputStream(inputFile);
				Reader reader = null;
				// Without -encoding, InputStreamReader uses the platform default charset.
				if (encoding == null) {
					reader = new BufferedReader(new InputStreamReader(csvFIn));
				}
				else {
					reader = new BufferedReader(new InputStreamReader(csvFIn, encoding));
				}
				dataProvider = new CsvDataProvider(reader, csvSeparatorChar, csvQuoteChar, mapping);
			}
			else {
				throw new IllegalArgumentException("Unbekannter Modus '" + mode + "'.");
			}
			
			// The output file is only opened after the data provider is ready, so input errors
			// leave an existing output file untouched.
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			generator.generate(dataProvider, out, datMlRawVersion, metaMapping, mapping);
			// The generator leaves the stream open, so main closes it here. Setting out to null
			// keeps the error handler from closing it a second time.
			out.close();
			out = null;
			System.out.println("Generierung erfolgreich durchgeführt.");
			
			if (csvFIn != null) {
				try {
					csvFIn.close();
					csvFIn = null;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch (Throwable e) {
			// The recorded error sets the exit status. A partially written output stream is then
			// closed, and close failures are ignored.
			error = e;
			System.err.println("Fehler bei der Generierung: " + e.getMessage());
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				}
				catch (Exception e1) {
					// ignor
				}
			}
		}
		finally {
			// Covers the failure path, where the success-path close was not reached. On success,
			// csvFIn is already null.
			if (csvFIn != null) {
				try {
					csvFIn.close();
				}
				catch (Throwable e) {
					// ignor
				}
			}
		}
		
		System.exit(error == null ? 0 : 1);
	}
	
	/**
	 * valueIndex is i + 1, so a value equal to the array length means the flag was the last
	 * argument.
	 */
	private static void checkValueIndex(int valueIndex, int argLength, String paramName) {
		if (valueIndex >= argLength) {
			throw new IllegalArgumentException("Kein Wert für Parameter " + paramName + " angegeben!");
		}
	}
	
	/**
	 * Both branches build a generator. Only with properties is a ResourceConfig derived from them.
	 */
	private static SurveyDataDocumentGenerator createGenerator(Properties properties) {
		SurveyDataDocumentGenerator generator = null;
		
		if (properties != null) {
			generator = new SurveyDataDocumentGenerator();
			ResourceConfig resourceConfig = getResourceConfig(properties);
			generator.setResourceConfig(resourceConfig);
		}
		else {
			generator = new SurveyDataDocumentGenerator();
		}
		
		return generator;
	}
	
	/**
	 * Reads the resourceconfig.* keys into a fresh ResourceConfig, and absent keys leave that
	 * object's own defaults. An autoupdate value counts as true for '1' or 'true' in any case
	 * after trimming, so 'TRUE' enables it while 'yes' or '0' disables it. A client is attached
	 * only when an auto-update is enabled. Null properties yield a default configuration.
	 */
	public static ResourceConfig getResourceConfig(Properties properties) {
		ResourceConfig resourceConfig = null;
		
		if (properties != null) {
			String property = null;
			resourceConfig = new ResourceConfig();
			
			Boolean surveyAutoUpdate = null;
			property = properties.getProperty("resourceconfig.survey.autoupdate");
			if (property != null) {
				property = property.trim();
				if ("1".equals(property) || "true".equalsIgnoreCase(property)) {
					surveyAutoUpdate = Boolean.TRUE;
				}
				else {
					surveyAutoUpdate = Boolean.FALSE;
				}
			}
			if (surveyAutoUpdate != null) {
				resourceConfig.setSurveyAutoUpdate(surveyAutoUpdate);
			}
			
			property = properties.getProperty("resourceconfig.survey.dir");
			if (property != null) {
				property = property.trim();
				resourceConfig.setSurveyDir(property);
			}
			
			Boolean sdfMetaAutoUpdate = null;
			property = properties.getProperty("resourceconfig.sdfmeta.autoupdate");
			if (property != null) {
				property = property.trim();
				if ("1".equals(property) || "true".equalsIgnoreCase(property)) {
					sdfMetaAutoUpdate = Boolean.TRUE;
				}
				else {
					sdfMetaAutoUpdate = Boolean.FALSE;
				}
			}
			if (sdfMetaAutoUpdate != null) {
				resourceConfig.setSdfMetaAutoUpdate(sdfMetaAutoUpdate);
			}
			
			property = properties.getProperty("resourceconfig.sdfmeta.dir");
			if (property != null) {
				property = property.trim();
				resourceConfig.setSdfMetaDir(property);
			}
			
			// Credentials are required for survey or SDF-Meta auto-update, and empty strings count
			// as missing.
			if (resourceConfig.isSurveyAutoUpdate() || resourceConfig.isSdfMetaAutoUpdate()) {
				String username = properties.getProperty("client.username");
				String password = properties.getProperty("client.password");
				
				if (username == null || username.length() == 0) {
					throw new IllegalArgumentException("Die Benutzerkennung wurde nicht angegeben.");
				}
				if (password == null || password.length() == 0) {
					throw new IllegalArgumentException("Das Passwort wurde nicht angegeben.");
				}
				
				// The password is handed over as a char array, and the whole property set is
				// passed along with the credentials.
				Client client = new Client(username, password.toCharArray(), properties);
				resourceConfig.setClient(client);
			}
		}
		else {
			resourceConfig =  new ResourceConfig();
		}
		
		return resourceConfig;
	}
	
	/**
	 * Prints the usage text to standard output. Modes and validation values come from the same
	 * arrays that main validates against, so the help stays in step with them.
	 */
	private static void printHelp() {
		System.out.println("Usage:");
		System.out.println("java " + SurveyDataDocumentGenerator.class.getName() + " <Paramater...>");
		System.out.println();
		System.out.println("Liste aller moeglichen Parameter:");
		System.out.println();
		System.out.print(" " + ARG_MODE + " ");
		for (int i = 0, len = ALL_MODES.length; i < len; i++) {
			if (i > 0) {
				System.out.print("|");
			}
			System.out.print(ALL_MODES[i]);
		}
		System.out.println();
		System.out.println(" " + ARG_INPUT_FILE + " <Eingabedatei>");
		System.out.println(" " + ARG_OUTPUT_FILE + " <Ausgabedatei>");
		System.out.println(" [" + ARG_MAPPING + " <SDFDaten-Mappingdatei>]");
		System.out.println("                    Muss im Modus '" + MODE_CSV + "' zwingend angegeben werden.");
		System.out.println(" [" + ARG_META_MAPPING + " <Metadaten-Mappingdatei>]");
		System.out.println("                    Muss im Modus '" + MODE_CSV + "' zwingend angegeben werden.");
		System.out.println(" [" + ARG_ENCODING + " <Encoding der CSV-Datei im Mode '" + MODE_CSV + "'>]");
		System.out.println("                    Standardmaessig wird das Encoding der Plattform verwendet.");
		System.out.println(" [" + ARG_CSV_SEP +" <Feldtrenner der CSV-Datei>]");
		System.out.println("                    Erlaubt ist ein beliebiges Zeichen oder TAB fuer Tabulator.");
		System.out.println("                    Standardmaessig wird '" + DEFAULT_CSV_SEP +"' verwendet.");
		System.out.println(" [" + ARG_CSV_QUOTE +" <Feldbegrenzer der CSV-Datei>]");
		System.out.println("                    Erlaubt ist ein beliebiges Zeichen.");
		System.out.println("                    Standardmaessig wird '" + DEFAULT_CSV_QUOTE +"' verwendet.");
		System.out.println(" [" + ARG_CONFIG_FILE + " <Konfigurationsdatei>]");
		System.out.println(" [" + ARG_USER_NAME + " <Benutzername>]");
		System.out.println(" [" + ARG_PASSWORD + " <Passwort>]");
		System.out.print(" [" + ARG_SDF_VALIDATION_MODE + " ");
		for (int i=0, len=SDF_VALIDATION_MODE_PARAMS.length; i<len; i++) {
			if (i>0) {
				System.out.print("|");
			}
			System.out.print(SDF_VALIDATION_MODE_PARAMS[i]);
		}
		System.out.println("]");
		System.out.println("                    Standard ist '" + SDF_VALIDATION_MODE_FREE_PARAM + "'.");
		System.out.println(" [" + ARG_DATML_RAW_VERSION + " <DatML/RAW-Version im Format ##.## (zurzeit nur 2.0 und 2.1)>]");
	}
	
	/**
	 * Non-static inner class, so each lookup goes through the enclosing generator's
	 * getResourceManager and follows later configuration changes. The manager's checked transfer,
	 * storage and response-status exceptions are rethrown unchecked, while
	 * NoResourceFoundException passes through.
	 */
	private class GeneratorSurveyResourceProvider implements SurveyResourceProvider {
		public GeneratorSurveyResourceProvider() {
			super();
		}

		@Override
		public SurveyResource getSurveyResource(String statId, String reportingPeriod, String collector)
				throws NoResourceFoundException {
			SurveyResource sdf;
			try {
				sdf = getResourceManager().getSdfResource(statId, reportingPeriod, collector);
			}
			catch (TransferProtocolException e) {
				throw new RuntimeException(e);
			}
			catch (ResourceStorageException e) {
				throw new RuntimeException(e);
			}
			catch (ResponseStatusException e) {
				throw new RuntimeException(e);
			}
			return sdf;
		}
	}
	
	/**
	 * Same delegation for SDFMeta descriptions. NoResourceFoundException passes through and
	 * generate reports it as a missing description, while the wrapped exceptions reach generate's
	 * RuntimeException handler.
	 */
	private class GeneratorSDFMetaResourceProvider implements SDFMetaResourceProvider {
		public GeneratorSDFMetaResourceProvider() {
			super();
		}
		
		@Override
		public SDFMetaResource getSDFMetaResource(String datMlRawVersion)
				throws NoResourceFoundException {
			SDFMetaResource sdfMeta;
			try {
				sdfMeta = getResourceManager().getSdfMetaResource(datMlRawVersion);
			}
			catch (TransferProtocolException e) {
				throw new RuntimeException(e);
			}
			catch (ResourceStorageException e) {
				throw new RuntimeException(e);
			}
			catch (ResponseStatusException e) {
				throw new RuntimeException(e);
			}
			return sdfMeta;
		}
	}
	
	/**
	 * Ignores messageIndex and returns the same mapping for every message.
	 */
	private class SimpleMappingProvider implements MappingProvider {
		private final Mapping mapping;
		
		public SimpleMappingProvider(Mapping mapping) {
			this.mapping = mapping;
		}

		@Override
		public Mapping getMapping(int messageIndex) {
			return this.mapping;
		}
	}
}
