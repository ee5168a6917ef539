/*
 * Root binding group of a mapping, holding a display name, an optional custom name, help settings
 * and a creation date. The help settings and the creation date fall back to defaults when null, so
 * their getters never return null. The two lookups scan only the direct children for the first
 * binding of the wanted type whose id equals the given name.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.editor.Icons;
import de.quasavik.core.map.model.BindingGroupImpl;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.quasavik.core.map.model.SelectorBinding;

import java.util.Date;
import java.util.Iterator;

public class Mapping extends BindingGroupImpl {

    private String name;

    private String customName;

    private HelpFeatureConfigValue helpFeatureConfig;

    private Date creationDate;

    public Mapping(String resourceId, String name) {
        super(resourceId);
        this.name = name;
        this.helpFeatureConfig = HelpFeatureConfigValue.getDefaultValue();
        this.setIcon(Icons.ICON_SURVEY);
        this.creationDate = new Date();
    }

    /**
     * The display name is the name, not the resource id passed to the superclass.
     */
    public String getPrettyName() {
        return getName();
    }

    public String getName() {
        return name;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * The fallback covers a date set to null; the date of the first such call is kept afterwards.
     */
    public Date getCreationDate() {
        if (this.creationDate == null) {
            this.creationDate = new Date();
        }
        return this.creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public HelpFeatureConfigValue getHelpFeatureConfig() {
        if (this.helpFeatureConfig == null) {
            this.helpFeatureConfig = HelpFeatureConfigValue.getDefaultValue();
        }
        return helpFeatureConfig;
    }

    public void setHelpFeatureConfig(HelpFeatureConfigValue helpFeatureConfig) {
        this.helpFeatureConfig = helpFeatureConfig;
    }

    public FieldSetBinding getFieldSetBindingWithName(String name) {
        FieldSetBinding result = null;

        Iterator it = getBindings();
        while (it.hasNext()) {
            Binding binding = (Binding) it.next();
            // The name is dereferenced only after the type check, so a null name throws
            // NullPointerException once a FieldSetBinding child is reached.
            if (binding instanceof FieldSetBinding && name.equals(binding.getId())) {
                result = (FieldSetBinding) binding;
                break;
            }

        }

        return result;
    }

    public SelectorBinding getSelectorBindingWithName(String name) {
        SelectorBinding result = null;

        Iterator it = getBindings();
        while (it.hasNext()) {
            Binding binding = (Binding) it.next();
            if (binding instanceof SelectorBinding && name.equals(binding.getId())) {
                result = (SelectorBinding) binding;
                break;
            }

        }

        return result;
    }

}
