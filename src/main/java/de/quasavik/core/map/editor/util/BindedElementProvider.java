package de.quasavik.core.map.editor.util;

import de.quasavik.core.map.Binding;
import de.statspez.sdf.generator.meta.SDFElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Basisklasse für Klassen, die bei allgemeinen UI-Operationen jeweils ein 
 * Element der Erhebungsbeschreibung bekommen können. Im Bedarfsfall wird jedoch
 * das Element in der Hierarchie gesucht und dann für alle Zugriffe verwendet.
 * 
 *
 */
public abstract class BindedElementProvider {

	
	/**
	 * Each binding maps to the element it resolved to, so the search runs at most once per
	 * resolved binding.
	 */
	private Map bindedElements;
	
	/**
	 * Intern wird ein Caching verwendet, um eine Mehrfachsuche pro 
	 * Binding überflüssig zu machen.
	 */
	protected BindedElementProvider() {
		this.bindedElements = new HashMap();
	}
	
	/**
	 * Liefert das Element der Erhebungsbeschreibung, das von <code>binding</code>
	 * referenziert wird.
	 *  
	 * @param binding
	 */
	public SDFElement getBindedElement( Binding binding ) {

		// A null binding yields null without a lookup.
		if( binding == null ) {
			return null;
		}
		
		// A null result is cached too, but get also returns null for it, so such bindings are
		// looked up again on every call.
		SDFElement sdfElement = (SDFElement)this.bindedElements.get( binding );
		if( sdfElement == null ) {
			sdfElement = doGetBindedElement( binding );
			this.bindedElements.put( binding, sdfElement );
		}
		return sdfElement;
	}
	
	protected abstract SDFElement doGetBindedElement( Binding binding );
}
