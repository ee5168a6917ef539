/*
 * Checks the mapping jobs end to end against the sample descriptions under stubs/server/resources
 * and the mapping files under /map on the classpath. Each test reduces a mapping to a text tree
 * with tree(): one line per binding with only the settings a user makes. It then compares that
 * tree with a fixed string, or with the tree of the same mapping after it has been written and
 * parsed back. The field() and remove() helpers change a built mapping before it is checked,
 * written or merged, so each test starts from a known tree and changes only a few settings.
 */
package de.quasavik.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.map.model.MetaMappingBuilder;
import de.quasavik.core.resource.DatmlSdfSource;
import de.quasavik.core.resource.SDFMetaResource;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs D1-D5: parse, build, write, check and merge mappings and meta-mappings on the sample SDF
 * (survey 4711, survey 0815 versions 1 and 2) and the SDF-Meta 0102000001.
 */
public class MappingJobsTest {

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards, so files written
     * in d3 never leak into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The basedir system property is used when the build sets it; otherwise paths resolve against
     * the working directory.
     */
    private static final File RESOURCES = new File(System.getProperty("basedir", "."), "stubs/server/resources");

    /** Tree of src/test/resources/map/energie-v1.mapping.xml (survey 0815, version 1). */
    private static final String ENERGIE_V1 =
            "Mapping 108152600000999000001 name=J\u00e4hrliche Energieerhebung cn=Energie 2025 help=2\n"
            + "  HelpFeatureBinding Meldernummer cn=MNR pos=1\n"
            + "  FieldSetBinding Verbrauch\n"
            + "    FieldBinding Energietraeger cn=Traeger pos=3 dv=S\n"
            + "    FieldBinding Menge cn=kWh pos=2\n"
            + "    FieldBinding Einheit pos=4 dv=kWh\n";

    /** Tree of src/test/resources/map/metadaten.mapping.xml (SDF-Meta 0102000001). */
    private static final String METADATEN =
            "MetaMapping 0102000001 name=Metadaten cn=Meta Energie\n"
            + "  FieldSetBinding Dokumentebene\n"
            + "    FieldBinding Dokumentname cn=Datei pos=1 dv=energie\n"
            + "    FieldGroupBinding Absender cn=Von size=1\n"
            + "      FieldBinding Kennung pos=2\n"
            + "      FieldBinding Name pos=3\n"
            + "      FieldBinding Email dv=info@example.org\n"
            + "  FieldSetBinding Nachrichtenebene\n"
            + "    FieldBinding ErhebungsID dv=0815\n"
            + "    FieldBinding Berichtszeitraum pos=1\n"
            + "    FieldBinding Berichtsempfaenger dv=09\n"
            + "    FieldBinding Meldungsart pos=2 dv=N\n";

    @Test
    public void d1ParsesMappingAndMetaMappingFiles() throws Exception {
        // testFile() turns the classpath URL into a File, so these resources must lie in a
        // directory and not inside a jar.
        File file = testFile("energie-v1.mapping.xml");
        Mapping mapping = new MappingParser().parse(file);
        assertEquals(ENERGIE_V1, tree(mapping));
        // SimpleDateFormat uses the JVM's default time zone, so this expected text assumes the
        // stored creation date reads 09:30:00 in that zone.
        assertEquals("03.02.2025 09:30:00", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(mapping.getCreationDate()));
        // The generic MappingsParser must produce the same tree as MappingParser for a plain
        // mapping file, and it must also recognise a meta-mapping file.
        assertEquals(ENERGIE_V1, tree(new MappingsParser().parse(file)));
        assertEquals(METADATEN, tree(new MappingsParser().parse(testFile("metadaten.mapping.xml"))));
    }

    @Test
    public void d2BuildsMappingFromSdfAndMetaMappingFromSdfMeta() throws Exception {
        // A freshly built mapping carries no cn or dv on its fields, only positions; the mapping
        // itself gets a custom name and help=1, as the expected tree shows.
        assertEquals("Mapping 147112630019999000001 name=Viertelj\u00e4hrliche Handelserhebung"
                + " cn=MappingNeu - Viertelj\u00e4hrliche Handelserhebung help=1\n"
                + "  HelpFeatureBinding Meldernummer pos=1\n"
                + "  HelpFeatureBinding Ansprechpartner pos=2\n"
                + "  HelpFeatureBinding Telefon pos=3\n"
                + "  SelectorBinding Satzart pos=1\n"
                + "  FieldSetBinding Betrieb\n"
                + "    FieldBinding Taetig pos=2\n"
                + "    FieldBinding Beschaeftigte pos=3\n"
                + "    FieldBinding Umsatz pos=4\n"
                + "    FieldBinding Bemerkung pos=5\n"
                + "  FieldSetBinding Warengruppen\n"
                + "    FieldBinding Warengruppe pos=2\n"
                + "    FieldGroupBinding Position size=5\n"
                + "      FieldBinding Artikel pos=3\n"
                + "      FieldBinding Menge pos=4\n"
                + "      FieldBinding Betrag pos=5\n"
                + "      FieldBinding Rabatt pos=6\n"
                + "    FieldBinding Lieferdatum pos=23\n",
                tree(new MappingBuilder().build(sdf("147112630019999000001"))));
        // A built meta-mapping numbers the fields of each level from 1, and Absender is a group of
        // size 1 whose fields continue the numbering of Dokumentebene.
        assertEquals("MetaMapping 0102000001 name=Metadaten cn=Metadaten-MappingNeu\n"
                + "  FieldSetBinding Dokumentebene\n"
                + "    FieldBinding Dokumentname pos=1\n"
                + "    FieldGroupBinding Absender size=1\n"
                + "      FieldBinding Kennung pos=2\n"
                + "      FieldBinding Name pos=3\n"
                + "      FieldBinding Email pos=4\n"
                + "  FieldSetBinding Nachrichtenebene\n"
                + "    FieldBinding ErhebungsID pos=1\n"
                + "    FieldBinding Berichtszeitraum pos=2\n"
                + "    FieldBinding Berichtsempfaenger pos=3\n"
                + "    FieldBinding Meldungsart pos=4\n",
                tree(new MetaMappingBuilder().build(sdfMeta())));
    }

    @Test
    public void d3WrittenFilesParseBackToTheSameMappings() throws Exception {
        Mapping mapping = new MappingBuilder().build(sdf("147112630019999000001"));
        // The umlaut and the euro sign check that characters outside ASCII survive writing and
        // parsing.
        mapping.setCustomName("Handel \u00e4\u20ac");
        mapping.setHelpFeatureConfig(HelpFeatureConfigValue.EACH_RECORD);
        field(mapping, "Telefon").setCustomName("Tel");
        field(mapping, "Telefon").setDefaultValue("0611 123");
        field(mapping, "Satzart").setPosition(9);
        // A null position drops pos= from the tree, so the round trip also covers a field that has
        // no position at all.
        field(mapping, "Lieferdatum").setPosition(null);
        field(mapping, "Rabatt").setDefaultValue("5");
        // Index 1 is the second child of Warengruppen; in the built tree that is the Position
        // group, since index 0 is the field Warengruppe.
        FieldGroupBinding group = (FieldGroupBinding) mapping.getFieldSetBindingWithName("Warengruppen").getBinding(1);
        group.setCustomName("Pos");
        group.setSize(3);
        File file = tmp.newFile("handel.xml");
        try (OutputStream out = new FileOutputStream(file)) {
            new MappingGenerator().generate(mapping, out);
        }
        Mapping back = new MappingParser().parse(file);
        assertEquals(tree(mapping), tree(back));
        // Only whole seconds are compared: the milliseconds of both dates are cut off by dividing
        // by 1000.
        assertEquals(mapping.getCreationDate().getTime() / 1000, back.getCreationDate().getTime() / 1000);

        MetaMapping metaMapping = new MetaMappingBuilder().build(sdfMeta());
        field(metaMapping, "Dokumentname").setCustomName("Datei");
        field(metaMapping, "Email").setPosition(null);
        field(metaMapping, "Email").setDefaultValue("a@b.de");
        ((FieldGroupBinding) metaMapping.getDocumentBinding().getBinding(1)).setCustomName("Von");
        file = tmp.newFile("meta.xml");
        try (OutputStream out = new FileOutputStream(file)) {
            new MetaMappingGenerator().generate(metaMapping, out);
        }
        // The meta file is read back through the generic MappingsParser, so the written file must
        // still be recognised as a meta-mapping.
        assertEquals(tree(metaMapping), tree(new MappingsParser().parse(file)));
    }

    @Test
    public void d4ChecksReportDuplicatePositionMissingBindingAndDefaultOutOfRange() throws Exception {
        MetaErhebungsbeschreibung survey = sdf("147112630019999000001");
        Mapping mapping = new MappingBuilder().build(survey);
        field(mapping, "Satzart").setDefaultValue("W");
        field(mapping, "Rabatt").setDefaultValue("10");
        MappingCheckResult good = new MappingCheck().check(mapping, survey);
        // A default of "W" on Satzart and of "10" on Rabatt count as valid, so an unchanged built
        // mapping with these defaults yields no problems.
        assertEquals(Collections.emptyList(), problems(good));
        assertTrue(good.isOk());

        // Beschaeftigte already has position 3, so Umsatz now duplicates it; the problem is
        // reported on Umsatz and not on Beschaeftigte.
        field(mapping, "Umsatz").setPosition(3);
        remove(mapping.getFieldSetBindingWithName("Betrieb"), "Bemerkung");
        // "10" passed above, but "150" is reported as outside the value range.
        field(mapping, "Rabatt").setDefaultValue("150");
        MappingCheckResult bad = new MappingCheck().check(mapping, survey);
        // Problems are expected in this order: missing binding first, then the duplicate position,
        // then the value range. The missing field is reported on its group Betrieb, not on the
        // field.
        assertEquals(Arrays.asList("Betrieb: Nicht gemapptes Merkmal 'Bemerkung'.",
                "Umsatz: Die Positionsnummer wird mehrfach verwendet.",
                "Rabatt: Der Wert des Merkmals liegt nicht im definierten Wertebereich."), problems(bad));
        assertFalse(bad.isOk());

        MetaSDFMetabeschreibung meta = sdfMeta();
        // The parsed meta-mapping file passes the check unchanged.
        MetaMapping metaMapping = (MetaMapping) new MappingsParser().parse(testFile("metadaten.mapping.xml"));
        good = new MetaMappingCheck().check(metaMapping, meta);
        assertEquals(Collections.emptyList(), problems(good));
        assertTrue(good.isOk());

        // Name already has position 3 in the parsed meta-mapping, so Email now duplicates it.
        field(metaMapping, "Email").setPosition(3);
        remove(metaMapping.getDocumentBinding(), "Dokumentname");
        field(metaMapping, "Meldungsart").setDefaultValue("X");
        bad = new MetaMappingCheck().check(metaMapping, meta);
        assertEquals(Arrays.asList("Dokumentebene: Nicht gemapptes Feld 'Dokumentname'.",
                "Email: Die Positionsnummer wird mehrfach verwendet.",
                "Meldungsart: Der Wert des Merkmals liegt nicht im definierten Wertebereich."), problems(bad));
        assertFalse(bad.isOk());
    }

    @Test
    public void d5MergeKeepsSettingsAndAddsNewFields() throws Exception {
        Mapping old = new MappingParser().parse(testFile("energie-v1.mapping.xml"));
        Mapping merged = new SDFMappingMerge().getMergedMapping(sdf("108152600000999000002"), old);
        // The replace turns the id ending 000001 into 000002. All custom names, positions and
        // defaults of version 1 stay, and the new field Kosten is appended to Verbrauch with no
        // settings.
        assertEquals(ENERGIE_V1.replace("000001", "000002") + "    FieldBinding Kosten\n", tree(merged));
        // Merging keeps the creation date of the old mapping instead of setting a new one.
        assertEquals(old.getCreationDate(), merged.getCreationDate());

        // An older meta-mapping without Meldungsart gets it back from the description.
        MetaMapping oldMeta = (MetaMapping) new MappingsParser().parse(testFile("metadaten.mapping.xml"));
        // Meldungsart is taken out of the message level, so the merge must add it back from the
        // description.
        remove(oldMeta.getMessageBinding(), "Meldungsart");
        MetaMapping mergedMeta = new MetaMappingMerge().getMergedMapping(sdfMeta(), oldMeta);
        // The restored Meldungsart carries no settings, because the pos=2 and dv=N of the file
        // were removed with the binding.
        assertEquals(METADATEN.replace("Meldungsart pos=2 dv=N", "Meldungsart"), tree(mergedMeta));
        assertEquals(oldMeta.getCreationDate(), mergedMeta.getCreationDate());
    }

    /**
     * Reads the sample description stubs/server/resources/<id>.xml and returns its survey
     * description.
     */
    private static MetaErhebungsbeschreibung sdf(String id) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(RESOURCES, id + ".xml").toPath());
        return new DatmlSdfSource(id, bytes).getErhebungsbeschreibung();
    }

    /**
     * The SDF-Meta 0102000001 is the only meta description the tests use.
     */
    private static MetaSDFMetabeschreibung sdfMeta() throws Exception {
        byte[] bytes = Files.readAllBytes(new File(RESOURCES, "0102000001.xml").toPath());
        return new SDFMetaResource("0102000001", bytes).getSdfMetaBeschreibung();
    }

    private File testFile(String name) throws Exception {
        return new File(getClass().getResource("/map/" + name).toURI());
    }

    /** One line per binding: type, id and the settings a user makes; children indented. */
    private static String tree(Binding binding) {
        // Only the node's simple class name, its id and the non-null settings are written, so the
        // expected strings depend on these class names.
        StringBuilder sb = new StringBuilder();
        tree(binding, "", sb);
        return sb.toString();
    }

    private static void tree(Binding b, String indent, StringBuilder sb) {
        sb.append(indent).append(b.getClass().getSimpleName()).append(' ').append(b.getId());
        if (b instanceof Mapping) {
            Mapping m = (Mapping) b;
            // help= prints the id of the help feature setting, not the enum constant.
            sb.append(" name=").append(m.getName()).append(" cn=").append(m.getCustomName())
                    .append(" help=").append(m.getHelpFeatureConfig().getId());
        } else if (b instanceof MetaMapping) {
            sb.append(" name=").append(((MetaMapping) b).getName()).append(" cn=").append(((MetaMapping) b).getCustomName());
        } else if (b instanceof FieldBinding) {
            FieldBinding f = (FieldBinding) b;
            append(sb, " cn=", f.getCustomName());
            append(sb, " pos=", f.getPosition());
            append(sb, " dv=", f.getDefaultValue());
        } else if (b instanceof FieldGroupBinding) {
            append(sb, " cn=", ((FieldGroupBinding) b).getCustomName());
            append(sb, " size=", ((FieldGroupBinding) b).getSize());
        }
        sb.append('\n');
        // Children are visited in the group's iteration order, which is therefore the line order
        // of the expected trees.
        if (b instanceof BindingGroup) {
            for (Iterator it = ((BindingGroup) b).getBindings(); it.hasNext();) {
                tree((Binding) it.next(), indent + "  ", sb);
            }
        }
    }

    private static void append(StringBuilder sb, String label, Object value) {
        // Null settings are left out entirely; Einheit in ENERGIE_V1, for example, shows pos and
        // dv but no cn.
        if (value != null) {
            sb.append(label).append(value);
        }
    }

    /** The field binding with this id anywhere below the group, or null. */
    private static FieldBinding field(Binding b, String id) {
        // Depth-first search in iteration order: the first binding with the id wins, and groups
        // themselves never match.
        if (b instanceof FieldBinding && b.getId().equals(id)) {
            return (FieldBinding) b;
        }
        if (b instanceof BindingGroup) {
            for (Iterator it = ((BindingGroup) b).getBindings(); it.hasNext();) {
                FieldBinding found = field((Binding) it.next(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only direct children of the group are compared; a binding with the id further down is left
     * alone.
     */
    private static void remove(BindingGroup group, String id) {
        for (Iterator it = group.getBindings(); it.hasNext();) {
            if (((Binding) it.next()).getId().equals(id)) {
                // Removing through the iterator lets the loop go on, so every direct child with
                // this id is removed, not just the first.
                it.remove();
            }
        }
    }

    private static List<String> problems(MappingCheckResult result) {
        List<String> list = new ArrayList<String>();
        for (MappingProblem problem : result.getProblems()) {
            // Each problem becomes "id: description", the form of the expected lists in d4.
            list.add(problem.getBinding().getId() + ": " + problem.getDescription());
        }
        return list;
    }
}
