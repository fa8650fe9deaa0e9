/*
 * Holds a graph of model nodes in memory, grouped by kind and keyed by code, and answers lookups
 * for solutions, modules, flows, fields, entities and their linked children. A subclass supplies
 * fetchData, loadTypes and linkNodes, and loadData runs them in that order so that every node
 * exists before any edge is drawn. Edges are read back from the source node with forward(kind,
 * edgeType). Loaded stores are shared through the StoreRegistry slot named by registryKey.
 */
package com.pelrizo.more.model.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StoreRegistry;
import com.pelrizo.more.util.java.logging.Logger;

abstract public class ModelStore extends Context2 {

  private final static transient Logger log = new Logger();
  /**
   * Registers one shared cache for loaded models. The ttl and slot settings are multiplied by 60,
   * so their defaults of 24*60 and 60 reach the registry as 86400 and 3600.
   */
  protected final static transient String registryKey = StoreRegistry.newStore("Models", //
      Settings.getInt("models.cache.size", 20),//
      Settings.getInt("models.cache.ttl", 24 * 60) * 60,//
      Settings.getInt("models.cache.slot", 60) * 60);

  protected String code;
  /**
   * Maps each node kind to a HashList of that kind's nodes keyed by code. addNode creates the
   * inner list the first time a kind is used.
   */
  final protected Dictionary2 nodeTypes = new Hashtable();
  protected transient DateTime lastUpdated = DateTime.minValue();

  protected ModelStore() {

  }

  /**
   * Builds two status lines: the first gives the registry's model count and its formatted keys,
   * and the second is a fixed OK line.
   */
  public static Sequence getStatus() {
    Logger.info(log, "Status model...");
    Sequence ret = new ArrayList();
    ret.add("Loaded models=" + StoreRegistry.count(registryKey) + " Keys=" + DataUtil.formatLines(StoreRegistry.keysOf(registryKey)));
    ret.add("Model - OK");
    Logger.info(log, "Model status ended");
    return ret;
  }

  public static ModelStore getCachedModel(String code) {
    return (ModelStore) StoreRegistry.get(registryKey, code);
  }

  protected boolean hasNode(String type, Object code) {
    return getNodeTypeList(type).get(code) != null;
  }

  /**
   * Returns null for a type with no nodes yet, or for an unknown code under a loaded type.
   */
  public Node findNode(String type, Object code) {
    // getNodeTypeList logs a warning and returns null when no node of this kind has been added,
    // which is the first of the two null cases.
    HashList list = getNodeTypeList(type);
    return list == null ? null : (Node) list.get(code);
  }

  /*
   * solution level
   */
  public Dictionary2 findSolution(String code, Object o) {
    // Returns the node's own data table, so a caller that changes it changes the model.
    Node solution = findNode(NodeKinds.SOLUTION, code);
    if(solution == null) {
      Logger.warn(log, "Getting Solution code:" + code + " not found in model.");
      return null;
    }

    return solution.data;
  }

  /*
   * module level
   */
  public Dictionary2 findModule(String code, Object o) {
    Node module = findNode(NodeKinds.MODULE, code);
    if(module == null) {
      Logger.warn(log, "Getting Module code:" + code + " not found in model.");
      return null;
    }
    return module.data;
  }

  public Sequence getLinkedEntities(String code, Object o) {
    Sequence list = new ArrayList();

    Node e = findNode(NodeKinds.ENTITY, code);
    if(e != null) {
      // Follows the entity's child edges to action nodes, so the result holds action data rather
      // than entity data. A missing entity gives an empty list with no warning.
      Sequence actions = e.forward(NodeKinds.ACTION, EdgeTypes.LINK_CHILD);
      for(int l = 0; l < actions.count(); l++)
        list.add(((Node) actions.get(l)).data);
    }
    return list;
  }

  public Dictionary2 findFlow(String code, Object o) {
    Node flow = findNode(NodeKinds.FLOW, code);
    if(flow == null) {
      Logger.warn(log, "Getting Flow code:" + code + " not found in model.");
      return null;
    }

    return flow.data;
  }

  public Sequence getChildFields(String code, Object o) {
    Sequence list = new ArrayList();
    Node field = findNode(NodeKinds.FIELD, code);
    if(field == null)
      Logger.warn(log, "Getting Fields. Parent code=" + code + " not found in model.");
    else {
      // The data of each child field is fetched again by its code through findField.
      Sequence children = field.forward(NodeKinds.FIELD, EdgeTypes.LINK_CHILD);
      for(int l = 0; l < children.count(); l++)
        list.add(findField(((Node) children.get(l)).code, o));
    }
    return list;
  }

  public Dictionary2 findField(String code, Object o) {
    Node field = findNode(NodeKinds.FIELD, code);
    if(field == null) {
      Logger.warn(log, "Getting Field code=" + code + " not found in model.");
      return null;
    }
    return field.data;
  }

  public Sequence getFieldProperties(String code, Object o) {
    Sequence list = new ArrayList();
    Node field = findNode(NodeKinds.FIELD, code);
    if(field == null)
      Logger.warn(log, "Getting Properties for field code=" + code + " not found in model.");
    else {
      Sequence props = field.forward(NodeKinds.PROPERTY, EdgeTypes.LINK_CHILD);
      for(int l = 0; l < props.count(); l++)
        list.add(((Node) props.get(l)).data);
    }
    return list;
  }

  public Sequence getEntityProperties(String code, Object o) {
    Sequence list = new ArrayList();

    Node e = findNode(NodeKinds.ENTITY, code);
    if(e != null) {
      Sequence props = e.forward(NodeKinds.PROPERTY, EdgeTypes.LINK_CHILD);
      for(int l = 0; l < props.count(); l++)
        list.add(((Node) props.get(l)).data);
    }
    return list;
  }

  public Sequence getActivityProperties(String code, Object o) {
    Sequence list = new ArrayList();

    Node a = findNode(NodeKinds.ACTION, code);
    if(a != null) {
      Sequence props = a.forward(NodeKinds.PROPERTY, EdgeTypes.LINK_CHILD);
      for(int l = 0; l < props.count(); l++)
        list.add(((Node) props.get(l)).data);
    }
    return list;
  }

  protected void loadModelData(Dictionary2 model, Object o) {
    long process = System.currentTimeMillis();
    Logger.info(log, "Start Loading Type");
    // Types must be loaded before linking, because the linking step finds nodes by kind and code.
    loadTypes(model);
    Logger.info(log, "Loaded Types in {0}ms", new Long(System.currentTimeMillis() - process));

    long linking = System.currentTimeMillis();
    Logger.info(log, "Start Linking Nodes");
    linkNodes(model);
    Logger.info(log, "Linked Data in {0}ms", new Long(System.currentTimeMillis() - linking));

    Logger.info(log, "Model Profiler-micro: loadFromModelData finished in {0}ms", new Long(System.currentTimeMillis() - process));
  }

  protected void addNode(Node n) {
    if(nodeTypes.get(n.type) == null)
      nodeTypes.put(n.type, new HashList());
    ((HashList) nodeTypes.get(n.type)).put(n.code, n);
  }

  /**
   * Edges run from a to b. Queries such as getFieldProperties call forward on the source node a to
   * reach b.
   */
  protected void addEdge(String edgeType, Node a, Node b) {
    a.addEdge(edgeType, b);
  }

  protected abstract Dictionary2 fetchData(Object o);

  protected abstract void linkNodes(Dictionary2 model);

  protected abstract void loadTypes(Dictionary2 model);

  public String getCode() {
    return code;
  }

  /**
   * For each property node, the entityType in its data is looked up in the model dictionary to get
   * the kind of the owning node, and entityCode names that node. Example: a property named
   * parentProcess with value P0, whose owner P1 resolves to a process node, gets a LINK_PROCESS
   * edge from P1 to P0 and then a LINK_CHILD edge from P1 to the property.
   */
  protected void linkProperties(Dictionary2 model) {
    // link every property node to the entity it belongs to
    Sequence props = getNodeTypeList(NodeKinds.PROPERTY).values();
    for(int l = 0; l < props.count(); l++) {
      Node n = (Node) props.get(l);
      String entityType = (String) n.data.get("entityType");
      String entityCode = (String) n.data.get("entityCode");
      Object entity = model.get(entityType);
      // A missing kind or owner skips only this property, and the remaining properties are still
      // linked.
      if(entity == null) {
        Logger.warn(log, "EntityType " + entityType + " not found loading property code=" + n.code);
        continue;
      }
      Node entityN = findNode((String) entity, entityCode);
      if(entityN == null) {
        Logger.warn(log, "Entity with type " + entity + " with code " + entityCode + " not found in model.");
        continue;
      }
      // When the owner is a process and the property is parentProcess, the process named by the
      // property's value is also linked. The child edge below is added whether or not that lookup
      // succeeds.
      if(entityN.type == NodeKinds.PROCESS && "parentProcess".equals(n.data.get("name"))) {
        Node p = findNode(NodeKinds.PROCESS, n.data.get("value"));
        if(p == null)
          Logger.warn(log, "Process with code " + n.data.get("value") + " not found in model.");
        else
          addEdge(EdgeTypes.LINK_PROCESS, entityN, p);
      }
      addEdge(EdgeTypes.LINK_CHILD, entityN, n);
    }
  }

  protected void removeNode(Node n) {
    ((HashList) nodeTypes.get(n.type)).remove(n.code);
  }

  /**
   * Fills the store: fetchData gets the raw model dictionary, then loadModelData builds nodes and
   * edges from it.
   */
  protected void loadData(Object o) {
    long process = System.currentTimeMillis();
    Logger.info(log, "Start Loading Data");
    Dictionary2 model = fetchData(o);

    Logger.info(log, "Loaded Data in {0}ms", new Long(System.currentTimeMillis() - process));
    loadModelData(model, o);
    Logger.info(log, "Model Loaded in {0}ms", new Long(System.currentTimeMillis() - process));
  }

  public Sequence getAllSolutions(Object o) {
    Sequence list = new ArrayList();
    Sequence solutions = getNodeTypeList(NodeKinds.SOLUTION).values();
    for(int l = 0; l < solutions.count(); l++)
      list.add(((Node) solutions.get(l)).data);
    return list;
  }

  public Sequence getAllEntities(Object o) {
    Sequence list = new ArrayList();
    Sequence entities = getNodeTypeList(NodeKinds.ENTITY).values();
    for(int l = 0; l < entities.count(); l++)
      list.add(((Node) entities.get(l)).data);
    return list;
  }

  /**
   * Links each node of kind bNodeType to the node of kind aNodeType whose code equals the value
   * under codeField in its data. Example: a node whose codeField holds E1 gets an edge from the
   * aNodeType node E1. Nodes without that field are skipped silently, and an unknown E1 is only
   * logged.
   */
  protected void linkNodesByField(String edgeType, String aNodeType, String bNodeType, String codeField) {
    Sequence listB = getNodeTypeList(bNodeType).values();
    for(int l = 0; l < listB.count(); l++) {
      Node n = (Node) listB.get(l);
      Object val = n.data.get(codeField);
      if(val != null) {
        Node a = findNode(aNodeType, val);
        if(a == null)
          Logger.warn(log, "Node not found for NodeType=" + aNodeType + "! Link from [NodeType=" + aNodeType + ";Code=" + val + "] " //
              + "to [NodeType=" + bNodeType + ";Code=" + n.data.get("code") + "]");
        else
          addEdge(edgeType, a, n);
      }
    }
  }

  protected void createNode(String nodeType, String code, Dictionary2 data) {
    this.addNode(new Node(nodeType, code, data));
  }

  /**
   * Logs a warning and returns null for a kind that has no nodes yet. hasNodeType tells the two
   * cases apart without logging.
   */
  protected HashList getNodeTypeList(String nodetype) {
    if(!hasNodeType(nodetype))
      Logger.warn(log, "Getting node type: " + nodetype + " not yet loaded.");

    return (HashList) nodeTypes.get(nodetype);
  }

  protected boolean hasNodeType(String nodetype) {
    return nodeTypes.get(nodetype) != null;
  }
}
