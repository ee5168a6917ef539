package de.quasavik.core.generator;

/**
 * Dies ist die abstrakte Basisklasse für alle Deskriptor-Klassen.
 */
public abstract class
    AbstractDescriptor
    implements Descriptor
{

    // --- KLASSENVARIABLEN ---------------------------

    /**
     * Trennzeichen zwischen den Komponenten im voll-qualifizierten Namen eines Feldes/einer Gruppe.
     */
    public static final String PATH_SEPARATOR = ".";
    /** Symbol vor dem Index-Wert bei Arrays. */
    public static final String INDEX_LPAREN = "[";
    /** Symbol nach dem Index-Wert bei Arrays. */
    public static final String INDEX_RPAREN = "]";


    // --- OBJEKTVARIABLEN ----------------------------

    /** Name des Deskriptors. **/
    protected String name;

    /** Benutzerdefinierter alternativer Name für das Feld. **/
    protected String customName;

    /** Eltern-Deskriptor des Elements. **/
    protected StructureDescriptor parent;

    /** Cache für die Pfad-Länge. Werte {@code <= 0} signalisieren noch nicht initialisierten Zustand. */
    private int          pathLength = -1;


    // --- KONSTRUKTOREN ------------------------------

    protected AbstractDescriptor()
    {
    }


    /**
     * Only the parent is set here; name and customName stay null until their setters run.
     */
    protected AbstractDescriptor(StructureDescriptor parent)
    {
        this.parent = parent;
    }


    // --- DESKRIPTOR IMPLEMENTIERUNG -----------------

    public String getName()
    {
        return name;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    /**
     * @see de.quasavik.core.generator.Descriptor#getCustomName()
     */
    public String getCustomName()
    {
        return customName;
    }


    /**
     * Setzt den benutzerdefinierten alternativen Namen für das Feld.
     * @param customName der benutzerdefinierte alternative Name.
     */
    public void setCustomName(String customName)
    {
        this.customName = customName;
    }


    public StructureDescriptor getParent()
    {
        return parent;
    }


    /**
     * The result is ordered root first and this element last. For example, a field under P under
     * root R gives [R, P, this].
     */
    public Descriptor[] getPath()
    {
        // Vom Ende beginnen und alle Eltern einsammeln, bis Root gefunden worden ist

        // (1) Elemente einsammeln
        int pathLength = getPathLength();
        // The size comes from the cached length. The parent chain must not change after the first
        // getPathLength call, or the array no longer fits the chain.
        Descriptor[] result = new Descriptor[pathLength];
        // The array is filled from the end, walking up the parents until the root.
        int index = pathLength - 1; // Start mit index beim Element
        result[index] = this;
        StructureDescriptor parent = getParent();

        if (parent != null)
        {
            do {
                index--;
                result[index] = parent;
                parent = parent.getParent();
            } while (parent != null);
        }
        
        return result;
    } // getPath


    /**
     * Ermittelt die Anzahl der Elemente im Pfad zum Root-Element.
     * Zählt dafür beim ersten Aufruf die Elemente.
     * @return Anzahl im Pfad.
     */
    public int getPathLength()
    {
        // A counted length is always at least 1, so any value <= 0 means not yet counted.
        if (pathLength <= 0)
        {
            // (1) Elemente zählen
            int length = 1;
            StructureDescriptor parent = getParent();

            // Counts this element plus every ancestor up to the root.
            for ( ; parent != null; parent = parent.getParent())
                length++;

            pathLength = length;
        }

        return pathLength;
    } // getPathLength


    public String getPathString()
    {
        // Start index 0 includes the root.
        return getSubPathString(this, 0);
    }


    /**
     * Ermittelt den 'PathString' für einen Deskriptor ab einem bestimmten Element.
     * @param descriptor der Deskriptor.
     * @param startIndex Index des ersten Pfadelements.
     * @return der vollqualifizierte Name, in der Form 'name[0].subname'.
     */
    public static final String getSubPathString(Descriptor descriptor, int startIndex)
    {
        return getSubPathString(descriptor, startIndex, false);
    }


    /**
     * Ermittelt den 'CustomNamesPathString' für einen Deskriptor.
     * @param descriptor der Deskriptor.
     * @return der vollqualifizierte Name, in der Form 'name[0].subname'.
     */
    public static final String getCustomNamesPathString(Descriptor descriptor)
    {
        return getSubPathString(descriptor, 0, true);
    }



    /**
     * INTERN: Ermittelt den 'PathString' für einen Deskriptor ab einem bestimmten Element.
     * @param descriptor der Deskriptor.
     * @param startIndex Index des ersten Pfadelements.
     * @param useCustomNames markiert, dass die 'custom names' verwendet werden sollen.
     * @return der vollqualifizierte Name, in der Form 'name[0].subname'.
     */
    private static final String getSubPathString(Descriptor descriptor, int startIndex, boolean useCustomNames)
    {
        StringBuffer pathString = new StringBuffer();
        Descriptor[] path = descriptor.getPath();
        int len = path.length;
        int lenMinus1 = len - 1;

        // startIndex skips leading path elements, with 0 being the root. A startIndex >= path
        // length yields an empty string.
        for (int i = startIndex; i < len; i++)
        {
            Descriptor pathElement = path[i];
            String elementName;

            // (1) Auswahl des Namens des Pfadelements
            if (useCustomNames)
            {
                // The fallback is per element, so one path can mix custom names and plain names.
                elementName = pathElement.getCustomName();

                if (elementName == null)
                {
                    elementName = pathElement.getName();
                }
            }
            else
            {
                elementName = pathElement.getName();
            }

            pathString.append(elementName);

            // Only structures carrying a non-null index get a "[n]" suffix. For example, root
            // "msg", record "rec" with index 2 and field "f" give "msg.rec[2].f".
            if (pathElement instanceof StructureDescriptor)
            {
                Integer index = ((StructureDescriptor)pathElement).getIndex();

                if (index != null)
                {
                    pathString.append(INDEX_LPAREN);
                    pathString.append(index);
                    pathString.append(INDEX_RPAREN);
                }
            }

            // The separator goes between elements, never after the last one.
            if (i < lenMinus1)
                pathString.append(PATH_SEPARATOR);
        } // for alle pfadelemente

        return pathString.toString();
    } // getSubPathString


} // class AbstractDescriptor
