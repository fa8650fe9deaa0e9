/*
 * Runs a kernel's walk through a menu of flows. run enters the flow named by flowCode through
 * preExec and createFlow, shows it through exec and finishes it through postExec. setCurrentFlow
 * picks the candidate next flows and moves flowCode to the first of them, so the loop keeps
 * advancing until a flow shows a form, flowCode runs out or a step fails. Static tables map type
 * codes to classes, which createFlow, createConnector and createConnection instantiate by
 * reflection. Static IKC links pass variable snapshots between a child kernel and its parent. A
 * bounded history of entered form flows lets goBack restore earlier variables.
 */
package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.events.ChannelEventHandler;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.events.UILayout;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.kernel.AnalyticsBase;
import com.pelrizo.more.util.java.kernel.Token;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.kernel.Variables;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.query.AbstractDatabase;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.FilterList;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Abstract base for a kernel, where subclasses supply initialize and sendRequest. The static
 * tables below are shared by every instance, so registrations and IKC links made by one kernel are
 * visible to all.
 */
abstract public class KernelChannel extends AnalyticsBase {
	private static final Logger log  = new Logger ();
	/**
	 * Maps a flow type code to its FlowForm class. registerTypes keys it by the instance's
	 * getLabel and registerTypeMap by the token string, and createFlow looks it up by the flow's
	 * flowTypeCode.
	 */
	private static final Dictionary2 flowTypes = new Hashtable (); // for custom types
	/**
	 * Maps a connection code (the AbstractDatabase's describe() value or a token string) to its
	 * class, for createConnection.
	 */
	private static final Dictionary2 connectionTypes = new Hashtable (); // for custom types
	/**
	 * Maps a connector code (the Connector's getName() value or a token string) to its class, for
	 * createConnector.
	 */
	private static final Dictionary2 connectorTypes = new Hashtable (); // for custom types
	/**
	 * Keyed "from|to" for each IKC link, each holding a list of Variables snapshots.
	 * storeIkcVariables appends to these lists and loadIkcVariables reads only the last entry of
	 * each.
	 */
	private static final Dictionary2 ikcVariables = new Hashtable ();
	/**
	 * Forward IKC edges, from an instance key to a dictionary whose keys are the linked instance
	 * keys; the values are unused.
	 */
	private static final Dictionary2 ikcLinks = new Hashtable ();
	/**
	 * Reverse IKC edges, from the linked key back to the keys that link to it, so
	 * storeIkcVariables can find the "from|to" lists to append to.
	 */
	private static final Dictionary2 ikcReverseLinks = new Hashtable ();
	
	// attributes
	protected UILayout layout;
	protected String errorMessage;
	protected int errorCode;
	protected MainKernel channel;
	protected KernelChannel parentKernel;
	/**
	 * Set only by the constructor and never reassigned.
	 */
	public final SessionListener kernelSource;
	protected String serverKernelId;
	
	/**
	 * The flow being executed. It is changed only through setCurrentFlow and clear, and both park
	 * the previous flow in oldFlows.
	 */
	public FlowForm flow;
	/**
	 * Code of the next flow to enter. preExec and setCurrentFlow rewrite it, and null ends the run
	 * loop.
	 */
	public String flowCode;
	/**
	 * Stack of candidate-entry lists saved by pushFlow. For flows whose "control" setting passes
	 * hasOption2, the top list is added to the next candidates, and preExec pops it once one of
	 * its codes is entered.
	 */
	private Sequence controlStack;
	/**
	 * Candidate next flows for the current flow, as menu dictionaries with a "code" key. Index 0
	 * is the default continuation.
	 */
	protected Sequence flowEntries;
	public Dictionary2 flowCache;
	/**
	 * Entries for entered form flows, newest at index 0. historyKeys holds the same entity names
	 * for fast membership checks, and both must be changed together.
	 */
	protected Sequence history;
	protected Dictionary2 historyKeys;
	/**
	 * Caches computed next-flow lists by flow code. Lists for control flows are never cached
	 * because they depend on controlStack.
	 */
	private Dictionary2 flowCodesByFlow = new Hashtable ();
	/**
	 * Filled only in debug builds by setCurrentFlow. The return-data and log methods write into
	 * its last item and do nothing while it is empty.
	 */
	protected Sequence flowStack = new ArrayList ();
	/**
	 * Set by goBack. While true, preExec skips the entry check, createFlow skips the flow
	 * properties, preExec skips IKC loading and postExec skips all storing. exec and clear reset
	 * it.
	 */
	public boolean isBackNavigation;
	private boolean debugBuild;
	/**
	 * Flows that were replaced but not yet closed. destroyOldFlows closes them after run finishes,
	 * not at the moment they are replaced.
	 */
	protected Sequence oldFlows;
	
	/**
	 * History bound read once per class load, with a default of 6 entries.
	 */
	private static int maxHistory = Settings.getInt("kernel.historystack.max", 6);
	
	/**
	 * The order matters here: oldFlows must exist before reset, and reset must come before
	 * mergeFrom, because clear replaces the variables object and would drop the merged parent
	 * values.
	 */
	public KernelChannel (String id, MainKernel channel, String layoutCode, KernelChannel parentKernel, SessionListener kernelSource) {
		super (id);
		
		this.channel = channel;
		this.parentKernel = parentKernel;
		this.kernelSource = kernelSource;
		debugBuild = Settings.getBoolean("debug.build");
		// destroyOldFlows, called from reset just below, iterates this list, so it has to be
		// created first.
		oldFlows = new ArrayList ();
		
		reset ();
		
		// create UI data to render
		if (!StringUtils.isEmpty(layoutCode)) {
			createLayout (layoutCode);
			
			Logger.debug(log, "KERNELCHANNEL: UILayout was created = "+layoutCode);
			
		}
		
		if (parentKernel != null) {
			// open new scope
			setServerKernelId(parentKernel.getServerKernelId());
			
			// The child starts with a copy of the parent's variables, and then a new scope is
			// opened for its own values.
			mergeFrom (parentKernel, true); // start with variables in parent
			
			// The parent's "ikc" is overwritten with the same value, so both kernels build their
			// IKC keys from the child's id.
			String ikc = "IKC_" + getId ();
			
			setVariableScoped("ikc", ikc, -1);
			parentKernel.setVariable("ikc", ikc);
			
			// With child id "c" and parent id "p", this links "IKC_cp" to "IKC_cc". destroy
			// removes the same pair by rebuilding the two strings the same way.
			KernelChannel.addIkcLink (ikc + parentKernel.getId (), ikc + getId ());
		}
	}
	
	public FlowModel getFlowModel () {
		return channel.getMenu ();
	}
	
	public MainKernel getChannel () {
		return channel;
	}
	
	public KernelChannel getParent () {
		return parentKernel;
	}
	
	/**
	 * Returns a new list built from the registered flow type codes.
	 */
	public static Sequence flowTypeNames () { return new ArrayList (flowTypes.keys ()); }
	
	public static Sequence fieldTypeNames () { return new ArrayList (FlowForm.ctrlTypes.keys ()); }
	
	// Ensures all controls on this form are "connected" to other controls
	public static void linkFields (Sequence controls, FlowForm form) {
		// Saved per-field state comes from the form's raw value "MORE_<code>_state", so form code
		// "F1" reads "MORE_F1_state". It maps field ids to dictionaries passed to onLoad.
		Dictionary2 entityState = (Dictionary2) form.getRawValue("MORE_" + form.getCode() + "_state");
		Sequence lazyLoader = new ArrayList ();
		Dictionary2 eventHandlers = new Hashtable ();
		
		// The first pass gathers virtual fields and event handlers by id, and restores saved
		// state. Handlers must all be known before the virtual fields are opened below.
		for (int i=0; i<controls.count (); ++i) {
			FormField fnc = (FormField) controls.get(i);
			
			if (fnc.isVirtual()) {
				lazyLoader.add(fnc);
			}
			
			if (fnc instanceof ChannelEventHandler) {
				eventHandlers.put(fnc.getId (), fnc);
			}
			
			if (entityState != null && entityState.get(fnc.getId ()) != null) {
				Dictionary2 state = (Dictionary2) entityState.get(fnc.getId ());
				
				fnc.onLoad(state);
			}
		}
		
		for (int i=0; i<lazyLoader.count (); ++i) {
			FormField fnc = (FormField) lazyLoader.get(i);
			
			// A virtual field names its handler in its "virtual" property. If no handler in this
			// list has that id, the field is left unopened.
			ChannelEventHandler fncc = (ChannelEventHandler) eventHandlers.get(fnc.getProperty("virtual"));
			
			if (fncc != null) {
				fncc.onOpen(fnc);
			}
		}
		
		Dictionary2 controlsById = new Hashtable ();
		Sequence formulaControls = new ArrayList ();
		
		// Index of every control by id. If two controls share an id, the later one wins.
		for (int i=0; i<controls.count (); ++i) {
			FormField fnc = (FormField) controls.get(i);
			
			controlsById.put(fnc.getId (), fnc);
			
			if (fnc.hasFormula()) {
				formulaControls.add(fnc);
			}
		}
		
		// Each formula field is added as a listener on every field its formula names. Names that
		// match no control in this list are ignored.
		for (int i=0; i<formulaControls.count (); ++i) {
			FormField fnc = (FormField) formulaControls.get(i);
			
			Sequence fields = fnc.getFormulaFields();
			
			for (int j=0; j<fields.count (); ++j) {
				FormField other = (FormField) controlsById.get((String)fields.get(j));
				
				if (other != null) {
					other.addListener (fnc);
				}
			}
		}
		
		// Breadth-first walk over each handler's rule tree. FilterList nodes enqueue their
		// children, and each ColumnRule whose value starts with "dynamic:" is bound to the field
		// it names.
		Enumeration keys = eventHandlers.keys ();
		while (keys.hasMoreElements ()) {
			ChannelEventHandler fnc = (ChannelEventHandler) eventHandlers.get(keys.nextElement ());
			
			ObjectQueue queue = new ObjectQueue ();
			
			queue.enqueue(fnc.getRules().getFilters ());
			
			while (queue.count () > 0) {
				Object obj = queue.dequeue();
				
				if (obj instanceof ColumnRule) {
					ColumnRule cr = (ColumnRule) obj;
					
					if (cr.getValue () != null && cr.getValue().toString().startsWith("dynamic:")) {
						// Strips the prefix, so "dynamic:country" looks up the field "country".
						String fieldName = cr.getValue().toString().substring("dynamic:".length ());
						
						FormField other = (FormField) controlsById.get(fieldName);
						
						if (other == null) {
							// Falls back to the form's own lookup when the field is not among the
							// given controls.
							other = form.findControl(fieldName);
						}
						
						if (other != null) {
							// After binding, a referenced field that is itself a handler records
							// this handler as a dependent field.
							fnc.bind(cr, other);
							
							if (other instanceof ChannelEventHandler) {
								((ChannelEventHandler)other).addDependentField((FormField)fnc);
							}
						}
					}
				} else if (obj instanceof FilterList) {
					FilterList fl = (FilterList) obj;
					
					for (int i=0; i<fl.getCount (); ++i) {
						queue.enqueue(fl.get(i));
					}
					
				} else {
					// unknown
					
					Logger.warn(log, "Unknown filter type in RuleSet for field : "+((FormField) fnc).getId ());
				}
			}
		}
	}
	
	/**
	 * Caches the flow, field, connection and connector classes among the given types by their type code.
	 */
	public static void registerTypes (Class[] types) {
		// Any exception not caught inside the loop stops registration of all remaining types and
		// is logged only at debug level.
		try {
			
			Logger.debug(log, "Get types");
			
			Logger.debug(log, "Types count " + types.length);
			
			for (int i = 0; i < types.length; i++) {
				String name = types[i].getName ();
				
				// Interfaces and abstract classes are skipped. Every other class is instantiated
				// once, with its no-argument constructor, only to read its code.
				if (types[i].isInterface () || Modifier.isAbstract(types[i].getModifiers ())) continue;
				
				// Flow types are keyed by getLabel without an override warning. An
				// InstantiationException here skips only this class, whereas for the other kinds
				// it ends the whole loop.
				if (FlowForm.class.isAssignableFrom(types[i])) {
					// flow type
					try {
						String abbr = ((FlowForm)types[i].newInstance ()).getLabel ();
						flowTypes.put(abbr, types[i]);
						
						Logger.debug (log, "Flow type cached: '" + abbr + "'=" + name);
					} catch (InstantiationException e) {
						// abstract class
					}
				} else if (FormField.class.isAssignableFrom(types[i])) {
					// field
					String abbr = ((FormField)types[i].newInstance ()).getLabel ();
					// A repeated code replaces the earlier class and logs a warning, so the last
					// registration wins.
					if (FlowForm.ctrlTypes.get(abbr) != null) {
						Logger.warn(log, "Overriding " + abbr + "[" + FlowForm.ctrlTypes.get(abbr) + "]");
					}
					FlowForm.ctrlTypes.put(abbr, types[i]);
					
					Logger.debug (log, "Field type cached: '" + abbr + "'=" + name);
				} else if (AbstractDatabase.class.isAssignableFrom(types[i])) {
					// local connection
					String abbr = ((AbstractDatabase)types[i].newInstance ()).describe ();
					// Keyed by the connection's describe() value, and the last registration wins.
					if (connectionTypes.get(abbr) != null) {
						Logger.warn(log, "Overriding " + abbr + "[" + connectionTypes.get(abbr) + "]");
					}
					connectionTypes.put(abbr, types[i]);
					
					Logger.debug (log, "Connection type cached: '" + abbr + "'=" + name);
				} else if (Connector.class.isAssignableFrom(types[i])) {
					// connector
					String abbr = ((Connector)types[i].newInstance ()).getName ();
					// Keyed by the connector's getName() value, and the last registration wins.
					if (connectorTypes.get(abbr) != null) {
						Logger.warn(log, "Overriding " + abbr + "[" + connectorTypes.get(abbr) + "]");
					}
					connectorTypes.put(abbr, types[i]);
					
					Logger.debug (log, "Connector type cached: '" + abbr + "'=" + name);
				}
			}
		} catch (Exception e) {
			Logger.debug (log, "Problem loading types.", e);
		}
	}
	
	/**
	 * Calling this again for the same pair is harmless. The existing snapshot list is kept, and
	 * the edges are put again in both directions.
	 */
	public static void addIkcLink (String fromInstance, String toInstance) {
		ArrayList values = (ArrayList) ikcVariables.get(fromInstance + "|" + toInstance);
		
		if (values == null) {
			values = new ArrayList ();
			ikcVariables.put(fromInstance + "|" + toInstance, values);
		}
		
		Dictionary2 links = (Dictionary2) ikcLinks.get(fromInstance);
		if (links == null) {
			links = new Hashtable ();
			ikcLinks.put(fromInstance, links);
		}
		links.put(toInstance, null);
		
		links = (Dictionary2) ikcReverseLinks.get(toInstance);
		if (links == null) {
			links = new Hashtable ();
			ikcReverseLinks.put(toInstance, links);
		}
		links.put(fromInstance, null);
	}
	
	/**
	 * Drops the pair's snapshots and both edges. The per-key edge dictionaries stay in place, even
	 * when they become empty.
	 */
	public static void removeIkcLink (String fromInstance, String toInstance) {
		ikcVariables.remove(fromInstance + "|" + toInstance);
		
		Dictionary2 links = (Dictionary2) ikcLinks.get(fromInstance);
		if (links != null) {
			links.remove(toInstance);
		}
		
		links = (Dictionary2) ikcReverseLinks.get(toInstance);
		if (links != null) {
			links.remove(fromInstance);
		}
	}
	
	/**
	 * Returns null when the type is not registered or instantiation fails, so callers must check
	 * the result.
	 */
	public static Connector createConnector (String type) {
		Connector c = null;
		
		Class clazz = (Class) connectorTypes.get(type);
		if (clazz == null) {
			Logger.debug(log, "Unable to load connector type for '" + type + "'");
		} else {
			try {
				c = (Connector) clazz.newInstance ();
			} catch (Exception e) {
				Logger.error(log, "Error creating a new instance of " + type, e);
			}
		}
		
		return c;
	}

	/**
	 * Same contract as createConnector, using the connection table: the result is null on an
	 * unknown type or a failed instantiation.
	 */
	public static AbstractDatabase createConnection(String type) {
		AbstractDatabase c = null;
		
		Class clazz = (Class) connectionTypes.get(type);
		if (clazz == null) {
			Logger.debug(log, "Unable to load connection type for '" + type + "'");
		} else {
			try {
				c = (AbstractDatabase) clazz.newInstance ();
			} catch (Exception e) {
				Logger.error(log, "Error creating a new instance of " + type, e);
			}
		}
		
		return c;
	}
	
	public QueryEngine createDataRequest (String name) {
		// The online flag comes from the "dataOnline" variable, falling back to the "data.online"
		// setting, which defaults to false.
		return createDataRequest(name, ValueUtils.toBoolean(getStringValue("dataOnline"), Settings.getBoolean("data.online", false)));
	}
	
	public QueryEngine createDataRequest (String name, boolean online) {
		return new EntityChannel (this, name);
	}
	
	public UILayout getLayout () {
		return layout;
	}
	
	public void resetError () {
		errorCode = 0;
		errorMessage = null;
	}
	
	public abstract void initialize ();
	
	public void run (boolean runPost) {
		// Becomes true only when flowCode runs out right after a pass that ran postExec. In that
		// case the kernel is cleared below if no next flows remain.
		boolean executed = false;
		
		Logger.info(log, "KernelChannel Profiler-macro: run");
		
		long t = System.currentTimeMillis ();
		
		resetError ();
		
		boolean postExecuted = false;
		
		// For example, suppose "A" has no form and its next flow is "B". preExec creates A and
		// moves flowCode to "B", then exec and postExec run. On the next pass B has a form, so
		// exec shows it and the loop stops with flowCode already on B's successor.
		while (true) {
			if (flowCode == null) {
				executed = postExecuted;
				break;
			}
			
			// With runPost set, the first pass skips preExec and exec and only finishes the flow
			// that is already on screen, for example after its form was submitted.
			if (!runPost) {
				if (!preExec ()) {
					if (errorMessage != null)
						showError(errorMessage);
					// Any failing step shows the error, clears all flow state including history
					// and variables, and ends the loop.
					clear();
					break;
				}
				
				if (flow != null) {
					if (!exec ()) {
						if (errorMessage != null)
							showError(errorMessage);
						clear();
						break;
					}
					
					// stop at a flow that shows a form
					if (flow != null && flow.hasFormCode ())
						break;
				}
			}
			
			if (flow != null) {
				if (!postExec ()) {
					if (errorMessage != null)
						showError(errorMessage);
					clear();
					break;
				}
				
				postExecuted = true;
			} else
				postExecuted = false;
			
			// Only the first pass honours runPost; every later pass enters flowCode normally.
			runPost = false;
		}
		
		// Flows replaced during the loop are closed only now, so a flow remains usable while its
		// successor is being set up.
		destroyOldFlows ();
		
		if (flowEntries.count () == 0 && executed)
			clear();
		
		// runPost is still true here only if the loop ended during its first pass. The flow still
		// present then gets a postExec, after which the kernel is cleared.
		if (flowCode == null && runPost) {
			if (flow == null) {
				Logger.info(log, "KernelChannel Profiler-macro: run finished in {0}ms", new Long (System.currentTimeMillis () - t));
			} else {
				if (!postExec ()) {
					Logger.info(log, "KernelChannel Profiler-macro: run finished in {0}ms", new Long (System.currentTimeMillis () - t));
					
					if (errorMessage != null)
						showError(errorMessage);
				}
				
				clear();
			}
		} else {
			Logger.info(log, "KernelChannel Profiler-macro: run finished in {0}ms", new Long (System.currentTimeMillis () - t));
		}
	}
	
	public void resetVariables () {
		// Replacing the Variables object drops every scope at once, together with the server
		// kernel id.
		serverKernelId = null;
		variables = new Variables ();
	}
	
	public void destroyOldFlows () {
		for (int i=0; i<oldFlows.count (); ++i)
			((FlowForm)oldFlows.get(i)).closeForm();
		oldFlows.clear();
	}
	
	/**
	 * Unlike registerTypes, this instantiates nothing and skips only interfaces. The key is the
	 * token's string form, and the map must hold Token keys with Class values.
	 */
	public static void registerTypeMap (HashMap rd) {
		Iterator itr = rd.keySet().iterator();
		
		while (itr.hasNext()) {
			Token token = (Token)itr.next();
			Class clazz = (Class)rd.get(token);
			
			String name = token.toString();
			
			String abbr = name;
			
			if (clazz.isInterface ()) continue;
			
			if (FlowForm.class.isAssignableFrom(clazz)) {
				if (flowTypes.get(abbr) != null) {
					Logger.warn(log, "Overriding " + abbr + "[" + flowTypes.get(abbr) + "]");
				}
				flowTypes.put(abbr, clazz);
				
				Logger.debug (log, "Flow type cached: '" + abbr + "'=" + clazz.getName ());
			} else if (FormField.class.isAssignableFrom(clazz)) {
				if (FlowForm.ctrlTypes.get(abbr) != null) {
					Logger.warn(log, "Overriding " + abbr + "[" + FlowForm.ctrlTypes.get(abbr) + "]");
				}
				FlowForm.ctrlTypes.put(abbr, clazz);
				
				Logger.debug (log, "Field type cached: '" + abbr + "'=" + clazz.getName ());
			} else if (AbstractDatabase.class.isAssignableFrom(clazz)) {
				if (connectionTypes.get(abbr) != null) {
					Logger.warn(log, "Overriding " + abbr + "[" + connectionTypes.get(abbr) + "]");
				}
				connectionTypes.put(abbr, clazz);
				
				Logger.debug (log, "Connection type cached: '" + abbr + "'=" + clazz.getName ());
			} else if (Connector.class.isAssignableFrom(clazz)) {
				if (connectorTypes.get(abbr) != null) {
					Logger.warn(log, "Overriding " + abbr + "[" + connectorTypes.get(abbr) + "]");
				}
				connectorTypes.put(abbr, clazz);
				
				Logger.debug (log, "Connector type cached: '" + abbr + "'=" + clazz.getName ());
			} else {
				Logger.debug (log, "Type not found: " + abbr + "'=" + clazz.getName ());
			}
		}
	}
	
	public FlowForm getFlow () {
		return flow;
	}
	
	public void clearFieldCache () {
		flowCodesByFlow.clear();
	}
	
	public Sequence getFlowEntries () {
		return flowEntries;
	}
	
	public String getHistoryPath () {
		// History is newest first and each item is prepended, so the path reads oldest to newest.
		// For history [C, B, A] the result is "A / B / C"; an empty history gives "".
		String ret = "";
		
		for (int i=0; i<history.count (); ++i) {
			EntityRequest item = (EntityRequest) history.get(i);
			
			if (ret.length () > 0) {
				ret = " / " + ret;
			}
			
			ret = item.entityKey + ret;
		}
		
		return ret;
	}
	
	public Sequence getHistory () {
		return history;
	}
	
	/**
	 * Returns to the most recent recorded form flow, which preExec inserted at index 0 when it was
	 * entered. The method restores the variables and control stack stored with that entry and sets
	 * flowCode to its code. It returns false and nulls flowCode when history is empty.
	 */
	public boolean goBack () {
		boolean rebuild = false;
		if (history.count () > 0) {
			EntityRequest item = (EntityRequest) history.get(0);
			history.removeAt(0);
			
			historyKeys.remove(item.entityName);
			
			variables = item.variables;
			controlStack = item.records;
			
			// Parks the current flow for closing and empties flowEntries; with null this call
			// leaves flowCode unchanged.
			setCurrentFlow (null);
			
			flowCode = item.entityName;
			
			// Makes the next preExec and createFlow keep the restored variables instead of
			// reapplying properties and IKC values.
			isBackNavigation = true;

			// kill old channels
			Sequence old = getChannel().getChildKernels (this);
			if (old != null) {
				for (int i=0; i<old.count (); ++i) {
					
					// Child kernels that were present when the entry was recorded survive, and all
					// other children of this kernel are disposed.
					if (!item.keyIds.contains(((KernelChannel)old.get(i)).getId ())) {
						getChannel().disposeKernel ((KernelChannel)old.get(i));
					}
					
				}
			}
			
			rebuild = true;
		} else {
			flowCode = null;
		}
		
		return rebuild;
	}
	
	/**
	 * Collects the current flow's field values into one dictionary stored under the variable named
	 * by "storeFieldsName" at scope 1. It needs a non-null flow, and postExec calls it only when
	 * that variable exists.
	 */
	public void storeFields () {
		long t = System.currentTimeMillis ();
		
		Dictionary2 exclusions = new Hashtable ();
		
		// Exclusions are field ids separated by '|'. For example, "pin|otp" keeps both of those
		// fields out of the stored dictionary.
		String nonFields = getStringValue("storeFieldsExceptions");
		if (nonFields != null) {
			String[] fields = StringUtils.split (nonFields, '|');
			for (int i=0; i<fields.length; ++i) {
				exclusions.put(fields[i], "NO");
			}
		}
		
		Dictionary2 fields = new Hashtable ();

		Sequence fieldsList = flow.getFields();
		
		for (int i=0; i<fieldsList.count (); ++i) {
			FormField fnc = (FormField) fieldsList.get(i);
			
			// Skips excluded ids, always-valid fields, and fields whose parent field has either of
			// the two listed type codes. A field's "codeField" property, when set, replaces its id
			// as the key.
			if (exclusions.get(fnc.getId()) == null && !fnc.isAlwaysValid() && !"0000000135".equals(fnc.getParentField().getType()) && !"0000000136".equals(fnc.getParentField().getType())) {
				if (fnc.getProperty("codeField") == null)
					fields.put(fnc.getId(), fnc.getValue());
				else
					fields.put(fnc.getProperty("codeField"), fnc.getValue());
			}
		}
		
		setVariableScoped(getStringValue("storeFieldsName"), fields, 1);
		
		Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): storeFields finished in {0}ms", new Long (System.currentTimeMillis () - t));
	}
	
	public boolean preExec () {
		boolean ok = false;
		
		Logger.info(log, "KernelChannel Profiler-micro ("+flowCode+"): preExec");
		
		long t = System.currentTimeMillis ();
		
		FlowModel menu = getFlowModel ();
		
		Dictionary2 found = null;
		
		Logger.debug(log, "preExec: " + flowCode);
		
		// On forward navigation, flowCode is checked against the current candidates and the
		// top-level menu flows. A code matching neither only logs a warning.
		if (!isBackNavigation) {
			// entry conditions
			ArrayList all = new ArrayList ();
			all.addRange(getFlowEntries ());
			all.addRange(menu.getTopFlows (null));
			
			for (int i=0; i<all.count (); ++i) {
				Dictionary2 sp = (Dictionary2) all.get(i);
				
				String code = (String) sp.get("code");
				if (flowCode.equals(code)) {
					found = sp;
					
					break;
				}
			}
			
			if (found == null) {
				Logger.warn(log, "Flow code out of sequence ["+flowCode+"] - continuing for compatibility");
			}
		}
		
		// Here flow is still the previous flow. If that flow is a control flow and the code being
		// entered comes from the top saved entry list, that list is popped, ending the pushed
		// branch.
		if (flow != null && controlStack.count () > 0 && SecurityFlags.hasOption2(flow.getSetting("control"))) {
			Sequence entries = (Sequence) controlStack.get(controlStack.count ()-1);
			
			for (int i=0; i<entries.count (); ++i) {
				Dictionary2 entry1 = (Dictionary2) entries.get(i);
				
				if (flowCode.equals(entry1.get("code"))) {
					controlStack.removeAt(controlStack.count ()-1);
					
					break;
				}
			}
		}
		
		// Descends to first children until a leaf is reached. For example, "M" with children [M1,
		// M2], where M1 has child M1a, ends at "M1a".
		Sequence children = menu.getTopFlows (flowCode);
		
		while (children.count () > 0) {
			Logger.debug (log, "Drill Down");
			
			found = (Dictionary2) children.get(0);
			flowCode = (String)found.get("code");
			
			children = menu.getTopFlows(flowCode);
		}
		
		// create FlowForm
		Dictionary2 sr = menu.findFlow (flowCode, getSink ());
		// This local shadows the field, and the field changes only through setCurrentFlow.
		FlowForm flow = null;
		
		try {
			if (sr != null) {
				// An unknown code leaves the local flow null. setCurrentFlow(null) then still
				// parks the old flow, and the method ends with "Flow not found".
				flow = createFlow (sr);
			}
			
			// Besides installing the flow, this moves flowCode on to the new flow's first
			// candidate.
			setCurrentFlow (flow);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			
			Logger.error(log, "Getting flow code=" + flowCode, e);
			
			setCurrentFlow (null);
			
			return false;
		}
		
		if (!isBackNavigation) {
			// Snapshots from linked kernels are merged after createFlow has already applied the
			// flow's properties.
			Variables vars = loadIkcVariables();
			
			if (vars != null)
				variables.merge(vars);
		}
		
		if (flow != null) {
			if (flow.hasFormCode ()) {
				String item = flow.getCode ();
				
				// Only flows that show a form are recorded in history.
				if (flow.getFlag("historyReset") || flow.getFlag("clearHistory")) {
					history.clear();
					historyKeys.clear();
				} else {
					// remove all duplicates on same call
					while (history.count () > 0 && historyKeys.contains(item)) {
						EntityRequest entity = (EntityRequest) history.get(0);
						historyKeys.remove(entity.entityName);
						history.removeAt(0);
					}
					// remove extra item
					if (history.count () >= maxHistory) {
						EntityRequest entity = (EntityRequest) history.get(history.count ()-1);
						historyKeys.remove(entity.entityName);
						history.removeAt(history.count ()-1);
					}
				}
				
				// Records the current variables, control stack and child kernels, which goBack
				// later restores.
				history.insert(0, new EntityRequest(this, flow.getCode(), flow.getName(), flow.isSyncAllowed(), variables, controlStack, getChannel().getChildKernels (this)));
				historyKeys.put(item, item);
			}
			
			// The result comes only from onEnter; every other path returns false.
			ok = onEnter (flow);
			
			Logger.info(log, "KernelChannel Profiler-macro ("+flow+"): preExec finished in {0}ms", new Long (System.currentTimeMillis () - t));
		} else {
			errorMessage = "Flow not found (" + flowCode + ")";
		}
		
		return ok;
	}
	
	// builds the FlowForm for a flow entry, applying the flow's properties first
	public FlowForm createFlow (Dictionary2 sr) throws Exception {
		// Builds the FlowForm for a menu entry. On forward navigation it first applies the flow's
		// configured properties as variables. Variable overrides named "<code>.<key>" are then
		// applied, the class is picked by flowTypeCode, and init is called.
		long t = System.currentTimeMillis ();
		
		String code = (String) sr.get("code");
		
		// Back navigation keeps the restored variables, so properties are not reapplied.
		if (!isBackNavigation) {
			FormulaEvaluator evaluator = new FormulaEvaluator (getRequestData ());
			
			Sequence properties = channel.getMenu ().getFlowProperties (code);
			Sequence kernelProperties = new ArrayList ();
			Sequence channelProperties = new ArrayList ();
			
			for (int i=0; i<properties.count (); ++i) {
				Dictionary2 property = (Dictionary2) properties.get(i);
				
				String scope = (String) property.get("propertyScope");
				String type = (String) property.get("propertyType");
				String name = (String) property.get("name");
				String value = (String) property.get("value");
				
				Object resolved = value;
				Sequence target;
				
				// properties prefixed with the channel id are applied after the others
				if (name.startsWith(getChannelConfig ().getId () + ".")) {
					name = name.replace(getChannelConfig ().getId () + ".", "");
					target = channelProperties;
				} else
					target = kernelProperties;
				
				// The two fixed scope codes map to levels 0 and 1; any other scope code gives -1.
				int scopeLevel = "0000000162".equals(scope) ? 0 : "0000000174".equals(scope) ? 1 : -1;
				
				// "flowvar" reads the variable named by the value, "system" evaluates "(systemvar
				// value)", "sessionvar" reads the session, and "formula" evaluates the value.
				// "simpleval" and any unknown type keep the literal string.
				if (!"simpleval".equals(type)) {
					if ("flowvar".equals(type))
						resolved = variables.get(value);
					else if ("system".equals(type))
						resolved = evaluator.evaluate("(systemvar " + value + ")");
					else if ("sessionvar".equals(type))
						resolved = getSink ().getSessionValue(value);
					else if ("formula".equals(type))
						resolved = evaluator.evaluate(value);
				}
				
				// Properties are only gathered in this loop and set afterwards. Those listed
				// before "clearVariables" therefore still apply after the reset.
				if ("clearVariables".equals(name) && ValueUtils.toBoolean(resolved)) {
					resetVariables ();
				} else {
					Dictionary2 entry = new Hashtable ();
					entry.put("name", name);
					entry.put("propertyScope", scopeLevel);
					entry.put("value", resolved);
					target.add(entry);
				}
			}
			
			for (int i=0; i<kernelProperties.count (); ++i) {
				Dictionary2 entry = (Dictionary2) kernelProperties.get(i);
				setVariableScoped((String) entry.get("name"), entry.get("value"), ((Integer) entry.get("propertyScope")).intValue());
			}
			
			for (int i=0; i<channelProperties.count (); ++i) {
				Dictionary2 entry = (Dictionary2) channelProperties.get(i);
				setVariableScoped((String) entry.get("name"), entry.get("value"), ((Integer) entry.get("propertyScope")).intValue());
			}
		}
		
		// variables named "<code>.<key>" override the flow definition
		String[] keys = new String[] {"name", "description", "flowTypeCode", "formCode", "order", "uiResourceCode"};
		// The menu entry is copied on the first override only, so the shared definition is never
		// modified. For example, variable "F1.formCode" set to "X" gives flow F1 the form code X.
		Dictionary2 data = sr;
		
		for (int i=0; i<keys.length; ++i) {
			String key = keys[i];
			String value = getStringValue(code + "." + key);
			
			if (value != null) {
				if (data == sr)
					data = new Hashtable (sr);
				
				data.put(key, value);
			}
		}
		
		String typeCode = (String) data.get("flowTypeCode");
		Class clazz = (Class) flowTypes.get(typeCode);
		FlowForm created = null;
		
		// An unknown type code or a failed instantiation ends in the exception below, which
		// preExec turns into an error.
		if (clazz == null) {
			Logger.warn(log, "Unable to load flow type for '" + typeCode + "'");
		} else {
			try {
				created = (FlowForm) clazz.newInstance ();
				created.getLabel ();
			} catch (Exception e) {
				Logger.error(log, e.getMessage());
			}
		}
		
		if (created == null)
			throw new Exception("Load flow type failed");
		
		created.init(data, this);
		
		Logger.info(log, "KernelChannel Profiler-micro ("+created+"): getFlow finished in {0}ms", new Long (System.currentTimeMillis () - t));
		
		return created;
	}
	
	/**
	 * To define whether to skip validation checks for a given node or not
	 */
	public boolean shouldSkipValidation(String flowCode) {
		// Returns true when the variable "<flowCode>.skipValidation" is true, without calling
		// validate. Otherwise it returns the current flow's validate() result. postExec exits the
		// flow on true and goes back on false, so a current flow is required.
		return ValueUtils.toBoolean(getStringValue(flowCode + ".skipValidation")) ? ValueUtils.toBoolean(getStringValue(flowCode + ".skipValidation")) : flow.validate();
	}
	
	public boolean postExec () {
		boolean ok = true;
		
		Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): postExec");
		
		long t = System.currentTimeMillis ();
		
		// With "<code>.skip" true, neither the exit nor the step back runs, but the storing below
		// still happens.
		if (!ValueUtils.toBoolean(getStringValue(flowCode + ".skip"), false)) {
			if (shouldSkipValidation(flowCode)) {
				flow.setGoingBack(false);
				ok = onExit (flow);
			} else {
				// go back to the previous flow
				flow.setGoingBack(true);
				
				// goBack sets isBackNavigation, so the storing below is skipped. ok stays true, so
				// run continues with the flowCode that goBack restored.
				KernelChannel.this.goBack();
			}
		}
		
		// Values are stored before the new scope opens, so they are taken from the finished flow's
		// scope.
		if (!isBackNavigation) {
			storeIkcVariables(variables);
			
			if (hasVariable("storeFieldsName")) {
				storeFields ();
			}
			
			variables.nextScope(); // going to a new node - thus a new scope
		}
		
		Logger.info(log, "KernelChannel Profiler-macro ("+flow+"): postExec finished in {0}ms", new Long (System.currentTimeMillis () - t));
		
		return ok;
	}
	
	public void mergeFrom (KernelChannel from, boolean newScope) {
		variables.merge (from.variables);
		
		if (newScope)
			variables.nextScope();
	}
	
	protected void storeFlowVariables () {
		// Writes into the newest flowStack item, which exists only in debug builds. Sequences and
		// dictionaries are stored by reference and everything else as text, so 5 becomes "5" and
		// null becomes "null".
		if (flow != null && flowStack.count () != 0) {
			Dictionary2 item = (Dictionary2) flowStack.get(flowStack.count()-1);
			if (item.get("variables") == null) {
				item.put("variables", new Hashtable ());
			}
			Hashtable variables = (Hashtable)item.get("variables");
			
			// create snapshot
			
			Enumeration vars = getVariables ().keys();
			
			while (vars.hasMoreElements ()) {
				String name = (String) vars.nextElement ();
				
				Object o = getObject(name);
				
				if (o instanceof Sequence || o instanceof Dictionary2) {
					variables.put(name, o);
				} else {
					variables.put(name, "" + o);
				}
				
			}
		}
	}
	
	protected void storeFlowFields () {
		if (flow != null) {
			Sequence fields = flow.getFields();
			
			for (int i=0; i<fields.count (); ++i) {
				FormField fnc = (FormField) fields.get(i);
				
				// Copies into variables, by field id, only the fields the flow marks as stored.
				if (flow.isStoredField(fnc)) {
					setVariable(fnc.getId(), fnc.getValue());
				}
			}
		}
	}
	
	public Sequence getFlowStack () {
		return flowStack;
	}
	
	@Override
	public UserSession getSink () {
		return channel.getSession ();
	}

	protected void setCurrentFlow (FlowForm flow) {
		FlowModel menu = getFlowModel ();
		
		// The replaced flow is closed later, by destroyOldFlows.
		if (this.flow != null) {
			// destroyed later by destroyOldFlows
			oldFlows.add(this.flow);
			
		}
		this.flow = flow;
		
		if (this.flow != null && menu != null) {
			// Debug builds record each entered flow, which gives storeFlowVariables and the log
			// methods an item to write into.
			if (debugBuild) {
				Dictionary2 item = new Hashtable ();
				item.put("code", this.flow.getCode());
				item.put("name", this.flow.getName());
				item.put("type", this.flow.getLabel());
				
				flowStack.add(item);
			}
			 
			flowEntries = (Sequence) flowCodesByFlow.get(this.flow.getCode());
			if (flowEntries == null) {
				// which next flows?
				
				ArrayList flows = new ArrayList ();
				String code = this.flow.getCode();
				
				Sequence ret = menu.getTopFlows (code);
				// A flow with children continues only into its first child.
				if (ret.count () > 0) {
					// drill down into the first child
					
					flows.add(ret.get(0));
				} else {
					// A leaf with no next flows borrows its parent's next flows, climbing until
					// some are found or a flow has no parent. For example, leaf "A2" under "A",
					// whose next is [B], yields [B].
					while (true) {
						ret = menu.getNextFlows (code);
						
						for (int i=0; i<ret.count (); ++i)
							flows.add(ret.get(i));
						
						if (flows.count () == 0) {
							Dictionary2 header = menu.findFlow (code, getSink ());
							
							code = (String) header.get("parent");
							
							if (code == null || code.length () == 0)
								break;
						} else
							break;
					}
				}
				
				// Control flows also offer the entries saved by pushFlow. Because that stack
				// changes, their lists are rebuilt each time instead of cached.
				if (SecurityFlags.hasOption2(this.flow.getSetting("control"))) {
					if (controlStack.count () > 0) {
						Sequence entries = (Sequence) controlStack.get(controlStack.count ()-1);
						
						flows.addRange(entries);
					}
					
					flowEntries = flows;
				} else {
					flowEntries = flows;
					
					flowCodesByFlow.put(this.flow.getCode(), flowEntries);
				}
			}
			
			// The first candidate becomes the default next flow, and no candidates means run stops
			// after this flow.
			if (flowEntries.count () > 0) {
				Dictionary2 sr = (Dictionary2) flowEntries.get(0);
				flowCode = (String)sr.get("code");
			} else
				flowCode = null;
		} else
			flowEntries = new ArrayList ();
		
		if (flowEntries.count () > 0) {
			Sequence fetchList = new ArrayList ();
			
			for (int i=0; i<flowEntries.count (); ++i) {
				Dictionary2 item = (Dictionary2) flowEntries.get(i);
				
				String code = (String) item.get("code");
				if (hasVariable(code + ".resource")) {
					String name = getStringValue(code + ".resource");
					
					// Prefetches a candidate's "<code>.resource" only when the resource is known
					// to ResourceManager and its bytes are not loaded yet. All such names are
					// refreshed in one call.
					if (ResourceManager.findResource(name, null, getSink()) != null && getBytes(name) == null) {
						fetchList.add(name);
					}
				}
				
			}
			
			if (fetchList.count () > 0)
				ResourceManager.refresh(fetchList);
		}
	}
	
	// renews the link between controls on the form
	public void initFlow (FlowForm o, Sequence fields) {
		// Builds the form's field tree breadth first. It appends every field to fields in that
		// order and collects uiResourceCode values, then calls onBeforeCreate and links the
		// fields. Resources are refreshed even when no top field exists.
		Sequence fetchList = new ArrayList ();
		
		if (!StringUtils.isEmpty(o.getSetting("uiResourceCode")))
			fetchList.add(o.getSetting("uiResourceCode"));
		
		long t = System.currentTimeMillis ();
		
		FormField fnc;
		
		String unc = o.getFormCode();
		if (unc != null) {
			// With a form code, the top field is created from that code's field definition;
			// otherwise the flow's existing form control is used.
			Dictionary2 uir = getFlowModel().findField (unc, getSink  ());
			
			fnc = o.createField (uir);
		} else
			fnc = o.findFormControl();
		
		if (fnc != null) {
			Logger.info(log, "KernelChannel Profiler-micro ("+o+"): initFlow (topField) {0}ms", new Long (System.currentTimeMillis () - t));
			
			long t2 = System.currentTimeMillis ();
			
			ObjectQueue queue = new ObjectQueue ();
			
			queue.enqueue(fnc);
			
			// Each dequeued field gets its children from the flow model. A child that fails to
			// create is skipped, together with its whole subtree.
			while (queue.count () > 0) {
				FormField fnc2 = (FormField) queue.dequeue();
				
				fields.add(fnc2);
				
				if (!StringUtils.isEmpty(fnc2.getProperty("uiResourceCode")))
					fetchList.add(fnc2.getProperty("uiResourceCode"));
				
				Sequence children = getFlowModel().getChildFields (fnc2.getId(), getSink ());
				for (int i=0; i<children.count (); ++i) {
					// find child instance
					FormField newfnc = o.createField ((Dictionary2)children.get(i));
					
					if (newfnc != null) {
						queue.enqueue(newfnc);
						fnc2.addField(newfnc);
					}
				}
			}
			
			Logger.info(log, "KernelChannel Profiler-micro ("+o+"): initFlow (childFields) {0}ms", new Long (System.currentTimeMillis () - t2));
			
			long t3 = System.currentTimeMillis ();
			
			if (o.findFormControl() != null)
				o.findFormControl().onBeforeCreate();
			
			Logger.info(log, "KernelChannel Profiler-micro ("+o+"): initFlow (initComplete) {0}ms", new Long (System.currentTimeMillis () - t3));
			
			long t4 = System.currentTimeMillis ();
			
			// create links
			KernelChannel.linkFields (fields, o);
			
			Logger.info(log, "KernelChannel Profiler-micro ("+o+"): initFlow (configFields) {0}ms", new Long (System.currentTimeMillis () - t4));
			
			Logger.info(log, "KernelChannel Profiler-micro ("+o+"): initFlow finished in {0}ms", new Long (System.currentTimeMillis () - t));
		}
	
		ResourceManager.refresh(fetchList);
	}
	
	public void setLayout (UILayout val) {
		layout = val;
	}
	
	protected UILayout createLayout (String code) {
		return UILayout.startWithoutData(code, this);
	}
	
	/**
	 * Appends one copy of the snapshot to every "from|to" list whose "to" end is this kernel's ikc
	 * or ikc plus analyticsId. Without an "ikc" variable, nothing is stored.
	 */
	protected void storeIkcVariables (Variables data) {
		String ikc = getStringValue("ikc");
		
		if (ikc != null) {
			Variables copy = new Variables (data);
			
			String[] keys = new String[] {ikc, ikc + analyticsId};
			
			for (int i=0; i<keys.length; ++i) {
				String key = keys[i];
				
				if (key != null) {
					Dictionary2 outgoing = (Dictionary2) ikcReverseLinks.get(key);
					
					if (outgoing != null) {
						Enumeration all = outgoing.keys();
						
						while (all.hasMoreElements ()) {
							String path = (String) all.nextElement ();
							
							ArrayList values = (ArrayList) ikcVariables.get(path + "|" + key);
							
							if (values != null)
								values.add(copy);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Merges the latest snapshot from each link whose "from" end is one of this kernel's keys. It
	 * returns an empty Variables, not null, when nothing matches.
	 */
	public Variables loadIkcVariables () {
		Variables ret = new Variables ();
		
		String ikc = getStringValue("ikc");
		
		if (ikc != null) {
			String[] keys = new String[] {ikc, ikc + analyticsId};
			
			for (int i=0; i<keys.length; ++i) {
				String key = keys[i];
				
				if (key != null) {
					Dictionary2 outgoing = (Dictionary2) ikcLinks.get(key);
					
					if (outgoing != null) {
						Enumeration all = outgoing.keys();
						
						while (all.hasMoreElements ()) {
							String path = (String) all.nextElement ();
							
							ArrayList values = (ArrayList) ikcVariables.get(key + "|" + path);
							
							if (values != null && values.count () > 0) {
								Variables data = (Variables) values.get(values.count ()-1);
								
								ret.merge(data);
							}
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	public void flowCall (Object data) {
		// Data reaches the flow only while its form is shown; otherwise it is ignored.
		if (flow != null && flow.isFormShown()) {
			long t2 = System.currentTimeMillis ();
			
			flow.convert(data);
			
			Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): flowCall finished in {0}ms", new Long (System.currentTimeMillis () - t2));
		}
	}
	
	public QueryEngine createDataRequest (KernelChannel o, String name) {
		// Same as the single-kernel overload, but the online flag is read from the given kernel's
		// variables.
		return createDataRequest(o, name, ValueUtils.toBoolean(o.getStringValue("dataOnline"), Settings.getBoolean("data.online", false)));
	}

	public QueryEngine createDataRequest (KernelChannel o, String name, boolean online) {
		return new EntityChannel (o, name);
	}
	
	public ServiceResponse invoke (Dictionary2 data) {
		return invoke (data, -1, false);
	}
	
	/**
	 * Builds the request arguments in three steps. With "sendVariables" on, variables are copied
	 * without replacing existing keys. Then the "args" dictionary overwrites. Then "arg.N"/"val.N"
	 * pairs from 0 up to the first missing index fill keys that are still absent. The response
	 * status then selects the error shown, or on success updates the session.
	 */
	public ServiceResponse invoke (Dictionary2 data, int dummy, boolean canFail) {
		long t = System.currentTimeMillis ();
		
		SessionSettings session = channel.getSession ();
		
		// send all flow variables when enabled
		if (ValueUtils.toBoolean(getObject("sendVariables"), false)) {
			Enumeration e = variables.keys();
			
			String k;
			while (e.hasMoreElements ()) {
				k = (String) e.nextElement ();
				
				// existing arguments take precedence
				if (!data.contains(k)) {
					data.put(k, variables.get(k));
				}
			}
		}
		
		// add new args
		Dictionary2 d = (Dictionary2) getObject("args");
		if (d != null) {
			Enumeration e = d.keys();
			while (e.hasMoreElements ()) {
				Object k = e.nextElement ();
				
				data.put(k, d.get(k));
			}
		}
		
		// add missing args
		int index = 0;
		// For example, arg.0="id" and val.0=7 add id=7 unless "id" is already present. The "arg.N"
		// and "val.N" keys themselves, which may have been copied in with the variables, are then
		// removed from the request.
		while (getObject("arg." + index) != null) {
			if (!data.contains(getObject("arg." + index)))
				data.put(getObject("arg." + index), getObject("val." + index));
			
			// remove them after using them
			data.remove("arg." + index);
			data.remove("val." + index);
			
			++index;
		}
		
		Logger.debug (log, "invoke - timeout=" + dummy + " showError=" + canFail);
		Logger.debugWithValue (log, "invoke - args", data);
		Logger.debugWithValue (log, "invoke - kernel", this);
		Logger.debugWithValue (log, "invoke - session", session);
		
		ServiceResponse result = sendRequest (data, dummy, canFail);
		
		Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): invoke finished in {0}ms", new Long (System.currentTimeMillis () - t));
		
		if (!result.isSuccess()) {
			// incoming error
			
			switch (result.getStatus()) {
				case 3:
					if (canFail)
						showError("ERROR");
					break;
				case 6:
					if (canFail)
						showError("INVALID_VERSION");
					break;
				case 5:
					// The session is invalidated whatever canFail is. The message appears only if
					// the session was still valid and either canFail is set or the sink does not
					// revalidate.
					if (session.isValid() && (canFail || !(getSink()).getRevalidate()))
						showError("INVALID_SESSION");
					session.invalidate();
					break;
				case 91:
					if (canFail)
						showError("NO_CONNECTIVITY");
					break;
				case 8:
					if (canFail)
						showError("MAINTENANCE");
					break;
				case 1:
					if (canFail) {
						// An empty, "TIMEOUT" or "NETWORK" description falls back to the generic
						// "mbpm-comm-error" key.
						if (!StringUtils.isEmpty(result.getDescription()) && !"TIMEOUT".equals(result.getDescription()) && !"NETWORK".equals(result.getDescription()))
							showError(result.getDescription());
						else
							showError("mbpm-comm-error");
					}
					break;
				case 4:
					if (canFail) {
						showError("mbpm-offline-error");
					}
					break;
				case 7:
					if (canFail) {
						showError("INVALID_ARGUMENTS");
					}
					break;
			}
		} else {
			// incoming success
			
			session.recordAccess();
			
			if (result.getAttributes() != null && result.getAttributes().contains("debug"))
				session.debugMode = ValueUtils.toBoolean(result.getAttributes().get("debug"));
			
			// Requests carrying "$process" leave the server kernel id untouched.
			if (!data.contains("$process")) {
				// set server id, may be null if not processing
				setServerKernelId(result.getAttributes() != null ? (String)result.getAttributes().get("kernel") : null);
			}
		}
		
		// The event is sent whether or not the call succeeded.
		if (flow != null)
			sendEvent("Channel.Flow", flow.getClass ().getName (), flow.getCode(), flow.getName(), "invoke", new Long (System.currentTimeMillis () - t).longValue());
		
		return result;
	}
	
	public void pushFlow (String flowCode) {
		// Saves the current candidates so that a later control flow can offer them again, and
		// preExec pops them when one of them is entered. The new code takes effect on the next
		// run.
		controlStack.add(getFlowEntries ());
		setFlowCode (flowCode);
	}
	
	public boolean canGoBack () {
		// The "allowBack" flag defaults to true, and without a current flow the answer is false.
		return flow != null ? flow.getFlag ("allowBack", true) : false;
	}
	
	public void putReturnData (String name, Object data) {
		if (flow != null) {
			// Return data goes into the newest flowStack item, so outside debug builds it is
			// dropped.
			if (flowStack.count () != 0) {
			Dictionary2 item = (Dictionary2) flowStack.get(flowStack.count()-1);
			
			if (item.get("returnData") == null) {
				item.put("returnData", new Hashtable ());
			}
			((Hashtable)item.get("returnData")).put(name, data);
			}
			}
		}
		
		public void addReturnData (Dictionary2 data) {
			if (flow != null) {
				// Every entry of data is copied into the newest flowStack item's "returnData",
				// replacing equal keys. Nothing happens for null data or an empty flowStack.
				if (flowStack.count () != 0) {
					if (data != null) {
				Dictionary2 item = (Dictionary2) flowStack.get(flowStack.count()-1);

				if (item.get("returnData") == null) {
					item.put("returnData", new Hashtable ());
				}
				Hashtable temp = (Hashtable)item.get("returnData");

				Enumeration keys = data.keys();
				while (keys.hasMoreElements ()) {
					Object k = keys.nextElement ();
					temp.put(k, data.get(k));
				}
			}
		}
	}
	}
	
	public void addCommunicationLog (Sequence data) {
		if (flow != null) {
			// Appends to the newest flowStack item's "communicationLog". Without a debug-build
			// item the call does nothing.
			if (flowStack.count () != 0) {
			Dictionary2 item = (Dictionary2) flowStack.get(flowStack.count()-1);
			
			if (item.get("communicationLog") == null) {
				item.put("communicationLog", new ArrayList ());
			}
			ArrayList temp = (ArrayList)item.get("communicationLog");
			
			if (data != null)
				temp.addRange(data);
			}
			}
		}
		
		public void addConnectionLog (String query) {
			if (flow != null) {
				// Appends the query to the newest flowStack item's "connectionLog", when such an
				// item exists.
				if (flowStack.count () != 0) {
			Dictionary2 item = (Dictionary2) flowStack.get(flowStack.count()-1);
			
			if (item.get("connectionLog") == null) {
				item.put("connectionLog", new ArrayList ());
			}
			ArrayList temp = (ArrayList)item.get("connectionLog");
			
			temp.add(query);
		}
	}
		}
		
		public void reset () {
			// clear parks the current flow, and destroyOldFlows below then closes it at once.
			clear();
			
			resetError ();
			destroyOldFlows();
		}
		
		/**
		 * Resets all navigation state, history and variables. The next-flow cache and the
		 * registered types are left as they are.
		 */
		public void clear() {
			if (flow != null) {
				oldFlows.add(flow);
			}
			
			flow = null;
			
			// flowEntries must be non-null here, because run and setCurrentFlow call count() on
			// it.
			flowEntries = new ArrayList ();
			flowCode = null;
			controlStack = new ArrayList ();
			flowCache = new Hashtable ();
			flowStack = new ArrayList ();
			history = new ArrayList ();
			historyKeys = new Hashtable ();
			
			resetVariables();
			isBackNavigation = false;
		}
		
		public String getText (String code) {
			return getText(code, null);
		}
		
		public String getText (String code, Dictionary2 args) {
			return channel.translate(code, args);
		}
		
		public byte[] getBytes (String path) {
			return getBytes(path, null);
		}
		
		public byte[] getBytes (String path, Dictionary2 instance) {
			return channel.loadResource(path, instance);
		}
		
		public String getErrorMessage () {
			return errorMessage;
		}
		
		public int getErrorCode () {
			return errorCode;
		}
		
		public void setError (int code, String msg) {
			errorCode = code;
			errorMessage = msg;
		}
		
		public void setFlowCode (String code) {
			flowCode = code;
		}
			
			protected void showError (String msg) {
				// A configured "kernel.errorMessage" replaces the shown text, but the log still
				// records the original message. The error code is always -1.
				setError(-1, Settings.getString("kernel.errorMessage", msg));
					
					Logger.error(log, msg);
				}
				
				/**
				 * Returns what the flow's loadEntityState reports, or false if any step throws.
				 * The "onEnter" event, analytics tracking and the variable snapshot all run after
				 * the state is loaded.
				 */
				protected boolean onEnter (FlowForm flow) {
					boolean ok = false;
					
					long t = System.currentTimeMillis ();
					Logger.debugWithValue(log, "onEnterExecute", flow);
					Logger.debugWithValue(log, "Kernel", this);
					Logger.debugWithValue(log, "Variables", variables);

					
					try {
						ok = flow.loadEntityState();
						
						flow.notifyEvent ("onEnter");
						
						// "analytics" is set once, for form flows, when the global setting is on
						// and no such variable exists yet.
						if (Settings.getBoolean("analytics.onInterface") && flow.hasFormCode() && !hasVariable("analytics")) {
							setVariable("analytics", true);
						}
						
						trackIfEnabled("flow", flow.getCode());
						
						sendEvent("Channel.Flow", flow.getClass ().getName (), flow.getCode(), flow.getName(), "onEnter", new Long (System.currentTimeMillis () - t).longValue());
						
						storeFlowVariables();
					} catch (Exception e) {
						errorMessage = "onEnterExecute (" + flow + ")";
						
						Logger.error(log, errorMessage, e);
						
						ok = false;
					}
					
					Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): onEnterExecute finished in {0}ms", new Long (System.currentTimeMillis () - t));
		
					return ok;
				}
				
				/**
				 * Returns the flow's submit() result, or false if submitting or the "onExit"
				 * notification throws.
				 */
				protected boolean onExit (FlowForm flow) {
					boolean ok = false;
					
					long t = System.currentTimeMillis ();
					Logger.debug(log, "onExitExecute: " + flow);
					
					try {
						ok = flow.submit();
						
						flow.notifyEvent ("onExit");
						
						sendEvent("Channel.Flow", flow.getClass ().getName (), flow.getCode(), flow.getName(), "onExit", new Long (System.currentTimeMillis () - t).longValue());
					} catch (Exception e) {
						errorMessage = "onExitExecute (" + flow + ")";
						
						Logger.error(log, errorMessage, e);
						
						ok = false;
					}
					
					Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): onExitExecute finished in {0}ms", new Long (System.currentTimeMillis () - t));
		
					return ok;
				}
				
				public String getServerKernelId () {
					return serverKernelId;
				}
				
				public ConnectorInfo getChannelConfig () {
					return MainKernel.getAppInfo ();
				}
				
				public void setServerKernelId (String val) {
					serverKernelId = val;
				}
				
				/**
				 * Returns the result of showFormAndReset, or false if showing the form throws.
				 */
				protected boolean onShowForm (FlowForm flow) {
					boolean ok = false;
					
					Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): onShowFormExecute");
					
					long t = System.currentTimeMillis ();
					Logger.debug(log, "onShowFormExecute: " + flow);
					
					try {
						ok = flow.showFormAndReset();
						
						flow.notifyEvent ("showForm");
						
						sendEvent("Channel.Flow", flow.getClass ().getName (), flow.getCode(), flow.getName(), "showForm", new Long (System.currentTimeMillis () - t).longValue());
					} catch (Exception e) {
						errorMessage = "onShowFormExecute (" + flow + ")";
						
						Logger.error(log, errorMessage, e);
						
						ok = false;
					}
					
					Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): onShowFormExecute finished in {0}ms", new Long (System.currentTimeMillis () - t));
		
					return ok;
				}
				
				public boolean exec () {
					boolean ok;
					
					Logger.info(log, "KernelChannel Profiler-micro ("+flow+"): exec");
					
					long t = System.currentTimeMillis ();
					
					// A form flow found in flowCache is resumed in its own kernel by going back
					// and finishing it there, instead of showing it here. Flows without a form
					// always succeed.
					if (flow.hasFormCode ()) {
						// a cached flow resumes in its own kernel
						FlowForm cached = (FlowForm) flowCache.get(flow.getCode ());
						
						if (cached != null) {
							KernelChannel kernel = cached.getContext ();
							
							kernel.goBack ();
							kernel.run (true);
							
							ok = true;
						} else
							ok = onShowForm (flow);
						
						// Back navigation ends once a form flow has been executed.
						isBackNavigation = false;
					} else
						ok = true;
					
					Logger.info(log, "KernelChannel Profiler-macro ("+flow+"): exec finished in {0}ms", new Long (System.currentTimeMillis () - t));
					
					return ok;
				}
				
				@Override
				public String toString () {
					// Null parts print as "(null)", and history is shown as its entry count.
					return StringUtils.format("[id={0},serverKernelId={1},flow={2},next={3},history={4},session={5}]", new Object[] {
						analyticsId != null ? analyticsId : "(null)",
						serverKernelId != null ? serverKernelId : "(null)",
						flow != null ? flow.toString() : "(null)",
						flowCode != null ? flowCode : "(null)",
						history != null ? Integer.toString(history.count ()) : "(null)",
						channel.getSession ()
					});
				}
				
				/**
				 * Implemented by subclasses to send the assembled arguments; invoke reads the
				 * returned status and attributes.
				 */
				protected abstract ServiceResponse sendRequest (Dictionary2 d, int dummy, boolean canFail);
				
				public Dictionary2 getRequestData () {
					// Adds the live variables object under "flowVariables". createFlow builds its
					// formula evaluator from this dictionary.
					Dictionary2 args = channel.getSessionParams();
						
					args.put("flowVariables", variables);
					
					return args;
				}
				
				@Override
				public void destroy () {
					// reset closes the current and parked flows before the layout is destroyed and
					// the IKC link from the constructor is removed.
					reset();
					
					if (getLayout() != null)
						getLayout().destroy ();
					
					if (parentKernel != null) {
						String ikc = "IKC_" + getId ();
						
						KernelChannel.removeIkcLink (ikc + parentKernel.getId (), ikc + getId ());
					}
				}
				
				public boolean showFormFlow (FlowForm flow) {
					long t = System.currentTimeMillis ();
					
					FormField topField = flow.findFormControl();
					if (topField != null) {
						// A top field that is not always valid gets an error set on the flow and
						// is not rendered. The method still returns true.
						if (!topField.isAlwaysValid()) {
							flow.setError(ResourceManager.resolveKey("The top field is not a container"));
						} else {
							// Rendering runs in order: clear the layout, create, init, added,
							// present the form, fill and refresh. The fill and refresh steps run
							// only after the form has been presented.
							getLayout().clear();
							
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow (clear layout) {0}ms", new Long (System.currentTimeMillis () - t));
		
							long t2 = System.currentTimeMillis ();
							
							topField.create();
							
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow (topField create) {0}ms", new Long (System.currentTimeMillis () - t2));
		
							long t3 = System.currentTimeMillis ();
							
							topField.onInit(); // render
							
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow (topField render) {0}ms", new Long (System.currentTimeMillis () - t3));
		
							long t4 = System.currentTimeMillis ();
							
							topField.onAdded();
							
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow (topField renderComplete) {0}ms", new Long (System.currentTimeMillis () - t4));
		
							long t5 = System.currentTimeMillis ();
							
							getChannel().presentForm(flow);
							
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow (main showform) {0}ms", new Long (System.currentTimeMillis () - t5));
		
							long t6 = System.currentTimeMillis ();
							
							topField.fill(); // fill all
							
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow (topField fill) {0}ms", new Long (System.currentTimeMillis () - t6));
		
							long t7 = System.currentTimeMillis ();
							
							topField.refresh();
							
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow (topField refresh) {0}ms", new Long (System.currentTimeMillis () - t7));
					
							Logger.info(log, "KernelChannel Profiler-micro: showFormFlow finished in {0}ms", new Long (System.currentTimeMillis () - t));
		
							return true;
						}
					}
					
					return true;
				}
				
}
