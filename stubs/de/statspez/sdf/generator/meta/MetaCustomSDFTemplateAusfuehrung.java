// Stand-in for the parsed template execution of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateAusfuehrung;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateProgramm;

/**
 * Ausfuehrung mit ihrem aufgeloesten Programm.
 */
public class MetaCustomSDFTemplateAusfuehrung extends MetaSDFTemplateAusfuehrung {

    private MetaSDFTemplateProgramm programm;

    /** Das Programm (ein {@link MetaCustomSDFTemplateProgramm}). */
    public MetaSDFTemplateProgramm getProgramm() {
        return programm;
    }

    public void setProgramm(MetaSDFTemplateProgramm programm) {
        this.programm = programm;
    }
}
