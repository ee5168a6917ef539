/*
 * Walks the fields and field groups of one SDF output group as a visitor and builds a descriptor
 * for each, relative to the root structure descriptor given to the constructor. Each descriptor is
 * then passed to hooks that subclasses implement. A stack of StructureStackInfo holds the current
 * structure descriptor and its data provider. A new level is pushed only when the provider
 * supplies data for a group instance. Repeated groups are visited once per index, which is kept on
 * mmgrIndexStack, until BreakMmgrIndexLoop ends the loop. With a mapping, currentBindingGroup and
 * a stack of MmgrMappingInfo follow the binding tree, so descriptors get custom names and CSV
 * positions.
 */
package de.quasavik.core.generator.generation;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.generator.AbstractDescriptor;
import de.quasavik.core.generator.DataProvider;
import de.quasavik.core.generator.Descriptor;
import de.quasavik.core.generator.DescriptorFactory;
import de.quasavik.core.generator.FieldDescriptor;
import de.quasavik.core.generator.StructureDescriptor;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.model.BindingHelper;
import de.statspez.sdf.generator.meta.SDFElementVisitor;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegung;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegungsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaAuspraegungsgruppeComps;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFBedingung;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaStatspezObjekt;
import de.statspez.sdf.generator.util.SDFUtil;
import de.werum.sis.meta.MetaElementInterface;

import java.util.Iterator;
import java.util.Stack;

/**
 * traversiert den SDF-Baum.
 */
public abstract class AbstractSdfGeneratorTraverser implements SDFElementVisitor {
	// enthält die StructureStackInfo der aktuell durchlaufenen Strukturebenen
	private Stack structureStack = new Stack();

	// dieser stack wird benutzt um festzustellen, bei welchem index das traversieren bei einer ungleich 1 auftretenden mmgr beendet werden soll
	private Stack mmgrIndexStack;

	/**
	 * enthält die aktuell zu traversierende Ausgabegruppe.
	 */
	private MetaSDFAusgabegruppe currentAusgabegruppe;

	/**
	 * enthält das mapping.
	 */
	private BindingGroup mapping;

	/**
	 * enthält die aktuelle bindingGroup.
	 */
	private BindingGroup currentBindingGroup;

	/**
	 * enthält bei mapping != null, eine Liste von {@code MmgrMappingInfo}.
	 */
	private Stack mappingInfoStack;

	/**
	 * Erzeugt einen Traverser.
	 * 
	 * @param referenceStructureDescriptor
	 *            Der Descriptor für das Quellobjekt, das generiert werden soll.
	 * @param dataProvider
	 *            liefert die Daten zum Quellobjekt
	 * @param mapping
	 *            wird von zu generierenden Auspraegungen verwendet, damit die korrekten customNames und csvPositions gesetzt werden
	 */
	public AbstractSdfGeneratorTraverser(StructureDescriptor referenceStructureDescriptor, DataProvider dataProvider, BindingGroup mapping) {
		// The root level goes to the bottom of the stack, and getSdfPathString always reads
		// element 0. Every pushed level must therefore be popped again before this one is reached.
		StructureStackInfo stackInfo = new StructureStackInfo(referenceStructureDescriptor, dataProvider);
		this.structureStack.push(stackInfo);
		
		this.mmgrIndexStack = new Stack();

		this.mapping = mapping;
		// currentBindingGroup starts at the mapping root. visitSDFMerkmalsgruppe moves it down
		// into each group binding and back up through getParent.
		this.currentBindingGroup = this.mapping;
		if (this.mapping != null) {
			// Only a Mapping or a FieldSetBinding is accepted as the root. mappingInfoStack is
			// created only here, so every later use of it is guarded by mapping != null.
			Contract.verify((this.mapping instanceof Mapping || this.mapping instanceof FieldSetBinding), "Ungültiges mapping: " + mapping.getClass().getName());
			this.mappingInfoStack = new Stack();
		}
	}

	public String getSdfPathString(Descriptor descriptor) {
		// The base is always the bottom of the structure stack, not the current level, so returned
		// paths are relative to the descriptor given to the constructor.
		Descriptor parent = ((StructureStackInfo)this.structureStack.get(0)).getStructureDescriptor();
		return getSubPathString((StructureDescriptor)parent, descriptor);
	}
	
	public static String getSubPathString(StructureDescriptor parent, Descriptor descriptor) {
		// The parent's path length tells AbstractDescriptor.getSubPathString how much of the
		// descriptor's path to leave out.
		int parentLength = parent.getPathLength();
		return AbstractDescriptor.getSubPathString(descriptor, parentLength);
	}

	protected MetaSDFAusgabegruppe getSDFAusgabegruppe() {
		return this.currentAusgabegruppe;
	}

	protected void setSdfAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe) {
		this.currentAusgabegruppe = ausgabegruppe;
	}

	protected Stack getMmgrIndexStack() {
		return this.mmgrIndexStack;
	}

	protected StructureStackInfo getCurrentStackInfo() {
		return (StructureStackInfo)this.structureStack.peek();
	}

	public void visitAuspraegung(MetaAuspraegung auspraegung) {
		// nothing to do
	}

	public void visitAuspraegungsgruppe(MetaAuspraegungsgruppe auspraegungsgruppe) {
		// nothing to do
	}

	public void visitAuspraegungsgruppeComps(MetaAuspraegungsgruppeComps auspraegungsgruppeComps) {
		// nothing to do
	}

	public void visitErhebungsbeschreibung(MetaErhebungsbeschreibung erhebungsbeschreibung) {
		// nothing to do
	}

	public void visitMerkmal(MetaMerkmal merkmal) {
		// nothing to do
	}

	public void visitSDFAusgabesatz(MetaSDFAusgabesatz ausgabesatz) {
		// nothing to do
	}

	public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe) {
		// The current output group is set only while its field references are visited and is reset
		// to null afterwards. Outside that span getSDFAusgabegruppe returns null.
		setSdfAusgabegruppe(ausgabegruppe);

		visitElements(ausgabegruppe.getSDFFeldReferenzen());

		setSdfAusgabegruppe(null);
	}

	public void visitSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz) {
		// The subclass filter runs before the art is even read, so a rejected reference is skipped
		// whether it points to a field or a group.
		if (shouldEnterSdfFeldReferenz(feldReferenz) == false) {
			return;
		}
		MetaStatspezObjekt metaStatspezObjekt = feldReferenz.getKlasse();

		int art = feldReferenz.getArt();
		switch (art) {
			// Every art value other than 2 is treated as a single field and cast to
			// MetaSDFMerkmal.
			default:
				if (shouldEnterSdfMerkmal((MetaSDFMerkmal)metaStatspezObjekt)) {
					metaStatspezObjekt.accept(this);
				}
				break;

			case 2:
				// Merkmalsgruppe
				if (shouldEnterSdfMerkmalsgruppe((MetaSDFMerkmalsgruppe)metaStatspezObjekt) == false) {
					break;
				}

				if (this.mapping != null) {
					// The group binding is looked up in the binding group that is current before
					// the group is entered. The same info then serves every index of this
					// reference.
					MmgrMappingInfo mappingInfo = new MmgrMappingInfo((MetaSDFMerkmalsgruppe)metaStatspezObjekt, this.currentBindingGroup);
					this.mappingInfoStack.push(mappingInfo);
				}
				
				// index über die mmgr laufen
				int minOccurs = SDFUtil.getMinOccurs(feldReferenz.getMinimaleAnzahl());
				int maxOccurs = SDFUtil.getMaxOccurs(feldReferenz.getMaximaleAnzahl());
				int anzahl = 0;

				int stop;
				// Example: minOccurs 1 and maxOccurs 1 give one pass, maxOccurs 5 gives at most
				// five passes, and maxOccurs -1 gives no upper limit. In the last case only
				// BreakMmgrIndexLoop ends the loop.
				if ((minOccurs == 1) && (maxOccurs == 1)) {
					stop = 1;
				} else {
					stop = maxOccurs;
					if (stop == -1) {
						stop = Integer.MAX_VALUE;
					}
				}
				for (int index = 0; index < stop; index++) {
					// visitSDFMerkmalsgruppe reads this index through peek. It is popped on both
					// the normal and the break path, so an enclosing loop sees its own index
					// again.
					this.mmgrIndexStack.push(new Integer(index));
					try {
						metaStatspezObjekt.accept(this);
						// anzahl counts only passes that completed. Example: stop 5 with data for
						// indices 0 to 2 breaks at index 3 and leaves anzahl at 3.
						anzahl++;
					} catch (BreakMmgrIndexLoop breakExc) {
						this.mmgrIndexStack.pop();
						break;
					}
					this.mmgrIndexStack.pop();
				}
				
				// The count hook runs after the loop, when the structure stack is back at the
				// level that contains the group; it is called even when anzahl is 0.
				doHandleMerkmalsgruppeAnzahl((MetaSDFMerkmalsgruppe)metaStatspezObjekt, anzahl);

				if (this.mapping != null) {
					// Popping here brings the enclosing group's mapping info back to the top for
					// its remaining fields.
					this.mappingInfoStack.pop();
				}
				
				break;
		}
	}

	/**
	 * prüft, ob das <code>merkmal</code> einer Feldreferenz durchlaufen werden soll.
	 * 
	 * @param feldReferenz
	 *            die zu prüfende Feldreferenz
	 * @return <code>true</code>, wenn das Merkmal bzw. die Merkmalsgruppe der Feldreferenz durchlaufen werden soll, sonst <code>false</code>.
	 */
	protected abstract boolean shouldEnterSdfFeldReferenz(MetaSDFFeldReferenz feldReferenz);

	protected boolean shouldEnterSdfMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe) {
		return true;
	}

	protected boolean shouldEnterSdfMerkmal(MetaSDFMerkmal merkmal) {
		return true;
	}

	public void visitSDFMerkmal(MetaSDFMerkmal merkmal) {
		StructureStackInfo stackInfo = (StructureStackInfo)this.structureStack.peek();
		StructureDescriptor parent = stackInfo.getStructureDescriptor();
		
		FieldBinding fieldBinding = null;
		String customName = null;
		Integer csvPos = null;
		if (this.mapping != null) {
			// The field binding is looked up by the field name in the binding group that is
			// current. Without a mapping, fieldBinding, customName and csvPos all stay null.
			fieldBinding = (FieldBinding)BindingHelper.getBindingByIdStrict(this.currentBindingGroup, merkmal.getName());
			customName = fieldBinding.getCustomName();
			csvPos = fieldBinding.getPosition();
		}
		FieldDescriptor mmDescriptor = DescriptorFactory.createFieldDescriptor(parent, merkmal, customName, csvPos);

		doVisitSDFMerkmal(merkmal, stackInfo, mmDescriptor, fieldBinding);
	}

	protected abstract void doVisitSDFMerkmal(MetaSDFMerkmal merkmal, StructureStackInfo stackInfo, FieldDescriptor mmDescriptor, FieldBinding fieldBinding);

	public void visitSDFMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe) {
		StructureStackInfo stackInfo = (StructureStackInfo)this.structureStack.peek();
		StructureDescriptor parent = stackInfo.getStructureDescriptor();
		DataProvider dataProvider = stackInfo.getDataProvider();
		
		// The index is the pass number pushed by the loop in visitSDFFeldReferenz.
		Integer index = (Integer)this.mmgrIndexStack.peek();
		
		FieldGroupBinding fieldGroupBinding = null;
		Integer quantity = null;
		String customName = null;
		Integer firstCsvPosition = null;
		Integer lastCsvPosition = null;
		if (this.mapping != null) {
			// The info was pushed by the enclosing visitSDFFeldReferenz, so name, quantity and CSV
			// positions are the same for every index.
			MmgrMappingInfo mappingInfo = (MmgrMappingInfo)this.mappingInfoStack.peek();
			fieldGroupBinding = mappingInfo.getBinding();
			quantity = mappingInfo.getQuantity();
			customName = mappingInfo.getCustomName();
			firstCsvPosition = mappingInfo.getFirstCsvPosition();
			lastCsvPosition = mappingInfo.getLastCsvPosition();
		}

		// The index is part of the descriptor, so each repetition of the group gets its own
		// descriptor.
		StructureDescriptor mmgrDescriptor = DescriptorFactory.createMmgrDescriptor(parent, merkmalsgruppe, index, customName, quantity, firstCsvPosition, lastCsvPosition);

		// A null provider means there is no data for this group instance.
		DataProvider mmgrDataProvider = dataProvider.getDataProvider(mmgrDescriptor);
		if (mmgrDataProvider != null) {
			// doEnterMerkmalsgruppe runs before the new level is pushed and doLeaveMerkmalsgruppe
			// after it is popped. Both hooks therefore receive the enclosing level's stackInfo.
			doEnterMerkmalsgruppe(merkmalsgruppe, stackInfo, mmgrDescriptor);

			StructureStackInfo mmgrStackInfo = new StructureStackInfo(mmgrDescriptor, mmgrDataProvider);
			this.structureStack.push(mmgrStackInfo);

			if (this.mapping != null) {
				// Nested fields and groups must resolve their bindings inside this group's
				// binding, so the current binding group switches to it for the visit.
				this.currentBindingGroup = fieldGroupBinding;
			}
			
			visitElements(merkmalsgruppe.getSDFFeldReferenzen());
	
			if (this.mapping != null) {
				this.currentBindingGroup = this.currentBindingGroup.getParent();
			}
			
			this.structureStack.pop();
			doLeaveMerkmalsgruppe(merkmalsgruppe, stackInfo, mmgrDescriptor);

		} else {
			// hat der Index einen Wert muss das Traversieren beendet werden, sonst einfach überspringen.
			if (index != null) {
				// Nothing has been pushed at this point. The exception leaves all stacks as they
				// were and ends the index loop of the enclosing field reference.
				throw new BreakMmgrIndexLoop();
			}
		}
	}

	protected abstract void doEnterMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe, StructureStackInfo stackInfo, StructureDescriptor mmgrDescriptor);
	
	protected abstract void doLeaveMerkmalsgruppe(MetaSDFMerkmalsgruppe merkmalsgruppe, StructureStackInfo stackInfo, StructureDescriptor mmgrDescriptor);

	/**
	 * The default hook does nothing. anzahl is the number of repetitions that were visited.
	 */
	protected void doHandleMerkmalsgruppeAnzahl(MetaSDFMerkmalsgruppe merkmalsgruppe, int anzahl) {
	}

	public void visitSDFBedingung(MetaSDFBedingung bedingung) {
		// nothing to do
	}

	/**
	 * Null elements are skipped. Every other element dispatches back into this visitor.
	 */
	protected void visitElements(Iterator it) {
		while (it.hasNext()) {
			MetaElementInterface e = (MetaElementInterface)it.next();

			if (e != null) {
				e.accept(this);
			}
		}
	}

	public static class GenerationException extends RuntimeException {
		protected GenerationException(Exception cause) {
			super(cause);
		}

		protected GenerationException(String message) {
			super(message);
		}

		protected GenerationException(String message, Throwable cause) {
			super(message, cause);
		}
	}
	
	/**
	 * StructureStackInfo is one level of the structure stack: the descriptor of a structure
	 * together with the provider that supplies its data.
	 */
	protected static class StructureStackInfo {
		private StructureDescriptor structureDescriptor;
		private DataProvider dataProvider;
		
		public StructureStackInfo(StructureDescriptor structureDescriptor, DataProvider dataProvider) {
			this.structureDescriptor = structureDescriptor;
			this.dataProvider = dataProvider;
		}
		
		public StructureDescriptor getStructureDescriptor() {
			return structureDescriptor;
		}

		public DataProvider getDataProvider() {
			return dataProvider;
		}
	}

	/**
	 * This exception is used only for control flow. It is thrown by visitSDFMerkmalsgruppe and
	 * caught by the index loop in visitSDFFeldReferenz.
	 */
	protected static class BreakMmgrIndexLoop extends RuntimeException {
		// nothing to do
	}

	public static class MmgrMappingInfo {
		private FieldGroupBinding fieldGroupBinding = null;
		private BindingHelper.MinAndMax firstAndLastCsvPos = null;
		private Integer firstCsvPosition = null;
		private Integer lastCsvPosition = null;
		
		/**
		 * The group binding is resolved by the group's name in the parent binding group. The first
		 * and last CSV positions are computed for the first index and stay null when the helper
		 * returns null.
		 */
		public MmgrMappingInfo(MetaSDFMerkmalsgruppe merkmalsgruppe, BindingGroup parentBindingGroup) {
			this.fieldGroupBinding = (FieldGroupBinding)BindingHelper.getBindingByIdStrict(parentBindingGroup, merkmalsgruppe.getName());
			this.firstAndLastCsvPos = BindingHelper.getFirstAndLastCalculatedCsvPositionForFirstIndex(this.fieldGroupBinding);
			this.firstCsvPosition = this.firstAndLastCsvPos != null ? new Integer(this.firstAndLastCsvPos.getMin()) : null;
			this.lastCsvPosition = this.firstAndLastCsvPos != null ? new Integer(this.firstAndLastCsvPos.getMax()) : null;
		}
		
		public FieldGroupBinding getBinding() {
			return this.fieldGroupBinding;
		}
		
		public String getCustomName() {
			return this.fieldGroupBinding.getCustomName();
		}
		
		public Integer getQuantity() {
			return this.fieldGroupBinding.getSize();
		}
		
		public Integer getFirstCsvPosition() {
			return this.firstCsvPosition;
		}
		
		public Integer getLastCsvPosition() {
			return this.lastCsvPosition;
		}
	}
}
