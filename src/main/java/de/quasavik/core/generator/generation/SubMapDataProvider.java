/*
 * Answers DataProvider queries from a flat map keyed by path strings, the same key shape that
 * SDFMetaDataCollector writes. Paths are taken relative to parentDescriptor when one is set,
 * otherwise full paths are used.
 */
package de.quasavik.core.generator.generation;

import de.quasavik.core.generator.DataProvider;
import de.quasavik.core.generator.Descriptor;
import de.quasavik.core.generator.FieldDescriptor;
import de.quasavik.core.generator.StructureDescriptor;

import java.util.Map;

public class SubMapDataProvider implements DataProvider {

    private Map values;

    private StructureDescriptor parentDescriptor;

    protected SubMapDataProvider(Map values, StructureDescriptor parentDescriptor) {
        this.values = values;
        this.parentDescriptor = parentDescriptor;
    }

    public String getFieldValue(FieldDescriptor field) {
        String path = getPathString(field);
        // A missing key and a null entry both give null.
        return (String) this.values.get(path);
    }

    public DataProvider getDataProvider(StructureDescriptor structure) {
        DataProvider result = null;

        String path = getPathString(structure);
        Object mmGrIndex = this.values.get(path);
        // A structure counts as present when its path maps to any non-null value; the same
        // provider is returned, since nested paths are looked up in the same map.
        if (mmGrIndex != null) result = this;

        return result;
    }

    public void close() {
        // nichts
    }

    private String getPathString(Descriptor descriptor) {
        String path;

        if (this.parentDescriptor == null) {
            path = descriptor.getPathString();
        } else {
            path = AbstractSdfGeneratorTraverser.getSubPathString(this.parentDescriptor, descriptor);
        }

        return path;
    }

}
