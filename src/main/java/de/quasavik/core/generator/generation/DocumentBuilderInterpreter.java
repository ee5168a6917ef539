/*
 * Builds one output document by walking a document-generator template tree as a visitor and
 * writing template text and program output to a BufferedWriter. visitSDFDokumenterzeuger is the
 * entry point: it fixes the escape method and timestamp, creates the stacks, collects the
 * document-level meta values and visits the start template. Template calls dispatch on their
 * structure names to loops over messages, records, the help-features group, meta field groups and
 * SDF fields or field groups. Each loop pushes a structure descriptor, a data provider and an
 * element onto parallel stacks, visits the nested template and pops them again. Template
 * executions bind parameters and arguments into a fresh interpreter context whose console is the
 * writer, and arguments resolve references against the tops of those stacks. The two strict flags
 * add value-range checks, occurrence checks and condition evaluation; failures surface as
 * unchecked exceptions, mostly DocumentbuilderInterpreterException.
 */
package de.quasavik.core.generator.generation;

import de.quasavik.core.connect.IncompleteRequestException;
import de.quasavik.core.connect.transfer.CoreCommunicationInterface;
import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.generator.DataProvider;
import de.quasavik.core.generator.DescriptorFactory;
import de.quasavik.core.generator.FieldDescriptor;
import de.quasavik.core.generator.MappingProvider;
import de.quasavik.core.generator.StructureDescriptor;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingCheck;
import de.quasavik.core.map.MappingCheckResult;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.map.model.SelectorBinding;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.ResourceException;
import de.quasavik.core.resource.SurveyResource;
import de.quasavik.core.resource.SurveyResourceProvider;
import de.statspez.pleditor.generator.interpreter.ClassificationFactory;
import de.statspez.pleditor.generator.interpreter.DefaultClassificationFactory;
import de.statspez.pleditor.generator.interpreter.InterpreterContext;
import de.statspez.pleditor.generator.interpreter.ProgramInterpreter;
import de.statspez.pleditor.generator.interpreter.SimpleDataset;
import de.statspez.pleditor.generator.meta.MetaProgram;
import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.pleditor.generator.runtime.InvalidValue;
import de.statspez.pleditor.generator.runtime.Value;
import de.statspez.pleditor.generator.runtime.ValueFactory;
import de.statspez.sdf.generator.interpreter.SDFFieldDescriptorFactory;
import de.statspez.sdf.generator.meta.MetaCustomSDFBedingung;
import de.statspez.sdf.generator.meta.MetaCustomSDFDokumenterzeuger;
import de.statspez.sdf.generator.meta.MetaCustomSDFMerkmal;
import de.statspez.sdf.generator.meta.MetaCustomSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.MetaCustomSDFTemplateAufruf;
import de.statspez.sdf.generator.meta.MetaCustomSDFTemplateAusfuehrung;
import de.statspez.sdf.generator.meta.MetaCustomSDFTemplateProgramm;
import de.statspez.sdf.generator.meta.SDFElement;
import de.statspez.sdf.generator.meta.SDFMetaElementVisitor;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegungsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFDokumenterzeuger;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplate;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateArgument;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAufruf;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusfuehrung;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusgabe;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateParameter;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateProgramm;
import de.statspez.sdf.generator.meta.generated.MetaStatspezObjekt;
import de.statspez.sdf.generator.meta.util.SDFStructureHelper;
import de.statspez.sdf.generator.util.SDFUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interpreter Klasse zum Durchlaufen der Template-Struktur eines Dokumenterzeugers und zum Schreiben des Dokuments.
 * 
 * Mit accept() wird die Elementstruktur durchquert. visitXXXX Methoden muessen die jeweiligen Knotentypen entsprechend
 * verarbeiten.
 */
public class DocumentBuilderInterpreter implements SDFMetaElementVisitor
{
    // Konstanten für Spezialfeldreferenzen
    private static final String SPECIAL_REF_PRAEFIX = "#";
    /**
     * Every special reference begins with "#"; visitSDFTemplateArgument compares the name, value,
     * uuid, index, sdf, encoding and sdfmeta references by exact equality and tries the datetime
     * pattern only when none of them matches, so any other "#" reference is rejected as unknown.
     */
    private static final String REF_NAME = SPECIAL_REF_PRAEFIX + "name"; // Der Name des SDF-Elements auf
                                                                         // dem Stack.
    private static final String REF_VALUE = SPECIAL_REF_PRAEFIX + "value"; // Der Wert des Merkmals auf dem Stack.
    /**
     * The index reference resolves by the index kind of the field group on top of the SDF stack: a
     * 1-based position for kind 2, a "name(...)" expression built from the group's index variable
     * for kind 3, and no value for any other kind.
     */
    private static final String REF_INDEX = SPECIAL_REF_PRAEFIX + "index"; // Der Index der aktuellen
                                                                           // SDF-Merkmalsgruppe auf dem
                                                                           // Stack
    private static final String REF_DATETIME_REGEX = SPECIAL_REF_PRAEFIX + "datetime\\((.+)\\)"; // Aktuelle
                                                                                                 // Datum
                                                                                                 // und
                                                                                                 // Zeit
    private static final Pattern REF_DATETIME_PATTERN = Pattern.compile(REF_DATETIME_REGEX); // Aktuelle
                                                                                             // Datum
                                                                                             // und
                                                                                             // Zeit
                                                                                             // REGEX-Pattern

    private static final String REF_SDF_RESSOURCE_ID = SPECIAL_REF_PRAEFIX + "sdf"; // Die Ressource-ID der
                                                                                    // aktuellen SDF-Datei
    private static final String REF_SDF_META_RESSOURCE_ID = SPECIAL_REF_PRAEFIX + "sdfmeta"; // Der Prozedurcode der
                                                                                             // SDFMeta-Beschreibung.
    private static final String REF_DOCUMENT_ENCODING = SPECIAL_REF_PRAEFIX + "encoding"; // Das Encoding des
                                                                                          // Dokumenterzeugers
    private static final String REF_UUID = SPECIAL_REF_PRAEFIX + "uuid"; // Die UUID (wird derzeit nicht belegt)

    // Konstanten für Vorgabeorder-Auswahl
    private static final String FOR_SDF_MERKMAL = "sdf:includeVariable";
    /**
     * The structure names of a template call are compared with these strings by equals, so they
     * must match exactly; the variable and variable-group names may also appear together as a pair
     * of two names in either order, which selects the combined walk.
     */
    private static final String FOR_SDF_MERKMALSGRUPPE = "sdf:includeVariableGroup";
    private static final String FOR_RECORD = "sdf:dataGroup";
    private static final String FOR_MESSAGE = "messageMetadataGroup";
    private static final String FOR_HELPFEATURES = "sdf:messageDataGroup";

    /**
     * createEscapeMethod compares the generator's output method with this name ignoring case; it
     * is the only method accepted, so "XML" and "xml" both select XmlEscapeMethod.
     */
    private static final String METHOD_XML = "xml";

    /**
     * Used only to trace a failing condition evaluation, with its exception, before it is rethrown
     * as a DocumentbuilderInterpreterException carrying the field path.
     */
    private static ClientLogger LOG = ClientLogger.getLogger(DocumentBuilderInterpreter.class);

    private MetaSDFMetabeschreibung sdfMetaBeschreibung;
    /**
     * Receives literal template text and the console output of template programs, interleaved in
     * traversal order; this class writes to it but does not flush or close it, which is left to
     * the caller.
     */
    private BufferedWriter writer;

    /**
     * Bottom entry of dataProviderStack; messages are looked up through the provider on top of
     * that stack, which is this one while no message is open.
     */
    private DataProvider rootDataProvider;

    private SurveyResourceProvider surveyResourceProvider;
    /**
     * In SDF strict mode the #value reference is range-checked, record counts per output group are
     * enforced, conditions of fields and field groups are evaluated before they are entered, and
     * missing required values or group instances are reported.
     */
    private boolean sdfStrictMode;
    /**
     * In meta strict mode a resolved meta field argument is range-checked when it has a value or
     * when its reference's required attribute is 2; the flag is also handed to each
     * SDFMetaDataCollector.
     */
    private boolean sdfMetaStrictMode;
    /**
     * Passed to each SDFMetaDataCollector and used in getSDFMetaMerkmalDescriptor to find the
     * custom name and CSV position of the message meta fields.
     */
    private MetaMapping metaMapping;
    private final MappingProvider mappingProvider;
    /**
     * Replaced at the start of each message by the mapping for that message's index when
     * mappingProvider is non-null, and otherwise left as it is; the mapping check, help-feature
     * collection, record collection and selector lookup read it.
     */
    private Mapping currentMapping;

    /**
     * Both are set once in visitSDFDokumenterzeuger: the encoding is returned by the #encoding
     * reference, and the escape method is applied to every non-null referenced argument value
     * unless its escaping type is 2.
     */
    private String documentBuilderEncoding;
    private EscapeMethod escapeMethod;

    /**
     * One program interpreter is shared by template programs, condition checks and value-range
     * checks; each call passes its own context, so the interpreter carries no per-call state here.
     */
    private ProgramInterpreter interpreter = new ProgramInterpreter();
    /**
     * Set only while visitSDFTemplateAusfuehrung runs and cleared afterwards; parameter, argument
     * and program visits write into or run in it, so they need an execution in progress.
     */
    private InterpreterContext templateAusfuehrungInterpreterContext;

    // Werte der SDFMeta-Merkmale des Dokuments
    private Map documentMetaDataValues;

    /**
     * Set when a message's survey resource is loaded and reset to null after the message; the #sdf
     * reference, record selection and the minimum-count check read them, so both are usable only
     * inside a message.
     */
    private SurveyResource currentDatmlSdfSource;
    private MetaErhebungsbeschreibung currentErhebungsbeschreibung;

    // Stacks für die einzelnen Ebenen
    private Stack dataProviderStack;
    /**
     * Top entry is the descriptor of the innermost open structure: message, record, meta field
     * group or SDF field-group instance; new descriptors take it as parent and error messages use
     * its path.
     */
    private Stack structureDescriptorStack;

    /**
     * Top entry supplies the meta field values for plain argument references and for the
     * meta-group precondition: the document values at first, then each message's values while that
     * message is open.
     */
    private Stack sdfMetaDataProviderStack;
    /**
     * Top entry supplies SDF field values: the collected values of the current record, or the
     * help-feature values of the message while the help-features template runs.
     */
    private Stack sdfDataProviderStack;
    /**
     * Top entry is the SDF element being handled, an output group, field group or field; the
     * #name, #value and #index references and the field walk cast it to the type they expect.
     */
    private Stack sdfStack;

    // Stack und Aktueller Wert des Merkmals
    private Stack mmgrIndexStack; // der Stack der Indices der aktuellen Merkmalsgruppenhierarchie
    /**
     * Together with mmgrIndexStack it describes the open field-group nesting; getMmgrHierarchy
     * builds condition paths from it, and the condition field-descriptor factory reads both stacks
     * to address fields inside repeated groups.
     */
    private Stack mmgrStack; // der Stack der aktuellen Merkmalsgruppenhierarchie
    /**
     * Set before a field's template runs and reset to null right after, so it holds a value only
     * while the template of a field that has a value is running.
     */
    private String sdfMerkmalValue; // der aktuelle Wert des SDF-Merkmals

    // Map von Ausgabegruppennamen zu den Feldbedingungen ihrer Merkmale
    private Map recordFieldConditionsForAusgabegruppe;

    /**
     * Top entry is the meta output group or meta field group in which plain argument references
     * and meta group names are looked up: the document group at the bottom, the message group
     * above it, then nested meta field groups.
     */
    private Stack sdfMetaStack;

    // Interpreter für Bedingungen
    private InterpreterContext conditionalFieldsInterpreterContext;
    /**
     * Created per message from that message's survey description and told the current output
     * group, and where needed the open field-group structure and level, before each condition is
     * evaluated.
     */
    private SDFFieldDescriptorFactory conditionalFieldsFieldDescriptorFactory;
    /**
     * Map from dotted field path to ConditionInfo for the output group currently processed; it is
     * set for each record and for the help-features template and is null in between.
     */
    private Map currentFieldConditions;

    // Für die Beilagen
    private Map helpFeaturesFieldConditions;
    /**
     * The output group whose data attribute is 2 in the current survey description; its values are
     * collected once per message, and every record of that message starts from a copy of them.
     */
    private MetaSDFAusgabegruppe helpFeaturesAusgabegruppe;
    private Map helpFeatureValues;
    /**
     * Wraps helpFeatureValues under the message descriptor for the help-features template call.
     */
    private DataProvider helpFeatureValuesDataProvider;

    /**
     * Taken once per document, so every #datetime reference in one document formats the same
     * instant, however long the traversal takes.
     */
    private Date documentDate;

    /**
     * Reused by checkMerkmalValue for every checked value: the value is put under the field name,
     * the field's specification runs against it, and the map is cleared after a passing check.
     */
    private Map valueCheckMap;
    private SimpleDataset valueCheckDataset;
    private InterpreterContext valueCheckInterpreterContext;

    /**
     * Konstruktor.
     * 
     * @param rootDataProvider
     *            ein DataProvider der sich auf das Wurzelelement der Eingabedaten bezieht
     * @param sdfMetaBeschreibung
     *            die SDFMeta-Beschreibung
     * @param writer
     *            der BufferedWriter, auf welchen die Daten geschrieben werden
     * @param surveyResourceProvider
     *            der SurveyResourceProvider liefert zu den SDF-Kennungen die SurveyResource.
     * @param sdfStrictMode
     *            gibt an, ob die SDF-Merkmale streng geprüft werden (Wertebereich, Pflichtfelder, Häufigkeiten)
     * @param sdfMetaStrictMode
     *            gibt an, ob die SDFMeta-Merkmale streng geprüft werden
     */
    public DocumentBuilderInterpreter(DataProvider rootDataProvider,
                                      MetaSDFMetabeschreibung sdfMetaBeschreibung,
                                      BufferedWriter writer,
                                      SurveyResourceProvider surveyResourceProvider,
                                      boolean sdfStrictMode,
                                      boolean sdfMetaStrictMode,
                                      MetaMapping metaMapping,
                                      MappingProvider mappingProvider)
    {
        // Only stores the arguments; the stacks and contexts are created in
        // visitSDFDokumenterzeuger, which therefore has to be the first visit on a new instance.
        this.rootDataProvider = rootDataProvider;
        this.sdfMetaBeschreibung = sdfMetaBeschreibung;
        this.writer = writer;

        this.surveyResourceProvider = surveyResourceProvider;
        this.sdfStrictMode = sdfStrictMode;
        this.sdfMetaStrictMode = sdfMetaStrictMode;
        this.metaMapping = metaMapping;
        this.mappingProvider = mappingProvider;
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFDokumenterzeuger(de.statspez.sdf.generator.meta.generated.MetaSDFDokumenterzeuger)
     */
    public void visitSDFDokumenterzeuger(MetaSDFDokumenterzeuger dokumenterzeuger)
    {
        // An unknown output method fails here, before any text is written to the document.
        documentBuilderEncoding = dokumenterzeuger.getEncoding();
        String method = dokumenterzeuger.getMethode();
        this.escapeMethod = createEscapeMethod(method);

        documentDate = new Date(); // unveraenderliches Datum

        // Daten-Element vorbereiten
        this.dataProviderStack = new Stack();
        // The root provider is pushed first and stays at the bottom; templateAufrufMessage reads
        // the top entry, which is this one at document level.
        this.dataProviderStack.push(rootDataProvider);
        this.structureDescriptorStack = new Stack();

        // SDF-Element
        this.sdfStack = new Stack();
        this.sdfDataProviderStack = new Stack();

        // SDFMeta-Element
        this.sdfMetaDataProviderStack = new Stack();

        this.mmgrIndexStack = new Stack();
        this.mmgrStack = new Stack();

        // DataProvider für Wertüberprüfung
        valueCheckMap = new HashMap();
        // The value-check dataset and context are built once per document and reused for each
        // checked value instead of being created per check.
        valueCheckDataset = new SimpleDataset(valueCheckMap);
        valueCheckInterpreterContext = new InterpreterContext();
        valueCheckInterpreterContext.setSatz(valueCheckDataset);

        // Traversierung starten
        MetaSDFMetaAusgabegruppe dokumentAusgabegruppe = sdfMetaBeschreibung.getDokumentAusgabegruppe();

        // DataProvider für die SDFMeta-Merkmale des Dokuments bestimmen
        this.documentMetaDataValues = new HashMap();
        // The document level has no structure descriptor, so null is passed; the collector reads
        // the document meta fields from the root provider into documentMetaDataValues.
        SDFMetaDataCollector dokumentMetaDataCollector = new SDFMetaDataCollector(null /* structureDescriptor */, 
                        (DataProvider) this.dataProviderStack.peek(), this.documentMetaDataValues, metaMapping, sdfMetaStrictMode);
        dokumentAusgabegruppe.accept(dokumentMetaDataCollector);

        this.sdfMetaStack = new Stack();
        // Pushed so plain references in the start template resolve against the document meta
        // fields; message calls later push their own group and values on top of these entries.
        this.sdfMetaStack.push(dokumentAusgabegruppe);
        this.sdfMetaDataProviderStack.push(new SubMapDataProvider(documentMetaDataValues, null /* structureDescriptor */));

        // The generator must be the custom subtype, which carries the resolved start template; any
        // other type fails the cast.
        MetaSDFTemplate startTemplate = ((MetaCustomSDFDokumenterzeuger) dokumenterzeuger).getStartTemplate();
        startTemplate.accept(this);

        // Popped in reverse order of pushing, which leaves both meta stacks empty after the
        // document has been written.
        this.sdfMetaStack.pop();
        this.sdfMetaDataProviderStack.pop();
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFMetaAusgabegruppe(de.statspez.sdf.generator.meta.generated.MetaSDFMetaAusgabegruppe)
     */
    public void visitSDFMetaAusgabegruppe(MetaSDFMetaAusgabegruppe ausgabegruppe)
    {
        // Nichts zu tun.
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFMetaFeldReferenz(de.statspez.sdf.generator.meta.generated.MetaSDFMetaFeldReferenz)
     */
    public void visitSDFMetaFeldReferenz(MetaSDFMetaFeldReferenz feldReferenz)
    {
        // Nichts zu tun.
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFMetaMerkmal(de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmal)
     */
    public void visitSDFMetaMerkmal(MetaSDFMetaMerkmal merkmal)
    {
        // Nichts zu tun.
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFMetaMerkmalsgruppe(de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe)
     */
    public void visitSDFMetaMerkmalsgruppe(MetaSDFMetaMerkmalsgruppe merkmalsgruppe)
    {
        // Nichts zu tun.
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFMetabeschreibung(de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung)
     */
    public void visitSDFMetabeschreibung(MetaSDFMetabeschreibung metabeschreibung)
    {
        // Nichts zu tun.
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFTemplate(de.statspez.sdf.generator.meta.generated.MetaSDFTemplate)
     */
    public void visitSDFTemplate(MetaSDFTemplate template)
    {
        // Statements are visited in their listed order and text is written as each one is visited,
        // so that order is exactly the order of the text in the document.
        Iterator it = template.getAnweisungen();
        while (it.hasNext())
        {
            SDFElement element = (SDFElement) it.next();
            element.accept(this);
        } // while
    }

    /**
     * Computes one argument value and stores it in the running execution's context: a literal Wert
     * is used as is, otherwise the reference is resolved, optionally range-checked, escaped and
     * wrapped. For example, a reference to a meta field holding "A&B" becomes "A&amp;B", while a
     * literal "A&B" stays unescaped, and a null result becomes the interpreter's invalid value.
     */
    public void visitSDFTemplateArgument(MetaSDFTemplateArgument argument)
    {
    	// Escaping and range checks apply only to referenced values; a literal value skips both,
    	// because escape and doCheckValue are only set inside the reference branch.
    	boolean escape = false;
    	short escapingType = argument.getEscapingTyp();
        String argumentName = argument.getName();
        String value = argument.getWert();
        String ref = argument.getReferenz();
        boolean doCheckValue = false;
        MetaSDFMerkmal checkValueMerkmal = null;
        // A reference is resolved only when no literal value is given; when both are null the
        // argument becomes the invalid value.
        if (value == null && ref != null)
        {
        	// Escaping-Typ 2 schaltet das Escaping für dieses Argument ab
        	if (escapingType != 2)
        	{
        		escape = true;
        	}
        	String dynValue;
            if (ref.startsWith(SPECIAL_REF_PRAEFIX))
            {
                if (REF_NAME.equals(ref))
                {
                    // Spezialreferenz auf Namen einer Gruppe
                    SDFElement sdfElement = (SDFElement) sdfStack.peek();
                    // The #name reference works for any named element on the SDF stack: fields and
                    // field groups through MetaStatspezObjekt, output groups through their own
                    // name; anything else is an error.
                    if (sdfElement instanceof MetaStatspezObjekt)
                    {
                        dynValue = ((MetaStatspezObjekt) sdfElement).getName(); // derzeitig
                                                                                          // aktuelle
                                                                                          // Element
                    } 
                    else if (sdfElement instanceof MetaSDFAusgabegruppe)
                    {
                        dynValue = ((MetaSDFAusgabegruppe) sdfElement).getName(); // derzeitig
                                                                                            // aktuelle
                                                                                            // Element
                    } 
                    else
                    {
                        throw new IllegalStateException("Nicht unterstützes Element auf dem SDFStack: '"
                                + sdfElement.getClass() + "'.");
                    }
                } 
                else if (REF_VALUE.equals(ref))
                {
                    // Spezialreferenz auf aktuellen Merkmalswert
                    MetaSDFMerkmal sdfMerkmal = (MetaSDFMerkmal) sdfStack.peek();
                    // The top of sdfStack must be a field here because of the cast; its value
                    // comes from sdfMerkmalValue, and it is range-checked against that field only
                    // in SDF strict mode.
                    dynValue = sdfMerkmalValue;
                    checkValueMerkmal = sdfMerkmal;
                    doCheckValue = sdfStrictMode;
                } 
                else if (REF_UUID.equals(ref))
                {
                	// Wird derzeit nicht belegt.
                	dynValue = null;
                } 
                else if (REF_INDEX.equals(ref))
                {
                    // Spezialreferenz auf Index der aktuellen SDF-Merkmalsgruppe
                    MetaSDFMerkmalsgruppe merkmalsgruppe = (MetaSDFMerkmalsgruppe) sdfStack.peek();
                    // The position comes from the descriptor of the current group instance, which
                    // the field-group walk pushes for each repetition.
                    StructureDescriptor structureDescriptor = (StructureDescriptor) structureDescriptorStack.peek();
                    Integer index = structureDescriptor.getIndex();
                    String indexAttrValue = null;
                    short mmgrIndex = merkmalsgruppe.getIndex();
                    // Example: for the first repetition the descriptor index is 0, and kind 2
                    // yields "1"; kind 3 yields "name(" plus the index variable plus ")"
                    // regardless of position; any other kind leaves the value null.
                    switch (mmgrIndex)
                    {
                    case 2:
                        indexAttrValue = (index != null) ? String.valueOf(index.intValue() + 1) : null ; // Wert 1-basiert
                        break;
                    case 3:
                        indexAttrValue = "name(" + merkmalsgruppe.getIndexVariable() + ")";
                        break;
                    default:
                    	// Nichts zu tun.
                    } // switch
                    
                    dynValue = indexAttrValue;
                } 
                else if (REF_SDF_RESSOURCE_ID.equals(ref))
                {
                	// Die SDF-Ressourcen-ID
                	dynValue = currentDatmlSdfSource.getResourceId();
                } 
                else if (REF_DOCUMENT_ENCODING.equals(ref))
                {
                	// Das Encoding des Dokumenterzeugers
                	dynValue = documentBuilderEncoding;
                } 
                else if (REF_SDF_META_RESSOURCE_ID.equals(ref))
                {
                	// Der Prozedurcode der SDFMeta-Beschreibung
                	dynValue = sdfMetaBeschreibung.getProzedurCode();
                } 
                else
                {
                    // Spezialreferenz Zeit
                	Matcher m = REF_DATETIME_PATTERN.matcher(ref);
                	// The whole reference must match: "#datetime(yyyyMMdd)" captures "yyyyMMdd"
                	// and formats documentDate with it; an invalid pattern makes SimpleDateFormat
                	// throw IllegalArgumentException, and any other "#" reference is rejected
                	// below.
                	if (m.matches())
                	{
                    	String dateFormatPattern = m.group(1);
                    	// The formatter uses the JVM default locale, so month or day names in the
                    	// pattern follow that locale.
                    	SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
                    	dynValue = dateFormat.format(documentDate);
                	}
                	else
                	{
                        throw new DocumentbuilderInterpreterException("Unbekannte spezielle Argument-Referenz: '" + ref
                                + "'.");
                	}
                }
            } 
            else
            {
                // Normale Feldreferenz: SDFMeta-Merkmal der aktuellen SDFMeta-Merkmalsgruppe oder -Ausgabegruppe
                SDFElement parentSdfMetaElement = (SDFElement) sdfMetaStack.peek();
                // A plain reference names a meta field directly inside the meta group on top of
                // sdfMetaStack; only that group's own field references are searched, not nested or
                // enclosing groups.
                MetaSDFMetaFeldReferenz sdfMetaFeldReferenz = null;
                if (parentSdfMetaElement instanceof MetaSDFMetaMerkmalsgruppe)
                {
                    sdfMetaFeldReferenz = findSDFMetaMerkmalReferenz((MetaSDFMetaMerkmalsgruppe)parentSdfMetaElement, ref);
                } 
                else if (parentSdfMetaElement instanceof MetaSDFMetaAusgabegruppe)
                {
                    sdfMetaFeldReferenz = findSDFMetaMerkmalReferenz((MetaSDFMetaAusgabegruppe)parentSdfMetaElement, ref);
                } 
                else
                {
                    throw new IllegalStateException(
                            "Keine MetaSDFMetaMerkmalsgruppe oder MetaSDFMetaAusgabegruppe auf dem SDFMetaStack.");
                }

                if (sdfMetaFeldReferenz != null)
                {
                    // Merkmalswert bestimmen
                    MetaSDFMetaMerkmal sdfMetaMerkmal =  (MetaSDFMetaMerkmal)sdfMetaFeldReferenz.getKlasse();
                    // The value comes from the meta provider on top of its stack, addressed by a
                    // descriptor whose parent is the innermost open structure, or null at document
                    // level before any structure is open.
                    DataProvider dataProvider = (DataProvider) sdfMetaDataProviderStack.peek();
                    StructureDescriptor structureDescriptor = (StructureDescriptor) (structureDescriptorStack.empty() ? 
                        	null : structureDescriptorStack.peek());
                    FieldDescriptor metaFieldDescriptor = DescriptorFactory.createMetaFieldDescriptor(structureDescriptor , sdfMetaMerkmal, null, null);
                    dynValue = dataProvider.getFieldValue(metaFieldDescriptor);
                    checkValueMerkmal = sdfMetaMerkmal;
                    // Example: in meta strict mode an empty optional field is not checked, but an
                    // empty field whose required attribute is 2 is checked, so its specification
                    // decides whether null is allowed.
                    if (sdfMetaStrictMode && (dynValue != null || 2 == sdfMetaFeldReferenz.getAttributRequired()))
                    {
                    	doCheckValue = true;
                    }
                } 
                else
                {
                    throw new DocumentbuilderInterpreterException("Kein MetaSDFMetaMerkmal mit dem Namen '" + ref
                            + "' gefunden.");
                }
            }
            
            // The resolved value takes the place of the absent literal; from here literal and
            // referenced values take the same path.
            value = dynValue;
        }
        
        // The check runs on the raw value before escaping, so specifications see the data as
        // delivered, not the XML form.
        if (doCheckValue)
        {
        	checkMerkmalValue(checkValueMerkmal, value);
        }
        
        Value o;
        if (value == null)
        {
            // A null value becomes the invalid value instead of leaving the variable unset, so it
            // also overwrites any default set for the parameter of the same name.
            o = InvalidValue.instance();
        } 
        else
        {
        	if (escape)
        	{
        		value = escapeMethod.escape(value);
        	}
        	
            // Only non-null values are escaped, and only after the range check has passed.
            o = ValueFactory.instance().valueFor(value);
        }

        // Arguments are visited after the parameters in visitSDFTemplateAusfuehrung, so this value
        // overrides the default of the parameter with the same name.
        templateAusfuehrungInterpreterContext.setVariableValue(argumentName, o);
    }

    /**
     * Runs the field's specification program against the single value and throws when it returns
     * false; the field must be one of the two custom field types, which carry the specification,
     * or the cast fails.
     */
    private void checkMerkmalValue(MetaSDFMerkmal merkmal, String value)
    {
    	boolean sdf = false;
    	MetaProgram metaProgramm;
    	// The flag only selects "SDF" or "SDFMeta" in the error message.
    	if (merkmal instanceof MetaCustomSDFMerkmal)
    	{
    		sdf = true;
    		metaProgramm = ((MetaCustomSDFMerkmal)merkmal).getSpecification();
    	}
    	else
    	{
    		metaProgramm = ((MetaCustomSDFMetaMerkmal)merkmal).getSpecification();
    	}
        
        // A field without specification accepts every value, null included, and the check map
        // stays untouched.
        if (metaProgramm != null)
        {
        	// A fresh classification factory per check registers only this field's value range,
        	// under the group's own value string, so the specification can test against it and no
        	// range of an earlier field remains.
        	ClassificationFactory classificationFactory = new DefaultClassificationFactory();
        	MetaAuspraegungsgruppe auspraegungsgruppe = merkmal.getKlasseWertebereich();
        	if (auspraegungsgruppe != null)
        	{
                ClassificationGroup classificationGroup = 
                	SDFFieldDescriptorFactory.createClassificationGroup(auspraegungsgruppe);
                classificationFactory.registerClassificationGroup(classificationGroup.value().asString(), classificationGroup);
        	}
            valueCheckInterpreterContext.setClassificationFactory(classificationFactory);
            
            String merkmalName = merkmal.getName();
            // The value is stored under the field name in valueCheckMap, the map given to
            // valueCheckDataset, which is the record the specification reads from.
            valueCheckMap.put(merkmalName, value);
            
            // The current field tells the specification which field it is checking.
            valueCheckInterpreterContext.setCurrentField(SDFFieldDescriptorFactory.createSimpleFieldDescriptor(merkmal));
            
            // The boolean result of the specification decides; false means the value is outside
            // the defined range.
            boolean isValid = interpreter.execute(metaProgramm, valueCheckInterpreterContext).asBoolean();
            if (!isValid)
            {
                StructureDescriptor structureDescriptor = (StructureDescriptor) 
                	(structureDescriptorStack.empty() ? null : structureDescriptorStack.peek());
                // Example: a field "X" under a descriptor with path P is reported as "P.X"; at
                // document level, with no descriptor open, only "X".
                String path = (structureDescriptor == null ? merkmalName : structureDescriptor.getPathString() + "." + merkmalName);
                throw new DocumentbuilderInterpreterException("Der Wert "
                        + ((value == null) ? "null" : "'"+value+"'")
                        + " des "+(sdf?"SDF":"SDFMeta")+"-Merkmals '" + path  + "' liegt nicht im definierten Wertebereich.");
            }
            
            // Reached only when the check passed, so the next check starts with an empty map.
            valueCheckMap.clear();
        }
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFTemplateAufruf(de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAufruf)
     */
    public void visitSDFTemplateAufruf(MetaSDFTemplateAufruf aufruf)
    {
        // Aktuelle Vorgabeordner bestimmen
    	MetaCustomSDFTemplateAufruf customAufruf = (MetaCustomSDFTemplateAufruf) aufruf;
        // Dispatch: no structure name runs the call's template in place; one iterating name
        // selects fields, field groups, records or messages; one non-iterating name selects the
        // help features or a meta group path; two iterating names are accepted only as the field
        // and field-group pair; every other combination produces no output.
        boolean isIteration = customAufruf.isIteration();
        String[] templateStrukturen = customAufruf.getTemplateStrukturen();
        MetaSDFTemplate template = customAufruf.getTemplate();

        if (templateStrukturen != null && templateStrukturen.length > 0)
        {
            // Es gibt templateStrukturen...
            if (templateStrukturen.length > 1)
            {
                // ...aber es sind mehr als eine.
                if (templateStrukturen.length == 2 && isIteration)
                {
                    // ...und es sind genau zwei => es werden wiederholende Merkmale
                    // und Merkmalsgruppen verarbeitet
                    String templateStruktur1 = templateStrukturen[0];
                    String templateStruktur2 = templateStrukturen[1];
                    // The pair may be listed in either order and selects the combined walk, which
                    // uses a separate template for each kind.
                    if ((FOR_SDF_MERKMAL.equals(templateStruktur1) && FOR_SDF_MERKMALSGRUPPE.equals(templateStruktur2))
                            || (FOR_SDF_MERKMAL.equals(templateStruktur2) && FOR_SDF_MERKMALSGRUPPE
                                    .equals(templateStruktur1)))
                    {
                        templateAufrufSDFMerkmalAndSDFMerkmalsgruppe(customAufruf);
                    } 
                    else
                    {
                        // Nichts zu tun.
                    }
                } 
                else
                {
                    // Nichts zu tun.
                }
            } 
            else if (templateStrukturen.length == 1)
            {
                // Es ist genau eine templateStruktur vorhanden...
                String templateStruktur = templateStrukturen[0];
                // An iterating single name that matches none of the four constants produces no
                // output.
                if (isIteration)
                {
                    // ...und sie ist iterierend.
                    if (FOR_SDF_MERKMAL.equals(templateStruktur))
                    {
                        // Es werden wiederholende Merkmale verarbeitet.
                        templateAufrufSDFMerkmal(customAufruf);
                    } 
                    else if (FOR_SDF_MERKMALSGRUPPE.equals(templateStruktur))
                    {
                        // Es werden wiederholende Merkmalsgruppen verarbeitet.
                        templateAufrufSDFMerkmalsgruppe(customAufruf);
                    } 
                    else if (FOR_RECORD.equals(templateStruktur))
                    {
                        // Es werden wiederholende Sätze verarbeitet
                    	templateAufrufSatz(customAufruf, template);
                    } 
                    else if (FOR_MESSAGE.equals(templateStruktur))
                    {
                        // Es werden wiederholende Nachrichten verarbeitet
                    	templateAufrufMessage(customAufruf, template);
                    }
                } 
                else
                {
                	// Any other non-iterating name is taken as a dotted meta field-group path, so
                	// a misspelt name fails there as an unknown group rather than being ignored.
                	if (FOR_HELPFEATURES.equals(templateStruktur))
                	{
                        templateAufrufHelpFeatures(customAufruf, template);
                	}
                	else
                	{
                        // Es wird genau eine statische SDFMeta-Merkmalsgruppe(n)-Hierarchie verarbeitet.
                		// Der Name der Merkmalsgruppe ist anzugeben.
                    	templateAufrufSDFMetaMerkmalsgruppe(customAufruf, templateStruktur, template);
                	}
                }
            } 
            else
            {
                // Nichts zu tun.
            }
        } 
        else
        {
            // Es sind keine templateStrukturen vorhanden, also das Template direkt anwenden.
            if (template != null)
            {
                // -> Das Elternelement hat eine Zuweisung für diesen Unterknoten
                template.accept(this);
            } 
            else
            {
                // -> Das Elternelement hat keine Zuweisung für diesen Unterknoten
                // Nichts zu tun.
            }
        }
    }

    /**
     * Bildet die MessageMetadataGruppe für alle Nachrichten.
     * 
     * @param aufruf
     * @param template
     */
    private void templateAufrufMessage(MetaCustomSDFTemplateAufruf aufruf, MetaSDFTemplate template)
    {
        // Messages are read from the top provider by index 0, 1, 2 and so on until it returns
        // null, so message indices must be contiguous; each message sets up its meta values,
        // checks its ids, loads its survey description, mapping and help features, runs the
        // template and resets everything.
        DataProvider rootDataProvider = (DataProvider) this.dataProviderStack.peek();
        int index = 0;
        DataProvider messageDataProvider = null;
        do
        {
        	// The descriptor built for each index is the same one later used as parent for records
        	// and meta fields of that message.
        	StructureDescriptor messageDescriptor = DescriptorFactory.createMessageDescriptor(index);
        	messageDataProvider = rootDataProvider.getDataProvider(messageDescriptor);
            if (messageDataProvider != null)
            {
                // The finally block closes the message provider even when a check or the template
                // throws, but it does not pop the stacks.
                try
                {
                    // Structure and data are pushed first so the meta collector and all nested
                    // calls see this message as their parent.
                    this.structureDescriptorStack.push(messageDescriptor);
                    this.dataProviderStack.push(messageDataProvider);
                    
                    // SDFMeta-Merkmale der Nachricht
                    MetaSDFMetaAusgabegruppe nachrichtAusgabegruppe = sdfMetaBeschreibung.getNachrichtAusgabegruppe();
                    
                    // DataProvider für die SDFMeta-Merkmale der Nachricht bestimmen.
                    Map nachrichtMetaDataValues = new HashMap();
                    // The message meta field values are collected from the message provider into a
                    // fresh map, then exposed through a SubMapDataProvider on top of the meta
                    // stacks.
                    SDFMetaDataCollector nachrichtMetaDataCollector = new SDFMetaDataCollector(
                    			messageDescriptor, messageDataProvider, nachrichtMetaDataValues, metaMapping, sdfMetaStrictMode);
                    nachrichtAusgabegruppe.accept(nachrichtMetaDataCollector);
                    
                    this.sdfMetaStack.push(nachrichtAusgabegruppe);
                    DataProvider nachrichtMetaDataProvider = new SubMapDataProvider(nachrichtMetaDataValues, messageDescriptor);
                    this.sdfMetaDataProviderStack.push(nachrichtMetaDataProvider);
                    
                    // StatistikID der Nachricht bestimmen und pruefen
                    FieldDescriptor statIdDescriptor = getStatIdDescriptor(messageDescriptor, nachrichtAusgabegruppe);
                    // The statistic id, reference period and collector are read through the
                    // message meta provider with descriptors that carry any custom name and CSV
                    // position from the meta mapping; a missing field definition in the meta group
                    // is a configuration error.
                    if (statIdDescriptor == null)
                    {
                        throw new DocumentbuilderInterpreterException("Das StatistikId-SDFMetaMerkmal existiert nicht.");
                    }
                    String statId = nachrichtMetaDataProvider.getFieldValue(statIdDescriptor);
                    try
                    {
                    	// checkStatisticID rejects an invalid id with IncompleteRequestException,
                    	// which is rewrapped with the offending value in the message.
                    	CoreCommunicationInterface.checkStatisticID(statId);
                    }
                    catch (IncompleteRequestException e)
                    {
                        throw new DocumentbuilderInterpreterException("Ungueltige StatistikID '"+statId+"'.", e);
                    }
                    
                    // Berichtszeitraum der Nachricht bestimmen und umwandeln
                    FieldDescriptor referencePeriodDescriptor = getReferencePeriodDescriptor(messageDescriptor, nachrichtAusgabegruppe);
                    if (referencePeriodDescriptor == null)
                    {
                        throw new DocumentbuilderInterpreterException("Das Berichtszeitraum-SDFMetaMerkmal existiert nicht.");
                    }
                    String berichtszeitraum = nachrichtMetaDataProvider.getFieldValue(referencePeriodDescriptor);
                    // Example: "2023Q2" converts to "233002"; an unconvertible period throws here,
                    // before any survey resource is looked up.
                    String referencePeriod = convertBzrToEidReferencePeriod(berichtszeitraum);
                    
                    // Berichtsempfaenger der Nachricht bestimmen und pruefen
                	FieldDescriptor collectorDescriptor = getCollectorDescriptor(messageDescriptor, nachrichtAusgabegruppe);
                    if (collectorDescriptor == null)
                    {
                        throw new DocumentbuilderInterpreterException("Das Berichtsempfaenger-SDFMetaMerkmal existiert nicht.");
                    }
                    String collector = nachrichtMetaDataProvider.getFieldValue(collectorDescriptor);
                    try
                    {
                    	CoreCommunicationInterface.checkCollector(collector);
                    }
                    catch (IncompleteRequestException e)
                    {
                        throw new DocumentbuilderInterpreterException("Ungueltiger Berichtsempfaenger '"+collector+"'.", e);
                    }

                    // SurveyResource der Nachricht bestimmen
                    SurveyResource sdfSource = null;
                	try
                	{
                		// The three values select the survey resource; when none exists the error
                		// names all three.
                		sdfSource = surveyResourceProvider.getSurveyResource(statId, referencePeriod, collector);
                	}
                	catch (NoResourceFoundException e)
                	{
                        throw new DocumentbuilderInterpreterException("Keine Erhebungsbeschreibung für '"+getErhebungParamString(statId, referencePeriod, collector)+"' gefunden.", e);
                	}
                	
                    // Erhebungsbeschreibung der SDF-Datei laden
                	try
                	{
                        // Loading the description can fail with ResourceException; the two fields
                        // are assigned only when it succeeds.
                        this.currentErhebungsbeschreibung = sdfSource.getErhebungsbeschreibung();
                        this.currentDatmlSdfSource = sdfSource;
                	}
                	catch (ResourceException e)
                	{
                        throw new DocumentbuilderInterpreterException("Fehler beim Parsen der Erhebungsbeschreibung '"+sdfSource.getResourceId()+"': "+e.toString(), e);
                	}
                	
                	// Mapping ermitteln
                	if (mappingProvider != null)
                	{
                		// The mapping is chosen by the same index as the message.
                		currentMapping = mappingProvider.getMapping(index);
                	}
                		
                	// Mapping auf Fehler uberpruefen
                	if (currentMapping != null)
                	{
	                	// The mapping is checked against the loaded description before any record
	                	// is read, and all errors are reported together in one exception.
	                	MappingCheck mappingCheck = new MappingCheck();
	                    MappingCheckResult checkResult = mappingCheck.check(currentMapping, currentErhebungsbeschreibung);
	                    if (!checkResult.isOk())
	                    {
	                    	String error = checkResult.getErrorDescriptionString();
	                    	throw new DocumentbuilderInterpreterException("Das gegebene Mapping ist nicht fehlerfrei:\n"+error);
	                    }
                	}
                	
                	// Beilagen werden vorbereitet
                    helpFeatureValues = new HashMap();
                    // Help-feature values are collected once per message from the message
                    // provider, and each record later starts from a copy of this map.
                    MetaSDFAusgabesatz ausgabesatz = currentErhebungsbeschreibung.getAusgabesatz();
                    Iterator ausgabegruppenIt = ausgabesatz.getAusgabegruppen();
                    if (ausgabegruppenIt != null)
                    {
                        while (ausgabegruppenIt.hasNext())
                        {
                            MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe) ausgabegruppenIt.next();
                            short attributDaten = ausgabegruppe.getAttributDaten();
                            // Attribut-Daten 2 kennzeichnet die Beilagen-Ausgabegruppe
                            if (2 == attributDaten)
                            {
                                // When more than one group has data attribute 2, the last one is
                                // kept as the help-features group, while the values of each such
                                // group go into the same map.
                                helpFeaturesAusgabegruppe = ausgabegruppe;
                                CollectConditionInfoTraverser collectConditionsTraverser = 
                                    new CollectConditionInfoTraverser(ausgabegruppe);
                                // Alle bedingten Merkmale der Beilagen-Ausgabegruppe in einer Map zusammenfassen.
                                helpFeaturesFieldConditions = collectConditionsTraverser.collectConditionInfo();

                                CollectRecordDataTraverser collectRecordDataTraverser = new CollectRecordDataTraverser(
                                        messageDescriptor, messageDataProvider, currentMapping, helpFeatureValues);
                                ausgabegruppe.accept(collectRecordDataTraverser);
                            }
                        }
                    }
                    // Created even when no help-features group exists, in which case it serves an
                    // empty map.
                    helpFeatureValuesDataProvider = new SubMapDataProvider(helpFeatureValues, messageDescriptor);

                    // Variablen zur Bedingungsauswertung vorbereiten.
                    conditionalFieldsInterpreterContext = new InterpreterContext();
                    // Conditions of this message are evaluated in a context that knows every
                    // classification group of the description, so conditions can test values
                    // against them.
                    conditionalFieldsFieldDescriptorFactory = new SDFFieldDescriptorFactory(currentErhebungsbeschreibung);
                    Iterator iter = conditionalFieldsFieldDescriptorFactory.getClassificationGroups();
                    while (iter != null && iter.hasNext())
                    {
                        ClassificationGroup classGroup = (ClassificationGroup) iter.next();
                        conditionalFieldsInterpreterContext.registerClassificationGroup(classGroup.value().asString(),
                                classGroup);
                    }
                    conditionalFieldsInterpreterContext.setFieldDescriptorFactory(conditionalFieldsFieldDescriptorFactory);
                    
                    // Conditions per output group are cached by group name for this message only,
                    // because each message can use a different description.
                    recordFieldConditionsForAusgabegruppe = new HashMap();
                    
                    // Alle Kinder durchlaufen.
                    template.accept(this);

                    // Alles zurücksetzen.
                    recordFieldConditionsForAusgabegruppe = null;
                    // Teardown mirrors the setup in reverse order; the index is advanced only
                    // after a complete message.
                    this.sdfMetaDataProviderStack.pop();
                    this.sdfMetaStack.pop();

                    this.structureDescriptorStack.pop();
                    this.dataProviderStack.pop();

                    // Alles zurücksetzen.
                    helpFeaturesFieldConditions = null;
                    currentErhebungsbeschreibung = null;
                    currentDatmlSdfSource = null;
                    conditionalFieldsInterpreterContext = null;
                    conditionalFieldsFieldDescriptorFactory = null;
                    helpFeaturesAusgabegruppe = null;
                    helpFeatureValues = null;
                    helpFeatureValuesDataProvider = null;
                    index++;
                } 
                finally
                {
                	// Runs on every exit from the try block, so each message provider that was
                	// returned is closed once.
                	messageDataProvider.close();
                }
            } // if
        } 
        while (messageDataProvider != null); // do

    }
    
    /**
     * Used only for the error message when no survey resource is found.
     */
    private String getErhebungParamString(String statId, String referencePeriod, String collector)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("StatistikId: ").append(statId);
        buffer.append(", Berichtszeitraum: ").append(referencePeriod);
        buffer.append(", Berichtsempfänger: ").append(collector);
        return buffer.toString();
    }

    /*
     * Wandelt einen Berichtszeitraum (JJJJ, JJJJHn, JJJJSn, JJJJQn, JJJJWnn, JJJJMM oder JJJJMMTT) in den
     * Berichtszeitraum der EID um: zweistelliges Jahr, eine Ziffer fuer den Typ (0 Jahr, 1 Halbjahr, 2 Semester,
     * 3 Quartal, 4 Monat, 5 Woche, 6 Tag im Jahr) und eine dreistellige, mit Nullen aufgefuellte Nummer.
     */
    public static String convertBzrToEidReferencePeriod(String berichtszeitraum)
    {
        // Worked examples: "2023" gives "230000", "2023H2" gives "231002", "2023W05" gives
        // "235005", "202304" gives "234004", and "20230301" is day 60 of the year, giving
        // "236060". Anything unconvertible, including null, throws
        // DocumentbuilderInterpreterException.
        StringBuffer referencePeriod = new StringBuffer(6);
        try 
        {
            int bzrLength = berichtszeitraum.length();
            // Strings of fewer than four characters fall through and leave the buffer empty, which
            // is rejected below.
            if (bzrLength > 3)
            {
                String year = berichtszeitraum.substring(0,4);
                // A non-digit year throws NumberFormatException, caught below; a year of zero,
                // such as "0000", is rejected.
                int yearInt = Integer.parseInt(year); 
                if (yearInt > 0) 
                {
                    // Keeps the last two digits, e.g. "2023" gives "23", so years a century apart
                    // produce the same prefix.
                    String yearTwoDigit = year.substring(2);
                    if (bzrLength > 4)
                    {
                        // The fifth character selects the format; anything other than H, S or Q is
                        // treated as a month or a day unless it is W.
                        char check = berichtszeitraum.charAt(4);
                        if (check == 'H')
                        {
                            // Halbjahr: JJ1NNN
                            if (bzrLength == 6)
                            {
                                // With length 6 the number is the single sixth character; only 1
                                // and 2 are accepted, so "2023H3" produces nothing.
                                int halfOfYear = Integer.parseInt(berichtszeitraum.substring(5));
                                if (halfOfYear == 1 || halfOfYear == 2)
                                {
                                    referencePeriod.append(yearTwoDigit);
                                    referencePeriod.append("1");
                                    appendWithZeroFill(referencePeriod, halfOfYear, 3);
                                } 
                                // Can not be converted.
                            } 
                            // Can not be converted.
                        }
                        else if (check == 'S')
                        {
                            // Semester: JJ2NNN
                            if (bzrLength == 6)
                            {
                                int semester = Integer.parseInt(berichtszeitraum.substring(5));
                                if (semester == 1 || semester == 2)
                                {
                                    referencePeriod.append(yearTwoDigit);
                                    referencePeriod.append("2");
                                    appendWithZeroFill(referencePeriod, semester, 3);
                                } 
                                // Can not be converted.
                            } 
                            // Can not be converted.
                        }
                        else if (check == 'Q')
                        {
                            // Quartal: JJ3NNN
                            if (bzrLength == 6)
                            {
                                // Only quarters 1 to 4 are accepted; "2023Q5" produces nothing.
                                int quarter = Integer.parseInt(berichtszeitraum.substring(5));
                                if (quarter > 0 && quarter < 5)
                                {
                                    referencePeriod.append(yearTwoDigit);
                                    referencePeriod.append("3");
                                    appendWithZeroFill(referencePeriod, quarter, 3);
                                } 
                                // Can not be converted.
                            } 
                            // Can not be converted.
                        }
                        else if (check == 'W')
                        {
                            // Woche: JJ5NNN.
                            if (bzrLength == 7)
                            {
                                // Length 7 gives a two-digit week, e.g. "2023W05" gives 5; week 00
                                // and weeks above 53 produce nothing.
                                int week = Integer.parseInt(berichtszeitraum.substring(5));
                                if (week > 0 && week <= 53)
                                {
                                    Calendar calendar = new GregorianCalendar(Locale.GERMAN);

                                    // Ungueltige Angaben fuehren bei der Berechnung zu einer Exception
                                    calendar.setLenient(false);
                                
                                    calendar.set(Calendar.YEAR, yearInt);
                                    calendar.set(Calendar.WEEK_OF_YEAR, week);
                                    // The get call makes the non-lenient calendar compute its
                                    // fields, which is when an invalid year and week combination
                                    // raises an exception; its result is not used and the week
                                    // number itself is written.
                                    calendar.get(Calendar.WEEK_OF_YEAR);
                                
                                    referencePeriod.append(yearTwoDigit);
                                    referencePeriod.append("5");
                                    appendWithZeroFill(referencePeriod, week, 3);
                                } 
                                // Can not be converted.
                            } 
                            // Can not be converted.
                        }
                        else
                        {
                            if (bzrLength == 6)
                            {
                                // Monat: JJ4NNN.
                                int month = Integer.parseInt(berichtszeitraum.substring(4));
                                // The month is the two characters after the year, e.g. "202304"
                                // gives 4 and "234004"; "202313" produces nothing and "2023X1"
                                // fails to parse.
                                if (month > 0 && month <= 12)
                                {
                                    referencePeriod.append(yearTwoDigit);
                                    referencePeriod.append("4");
                                    appendWithZeroFill(referencePeriod, month, 3);
                                } 
                                // Can not be converted.
                            } 
                            else if (bzrLength == 8)
                            {
                                // Tag im Jahr: JJ6NNN.
                                int month = Integer.parseInt(berichtszeitraum.substring(4, 6));
                                // An eight-character date is split into month and day; the range
                                // check here only catches obviously invalid numbers.
                                int day = Integer.parseInt(berichtszeitraum.substring(6));
                                if (month > 0 && month <= 12 && day > 0 && day <= 31)
                                {
                                    Calendar calendar = new GregorianCalendar(Locale.GERMAN);

                                    // Ungueltige Angaben fuehren bei der Berechnung zu einer Exception
                                    calendar.setLenient(false);

                                    calendar.set(Calendar.YEAR, yearInt);
                                    calendar.set(Calendar.MONTH, month - 1);
                                    calendar.set(Calendar.DAY_OF_MONTH, day);
                                    // The non-lenient calendar rejects dates such as "20230231"
                                    // when the day of year is computed; for "20240301" the leap
                                    // day makes the day of year 61, giving "246061".
                                    int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                                    referencePeriod.append(yearTwoDigit);
                                    referencePeriod.append("6");
                                    appendWithZeroFill(referencePeriod, dayOfYear, 3);
                                } 
                                // Can not be converted.
                            } 
                            // Can not be converted.
                        } // if
                    } 
                    else
                    {
                        // Jahr.
                        if (bzrLength == 4)
                        {
                            // A bare year such as "2023" gives "230000".
                            referencePeriod.append(yearTwoDigit);
                            referencePeriod.append("0");
                            referencePeriod.append("000");
                        } 
                        // Can not be converted.
                    } // else      
                } 
                // Can not be converted.
            } 
            // Can not be converted.
        }
        catch (RuntimeException e)
        {
            // NumberFormatException, the calendar's IllegalArgumentException and a
            // NullPointerException for a null period all end here, with the original exception as
            // cause.
            throw new DocumentbuilderInterpreterException("Ungültiger Berichtszeitraum '" + berichtszeitraum + "': "+e.toString(), e);
        }

        // An empty buffer means no branch produced a code, for example "2023H3" or "20231", so the
        // period is rejected.
        if (referencePeriod.length() == 0)
        {
            throw new DocumentbuilderInterpreterException("Ungültiger Berichtszeitraum '" + berichtszeitraum + "'.");
        }

        return referencePeriod.toString();
    }
    
    /**
     * Left-pads the number with zeros to the given length: 5 with length 3 gives "005"; a number
     * already as long or longer is appended unchanged, e.g. 1234 stays "1234".
     */
    private static void appendWithZeroFill(StringBuffer buffer, int number, int length)
    {
        String numberStr = String.valueOf(number);
        int zeroFillCount = length - numberStr.length();
        for (int i = 0; i < zeroFillCount; i++)
        {
            buffer.append('0');
        }
        buffer.append(numberStr);
    }

    /**
     * 
     * @param aufruf
     * @param sdfMetaMerkmalsgruppeHierarchie
     *            die durch Punkte getrennten Namen der SDFMeta-Merkmalsgruppen
     * @param template
     */
    private void templateAufrufSDFMetaMerkmalsgruppe(MetaCustomSDFTemplateAufruf aufruf, String sdfMetaMerkmalsgruppeHierarchie, MetaSDFTemplate template)
    {
    	// Precondition kind of the call; only kind 2 makes running the template depend on the
    	// data.
    	short applyType = aufruf.getVorbedingung();
    	
        // Name der Merkmalsgruppe(n)-Hierarchie
        String[] metaMerkmalsGruppenNamen = sdfMetaMerkmalsgruppeHierarchie.split("\\.");
        
        // Example: "A.B" is split into "A" and "B"; "B" is looked up inside "A", which is looked
        // up inside the meta group currently on top of sdfMetaStack.
        for (int i = 0, len = metaMerkmalsGruppenNamen.length; i < len; ++i)
        {
        	String metaMerkmalsgruppeName = metaMerkmalsGruppenNamen[i];
        	
        	// Each level pushes its group onto sdfMetaStack, so the next name is searched inside
        	// the group just pushed.
        	SDFElement parentSdfMetaElement = (SDFElement) sdfMetaStack.peek();
	        MetaSDFMetaMerkmalsgruppe sdfMetaMmgr = null;
	        if (parentSdfMetaElement instanceof MetaSDFMetaMerkmalsgruppe)
	        {
	            sdfMetaMmgr = findSDFMetaMerkmalsgruppe((MetaSDFMetaMerkmalsgruppe) parentSdfMetaElement, metaMerkmalsgruppeName);
	        } 
	        else if (parentSdfMetaElement instanceof MetaSDFMetaAusgabegruppe)
	        {
	            sdfMetaMmgr = findSDFMetaMerkmalsgruppe((MetaSDFMetaAusgabegruppe) parentSdfMetaElement,
	                    metaMerkmalsgruppeName);
	        } 
	        else
	        {
	            throw new IllegalStateException("Keine MetaSDFMetaMerkmalsgruppe oder MetaSDFMetaAusgabegruppe auf dem Stack.");
	        }
	        
	        if (sdfMetaMmgr != null)
	        {
	            this.sdfMetaStack.push(sdfMetaMmgr);
	            // Each level's descriptor takes the previous level's descriptor as parent, or null
	            // at document level where no structure is open.
	            StructureDescriptor parentDescriptor = (StructureDescriptor) (this.structureDescriptorStack.empty() ? 
	            		null : this.structureDescriptorStack.peek());
	            StructureDescriptor sdfMetaMmgrDescriptor = DescriptorFactory.createMetaMmgrDescriptor(parentDescriptor, sdfMetaMmgr, null, null, null, null);
	            this.structureDescriptorStack.push(sdfMetaMmgrDescriptor);
	        } 
	        else
	        {
	            throw new DocumentbuilderInterpreterException("Keine MetaSDFMetaMerkmalsgruppe mit dem Namen '"
	                    + metaMerkmalsgruppeName + "' gefunden.");
	        }
        }

        // Ausführung
        boolean invokeTemplate;
        if (applyType == 2)
        {
            // Vorbedingung ist Erfühllt, wenn das Feld gefüllt ist
            DataProvider dataProvider = (DataProvider) this.sdfMetaDataProviderStack.peek();
            // Only the innermost group's descriptor is checked: the template runs only when the
            // meta provider returns a sub-provider for it.
            StructureDescriptor metaMmgrDescriptor = (StructureDescriptor) structureDescriptorStack.peek();
            DataProvider mmgrDataProvider = dataProvider.getDataProvider(metaMmgrDescriptor);
            if (mmgrDataProvider == null)
            {
                invokeTemplate = false;
            } 
            else
            {
                invokeTemplate = true;
            }
        } 
        else
        {
            // Defaultbehandlung: Template anwenden
            invokeTemplate = true;
        }

        if (invokeTemplate)
        {
            template.accept(this);
        }

        // One pop of each stack per name undoes exactly the pushes of the first loop, including
        // for groups whose template was not run.
        for (int i = 0, len = metaMerkmalsGruppenNamen.length; i < len; ++i)
        {
	        this.structureDescriptorStack.pop();
	        this.sdfMetaStack.pop();
        }
    }

    /**
     * 
     * @param aufruf
     * @param template
     *            das Template-Element, das auf jeden Datensatz der Nachricht angewandt wird
     */
    private void templateAufrufSatz(MetaCustomSDFTemplateAufruf aufruf, MetaSDFTemplate template)
    {
        // Über alle Sätze dieser Nachricht iterieren
        Map recordQuantities = null;
        // Counts per output group are kept only in strict mode, where maximum and minimum
        // occurrences are enforced.
        if (sdfStrictMode)
        {
        	recordQuantities = new HashMap();
        }
        // Only reached inside a message, so the tops of these stacks are the message descriptor
        // and provider.
        StructureDescriptor messageDescriptor = (StructureDescriptor)this.structureDescriptorStack.peek();
        DataProvider messageDataProvider = (DataProvider)this.dataProviderStack.peek();
        int index = 0;
        DataProvider recordDataProvider = null;
        do
		{
        	// Records are read by index 0, 1, 2 and so on until the message provider returns null;
        	// the finally block below closes each record provider.
        	StructureDescriptor recordDescriptor = DescriptorFactory.createRecordDescriptor(messageDescriptor, index);
        	recordDataProvider = messageDataProvider.getDataProvider(recordDescriptor);
            if (recordDataProvider != null) 
            {
                try
                {
	            	// Stacks erweitern.
		            this.structureDescriptorStack.push(recordDescriptor);
		            this.dataProviderStack.push(recordDataProvider);
		
		            // Aktuellen Satz Kontext.
		            
		            Map recordValues = new HashMap(helpFeatureValues); // Beilagenfelder  der Nachricht kopieren
		
		            // Bestimmung der Ausgabegruppe des Satzes mit dem Selektor
		            MetaSDFAusgabegruppe ausgabegruppe = getSDFAusgabegruppe(
		                    recordDescriptor, recordDataProvider, recordValues);
		            // recordValues starts as a copy of the message's help-feature values, so a
		            // record's conditions can see them while values of one record do not reach the
		            // next; the selector then picks the output group, and finding none is an
		            // error.
		            if (ausgabegruppe == null)
		            {
		                throw new DocumentbuilderInterpreterException("Die SDFAusgabegruppe des Satzes '" + 
		                        recordDescriptor.getPathString() + "' konnte nicht bestimmt werden.");
		            }
		            
		            // Pruefen, ob nicht zu viele Datensaetze geliefert wurden
		            if (sdfStrictMode)
		            {
                        // Example with maximum 2: the third record of the same group raises the
                        // count to 3 and fails; the message says "exactly" when minimum and
                        // maximum are equal.
                        Integer quantity = (Integer) recordQuantities.get(ausgabegruppe);
                        if (quantity ==  null)
                        {
                            quantity = new Integer(1);
                        }
                        else
                        {
                            quantity = new Integer(quantity.intValue() + 1);
                        }
                        recordQuantities.put(ausgabegruppe, quantity);
                        
	                    // A result of -1 means no upper limit, so no count check is made.
	                    int maxOccurs = SDFUtil.getMaxOccurs(ausgabegruppe.getMaximaleAnzahl());
	                    if (maxOccurs != -1 && quantity.intValue() > maxOccurs)
	                    {
	                        int minOccurs = SDFUtil.getMinOccurs(ausgabegruppe.getMinimaleAnzahl());
	                        if (minOccurs != -1 && minOccurs == maxOccurs)
	                        {
                                throw new DocumentbuilderInterpreterException("Zu viel Sätze für Ausgabegruppe '" + 
                                        ausgabegruppe.getName() + "' (" + 
                                        recordDescriptor.getPathString() + "): Es müssen genau " + 
                                        maxOccurs + " Datensätze geliefert werden.");
	                        }
	                        else
	                        {
                                throw new DocumentbuilderInterpreterException("Zu viel Sätze für Ausgabegruppe '" + 
                                        ausgabegruppe.getName() + "' (" + 
                                        recordDescriptor.getPathString() + "): Es dürfen höchstens " + 
                                        maxOccurs + " Datensätze geliefert werden.");
	                        }
	                    }
		            }
		            
		            // SDF-Ausgabegruppe auf den Stack legen
		            this.sdfStack.push(ausgabegruppe);
		            
		            // Bedingungen, die fuer eine Ausgabegruppe definiert werden bestimmen.
		            // Dazu wird zuvor ein CollectConditionInfoTraverser gestartet, dieser durchlaeuft die 
		            // SDF-Ausgabegruppe und findet alle bedingten Felder und gibt diese
		            // in einer Map zurueck.
		            Map recordFieldConditions = (Map) recordFieldConditionsForAusgabegruppe.get(ausgabegruppe.getName());
		            // The first record of each output group in a message collects that group's
		            // conditions; later records of the same group reuse them.
		            if (recordFieldConditions == null)
		            {
	                    CollectConditionInfoTraverser collectConditionsTraverser = new CollectConditionInfoTraverser(ausgabegruppe);
	                    recordFieldConditions = collectConditionsTraverser.collectConditionInfo();
	                    recordFieldConditionsForAusgabegruppe.put(ausgabegruppe.getName(), recordFieldConditions);
		            }
	                currentFieldConditions = recordFieldConditions;
	                
	                // Finde Binding zur Ausgabegruppe
                    FieldSetBinding fieldSetBinding = null;
	                // Without a mapping no field-set binding is passed to the traverser.
	                if (currentMapping != null)
	                {
	                    fieldSetBinding = (FieldSetBinding)
                            BindingHelper.getBindingByIdStrict(currentMapping, ausgabegruppe.getName());
	                }
		            // Alle Datenfelder einsammeln
		            CollectRecordDataTraverser collectRecordDataTraverser = new CollectRecordDataTraverser(
		                    recordDescriptor, recordDataProvider, fieldSetBinding, recordValues);
		            // The traverser is given recordValues, which already holds the help-feature
		            // and selector values, and adds the record's field values.
		            ausgabegruppe.accept(collectRecordDataTraverser);
		            
		            // Als neuen DataProvider fuer die SDF-Merkmalswerte einstellen.
		            sdfDataProviderStack.push(new SubMapDataProvider(recordValues, recordDescriptor));
		            
		            // ...für die Bedingungen.
		            SimpleDataset dataSet = new SimpleDataset(recordValues);
		            // Naming used by conditions on this dataset: "." between names, indices in
		            // brackets and "#anzahl" as the number-of suffix.
		            dataSet.setNameSeparator(".");
		            dataSet.setIndicesPrefix("[");
		            dataSet.setIndicesSuffix("]");
		            dataSet.setNumberOfSuffix("#anzahl");
		
		            // Kontext für die Bedingungsauswertung setzen
		            conditionalFieldsInterpreterContext.setSatz(dataSet);
		            conditionalFieldsFieldDescriptorFactory.setCurrentOutputGroup(ausgabegruppe);
		            
		            // Template anwenden.
		            template.accept(this);
		
		            // Stacks zurücksetzen.
		            conditionalFieldsFieldDescriptorFactory.setCurrentOutputGroup(null);
		            // Reset in reverse order; currentFieldConditions is cleared so no later check
		            // uses this record's conditions.
		            conditionalFieldsInterpreterContext.setSatz(null);
		            this.sdfDataProviderStack.pop();
		            this.sdfStack.pop();
		
		            this.dataProviderStack.pop();
		            this.structureDescriptorStack.pop();
		            currentFieldConditions = null;
                    // Advanced only after a complete record.
                    index++;
                }
                finally
                {
                	recordDataProvider.close();
                }
            } 
		}
        while (recordDataProvider != null); // do
        
        // The minimum check runs after all records and only for groups with data attribute 1; a
        // group without any record counts 0. Example: minimum 1 and maximum 1 with no record fails
        // with "exactly 1"; minimum 2 and unlimited maximum with one record fails with "at least
        // 2".
        if (sdfStrictMode)
        {
        	// Prüfe die Mindestanzahl der Ausgabegruppen
        	MetaSDFAusgabesatz ausgabesatz = currentErhebungsbeschreibung.getAusgabesatz();
        	for (Iterator it = ausgabesatz.getAusgabegruppen(); it.hasNext(); )
        	{
        		MetaSDFAusgabegruppe ausgabegruppe = (MetaSDFAusgabegruppe)it.next();
        		if (1 == ausgabegruppe.getAttributDaten())
        		{
		            int minOccurs = SDFUtil.getMinOccurs(ausgabegruppe.getMinimaleAnzahl());
		            if (minOccurs != -1)
		            {
		                Integer recordsInteger = (Integer)recordQuantities.get(ausgabegruppe);
		                int records = (recordsInteger == null ? 0 : recordsInteger.intValue());
		                if (records < minOccurs)
		                {
		                    int maxOccurs = SDFUtil.getMaxOccurs(ausgabegruppe.getMaximaleAnzahl());
		                    if (maxOccurs != -1 && minOccurs == maxOccurs)
		                    {
		                        throw new DocumentbuilderInterpreterException("Zu wenig Sätze (" + records + ") für Ausgabegruppe '" + 
		                                ausgabegruppe.getName() + "' in Nachricht '" + 
		                                messageDescriptor.getPathString() + "': Es müssen genau " + 
		                                minOccurs + " Datensätze geliefert werden.");
		                    }
		                    else
		                    {
		                        throw new DocumentbuilderInterpreterException("Zu wenig Sätze (" + records + ") für Ausgabegruppe '" + 
		                                ausgabegruppe.getName() + "' in Nachricht '" + 
		                                messageDescriptor.getPathString() + "': Es müssen mindestens " + 
		                                minOccurs + " Datensätze geliefert werden.");
		                    }
		                }
		            }
        		}
        	}
        	recordQuantities = null;
        }
    }

	/**
	 * Bestimmt die Ausgabegruppe für den darunterliegenden Datensatz anhand des Selektors.
	 * 
	 * @param recordDescriptor
	 * @param recordDataProvider
	 * @param recordValues
	 *            hier werden die Selektorrelevanten SDF-Merkmalswerte eingetragen.
	 */
	private MetaSDFAusgabegruppe getSDFAusgabegruppe(StructureDescriptor recordDescriptor, 
			DataProvider recordDataProvider, 
			Map recordValues)
	{
	    // Every survey description must have a default output group; it is the result when there
	    // is only one group and the source of the selector fields otherwise.
	    MetaSDFAusgabesatz ausgabesatz = currentErhebungsbeschreibung.getAusgabesatz();
	    MetaSDFAusgabegruppe defaultAusgabegruppe = 
	        SDFStructureHelper.getDeafaultDataGroup(ausgabesatz);
	    if (defaultAusgabegruppe == null)
	    {
	        throw new IllegalStateException("Keine Defaultausgabegruppe vorhanden.");
	    }

		MetaSDFAusgabegruppe result;
		// With several groups, the selector fields are the field references of the default group
		// marked as selector, and their values decide the group; the caller treats a null result
		// as an error.
		if (SDFStructureHelper.hasManyDataGroups(ausgabesatz))
		{
			// Map der Selektorfelder erzeugen
			List selektorMerkmale = new Vector();
			for (Iterator feldRefIt = defaultAusgabegruppe.getSDFFeldReferenzen(); feldRefIt.hasNext(); )
			{
				MetaSDFFeldReferenz feldReferenz = (MetaSDFFeldReferenz)feldRefIt.next();
				if (feldReferenz.isIstSelektor())
				{
					selektorMerkmale.add(feldReferenz.getKlasse());
				}
			}

			Map selektorFieldValues = new HashMap();
			// Werte der Selektormerkmale abholen und eintragen.
			for (Iterator selektorMerkmaleIt = selektorMerkmale.iterator(); selektorMerkmaleIt.hasNext(); )
			{
				MetaSDFMerkmal merkmal = (MetaSDFMerkmal)selektorMerkmaleIt.next();
				String mmName = merkmal.getName();
                String customName = null;
                Integer csvPosition = null;

                SelectorBinding selectorBinding = null;
				if (currentMapping != null)
				{
				    // With a mapping, the selector field's binding supplies the custom name and
				    // CSV position used to address the field in the record.
				    selectorBinding = (SelectorBinding)BindingHelper.getBindingByIdStrict(currentMapping, mmName);
		            customName = selectorBinding.getCustomName();
		            csvPosition = selectorBinding.getPosition();
				}
				FieldDescriptor fieldDescriptor = DescriptorFactory.createFieldDescriptor(recordDescriptor, merkmal, customName, csvPosition);
				
				String value = recordDataProvider.getFieldValue(fieldDescriptor); // Feldwert des Merkmals

				// A missing value is replaced by the binding's default value, if the mapping
				// defines one.
				if (value == null && selectorBinding != null)
				{
					// Prüfen, ob fuer das Feld im Mapping ein Default-Wert spezifiziert ist
					value = selectorBinding.getDefaultValue();
				}
				// Selector values go both to the group lookup and to recordValues, where later
				// template rules and conditions can read them.
				selektorFieldValues.put(mmName, value);
				recordValues.put(mmName, value); // Wert ggf. noch für spätere DocumentBuilder Regeln lokal speichern
			}

			// SDFAusgabegruppe bestimmen
			result = SDFStructureHelper.findDataGroup(currentErhebungsbeschreibung, selektorFieldValues);
		}
		else // Nur eine Ausgabegruppe vorhanden => Defaultgruppe
		{
		    // Wenn nur eine Ausgabegruppe mit dem Namen Default vorhanden ist,
		    // dann ist diese immer die zu verwendene.
			result = defaultAusgabegruppe;
		}
		
		return result;
	}

    /**
     * Beilagenfelder der Nachricht setzen
     * 
     * @param aufruf
     * @param template
     */
    private void templateAufrufHelpFeatures(MetaCustomSDFTemplateAufruf aufruf, MetaSDFTemplate template)
    {
        // Sets up the same state as a record, but from the message-level help-feature values
        // prepared in templateAufrufMessage, so the call is valid only inside a message.
        currentFieldConditions = helpFeaturesFieldConditions;
        this.sdfDataProviderStack.push(helpFeatureValuesDataProvider);
        this.sdfStack.push(helpFeaturesAusgabegruppe);

        // The dataset uses the same naming as for records, so conditions read help-feature values
        // the same way as record values.
        SimpleDataset dataSet = new SimpleDataset(helpFeatureValues);
        dataSet.setNameSeparator(".");
        dataSet.setIndicesPrefix("[");
        dataSet.setIndicesSuffix("]");
        dataSet.setNumberOfSuffix("#anzahl");
        conditionalFieldsInterpreterContext.setSatz(dataSet);
        conditionalFieldsFieldDescriptorFactory.setCurrentOutputGroup(helpFeaturesAusgabegruppe);
        
        // Template anwenden.
        template.accept(this);

        // Stacks zurücksetzen
        conditionalFieldsFieldDescriptorFactory.setCurrentOutputGroup(null);
        // Undone in reverse order once the template has finished.
        conditionalFieldsInterpreterContext.setSatz(null);
        this.sdfStack.pop();
        this.sdfDataProviderStack.pop();

        currentFieldConditions = null;
    }
    
    /**
     * Behandlung bei SDF-Merkmalen
     * 
     * @param aufruf
     */
    private void templateAufrufSDFMerkmal(MetaCustomSDFTemplateAufruf aufruf)
    {
        // Walks field references only; group references are skipped.
        templateAufrufSDFMerkmalSDFMerkmalsgruppe(aufruf, true, false);
    }

    /**
     * Behandlung bei SDF-Merkmalsgruppen
     * 
     * @param aufruf
     */
    private void templateAufrufSDFMerkmalsgruppe(MetaCustomSDFTemplateAufruf aufruf)
    {
        // Walks field-group references only; field references are skipped.
        templateAufrufSDFMerkmalSDFMerkmalsgruppe(aufruf, false, true);
    }

    /**
     * Behandlung bei SDF-Merkmalen und SDF-Merkmalsgruppen
     * 
     * @param aufruf
     */
    private void templateAufrufSDFMerkmalAndSDFMerkmalsgruppe(MetaCustomSDFTemplateAufruf aufruf)
    {
        // Walks both kinds, each with its own template.
        templateAufrufSDFMerkmalSDFMerkmalsgruppe(aufruf, true, true);
    }

    /**
     * 
     * @param aufruf
     * @param doProcessMerkmale
     * @param doProcessMerkmalsgruppen
     */
    private void templateAufrufSDFMerkmalSDFMerkmalsgruppe(MetaCustomSDFTemplateAufruf aufruf, boolean doProcessMerkmale,
            boolean doProcessMerkmalsgruppen)
    {
        // The element on top of sdfStack supplies the field references: a field group when inside
        // one, otherwise it is treated as the output group of the record or help features.
        SDFElement sdfElement = (SDFElement) sdfStack.peek();
        Iterator feldRefIt;
        if (sdfElement instanceof MetaSDFMerkmalsgruppe)
        {
            feldRefIt = ((MetaSDFMerkmalsgruppe) sdfElement).getSDFFeldReferenzen();
        } 
		else
        {
            feldRefIt = ((MetaSDFAusgabegruppe) sdfElement).getSDFFeldReferenzen();
        }	

        // Kindknoten besorgen
        MetaSDFTemplate sdfMerkmalTemplate = null;
        MetaSDFTemplate sdfMerkmalsgruppeTemplate = null;
        // In the combined walk each kind uses the template registered for its structure name; a
        // single-kind walk uses the call's own template.
        if (doProcessMerkmale && doProcessMerkmalsgruppen)
        {
        	sdfMerkmalTemplate = aufruf.getTemplateFor(FOR_SDF_MERKMAL);
        	sdfMerkmalsgruppeTemplate = aufruf.getTemplateFor(FOR_SDF_MERKMALSGRUPPE);
        } 
        else if (doProcessMerkmale)
        {
        	sdfMerkmalTemplate = aufruf.getTemplate();
        } 
        else if (doProcessMerkmalsgruppen)
        {
        	sdfMerkmalsgruppeTemplate = aufruf.getTemplate();
        }
        
        // Alle relevanten sdf-Felder des SDF-Elements besorgen
        while (feldRefIt.hasNext())
        {
            MetaSDFFeldReferenz feldReferenz = (MetaSDFFeldReferenz) feldRefIt.next();
            // A reference of art 2 is handled as a group only when groups are processed; every
            // other art is handled as a field only when fields are processed; references of the
            // unselected kind are skipped.
            MetaStatspezObjekt metaStatspezObjekt = feldReferenz.getKlasse();

            // Art 2 kennzeichnet eine Merkmalsgruppe
            if (2 == feldReferenz.getArt() && doProcessMerkmalsgruppen)
            {
                // Merkmalsgruppen bearbeiten
            	Boolean[] conditionHint = null;
            	// A one-element array lets the condition check hand back its result, TRUE, FALSE
            	// or null for no result; it is created only in strict mode, the only mode in which
            	// it is read.
            	if (sdfStrictMode)
            	{
            		// Conditional Slot falls wir die Bedingungsauswertung gleich für Satz/Klass-
            	    // überprüfung verwenden können.
            		conditionHint = new Boolean[1];
            	}
            	
                // Conditions are evaluated only in strict mode; a group whose deciding condition
                // is false is skipped entirely, without pushing anything.
                if (sdfStrictMode && !shouldEnterSdfMerkmalsgruppe((MetaSDFMerkmalsgruppe)metaStatspezObjekt, conditionHint))
                {
                	// Merkmalsgruppe ist bedingt und die Bedingung wurde nicht erfüllt,
                	// also keine weitere Bearbeitung dieses Elementes.
                    continue;
                }
                
                // The group goes onto both stacks so #name, nested field walks and condition paths
                // see it.
                this.sdfStack.push(metaStatspezObjekt);
                this.mmgrStack.push(metaStatspezObjekt);

                // Bereich (von und bis) bei gleichzeitiger Bedingungsauflösung
                int minOccurs = SDFUtil.getMinOccurs(feldReferenz.getMinimaleAnzahl());
                int maxOccurs = SDFUtil.getMaxOccurs(feldReferenz.getMaximaleAnzahl());
                int stop;
                // Example: minimum 1 and maximum 1 tries one instance; maximum 3 tries indices 0
                // to 2; an unbounded maximum loops until the first missing instance.
                if (minOccurs == 1 && maxOccurs == 1)
                {
                	// Zusätzliche Optimierung
                	stop = 1;
                }
                else
                {
                    stop = maxOccurs;
                    if (stop == -1)
                    {
                    	// UNBOUNDED
                    	stop = Integer.MAX_VALUE;
                    }
                }
                
                for (int i = 0; i < stop; ++i)
                {
                    // The index stays on mmgrIndexStack while the instance is processed, so
                    // conditions and the instance descriptor see the current repetition.
                    Integer index = new Integer(i);
                    this.mmgrIndexStack.push(index);

                    StructureDescriptor parent = (StructureDescriptor) structureDescriptorStack.peek();
                    DataProvider dataProvider = (DataProvider) sdfDataProviderStack.peek();
                	StructureDescriptor mmgrDescriptor = DescriptorFactory.createMmgrDescriptor(parent, (MetaSDFMerkmalsgruppe) metaStatspezObjekt, index, null, null, null, null);
                    // A null provider means this repetition has no data, which ends the loop for
                    // this group.
                    DataProvider mmgrDataProvider = dataProvider.getDataProvider(mmgrDescriptor);
                    if (mmgrDataProvider != null)
                    {
                    	// Daten sind da 
	                    this.structureDescriptorStack.push(mmgrDescriptor);
	
	                    // Anwendung
	                    sdfMerkmalsgruppeTemplate.accept(this);
	
	                    // Stacks zurücksetzen
	                    this.structureDescriptorStack.pop();
                    }
                    else
                    {
                    	// Keine weiteren Datensätze
                    	if (sdfStrictMode)
                    	{
                    		// A missing first instance is reported when the condition evaluated
                    		// true, or when there was no condition result and the required
                    		// attribute is not 3; a condition result of false tolerates it.
                    		if (i == 0)
                    		{
                    			// Minimums-Check
                    			boolean reportError = false;
                    			Boolean conditionResult = conditionHint[0];
                    			if (conditionResult != null)
                    			{
                    			    if (conditionResult.booleanValue())
                    			    {
                    			        // Die Bedingung war erfuellt, Satz muss also vorhanden sein.
                    			        reportError = true;
                    			    }
                    			}
                    			else if (3 != feldReferenz.getAttributRequired())
                    			{
                    				reportError = true;
                    			}
                    			if (reportError)
                    			{
		                            throw new DocumentbuilderInterpreterException("Es ist kein Satz '" 
		                            		+ mmgrDescriptor.getPathString()
		                            		+ "' für die erforderliche SDFMerkmalsgruppe '" + metaStatspezObjekt.getName() + "' vorhanden.");
                    			}
                    		}
                    		else
                    		{
                    			// A later missing instance is checked against the minimum: with
                    			// minimum 3, instances 0 and 1 present and instance 2 missing, 2 <
                    			// 3 fails.
                    			if (minOccurs != -1 && i < minOccurs)
                    			{
                                    throw new DocumentbuilderInterpreterException("Es müssen mindestens " + minOccurs + " Datensätze für die SDFMerkmalsgruppe '" + metaStatspezObjekt.getName() 
                                    		+ "' geliefert werden. Satz '"
		                            		+ mmgrDescriptor.getPathString()
		                            		+ "' ist nicht vorhanden.");
                    			}
                    		}
                    	}
                    	// Popped here before breaking and after a processed instance below, so
                    	// each pushed index is removed exactly once.
                    	this.mmgrIndexStack.pop();
                    	break;
                    }
                    this.mmgrIndexStack.pop();
                }
                
                this.mmgrStack.pop();
                this.sdfStack.pop();
            } 
            else if (doProcessMerkmale && 2 != feldReferenz.getArt())
            {
            	Boolean[] conditionHint = null;
            	if (sdfStrictMode)
            	{
            	    // Conditional Slot falls wir die Bedingungsauswertung gleich für Satz/Klass-
            	    // überprüfung verwenden können.
            		conditionHint = new Boolean[1];
            	}
            	
                // A field whose deciding condition is false is skipped without reading its value.
                if (sdfStrictMode && !shouldEnterSdfMerkmal((MetaSDFMerkmal)metaStatspezObjekt, conditionHint))
                {
                	// Merkmal ist bedingt und die Bedingung wurde nicht erfüllt.
                	// also keine weitere Bearbeitung dieses Elementes.
                    continue;
                }
                
                // Feldwert bestimmen
                this.sdfStack.push(metaStatspezObjekt);
                StructureDescriptor parent = (StructureDescriptor) structureDescriptorStack.peek();
                FieldDescriptor mmDescriptor = DescriptorFactory.createFieldDescriptor(parent, (MetaSDFMerkmal) metaStatspezObjekt, null, null);
                DataProvider dataProvider = ((DataProvider) this.sdfDataProviderStack.peek()); 
                // The value is read from the current record's or help-features' values, by a
                // descriptor under the innermost open structure.
                sdfMerkmalValue = dataProvider.getFieldValue(mmDescriptor);
                if (sdfMerkmalValue == null)
                {
                	// Das Merkmal ist nicht belegt
                	if (sdfStrictMode)
                	{
                		// Minimums-Check
                		boolean reportError = false;
                		// The same rules as for a missing first group instance decide whether an
                		// empty field is an error.
                		Boolean conditionResult = conditionHint[0];
                		if (conditionResult != null)
                		{
                		    if (conditionResult.booleanValue())
                		    {
                		        // Die Bedingung war erfuellt, Wert muss also gefuellt sein.
                		        reportError = true;
                		    }
                		}
                		else if (3 != feldReferenz.getAttributRequired())
                		{
                			reportError = true;
                		}
                		if (reportError)
                		{
                            throw new DocumentbuilderInterpreterException("Es ist kein Wert für das erforderliche SDFMerkmal '" 
                            		+ mmDescriptor.getPathString()
                            		+ "' angegeben.");
                		}
                	}
                }
                else
                {
                	// Das Merkmal ist belegt, also (pseudo-)iterieren.
                    sdfMerkmalTemplate.accept(this);
                }
                // Cleared so the next field starts without a value.
                sdfMerkmalValue = null;
                this.sdfStack.pop();
            } 
            else
            {
                // Nichts zu machen.
            }
        } 
    }

    /**
     * Pruft, ob die Merkmalsgruppe belegt werden darf.
     * 
     * @param merkmalsgruppe
     * @return
     */
    private boolean shouldEnterSdfMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe, Boolean[] conditionHint)
    {
    	return shouldEnterSdfMerkmalOrSdfMerkmalsgruppe(merkmalsgruppe, conditionHint);
    }
    
    /**
     * Pruft, ob das Merkmal belegt werden darf.
     * 
     * @param merkmal
     * @return
     */
    private boolean shouldEnterSdfMerkmal(MetaSDFMerkmal merkmal, Boolean[] conditionHint)
    {
    	return shouldEnterSdfMerkmalOrSdfMerkmalsgruppe(merkmal, conditionHint);
    }
    
    /**
     * Pruft, ob das Merkmal oder die Merkmalsgruppe belegt werden darf.
     * 
     * @param metaStatspezObject
     * @return
     */
    private boolean shouldEnterSdfMerkmalOrSdfMerkmalsgruppe(MetaStatspezObjekt metaStatspezObject, Boolean[] conditionHint)
    {
        // String Name des Merkmals
        String fieldPath = getMmgrHierarchy() + metaStatspezObject.getName();
        // Conditions are keyed by the dotted path of the open groups plus the name, e.g. groups A
        // then B and field C give "A.B.C".
        ConditionInfo conditionInfo = (ConditionInfo) currentFieldConditions.get(fieldPath);
        boolean shouldEnter;
        if (conditionInfo != null)
        {
            MetaCustomSDFBedingung condition = conditionInfo.getCondition();
            short conditionType = condition.getBedingungsTyp();
            // Condition type 2 is always evaluated; any other type except 3 is evaluated only when
            // a hint slot is passed, which both callers do in strict mode.
            boolean processCondition = (2 == conditionType
            		|| (conditionHint != null && 3 != conditionType));
            
            Boolean conditionResult;
            if (processCondition)
            {
	            // Metaelement, an dem die Bedingung haengt (Ausgabegruppe, Merkmalsgruppe) 
	            SDFElement ausgabegruppeOrMerkmalsgruppe = conditionInfo.getMetaStatspezObjekt();
	            // A condition attached to the output group is evaluated at record level; one
	            // attached to a field group gets the open group structure and that group's level
	            // within mmgrStack.
	            if (ausgabegruppeOrMerkmalsgruppe instanceof MetaSDFAusgabegruppe)
	            {
	                // Dem FieldDescriptorFactory mitteilen, dass gerade nicht auf einer Merkmalsgruppe gearbeitet wird.
	                // => Die Datensatzebene wird benutzt.
	                conditionalFieldsFieldDescriptorFactory.setCurrentStructure(null, null);
	            } 
	            else if (ausgabegruppeOrMerkmalsgruppe instanceof MetaSDFMerkmalsgruppe)
	            {
	                // der aktuelle Mmgr-Hierarchie-Stand wird dem FieldDescriptorFactory mitgeteilt,
	                // damit dieser darauf zugreifen kann.
	                conditionalFieldsFieldDescriptorFactory.setCurrentStructure(mmgrStack, mmgrIndexStack);
	
	                // nun muss noch die Mmgr-Ebene gefunden werden, auf der die Bedingung liegt.
	                int structureLevel = mmgrStack.indexOf(ausgabegruppeOrMerkmalsgruppe);
	                // indexOf counts from the bottom of the stack, so a condition on the outermost
	                // open group has level 0.
	                conditionalFieldsFieldDescriptorFactory.setCurrentStructureLevel(structureLevel);
	            } 
	            else
	            {
	                throw new DocumentbuilderInterpreterException(
                            "Bedingungen können nur durch Merkmalsgruppen oder Ausgabegruppen definiert werden ( Feld: "
                                    + fieldPath + ")!");
	            }

	            // Evaluation errors are logged and rethrown with the field path; a condition
	            // without specification is rejected with its source text.
	            if (condition.getSpecification() != null)
	            {
	                try
	                {
		                conditionResult = interpreter.execute(condition.getSpecification(),
		                        conditionalFieldsInterpreterContext).asBoolean();
	                }
	                catch (Exception e)
	                {
	                    StringBuffer error = 
	                        new StringBuffer("Fehler beim Prüfen der Bedingung von Feld '");
	                    error.append(fieldPath).append("'.");
	                    LOG.trace(error.toString(), e);
	                    throw new DocumentbuilderInterpreterException(error.toString(), e);
	                }
	            }
	            else
	            {
	                throw new DocumentbuilderInterpreterException("Ungültige Bedingung: " + condition.getBedingung());
	            }
            }
            else if (conditionHint != null && 3 == conditionType)
            {
            	// Dann muss der Wert nicht unbedingt gefüllt sein.
            	conditionResult = Boolean.FALSE;
            }
            else
            {
            	// Types other than 2 and 3 that were not evaluated give no result, leaving the
            	// required attribute to decide about missing values.
            	conditionResult = null;
            }
            
            // Nur bei Bedingungstyp 2 entscheidet das Ergebnis der Bedingung über das Betreten.
            if (2 == conditionType)
            {
                // Only type 2 can prevent entry; its result is set here because type 2 is always
                // evaluated.
                shouldEnter = conditionResult.booleanValue();
            }
            else
            {
            	shouldEnter = true;
            }
            
            if (conditionHint != null)
            {
            	// The hint carries the result to the caller's missing-value rule, so a
            	// non-deciding condition that evaluated true still makes a missing value an error.
            	conditionHint[0] = conditionResult;
            }
        }
        else
        {
        	// Keine Bedingung definiert.
            if (conditionHint != null)
            {
            	conditionHint[0] = null;
            }
            
            // Without a condition the element is always entered and the hint is null, so the
            // required attribute decides about missing values.
            shouldEnter = true;
        } // if

        return shouldEnter;
    }

    /**
     * 
     * @return der Mmgr-Hierarchie-String des Merkmals
     */
    private String getMmgrHierarchy()
    {
        // Example: groups A then B open give "A.B."; with no open group the result is empty, so
        // top-level paths are just the name.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, len = mmgrStack.size(); i < len; ++i)
        {
            MetaSDFMerkmalsgruppe mmgr = (MetaSDFMerkmalsgruppe) mmgrStack.get(i);
            buffer.append(mmgr.getName());
            buffer.append(".");
        }
        return buffer.toString();
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFTemplateAusfuehrung(de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusfuehrung)
     */
    public void visitSDFTemplateAusfuehrung(MetaSDFTemplateAusfuehrung ausfuehrung)
    {
        // A fresh context per execution keeps the variables of one execution out of the next.
        this.templateAusfuehrungInterpreterContext = new InterpreterContext();
        MetaCustomSDFTemplateProgramm programm = (MetaCustomSDFTemplateProgramm) ((MetaCustomSDFTemplateAusfuehrung) ausfuehrung)
                .getProgramm();
        // Only programs with a specification can run; others are rejected before any output of
        // this execution.
        MetaProgram  plProgramm = programm.getSpecification();
        
        if (plProgramm != null)
        {
            // Parameters are visited first to declare the variables and set defaults, then
            // arguments overwrite them.
            for (Iterator iter = programm.getParameter(); iter.hasNext();)
            {
                SDFElement element = (SDFElement) iter.next();
                element.accept(this);
            } // for

            for (Iterator iter = ausfuehrung.getArgumente(); iter.hasNext();)
            {
                SDFElement element = (SDFElement) iter.next();
                element.accept(this);
            } // for

            // Ausgabe des Programms auf den Writer lenken
            this.templateAusfuehrungInterpreterContext.setConsole(this.writer);
            programm.accept(this);
            // Cleared so parameter, argument or program visits after the execution find no
            // context.
            this.templateAusfuehrungInterpreterContext = null;
        } 
        else
        {
            throw new IllegalArgumentException("Es wird nur PL-Code unterstützt.");
        } // if
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFTemplateAusgabe(de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusgabe)
     */
    public void visitSDFTemplateAusgabe(MetaSDFTemplateAusgabe ausgabe)
    {
        // Literal text is written without escaping; a write failure is wrapped as an unchecked
        // exception.
        String text = ausgabe.getText();

        try
        {
            writer.write(text);
        } catch (IOException e)
        {
            throw new DocumentbuilderInterpreterException(e);
        }
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFTemplateParameter(de.statspez.sdf.generator.meta.generated.MetaSDFTemplateParameter)
     */
    public void visitSDFTemplateParameter(MetaSDFTemplateParameter parameter)
    {
        // Each parameter is declared; only a non-null default is assigned, so without one the
        // variable stays unset until an argument sets it.
        String parameterName = parameter.getName();
        String vorgabeWert = parameter.getVorgabeWert();

        this.templateAusfuehrungInterpreterContext.declareVariable(parameterName);

        if (vorgabeWert != null)
        {
            Value value = ValueFactory.instance().valueFor(vorgabeWert);
            this.templateAusfuehrungInterpreterContext.setVariableValue(parameterName, value);
        }
    }

    /**
     * @see de.statspez.sdf.generator.meta.SDFMetaElementVisitor#visitSDFTemplateProgramm(de.statspez.sdf.generator.meta.generated.MetaSDFTemplateProgramm)
     */
    public void visitSDFTemplateProgramm(MetaSDFTemplateProgramm programm)
    {
        // Runs the program in the context prepared by visitSDFTemplateAusfuehrung, whose console
        // is the document writer.
        interpreter.execute(((MetaCustomSDFTemplateProgramm) programm).getSpecification(),
                this.templateAusfuehrungInterpreterContext);
    }

    /**
     * Findet die Meta Merkmalsgruppe mit dem Namen <code>metaMmgrName</code>
     * 
     * @param parent
     * @param metaMmgrName
     * @return
     */
    private MetaSDFMetaMerkmalsgruppe findSDFMetaMerkmalsgruppe(MetaSDFMetaMerkmalsgruppe parent, String metaMmgrName)
    {
        // Returns the first field group of art 2 referenced by parent with the given name, or null
        // when there is none; field references of other arts are skipped.
        MetaSDFMetaMerkmalsgruppe result = null;
        Iterator it = parent.getSDFMetaFeldReferenzen();
        while (it.hasNext())
        {
            MetaSDFMetaFeldReferenz feldReferenz = (MetaSDFMetaFeldReferenz) it.next();
            short art = feldReferenz.getArt();
            // Art 2: Merkmalsgruppe
            if (art != 2)
            {
                continue;
            }

            MetaSDFMetaMerkmalsgruppe mmgr = (MetaSDFMetaMerkmalsgruppe) feldReferenz.getKlasse();
            String mmgrName = mmgr.getName();
            if (metaMmgrName.equals(mmgrName))
            {
                result = mmgr;
                break;
            }
        }

        return result;
    }

    /**
     * Findet die Meta Merkmalsgruppe mit dem Namen <code>metaMmgrName</code>
     * 
     * @param parent
     * @param metaMmgrName
     * @return
     */
    private MetaSDFMetaMerkmalsgruppe findSDFMetaMerkmalsgruppe(MetaSDFMetaAusgabegruppe parent, String metaMmgrName)
    {
        // Same search as the field-group overload, over the references of a meta output group.
        MetaSDFMetaMerkmalsgruppe result = null;
        Iterator it = parent.getSDFMetaFeldReferenzen();
        while (it.hasNext())
        {
            MetaSDFMetaFeldReferenz feldReferenz = (MetaSDFMetaFeldReferenz) it.next();
            short art = feldReferenz.getArt();
            // Art 2: Merkmalsgruppe
            if (art != 2)
            {
                continue;
            }

            MetaSDFMetaMerkmalsgruppe mmgr = (MetaSDFMetaMerkmalsgruppe) feldReferenz.getKlasse();
            String mmgrName = mmgr.getName();
            if (metaMmgrName.equals(mmgrName))
            {
                result = mmgr;
                break;
            }
        }

        return result;
    }

    /**
     * Findet das Meta Merkmal mit dem Namen <code>metaMerkmalName</code>
     * 
     * @param parent
     * @param metaMerkmalName
     * @return
     */
    private MetaSDFMetaFeldReferenz findSDFMetaMerkmalReferenz(MetaSDFMetaMerkmalsgruppe parent, String metaMerkmalName)
    {
        // Returns the reference, not the field, so callers can read its required attribute; only
        // art 1 references are compared, the first match wins, and null means none.
        MetaSDFMetaFeldReferenz result = null;
        Iterator it = parent.getSDFMetaFeldReferenzen();
        while (it.hasNext())
        {
            MetaSDFMetaFeldReferenz feldReferenz = (MetaSDFMetaFeldReferenz) it.next();
            short art = feldReferenz.getArt();
            // Art 1: Merkmal
            if (art != 1)
            {
                continue;
            }

            MetaSDFMetaMerkmal merkmal = (MetaSDFMetaMerkmal) feldReferenz.getKlasse();
            String merkmalName = merkmal.getName();
            if (metaMerkmalName.equals(merkmalName))
            {
                result = feldReferenz;
                break;
            }
        }

        return result;
    }

    /**
     * Findet das Meta Merkmal mit dem Namen <code>metaMerkmalName</code>
     * 
     * @param parent
     * @param metaMerkmalName
     * @return
     */
    private MetaSDFMetaFeldReferenz findSDFMetaMerkmalReferenz(MetaSDFMetaAusgabegruppe parent, String metaMerkmalName)
    {
        // Same search as the overload above, over the references of a meta output group.
        MetaSDFMetaFeldReferenz result = null;
        Iterator it = parent.getSDFMetaFeldReferenzen();
        while (it.hasNext())
        {
            MetaSDFMetaFeldReferenz feldReferenz = (MetaSDFMetaFeldReferenz) it.next();
            short art = feldReferenz.getArt();
            // Art 1: Merkmal
            if (art != 1)
            {
                continue;
            }

            MetaSDFMetaMerkmal merkmal = (MetaSDFMetaMerkmal) feldReferenz.getKlasse();
            String merkmalName = merkmal.getName();
            if (metaMerkmalName.equals(merkmalName))
            {
                result = feldReferenz;
                break;
            }
        }

        return result;
    }

    /**
     * Bestimmt den {@link FieldDescriptor} für das SDFMeta-Merkmal der Erhebungs-ID der Nachricht.
     * 
     * @param nachrichtDescriptor
     * @param nachrichtAusgabegruppe
     * @return
     */
    private FieldDescriptor getStatIdDescriptor(StructureDescriptor nachrichtDescriptor, MetaSDFMetaAusgabegruppe nachrichtAusgabegruppe)
    {
        // The statistic id is read from the meta field named "ErhebungsID" in the message meta
        // group.
        return getSDFMetaMerkmalDescriptor(nachrichtDescriptor, nachrichtAusgabegruppe,
                "ErhebungsID");
    }

    /**
     * Bestimmt den {@link FieldDescriptor} für das SDFMeta-Merkmal des Berichtszeitraums der Nachricht.
     * 
     * @param nachrichtDescriptor
     * @param nachrichtAusgabegruppe
     * @return
     */
    private FieldDescriptor getReferencePeriodDescriptor(StructureDescriptor nachrichtDescriptor, MetaSDFMetaAusgabegruppe nachrichtAusgabegruppe)
    {
        // The reference period is read from the meta field named "Berichtszeitraum".
        return getSDFMetaMerkmalDescriptor(nachrichtDescriptor, nachrichtAusgabegruppe,
                "Berichtszeitraum");
    }

    /**
     * Bestimmt den {@link FieldDescriptor} für das SDFMeta-Merkmal des Berichtsempfaengers der Nachricht.
     * 
     * @param nachrichtDescriptor
     * @param nachrichtAusgabegruppe
     * @return
     */
    private FieldDescriptor getCollectorDescriptor(StructureDescriptor nachrichtDescriptor, MetaSDFMetaAusgabegruppe nachrichtAusgabegruppe)
    {
        // The collector is read from the meta field named "Berichtsempfaenger".
        return getSDFMetaMerkmalDescriptor(nachrichtDescriptor, nachrichtAusgabegruppe,
                "Berichtsempfaenger");
    }
    
    /**
     * Bestimmt den {@link FieldDescriptor} fuer das Merkmal <code>sdfMetaMerkmalName</code>
     * 
     * @param nachrichtDescriptor
     * @param nachrichtAusgabegruppe
     * @param sdfMetaMerkmalName
     * @return der FieldDescriptor oder <code>null</code>, falls das Merkmal nicht existiert
     */
    private FieldDescriptor getSDFMetaMerkmalDescriptor(StructureDescriptor nachrichtDescriptor, 
    				MetaSDFMetaAusgabegruppe nachrichtAusgabegruppe, String sdfMetaMerkmalName)
    {
        // Looks up the named meta field among the art 1 references of the message meta group and
        // builds its descriptor under the message; with a meta mapping, the field's message
        // binding adds a custom name and CSV position. Returns null when no such field exists,
        // which each caller reports.
        FieldDescriptor result = null;
        FieldBinding fieldBinding = null;
        if (metaMapping != null)
        {
            FieldSetBinding messageBinding = metaMapping.getMessageBinding();
            fieldBinding = (FieldBinding) BindingHelper.getBindingByIdStrict(messageBinding, sdfMetaMerkmalName);
        }

        for (Iterator it = nachrichtAusgabegruppe.getSDFMetaFeldReferenzen(); it.hasNext(); )
        {
        	MetaSDFMetaFeldReferenz feldReferenz = (MetaSDFMetaFeldReferenz)it.next();
            short art = feldReferenz.getArt();
            // Art 1: Merkmal
            if (art != 1)
            {
                continue;
            }

            MetaSDFMetaMerkmal merkmal = (MetaSDFMetaMerkmal) feldReferenz.getKlasse();
            String name = merkmal.getName();
            if (name.equals(sdfMetaMerkmalName))
            {
                String customName = null;
                Integer csvPosition = null;
                if (fieldBinding != null)
                {
                    customName = fieldBinding.getCustomName();
                    csvPosition = fieldBinding.getPosition();
                }

                result = DescriptorFactory.createMetaFieldDescriptor(nachrichtDescriptor, merkmal, customName, csvPosition);
                break;
            }
        }

        return result;
    }

    /**
     * Unchecked so it can leave the visitor methods, none of which declares a checked exception;
     * the constructors carry the error text and, where present, the original cause.
     */
    public static class DocumentbuilderInterpreterException extends RuntimeException
    {

        /**
         * Konstruktor.
         * 
         * @param cause
         */
        public DocumentbuilderInterpreterException(Throwable cause)
        {
            super(cause);
        }

        /**
         * Konstruktor.
         * 
         * @param message
         */
        public DocumentbuilderInterpreterException(String message)
        {
            super(message);
        }

        /**
         * @param message
         * @param cause
         */
        public DocumentbuilderInterpreterException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }
    
    /**
     * Applied to non-null referenced argument values before they become interpreter values.
     */
    protected static interface EscapeMethod
    {
    	public String escape(String value);
    }
    
    /**
     * Only "xml" in any case is supported; any other method, including null, is rejected.
     */
    private EscapeMethod createEscapeMethod(String method)
    {
    	if (METHOD_XML.equalsIgnoreCase(method))
    	{
    		return new XmlEscapeMethod();
    	}
    	else
    	{
    		throw new IllegalArgumentException("Unbekannte Ausgabemethode '"+method+"'.");
    	}
    }
    
    /**
     * Replaces the five XML special characters so referenced values can be placed in XML output.
     */
    public static class XmlEscapeMethod implements EscapeMethod
    {
    	public String escape(String value)
    	{
    		return escapeString(value);
    	}
    	
        /**
         * Es werden, falls vorhanden, die Zeichen < > & " ' durch ihre XML-Repraesentation ersetzt.
         * 
         * @param inputString
         *            der zu überprüfende String
         * @return ist der übergebene String <code>null</code>, leer oder enthaelt er keine zu ersetzenden Zeichen, so
         *         wird der übergebene String unverändert zurückgegeben. Ansonsten der neue bereinigte String
         */
        public static String escapeString(String inputString)
        {
            // Returns the same string when nothing needs replacing, for example for null, an empty
            // string or "abc". "a<b" becomes "a&lt;b".
            String erg = inputString;
            if (inputString != null && inputString.length() > 0)
            {
                StringBuffer buffer = null;
                for (int i = 0, len = inputString.length(); i < len; ++i)
                {
                    char check = inputString.charAt(i);
                    String replacement = getReplacement(check);
                    if (replacement != null)
                    {
                        if (buffer == null)
                        {
                            // The buffer is created only at the first character to replace, with
                            // the unchanged prefix copied in: for "ab<c" the prefix "ab" is copied
                            // before "&lt;", and every later character is then appended.
                            buffer = new StringBuffer(inputString.length() + 30);
                            if (i > 0)
                            {
                                buffer.append(inputString.toCharArray(), 0, i);
                            }
                        }
                        buffer.append(replacement);
                    } else if (buffer != null)
                    {
                        buffer.append(check);
                    }
                }
                if (buffer != null)
                {
                    erg = buffer.toString();
                }
            }
            return erg;
        }
        
        private static String getReplacement(char character)
        {
            String replacement = null;
            // Each character is handled on its own, so an existing entity is escaped again:
            // "&amp;" becomes "&amp;amp;".
            if (character == '&')
            {
                replacement = "&amp;";
            } else if (character == '<')
            {
                replacement = "&lt;";
            } else if (character == '>')
            {
                replacement = "&gt;";
            } else if (character == '\"')
            {
                replacement = "&quot;";
            } else if (character == '\'')
            {
                replacement = "&apos;";
            }
            return replacement;
        }
    }

}
