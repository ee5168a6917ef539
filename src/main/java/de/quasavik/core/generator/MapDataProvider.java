/*
 * Serves field values from a map whose keys are dot-separated custom-name paths, built by
 * AbstractDescriptor.getCustomNamesPathString. The constructor derives every structure path that
 * prefixes some key. getDataProvider answers with this same provider when such a path exists,
 * otherwise null. Keys must be Strings, or the cast during setup fails.
 */
package de.quasavik.core.generator;

import de.quasavik.core.connect.util.Contract;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapDataProvider implements DataProvider {
    private Map values;
    private Set structures;
    
    public MapDataProvider(Map values) {
        Contract.verify(values != null, "values ist erforderlich");
        
        this.values = values;
        
        // The structure set is built only once, so keys added to the map later never make
        // getDataProvider succeed for new structures.
        initStructureNodes();
    }

    public String getFieldValue(FieldDescriptor field) {
        final String path = getPathString(field);
        
        final Object value = values.get(path);
        // A missing key and a null value both give null; any other value is rendered with
        // toString.
        return (value != null) ? value.toString() : null;
    }

    public DataProvider getDataProvider(StructureDescriptor structure) {
        DataProvider dataProvider = null;
        
        final String path = getPathString(structure);
        // One provider serves all nested levels, because field lookups use full paths.
        if (structures.contains(path)) {
            dataProvider = this;
        }
        
        return dataProvider;
    }
    
    protected String getPathString(Descriptor descriptor) {
        return AbstractDescriptor.getCustomNamesPathString(descriptor);
    }
    
    /**
     * Sammelt alle Strukturpfade (inkl. aller &uuml;bergeordneten Pfade) aus den Schl&uuml;sseln der Werte.
     */
    private void initStructureNodes() {
        structures = new HashSet();
        
        final Iterator it = values.keySet().iterator();
        while (it.hasNext()) {
            final String key = (String) it.next();
            
            int lastPathSepIndex = key.lastIndexOf(".");
            // A key without a dot adds no structure.
            if (lastPathSepIndex != -1) {
                String structure = key.substring(0, lastPathSepIndex);
                // If the prefix is already present, its ancestors were added with it, so the walk
                // is skipped. For example, "a.b.c" adds "a.b", then "a".
                if (!structures.contains(structure)) {
                    structures.add(structure);                
                    
                    do {
                        lastPathSepIndex = structure.lastIndexOf(".");
                        if (lastPathSepIndex != -1) {
                            final String parentStructure = structure.substring(0, lastPathSepIndex);
                            structures.add(parentStructure);
                            
                            structure = parentStructure;
                        }
                    } while (lastPathSepIndex != -1);                    
                }
            }
        }        
    }
    
    public void close() {
        // Nix zu tun...
    }
}
