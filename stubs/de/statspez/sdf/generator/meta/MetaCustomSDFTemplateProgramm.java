// Stand-in for the parsed template program of the outside SDF library, written for this project from its callers.
package de.statspez.sdf.generator.meta;

import de.statspez.pleditor.generator.meta.MetaProgram;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateParameter;
import de.statspez.sdf.generator.meta.generated.MetaSDFTemplateProgramm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Template-Programm mit Parametern und uebersetztem Programmtext.
 */
public class MetaCustomSDFTemplateProgramm extends MetaSDFTemplateProgramm {

    private final List parameter = new ArrayList();
    private MetaProgram specification;

    public void addParameter(MetaSDFTemplateParameter templateParameter) {
        parameter.add(templateParameter);
    }

    /** Die {@link MetaSDFTemplateParameter} des Programms. */
    public Iterator getParameter() {
        return parameter.iterator();
    }

    /** Das uebersetzte Programm; null, wenn der Text sich nicht uebersetzen liess. */
    public MetaProgram getSpecification() {
        return specification;
    }

    public void setSpecification(MetaProgram specification) {
        this.specification = specification;
    }
}
