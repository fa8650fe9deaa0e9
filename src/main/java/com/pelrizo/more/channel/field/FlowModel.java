/*
 * Graph model of a solution's modules, entities, attributes, flows, form fields, properties and
 * flow groups, built on ModelStore's typed nodes. loadTypes creates one node per row of each
 * source table listed in codeTable; linkNodes, which relies on those nodes, then adds child edges
 * ("C") from parent-code fields, successor edges ("S") from the FlowLink table and property links.
 * Queries walk these edges with forward and return the nodes' data maps. Two lazy caches, topFlows
 * and propertyCache, are filled on first use and kept afterwards, and getModules writes each
 * module's properties into that module's own data map.
 */
package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.model.java.HashList;
import com.pelrizo.more.model.java.ModelStore;
import com.pelrizo.more.model.java.Node;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.logging.Logger;

public abstract class FlowModel extends ModelStore {
    private transient static final Logger log = new Logger();

    // node type code, source table name, property key
    private static final Object[][] codeTable = new Object[][] {
            { "S", "solution", "solution" },
            { "M", "Module", "module" },
            { "E", "Entity", "entity" },
            { "A", "Attribute", "attribute" },
            { "F", "Flow", "flow" },
            { "Fld", "Field", "field" },
            { "Prop", "property", "prop" },
            { "FG", "FlowGroup", "flowgroup" }
    };

    /**
     * Reverse lookup from property key to node type code, e.g. "flow" to "F", filled once by the
     * static block and handed to linkProperties.
     */
    private static final Dictionary2 codeByName = new Hashtable();

    static {
        for (int i = 0; i < codeTable.length; i++) {
            codeByName.put(codeTable[i][2], codeTable[i][0]);
        }
    }

    /**
     * Holds the list from the last findControlFlows call with a null parent; transient, so it is
     * left null after deserialization and getTopFlows computes it again.
     */
    private transient Sequence topFlows = null;
    /**
     * Solution property name to value, built on the first getProperty call and never refreshed
     * afterwards.
     */
    private transient Dictionary2 propertyCache = null;

    protected FlowModel(String code) {
        this.code = code;
    }

    /**
     * Returns data maps of enabled flows: with a null parent, every flow node whose control has
     * none of the display bits; otherwise the child flows of the named flow whose parent field
     * equals it. A null-parent call also stores its result in topFlows.
     */
    public Sequence findControlFlows(String parent, int display) {
        Sequence flows = new ArrayList();
        Sequence nodes;
        if (parent == null) {
            nodes = getNodeTypeList("F").values();
        } else {
            Node node = findNode("F", parent);
            if (node == null) {
                Logger.warn(log, "Getting flow code=" + parent + " not found in model.");
                // An unknown parent gives an empty result after the warning.
                nodes = new ArrayList();
            } else {
                nodes = node.forward("F", "C");
            }
        }

        for (int i = 0; i < nodes.count(); i++) {
            Node node = (Node) nodes.get(i);
            Dictionary2 data = node.data;
            Object control = data.get("control");

            // A flow is skipped if its control is not enabled, if top flows are listed and its
            // control has any bit of display, or if its parent value differs from the requested
            // one; the != test lets two nulls or the same reference pass before equals is reached.
            if (!SecurityFlags.isEnabled(data.get("control")) || (parent == null && SecurityFlags.hasAnyOption(control, display)) || (data.get("parent") != parent && !data.get("parent").equals(parent)))
                continue;

            flows.add(data);
        }

        // Only the top-level listing is cached, and each such call overwrites it, whatever display
        // mask was passed.
        if (parent == null)
            this.topFlows = flows;

        return flows;
    }

    /**
     * Adds an "S" edge from the flow named in each row's start column to the flow in its finish
     * column; getNextFlows follows these same "S" edges. A null table adds nothing.
     */
    protected void linkFlowsFromTable(TableData table) {
        if (table == null)
            return;

        for (int i = 0; i < table.count(); i++) {
            Dictionary2 row = (Dictionary2) table.get(i);
            Node nodeFrom = findNode("F", row.get("start"));
            Node nodeTo = findNode("F", row.get("finish"));

            addEdge("S", nodeFrom, nodeTo);
        }
    }

    /**
     * On the first call, gathers every property node under each solution node into the cache; a
     * later duplicate name overwrites an earlier one. Returns def when the name is absent or maps
     * to null, and a stored value must be a String or the cast throws ClassCastException.
     */
    public String getProperty(String name, String def) {
        if (this.propertyCache == null) {
            this.propertyCache = new Hashtable();

            HashList nodes = getNodeTypeList("S");
            for (int i = 0; i < nodes.count(); i++) {
                Node node = (Node) nodes.getAt(i);
                Sequence propertys = node.forward("Prop", "C");

                for (int j = 0; j < propertys.count(); j++) {
                    Node p = (Node) propertys.get(j);
                    this.propertyCache.put(p.data.get("name"), p.data.get("value"));
                }
            }
        }

        String value = (String) this.propertyCache.get(name);

        if (value != null) {
            return value;
        } else {
            return def;
        }
    }

    /**
     * Copies every solution property into the global Settings; a null session leaves Settings
     * unchanged.
     */
    public void applyProperties(UserSession session) {
        if (session != null) {
            Sequence nodesS = getNodeTypeList("S").values();

            for (int i = 0; i < nodesS.count(); i++) {
                Sequence propertys = ((Node) nodesS.get(i)).forward("Prop", "C");

                for (int j = 0; j < propertys.count(); j++) {
                    Node node = (Node) propertys.get(j);
                    Dictionary2 data = node.data;
                    String propertyName = (String) data.get("name");
                    // a numeric prefix matching the session's channel is stripped from the name
                    String[] channelPart = StringUtils.split(propertyName, '.');
                    // Example: with session channel 3, "3.color" splits to "3", toInt gives 3 and
                    // the name becomes "color"; "5.color" keeps its name, and "color" gives -1 and
                    // is stored as is.
                    int thisChannel = ValueUtils.toInt(channelPart[0], -1);
                    if (thisChannel != -1 && ValueUtils.toInt(channelPart[0]) == session.getChannel())
                        propertyName = StringUtils.replace((String) data.get("name"), session.getChannel() + ".", "");

                    Settings.setValue(propertyName, data.get("value"));
                }
            }
        }
    }

    /**
     * Returns the data maps of the flows reached by "S" edges from the named flow, i.e. those
     * linked through FlowLink; an unknown flow gives an empty list after a warning.
     */
    public Sequence getNextFlows(String parent) {
        Sequence flows = new ArrayList();

        Node node = findNode("F", parent);
        if (node == null) {
            Logger.warn(log, "Getting NextFlows for flow code=" + parent + " not found in model.");
        } else {
            Sequence nodes = node.forward("F", "S");

            for (int i = 0; i < nodes.count(); i++) {
                Node n = (Node) nodes.get(i);
                flows.add(n.data);
            }
        }

        return flows;
    }

    /**
     * For a null parent, reuses topFlows if any findControlFlows(null, ...) call has already run,
     * even with another display mask; otherwise computes with display mask 4, which also fills the
     * cache when parent is null.
     */
    public Sequence getTopFlows(String parent) {
        if (parent == null && this.topFlows != null)
            return this.topFlows;
        else
            return findControlFlows(parent, 4);
    }

    /**
     * Returns the data maps of a flow's child property nodes; an unknown flow gives an empty list.
     */
    public Sequence getFlowProperties(String code) {
        Sequence propertys = new ArrayList();

        Node node = findNode("F", code);
        if (node == null) {
            Logger.warn(log, "Getting Properties for flow code=" + code + " not found in model.");
        } else {
            Sequence nodes = node.forward("Prop", "C");

            for (int i = 0; i < nodes.count(); i++) {
                Node n = (Node) nodes.get(i);
                propertys.add(n.data);
            }
        }

        return propertys;
    }

    /**
     * With a null code, returns the top-level modules (no parent); otherwise the child modules of
     * the given one. Each module's property name/value pairs are first written into the node's own
     * data map, so the model itself changes and a property named like an existing field, such as
     * "parent", overwrites that field.
     */
    public ArrayList getModules(String code) {
        ArrayList modules = new ArrayList();

        if (code == null) {
            Sequence nodes = getNodeTypeList("M").values();
            for (int i = 0; i < nodes.count(); i++) {
                Node node = (Node) nodes.get(i);
                Dictionary2 data = node.data;

                if (data.get("parent") == null) {
                    Sequence propertys = node.forward("Prop", "C");
                    for (int j = 0; j < propertys.count(); j++) {
                        Dictionary2 row = ((Node) propertys.get(j)).data;
                        data.put(row.get("name"), row.get("value"));
                    }

                    modules.add(data);
                }
            }
        } else {
            Node nodeModule = findNode("M", code);
            if (nodeModule == null) {
                Logger.warn(log, "Getting Modules module code=" + code + " not found in model.");
                // Unknown module: the empty list is returned at once.
                return modules;
            }

            Sequence nodes = nodeModule.forward("M", "C");

            for (int i = 0; i < nodes.count(); i++) {
                Node node = (Node) nodes.get(i);
                Dictionary2 data = node.data;

                Sequence propertys = node.forward("Prop", "C");
                for (int j = 0; j < propertys.count(); j++) {
                    Dictionary2 row = ((Node) propertys.get(j)).data;
                    data.put(row.get("name"), row.get("value"));
                }

                modules.add(data);
            }
        }

        return modules;
    }

    /**
     * Collects the flow groups named by the groupCode of the module's child flows, put under the
     * group code so a group shared by several flows is stored under one key. Flows without
     * groupCode, or whose code has no FG node, add nothing.
     */
    public Sequence getFlowGroups(String moduleCode) {
        HashList list = new HashList();

        Node nodeModule = findNode("M", moduleCode);
        if (nodeModule == null) {
            Logger.warn(log, "Getting FlowGroups module code=" + moduleCode + " not found in model.");
        } else {
            Sequence nodes = nodeModule.forward("F", "C");

            for (int i = 0; i < nodes.count(); i++) {
                Node nodeFlow = (Node) nodes.get(i);
                if (nodeFlow.data.get("groupCode") != null) {
                    Node nodeFG = findNode("FG", nodeFlow.data.get("groupCode"));
                    if (nodeFG != null)
                        list.put(nodeFG.code, nodeFG.data);
                }
            }
        }

        return list.values();
    }

    /**
     * Returns the data of the flows that are children of the flow group, links that linkNodes
     * builds from each flow's groupCode.
     */
    public ArrayList getFlowsInGroup(String flowgroupCode) {
        ArrayList list = new ArrayList();

        Node nodeFG = findNode("FG", flowgroupCode);
        if (nodeFG == null) {
            Logger.warn(log, "Getting Flows flow group code=" + flowgroupCode + " not found in model.");
        } else {
            Sequence nodes = nodeFG.forward("F", "C");

            for (int i = 0; i < nodes.count(); i++) {
                Node nodeFlow = (Node) nodes.get(i);
                list.add(nodeFlow.data);
            }
        }

        return list;
    }

    public Sequence getModuleFlows(String moduleCode) {
        return getVisibleModuleFlows(moduleCode, 65535, 0);
    }

    /**
     * Returns the module's child flows that have no parent and whose control is enabled, not
     * hidden, has at least one bit of optAny and none of optNone; an unknown module gives an empty
     * list.
     */
    public Sequence getVisibleModuleFlows(String moduleCode, int optAny, int optNone) {
        Sequence flows = new ArrayList();
        Node moduleNode = findNode("M", moduleCode);

        if (moduleNode == null) {
            Logger.warn(log, "Getting Flow module code=" + moduleCode + " was not found in model.");
        } else {
            Sequence nodes = moduleNode.forward("F", "C");

            for (int j = 0; j < nodes.count(); j++) {
                Node node = (Node) nodes.get(j);
                Dictionary2 data = node.data;
                Object control = data.get("control");

                if (!SecurityFlags.isEnabled(data.get("control")) || SecurityFlags.isHidden(data.get("control")) || data.get("parent") != null || !SecurityFlags.hasAnyOption(control, optAny) || SecurityFlags.hasAnyOption(control, optNone))
                    continue;

                flows.add(node.data);
            }
        }

        return flows;
    }

    /**
     * For each codeTable row, reads the table named in column 1 from data and creates one node of
     * the column 0 type per row, keyed by the row's code.
     */
    @Override
    protected void loadTypes(Dictionary2 data) {
        for (int i = 0; i < codeTable.length; i++) {
            String code = (String) codeTable[i][0];
            TableData table = (TableData) data.get(codeTable[i][1]);
            if (table != null) {
                for (int j = 0; j < table.count(); j++) {
                    Dictionary2 row = (Dictionary2) table.get(j);
                    createNode(code, (String) row.get("code"), row);

                    // Progress is logged every 1000 rows: j = 999 logs "1000/N".
                    if ((j + 1) % 1000 == 0)
                        Logger.info(log, "Loading " + code + ": " + (j + 1) + "/" + table.count() + " records");
                }
                Logger.info(log, "Loaded " + code + " with " + table.count() + " records");
            }
            // An empty table, like a missing one, still gets its empty node list for the linking.
            if (this.nodeTypes.get(code) == null)
                this.nodeTypes.put(code, new HashList());
        }
    }

    /**
     * Each linkNodesByField call adds child edges between two node types from a code field; e.g. a
     * flow whose moduleCode is M1 becomes a child of module M1, which getVisibleModuleFlows reads
     * with forward("F", "C"). The nodes must already exist from loadTypes.
     */
    @Override
    protected void linkNodes(Dictionary2 data) {
        linkNodesByField("C", "M", "M", "parent");
        linkNodesByField("C", "E", "A", "entityCode");
        linkNodesByField("C", "M", "F", "moduleCode");
        linkNodesByField("C", "F", "F", "parent");
        linkNodesByField("C", "Fld", "F", "formCode");
        linkNodesByField("C", "Fld", "Fld", "parent");
        linkNodesByField("C", "FG", "F", "groupCode");

        // FlowLink is not in codeTable, so its rows become edges between flows, never nodes.
        TableData table = (TableData) data.get("FlowLink");
        linkFlowsFromTable(table);
        // Passes the property-key-to-type map, e.g. "flow" to "F".
        linkProperties(codeByName);
    }
}
