package de.quasavik.core.generator;

import de.quasavik.core.connect.util.Contract;
import de.statspez.pleditor.generator.masken.GanzZahlMaske;
import de.statspez.pleditor.generator.masken.GanzZahlMaskenParser;
import de.statspez.pleditor.generator.masken.KommaZahlMaske;
import de.statspez.pleditor.generator.masken.KommaZahlMaskenParser;
import de.statspez.pleditor.generator.masken.MaskeException;
import de.statspez.pleditor.generator.masken.NichtNegGanzZahlMaske;
import de.statspez.pleditor.generator.masken.NichtNegGanzZahlParser;
import de.statspez.pleditor.generator.masken.PosGanzZahlMaske;
import de.statspez.pleditor.generator.masken.PosGanzZahlMaskenParser;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetaMerkmalsgruppe;

/**
 * Static factory for the descriptor tree. Each create method checks the allowed parent type, so
 * messages hold records, records hold variable groups, and variable groups may nest.
 */
public class DescriptorFactory {
	
    /**
     * Erzeugt einen FieldDescriptor f&uuml;r ein Merkmal, das keine Metadaten ist.
     *
     * @param parent Das &uuml;bergeordnete Descriptor-Objekt.
     * @param sdfMerkmal Das SDF-Merkmal.
     * @param customName Der vom benutzerdefinierte Name des Merkmals.
     * @param csvPosition Die Spaltennummer des Merkmals in einer CSV-Datei.
     */
    public static FieldDescriptor createFieldDescriptor(StructureDescriptor parent, MetaSDFMerkmal sdfMerkmal,
                                                        String customName, Integer csvPosition) {
        final FieldDescriptorImpl result = new FieldDescriptorImpl(parent);
        result.setType(FieldDescriptor.TYPE_VARIABLE);
        result.setName(sdfMerkmal.getName());
        result.setCustomName(customName);
        result.setCsvPosition(csvPosition);

        setDataType(sdfMerkmal, result);

        return result;
    }

    /**
     * Erzeugt einen FieldDescriptor f&uuml;r ein Metadaten-Merkmal.
     *
     * @param parent Das &uuml;bergeordnete Descriptor-Objekt.
     * @param sdfMetaMerkmal Das SDF-Metadaten-Merkmal.
     * @param customName Der vom benutzerdefinierte Name des Merkmals.
     * @param csvPosition Die Spaltennummer des Merkmals in einer CSV-Datei.
     */
    public static FieldDescriptor createMetaFieldDescriptor(StructureDescriptor parent,
                                                            MetaSDFMetaMerkmal sdfMetaMerkmal, String customName,
                                                            Integer csvPosition) {
        final FieldDescriptorImpl result = new FieldDescriptorImpl(parent);
        result.setType(FieldDescriptor.TYPE_METADATA_ITEM);
        result.setName(sdfMetaMerkmal.getName());
        result.setCustomName(customName);
        result.setCsvPosition(csvPosition);

        // A MetaSDFMetaMerkmal is passed where a MetaSDFMerkmal is expected, so metadata items go
        // through the same type mapping as ordinary items.
        setDataType(sdfMetaMerkmal, result);

        return result;
    }

    /**
     * Erzeugt einen StructureDescriptor f&uuml;r eine Nachricht.
     *
     * @param index Der Index der Nachricht.
     */
    public static StructureDescriptor createMessageDescriptor(int index) {
        // A message has no parent and is the root of the tree. Its name is fixed rather than taken
        // from SDF.
        final StructureDescriptorImpl result = new StructureDescriptorImpl(StructureDescriptor.TYPE_MESSAGE);
        result.setIndex(new Integer(index));
        result.setName("Nachricht");

        return result;
    }

    /**
     * Erzeugt einen StructureDescriptor f&uuml;r einen Satz.
     *
     * @param parent Das &uuml;bergeordnete Descriptor-Objekt.
     * @param index Der Index des Satzes.
     */
    public static StructureDescriptor createRecordDescriptor(StructureDescriptor parent, int index) {
        // A record may only sit directly under a message.
        Contract.verify(parent != null && parent.getType() == StructureDescriptor.TYPE_MESSAGE, "Ung&uuml;ltiger Parent");
        final StructureDescriptorImpl result = new StructureDescriptorImpl(StructureDescriptor.TYPE_RECORD, parent);
        result.setIndex(new Integer(index));
        result.setName("Satz");

        return result;
    }

    /**
     * Erzeugt einen StructureDescriptor f&uuml;r eine Merkmalsgruppe, die keine Metadaten enth&auml;lt.
     *
     * @param parent Das &uuml;bergeordnete Descriptor-Objekt.
     * @param sdfMmgr Die SDF-Merkmalsgruppe.
     * @param index Der Index der Merkmalsgruppe;
     * @param customName Der vom benutzerdefinierte Name des Merkmals.
     * @param quantity Die maximale Anzahl der Wiederholungen der Merkmalsgruppe innerhalb ihres Satzes.
     * @param firstCsvPosition Die erste Spaltennummer der Merkmalsgruppe in einer CSV-Datei.
     * @param lastCsvPosition Die letzte Spaltennummer der Merkmalsgruppe in einer CSV-Datei.
     */
    public static StructureDescriptor createMmgrDescriptor(StructureDescriptor parent,
                                                           MetaSDFMerkmalsgruppe sdfMmgr, Integer index,
                                                           String customName, Integer quantity,
                                                           Integer firstCsvPosition, Integer lastCsvPosition) {

        // Variable groups sit under a record or under another variable group, which allows groups
        // to nest.
        Contract.verify(parent != null
                && ((parent.getType() == StructureDescriptor.TYPE_RECORD)
                    ||
					(parent.getType() == StructureDescriptor.TYPE_VARIABLE_GROUP)),
				"Ung&uuml;ltiger Parent");

        final StructureDescriptorImpl result = new StructureDescriptorImpl(
			StructureDescriptor.TYPE_VARIABLE_GROUP, parent);
        result.setName(sdfMmgr.getName());
        result.setIndex(index);
        result.setCustomName(customName);
        result.setQuantity(quantity);
        result.setFirstCsvPosition(firstCsvPosition);
        result.setLastCsvPosition(lastCsvPosition);

        return result;
    }

    /**
     * Erzeugt einen StructureDescriptor f&uuml;r eine Metadaten-Merkmalsgruppe.
     *
     * @param parent Das &uuml;bergeordnete Descriptor-Objekt.
     * @param sdfMetaMmgr Die SDF-Metadaten-Merkmalsgruppe.
     * @param customName Der vom benutzerdefinierte Name des Merkmals.
     * @param quantity Die maximale Anzahl der Wiederholungen der Merkmalsgruppe innerhalb ihres Satzes.
     * @param firstCsvPosition Die erste Spaltennummer der Merkmalsgruppe in einer CSV-Datei.
     * @param lastCsvPosition Die letzte Spaltennummer der Merkmalsgruppe in einer CSV-Datei.
     */
    public static StructureDescriptor createMetaMmgrDescriptor(StructureDescriptor parent,
                                                               MetaSDFMetaMerkmalsgruppe sdfMetaMmgr, String customName,
                                                               Integer quantity, Integer firstCsvPosition,
                                                               Integer lastCsvPosition) {
        // Unlike an ordinary group, a metadata group may have no parent at all, or it may sit
        // under a message or another metadata group.
        Contract.verify(parent == null
               || parent.getType() == StructureDescriptor.TYPE_MESSAGE
               || parent.getType() == StructureDescriptor.TYPE_METADATA_GROUP,
               "Ung&uuml;ltiger Parent");
        // A metadata group occurs at most once, so quantity must be missing, 0 or 1.
        Contract.verify(quantity == null
               || quantity.intValue() == 0
               || quantity.intValue() == 1,
               "Ung&uuml;ltige Quantity");

        final StructureDescriptorImpl result = new StructureDescriptorImpl(
			StructureDescriptor.TYPE_METADATA_GROUP, parent);
        result.setName(sdfMetaMmgr.getName());
        // Metadata groups never carry an index.
        result.setIndex(null);
        result.setCustomName(customName);
        result.setQuantity(quantity);
        result.setFirstCsvPosition(firstCsvPosition);
        result.setLastCsvPosition(lastCsvPosition);

        return result;
    }

	/**
	 * Setzt den Datentyp und die zugeh&ouml;rigen Eigenschaften des Feldes anhand des SDF-Merkmals.
	 * 
	 * @param sdfMerkmal Das SDF-Merkmal.
	 * @param fieldDescriptor Der zu bef&uuml;llende FieldDescriptor.
	 */
    private final static void setDataType(MetaSDFMerkmal sdfMerkmal, FieldDescriptorImpl fieldDescriptor) {
		try {
			
	        // SDF type codes 1 to 8 map onto the six FieldDescriptor data types. Codes 1, 2 and 3
	        // all become strings.
	        final short sdfType = sdfMerkmal.getTyp();
	        switch (sdfType) {
	            // Zeichenketten
	            case 1:
	            case 2:
	            case 3:
			        fieldDescriptor.setDataType(FieldDescriptor.DATA_TYPE_STRING);
				    long minLength = sdfMerkmal.getMinimaleLaenge();
		            // A length of zero or less is not set, so the field keeps its default 0.
		            if (minLength > 0) {
			            fieldDescriptor.setMinimumLength(minLength);
			        }
				   	long length = sdfMerkmal.getLaenge();
		            if (length > 0) {
			            fieldDescriptor.setMaximumLength(length);
			        }
			        break; 

				// Kommazahl
				case 4:
					fieldDescriptor.setDataType(FieldDescriptor.DATA_TYPE_DECIMAL);
					// The SDF length is only a fallback. If a mask is present, the mask's own
					// maximum length replaces it below, and the last call wins.
					fieldDescriptor.setMaximumLength(sdfMerkmal.getLaenge());
	
					final String maskeStr = sdfMerkmal.getMaske();
					if (maskeStr != null && maskeStr.length() > 0) {
						final KommaZahlMaskenParser parser = new KommaZahlMaskenParser();
						final KommaZahlMaske maske = (KommaZahlMaske) parser.parse(maskeStr);
	
						final int vorkomma = maske.getVorkommastellen();
						final int nachkomma = maske.getNachkommastellen();
	
						// Total digits count both sides of the decimal point. For example, a mask
						// with 5 integer and 2 fraction digits gives 7 total digits and 2 fraction
						// digits.
						fieldDescriptor.setTotalDigits(vorkomma + nachkomma);
						fieldDescriptor.setFractionDigits(nachkomma);
						fieldDescriptor.setMaximumLength(maske.gibMaxLaenge());
						fieldDescriptor.setPattern(maskeStr);
					}
					break;

				// Ganzzahl
				case 5:
					fieldDescriptor.setDataType(FieldDescriptor.DATA_TYPE_INTEGER);
					fieldDescriptor.setMaximumLength(sdfMerkmal.getLaenge());
	
					final String maskeStr2 = sdfMerkmal.getMaske();
	
					if (maskeStr2 != null && maskeStr2.length() > 0) {
						final GanzZahlMaskenParser parser = new GanzZahlMaskenParser();
						final GanzZahlMaske maske2 = (GanzZahlMaske) parser.parse(maskeStr2);
	
						fieldDescriptor.setTotalDigits(maske2.getStellen());
						fieldDescriptor.setMaximumLength(maske2.gibMaxLaenge());
						fieldDescriptor.setPattern(maskeStr2);
					}
					break;

				// Nicht negative Ganzzahl
				case 6:
					fieldDescriptor.setDataType(FieldDescriptor.DATA_TYPE_NOT_NEGATIVE_INTEGER);
					fieldDescriptor.setMaximumLength(sdfMerkmal.getLaenge());
	
					final String maskeStr3 = sdfMerkmal.getMaske();
					if (maskeStr3 != null && maskeStr3.length() > 0) {
						final NichtNegGanzZahlParser parser = new NichtNegGanzZahlParser();
						final NichtNegGanzZahlMaske maske3 = (NichtNegGanzZahlMaske) parser.parse(maskeStr3);
	
						fieldDescriptor.setTotalDigits(maske3.getStellen());
						fieldDescriptor.setMaximumLength(maske3.gibMaxLaenge());
						fieldDescriptor.setPattern(maskeStr3);
					}
					break;

				// Positive Ganzzahl
				case 7:
					fieldDescriptor.setDataType(FieldDescriptor.DATA_TYPE_POSITIVE_INTEGER);
					fieldDescriptor.setMaximumLength(sdfMerkmal.getLaenge());
	
					final String maskeStr4 = sdfMerkmal.getMaske();
					if (maskeStr4 != null && maskeStr4.length() > 0) {
						final PosGanzZahlMaskenParser parser = new PosGanzZahlMaskenParser();
						final PosGanzZahlMaske maske4 = (PosGanzZahlMaske) parser.parse(maskeStr4);
	
						fieldDescriptor.setTotalDigits(maske4.getStellen());
						fieldDescriptor.setMaximumLength(maske4.gibMaxLaenge());
						fieldDescriptor.setPattern(maskeStr4);
					}
					break;

				// Datum
				case 8:
					fieldDescriptor.setDataType(FieldDescriptor.DATA_TYPE_DATE);
					fieldDescriptor.setMaximumLength(sdfMerkmal.getLaenge());
					// Date fields take the mask string unparsed as their pattern, which may be
					// null.
					fieldDescriptor.setPattern(sdfMerkmal.getMaske());
					break;

				default:
					// Any other type code fails the contract check.
					Contract.verify(false, "Unbekannter SDFDatentyp: " + sdfType);
					break;
			}
		} catch (MaskeException me) {
			// Mask parse errors are rethrown unchecked, so the create methods declare no checked
			// exception.
			throw new RuntimeException(me);
		}
    }

    /**
     * Konstruktor. Nicht initialisieren.
     */
    private DescriptorFactory() {
    }
}
