/*
 * Builds, caches and persists the data model for a user session: entity and attribute records are
 * fetched from a remote service, a byte stream or the local `setting` table, then loaded as graph
 * nodes and used to create or alter the matching database tables. A built-in startup model,
 * assembled from serialized tables that the static block decodes, describes the system tables, and
 * its entities are merged into every loaded model. `getInstance` is the entry point. It picks a
 * model key, checks `StoreRegistry`, and on a miss compares the session's key with the one stored
 * in the database to decide whether to rebuild from the service or load from storage. The
 * serialized model and its key are kept as `setting` rows, large models split into chunks, and
 * `fetchData` reassembles them.
 */
package com.pelrizo.more.channel.smart.model;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.field.FlowModel;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.smart.resources.SmartResourceManager;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.model.java.HashList;
import com.pelrizo.more.model.java.Node;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StoreRegistry;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;

public class ModelStore extends FlowModel {

	/**
	 * Static lookup tables deserialized once in the static block. Each entry of `commonColumns`
	 * and `entityAttributeColumns` is a sequence whose element 1 is used as a record field name.
	 */
	private final static Logger log = new Logger();
	private static final Sequence commonColumns;
	private static final Sequence keyIndexes;
	private static final Sequence tableDefinitions, tableColumns, entityAttributeColumns, tableRelations;

    /**
     * Lazily filled by `getControlRoots` and reused for the life of this instance. Being
     * transient, it is not carried through Java serialization.
     */
    private transient Sequence cachedControls;
    /**
     * Per entity name, the result of `getReferenceAttributes`. Unknown names are cached too, as
     * empty lists.
     */
    private final Dictionary2 entityAttributeCache = new Hashtable();

	protected ModelStore(String modelKey) {
		super (modelKey);
	}

    /**
     * A null session or a super-admin always uses the "StartUpModel" key, and other sessions use
     * their own key, fetched from the database and saved on the session when empty. When the store
     * is missing from the registry and the session is valid, a database key that differs from the
     * session's key, or no key at all, causes a rebuild from the service data. In every other case
     * the store comes from `loadData`. A store is registered only on success. A service error
     * returns null without registering, and a `loadData` failure returns null.
     */
    public static ModelStore getInstance(UserSession userSession, Dictionary2 missingData) {
		ModelStore me = null;
		Logger.info(log, "ModelSmart Profiler-micro: getInstance");
		long start =System.currentTimeMillis();
		String modelKey="StartUpModel";

		if (userSession!=null && !userSession.isSuperAdmin()) {
			modelKey=userSession.getModelKey();
			if (StringUtils.isEmpty(modelKey)) {
				modelKey = getModelKey(userSession.isGuest());
				userSession.setModelKey(modelKey);
			}
		}

		me=(ModelStore)StoreRegistry.get(registryKey, modelKey);

		// create new store if necessary
		if (me==null) {
			ModelStore tempStore=null;
			if (userSession != null && !userSession.isSuperAdmin() && userSession.isValid()) {

				// Null means no key row or no stored model row (see `getModelKey`), which also
				// forces a rebuild.
				String storedModelKey=getModelKey(userSession.isGuest());

				if (storedModelKey==null || !StringUtils.areEqual(storedModelKey, modelKey)) {

					if (storedModelKey!=null) {
						// Evicts the store cached under the stale key so it cannot be served
						// again.
						StoreRegistry.remove(registryKey, storedModelKey);
					}

					tempStore=new ModelStore(modelKey);

					// Callers may pass model data they already have, which skips the service call.
					if (missingData == null) {
						missingData = tempStore.retrieveModel(userSession);
					}

					if (missingData != null) {
						// `retrieveModel` signals failure through an "error" entry rather than
						// null, so this path returns the still-null `me` and nothing is cached.
						if (missingData.get("error") == null) {
							addMissingAttributes(missingData);
							if (missingData.contains("uiResourceDefinition")) {
								mergeUiResourceDefinitions((TableData)missingData.get("uiResourceDefinition"));
								// Removed after merging so the UI definitions are not persisted or
								// loaded as part of the model itself.
								missingData.remove("uiResourceDefinition");
							}

							// Order matters: the data is persisted first, then loaded into nodes
							// (which also appends the startup entities), then tables are created
							// from those nodes, then resources are loaded against the finished
							// store.
							if (missingData.count()>0) {
								storeModelData(missingData, userSession);
								tempStore.loadModelData(missingData, userSession);
								tempStore.createDataStructure(userSession);
								SmartResourceManager.load(userSession, tempStore);
							} else {
								// An empty model falls through to the `loadData` path below, as
								// does a null result when syncing is turned off.
								tempStore = null;
							}

							// Runs even for an empty model, so the database key matches the
							// session key from now on.
							storeModelKey(userSession);
						}
						else {
							return me;
						}
					} else {
						tempStore = null;
					}
				}

			}

			if (tempStore!=null) {
				me = tempStore;
			} else {
				me = new ModelStore(modelKey);
				try {
					me.loadData(userSession);
				} catch (Exception e) {
					return null;
				}
			}
			StoreRegistry.put(registryKey, modelKey, me);
			Logger.info(log, "ModelSmart Profiler-macro: getInstance finished in {0}ms", new Long(System.currentTimeMillis()-start));
		}

		return me;
	}

	/**
	 * Parses the stream, merges in the startup entities, persists the result and evicts the cached
	 * store. `getInstance` then rebuilds it under the session's key, and the tables are created or
	 * altered to match. Expects a non-null session.
	 */
	public static ModelStore loadFromStream(InputStream in, UserSession userSession) {

		Dictionary2 missingData = readModelFile(in);
		updateModelData(missingData);
		storeModelData(missingData, userSession);
		StoreRegistry.remove(registryKey, userSession.getModelKey());
		ModelStore store = ModelStore.getInstance(userSession);
		store.createDataStructure(userSession);


		return store;

	}

	/**
	 * Replaces any previously stored model for the same guest/non-guest flavour. A serialized
	 * model of at most 1,800,000 bytes goes into the main row's `binaryData`. Larger models leave
	 * that field out, and the bytes are written as extra rows of at most 1,000,000 bytes named
	 * with a numbered ".bytes." suffix. For example, 2,500,000 bytes become parts 0, 1 and 2,
	 * holding 1,000,000, 1,000,000 and 500,000 bytes.
	 */
	private static void storeModelData(Dictionary2 missingData, UserSession userSession) {
		// store model in smart database
		long startTime = System.currentTimeMillis();
		// Clears both the main row and any old chunk rows, so a smaller model never leaves stale
		// parts behind.
		deleteModelSettings(userSession);
		byte[] modelBytes = StringUtils.serialize(missingData);
		boolean storeInBinary = modelBytes.length <= 1800000;
		String modelNameArg = userSession.isGuest() ? "modelGuest" : "model";
		// Writes go through the startup-model store, whose nodes describe the `setting` table.
		EntityStore storeInBinaryEs = new EntityStore(ModelStore.getInstance((UserSession)null));
		Dictionary2 setting = new Hashtable();
		setting.put("oversion", "1");
		setting.put("lversion", "1");
		setting.put("name", modelNameArg);
		if (storeInBinary) setting.put("binaryData", modelBytes);
		setting.put("type", "model");
		// The main row is always inserted, even for chunked models. `fetchFromDatabase` relies on
		// finding it before it looks for parts.
		storeInBinaryEs.insert("setting", setting);


		if (!storeInBinary) {
			final int lim = 1000000;
			int off = 0;
			int no = 0;
			while (off < modelBytes.length) {
				// The last chunk takes only the remaining bytes.
				int todo = Math.min(lim, modelBytes.length - off);
				byte[] byts = Arrays.copyOfRange(modelBytes, off, off + todo);
				Dictionary2 setting2 = new Hashtable();
				setting2.put("oversion", "1");
				setting2.put("lversion", "1");
				setting2.put("name", modelNameArg + ".bytes." + no++);
				setting2.put("type", "model");
				setting2.put("binaryData", byts);
				storeInBinaryEs.insert("setting", setting2);
				off += todo;
			}
		}
		storeModelKey(userSession);
		Logger.info(log, "ModelSmart Profiler-micro: storeModelData finished in {0}ms", new Long(System.currentTimeMillis() - startTime));
	}

	/**
	 * Returns the stored model for a non-super-admin session, or null. The result is a byte array
	 * when the main row holds `binaryData` or chunk rows exist; otherwise it is whatever the
	 * `Deserializer` builds from text `value` fields. A fresh startup model is built here rather
	 * than taken from the registry.
	 */
	private static Object fetchFromDatabase(Object userSession) {
		Object modelObj=null;
		if (userSession != null && !((UserSession)userSession).isSuperAdmin()) {

			long startTime = System.currentTimeMillis();
			ModelStore startUpModel = new ModelStore("StartUpModel");
			startUpModel.createStartUpModel();
			EntityStore storeInBinaryEs = new EntityStore(startUpModel);
			String modelNameArg = ((UserSession)userSession).isGuest() ? "modelGuest" : "model";
			QueryRules rulesInBinary = new QueryRules();
			rulesInBinary.addEqual("type", "model");
			rulesInBinary.addEqual("name", modelNameArg);
			Sequence modelInBinary = storeInBinaryEs.findWhere("setting", rulesInBinary);
			// No main row means no stored model; the method returns null.
			if (modelInBinary.count()>0) {
				Dictionary2 dic = (Dictionary2)modelInBinary.get(0);
				modelObj= dic.get("binaryData");
				if (modelObj != null) {
					Logger.info(log, "ModelSmart Profiler-micro: fetchFromDatabase finished in {0}ms", new Long(System.currentTimeMillis()-startTime));
					return modelObj;
				}
				String fref = modelNameArg + ".bytes.";
				rulesInBinary.removeFilter("name", ComparisonType.EQUALS);
				rulesInBinary.add("name", ComparisonType.STARTS_WITH, fref);
				Sequence modelParts = storeInBinaryEs.findWhere("setting", rulesInBinary);
				if (modelParts.count()>0) {
					// Each chunk is placed by the number after the prefix, so the database row
					// order does not matter. For example, "model.bytes.2" becomes "2", which goes
					// to slot 2. The parts are then copied end to end into one array.
					byte[][] modelBytes = new byte[modelParts.count()][];
					int total = 0;
					for (int i = 0; i < modelParts.count(); ++i) {
						Dictionary2 set = (Dictionary2)modelParts.get(i);
						String code = ((String)set.get("name")).replace(fref, "");
						int pos = ValueUtils.toInt(code);
						modelBytes[pos] = (byte[])set.get("binaryData");
						total += modelBytes[pos].length;
					}
					modelObj = new byte[total];
					int pos = 0;
					for (byte[] bs : modelBytes) {
						System.arraycopy(bs, 0, modelObj, pos, bs.length);
						pos += bs.length;
					}
					return modelObj;
				}
				// Fallback for models held as text in the `value` fields, indexed by the number
				// after the first dot in the row name.
				Object[] modelArray = new Object[modelInBinary.count() - 1];
				for (int i=0;i<modelInBinary.count();++i) {
					Dictionary2 set = (Dictionary2)modelInBinary.get(i);
					String[] parts = StringUtils.split((String)set.get("name"), '.');
					if (parts.length>1) {
						modelArray[ValueUtils.toInt(parts[1], 0)] = set.get("value");
					}
				}
				if (modelArray.length>0) {
					// deserialize model
					int i=0;
					Deserializer des = new Deserializer();
					// Parts are fed in index order and each slot is released once appended.
					// Feeding stops as soon as the deserializer reports it needs no more input.
					while (i<modelArray.length) {
						des.append((String)modelArray[i]);
						modelArray[i]=null;
						i++;
						if (!des.hasMore()) break;
					}
					modelObj = des.getResult();
					Logger.info(log, "ModelSmart Profiler-micro: fetchFromDatabase finished in {0}ms", new Long(System.currentTimeMillis()-startTime));
				}
			}
		}
		return modelObj;
	}

	/**
	 * Gives every entity in `missingData` an attribute for each common column that it lacks by
	 * name, and appends these attributes to the "Attribute" table in place. Existing attributes
	 * are grouped by `entityCode` and indexed by `code`, so generated codes can avoid collisions.
	 */
	private static void addMissingAttributes(Dictionary2 missingData) {
		// entitycode x attributelist
		Dictionary2 entityAttributesTable=new Hashtable();

		// attribute code list
		Dictionary2 attributeTable=new Hashtable();

		int i,z;
		String entityCode;
		TableData attributeList = (TableData)missingData.get("Attribute");
		if (attributeList!=null) {
			for (i=0; i<attributeList.count(); ++i) {
				Dictionary2 attData = (Dictionary2)attributeList.get(i);
				entityCode=(String)attData.get("entityCode");
				Sequence entityAttributeList=(Sequence)entityAttributesTable.get(entityCode);
				if (entityAttributeList==null) {
					entityAttributesTable.put(entityCode, new ArrayList());
				}
				// Re-read after the put so the list just created is the one that receives the
				// attribute.
				entityAttributeList=(Sequence)entityAttributesTable.get(entityCode);
				entityAttributeList.add(attData);
				attributeTable.put(attData.get("code"),attData);
			}
		}

		String codeBase, aCode;
		int suffix;
		Dictionary2 attrControl;
		Sequence columns;
		TableData entityList = (TableData)missingData.get("Entity");
		if (entityList!=null) {
			for (i=0; i<entityList.count(); ++i) {
				entityCode=(String)((Dictionary2)entityList.get(i)).get("code");
				Sequence attList = (Sequence)entityAttributesTable.get(entityCode);
				Dictionary2 entityAttList = new Hashtable();
				if (attList!=null) {
					for (z=0;z<attList.count();++z) {
						attrControl = (Dictionary2)attList.get(z);
						entityAttList.put(attrControl.get("name"), attrControl);
					}
				}

				columns = (Sequence)entityAttributeColumns.get(1);

				for (z=0;z<commonColumns.count();++z) {
					// Element 1 of a common-column entry is compared with the attribute `name`
					// values already present for this entity.
					if (entityAttList.contains(((Sequence)commonColumns.get(z)).get(1))) {
						continue; // already exists!
					}
					attrControl = new Hashtable();
					Sequence tableCols = (Sequence)commonColumns.get(z);

					int col=0;
					// The record's first fields are copied from the template row `tableCols`,
					// keyed by the field names of common-column entries 1 onward, and the code
					// field gets a unique value.
					for (int s = 1; s < commonColumns.count(); ++s) {
						String value = (String)tableCols.get(col);
						if (s == 1) {
							// fill missing attribute code
							int octx=0;
							while (true) {
								String nameSuffix=Integer.toString(octx);
								suffix = 10 - nameSuffix.length() - value.length();
								if (suffix > 0) {
									codeBase=entityCode;
									if (codeBase.length() > suffix) {
										codeBase=codeBase.substring(0, suffix);
									}
									aCode = codeBase + nameSuffix + value;
								} else {
									aCode = StringUtils.hash(entityCode + value + nameSuffix).substring(0,
											10);
								}
								if (!attributeTable.contains(aCode)) {
									value=aCode;
									break;
								}
								++octx;
							}
						}
						attrControl.put(((Sequence)commonColumns.get(s)).get(1), value);
						++col;
					}
					// The entity-attribute columns follow, continuing in the same template row at
					// the running `col` index.
					for (int s = 0; s < columns.count(); ++s) {
						String value = (String)tableCols.get(col);
						if (s == 0) {
							// owning entity code
							value = entityCode;
						}
						attrControl.put(((Sequence) columns.get(s)).get(1), value);
						++col;
					}
					attributeList.add(attrControl);
					// Registered immediately so attributes generated for later entities cannot
					// reuse this code.
					attributeTable.put(attrControl.get("code"), attrControl);
				}
			}
		}
	}

	/**
	 * Appends the data of every startup entity node, and of each attribute node reached through
	 * `forward("A", "C")`, to the given model's Entity and Attribute tables. This means every
	 * loaded model also describes the system tables. Both tables must be present in `data`.
	 */
	private static void updateModelData(Dictionary2 data){
		long start = System.currentTimeMillis();
		ModelStore startUpModel=new ModelStore("StartUpModel");
		startUpModel.createStartUpModel();

		Sequence tempList;
		int i,z;
		Node tempNode;

		TableData entitiesList = (TableData) data.get("Entity");
		TableData attributesList = (TableData) data.get("Attribute");

		Sequence startUpEntities = startUpModel.getNodeTypeList("E").values();

		for (i=0;i<startUpEntities.count();++i) {
			// add entity
			tempNode=(Node)startUpEntities.get(i);
			entitiesList.add(tempNode.data);

			// add entity attributes
			tempList = tempNode.forward("A", "C");
			for (z=0;z<tempList.count();++z){
				attributesList.add(((Node)tempList.get(z)).data);
			}
		}
		Logger.info(log, "ModelSmart Profiler-micro: updateModelData finished in {0}ms", new Long(System.currentTimeMillis()-start));
	}

	/**
	 * Fills this instance with "E" nodes built from `tableDefinitions` and "A" nodes for each
	 * table, then links them by `entityCode`. Record field names come from element 1 of the
	 * column-description entries. Values are read from the definition or column rows in order,
	 * with a running column index.
	 */
	private void createStartUpModel() {
		Dictionary2 controlRecord;
		Sequence rtxt, secondLevelTxt, headRecord;
		Sequence bodyText;

		Sequence middleLevelTxt=(Sequence)entityAttributeColumns.get(0);


		// entities
		for (int x=0; x<tableDefinitions.count(); ++x) {
			rtxt=(Sequence)tableDefinitions.get(x);
			controlRecord = new Hashtable();

			// Column 0 of a definition row is skipped here because it is used as the code prefix
			// for that table's common attributes.
			int col=1;
			for (int i=1;i<commonColumns.count();++i) {
				secondLevelTxt=(Sequence)commonColumns.get(i);
				controlRecord.put(secondLevelTxt.get(1),rtxt.get(col));
				++col;
			}
			for (int i=0; i<middleLevelTxt.count(); ++i) {
				secondLevelTxt=(Sequence)middleLevelTxt.get(i);
				controlRecord.put(secondLevelTxt.get(1),rtxt.get(col));
				++col;
			}

			createNode("E", (String)controlRecord.get("code"),controlRecord);
		}

		Sequence lowerLevelTxt=(Sequence)entityAttributeColumns.get(1);

		// entity's attributes
		for (int x=0; x<tableColumns.count(); ++x) {
			rtxt=(Sequence)tableDefinitions.get(x);

			// common columns
			for (int b=0; b<commonColumns.count(); ++b) {
				secondLevelTxt=(Sequence)commonColumns.get(b);
				controlRecord = new Hashtable();

				int col=0;
				for (int i=1;i<commonColumns.count();++i) {
					String item=(String)secondLevelTxt.get(col);

					if (i == 1) {
						// prefix taken from the entity definition
						item=(String)rtxt.get(0) + (String)secondLevelTxt.get(col);
					}
					controlRecord.put(((Sequence)commonColumns.get(i)).get(1),item);
					++col;
				}
				for (int i=0; i<lowerLevelTxt.count(); ++i) {
					String item=(String)secondLevelTxt.get(col);

					if (i == 0) {
						// taken from the entity definition
						item=(String)rtxt.get(1);
					}
					controlRecord.put(((Sequence)lowerLevelTxt.get(i)).get(1),item);
					++col;
				}

				createNode("A", (String)controlRecord.get("code"),controlRecord);
			}

			// table specific columns
			headRecord=(Sequence)tableColumns.get(x);
			for (int b=0; b<headRecord.count(); ++b) {
				bodyText=(Sequence)headRecord.get(b);
				controlRecord = new Hashtable();

				int col2=0;
				for (int i=1;i<commonColumns.count();++i) {
					controlRecord.put(((Sequence)commonColumns.get(i)).get(1),bodyText.get(col2));
					++col2;
				}
				for (int i=0; i<lowerLevelTxt.count(); ++i) {
					controlRecord.put(((Sequence)lowerLevelTxt.get(i)).get(1),bodyText.get(col2));
					++col2;
				}

				createNode("A", (String)controlRecord.get("code"),controlRecord);
			}
		}

		// link attributes to their entities through entityCode
		linkNodesByField("C", "E", "A", "entityCode");
		Logger.info(log, "Created StartUp Model");
	}

	/**
	 * For each "E" node, the table named by its `name` is altered if it already exists or created
	 * if not. Columns come from `getLinkedEntities` for the entity's code. `keyIndexes` are
	 * applied only when a table has just been created.
	 */
	private void buildDataStructure() {
		EntityStore es = new EntityStore(this);
		String e;
		Sequence rowData;
		Node n;
		HashList nodeList = getNodeTypeList("E");
		Sequence nodes = nodeList.values();

		for (int a=0;a<nodes.count();++a) {
			n=(Node)nodes.get(a);
			e=(String)n.data.get("name");
			rowData=getLinkedEntities((String)n.data.get("code"), null);
			if (es.tableExists(e)) {
				// update
				es.alterTable(e, rowData, "name");
			} else if (es.createTable(e, rowData, "name")) {
				es.createIndexesFor(e, keyIndexes);
			}
		}
	}

	/**
	 * Drops every store cached under this class's registry key, so the next `getInstance` rebuilds
	 * it.
	 */
	public static void clearModelCache() {
		Sequence keys = StoreRegistry.keysOf(registryKey);
		for (int i = 0; i < keys.count(); ++i) {
			StoreRegistry.remove(registryKey, keys.get(i));
		}   
	}
	
	public static Sequence listCachedModels() {
		Sequence result = new ArrayList();
		Sequence keys = StoreRegistry.keysOf(registryKey);
		for (int i = 0; i < keys.count(); ++i) {
			result.add(StoreRegistry.get(registryKey, keys.get(i)));
		}
		return result;
	}	

	/**
	 * Upserts UI resource definitions by `code` through the startup-model store. Rows with an
	 * empty code are skipped, and both versions are reset to "1". A match copies the non-null
	 * incoming fields onto the existing row, which carries only `id` and `code` from the query.
	 * Two incoming rows with the same new code are both inserted, because the lookup is not
	 * refreshed during the loop.
	 */
	public static void mergeUiResourceDefinitions(TableData diskDefinitions) {
		if (diskDefinitions != null) {

			ModelStore model = new ModelStore("StartUpModel");
			model.createStartUpModel();

			EntityStore es = new EntityStore(model);

			QueryRules rules = new QueryRules();
			rules.setFieldNames(new String[]{"id","code"});

			Dictionary2 existingDefinitions = new Hashtable();
			Sequence rows = es.findWhere("uiResourceDefinition",rules);
			for (int i = 0; i < rows.count(); ++i) {
				existingDefinitions.put(((Dictionary2)rows.get(i)).get("code"), rows.get(i));
			}

			Sequence insertions = new ArrayList();
			Sequence updates = new ArrayList();

			for (int i = 0; i < diskDefinitions.count(); ++ i) {
				Dictionary2 current = (Dictionary2)diskDefinitions.get(i);
				if (StringUtils.isEmpty((String)current.get("code"))) continue;

				current.put("lversion", "1");
				current.put("oversion", "1");

				if (existingDefinitions.contains(current.get("code"))) {
					Dictionary2 existing = (Dictionary2)existingDefinitions.get(current.get("code"));
					Enumeration atts = current.keys();
					while (atts.hasMoreElements()) {
						Object key = atts.nextElement();
						if (current.get(key) == null) {
							continue;
						}
						existing.put(key, current.get(key));
					}
					updates.add(existing);
				}
				else {
					insertions.add(current);
				}
			}

			es.updateRecords("uiResourceDefinition",updates);
			es.insertAll("uiResourceDefinition",insertions);
		}
	}
	
	/**
	 * Returns the stored model key for guests or regular users. It is null when the key row or the
	 * model row is missing, so a key whose model was deleted counts as absent.
	 */
	public static String getModelKey(boolean isGuest) {
		
		EntityStore es = new EntityStore(ModelStore.getInstance((UserSession)null));
		
		QueryRules retrieveHashRules = new QueryRules();
		retrieveHashRules.addEqual("name", !isGuest ? "modelKey" : "modelKeyGuest");
		retrieveHashRules.addEqual("type", "modelkey");		

		Sequence modelKeyRowset = es.findWhere("setting", retrieveHashRules);

		Dictionary2 modelKeySetting = null;
		if (modelKeyRowset != null && modelKeyRowset.count() > 0) {
			modelKeySetting = (Dictionary2)modelKeyRowset.get(0);
		}

		QueryRules retrieveModelRules = new QueryRules();
		retrieveModelRules.addEqual("name", !isGuest ? "model" : "modelGuest");
		retrieveModelRules.addEqual("type", "model");		
		
		if (es.countWhere("setting", retrieveModelRules) > 0 && modelKeySetting != null) {
			return (String)modelKeySetting.get("value");
		}
		else {
			return null;
		}
	}	
	
	public static boolean hasModelKey(boolean isGuest) {
		return getModelKey(isGuest) != null;
	}
	
    public static ModelStore getInstance(UserSession userSession) {
        return getInstance(userSession, null);
    }

    private void createDataStructure(UserSession userSession) {
		Logger.info(log, "Creating Data Structure");
    	buildDataStructure();
        Logger.info(log, "Created Data Structure");
    }    
	
	/**
	 * Returns null when the "sync.model" setting is off (default on). A failed call or an empty
	 * result becomes a map holding only an "error" entry, which `getInstance` treats as a failure.
	 */
	private Dictionary2 retrieveModel(UserSession userSession) {
		if (!Settings.getBoolean("sync.model", true)) {
			return null;
		}
		ServiceResponse resp;
		Dictionary2 data;

		long start = System.currentTimeMillis();
		resp = Communication.readModel(userSession.getId());
		if (resp.isSuccess()) {
			data = (Dictionary2)resp.getResults().get(0);

			if (data == null || data.count() == 0) {
				Logger.error(log, "Error fetching data.");
				data = new Hashtable();
				data.put("error", "Error fetching data.");
			}
			else {
				Logger.info(log, "ModelSmart Profiler-micro: retrieveModel finished in {0}ms", new Long(System.currentTimeMillis()-start));
			}
		}
		else {
			Logger.error(log, "Error fetching data.");
			data = new Hashtable();
			data.put("error", "Error fetching data.");
		}

		return data;
	}

	/**
	 * Removes the main model row and then all chunk rows, reusing one rules object with its name
	 * filter swapped to a prefix match.
	 */
	private static void deleteModelSettings(UserSession userSession) {
		String modelNameArg = userSession.isGuest() ? "modelGuest" : "model";
		QueryRules rulesInBinary = new QueryRules();
		rulesInBinary.addEqual("name", modelNameArg);
		rulesInBinary.addEqual("type", "model");
		EntityStore storeInBinaryEs = new EntityStore(ModelStore.getInstance((UserSession)null));
		storeInBinaryEs.deleteWhere("setting", rulesInBinary);
		rulesInBinary.removeFilter("name", ComparisonType.EQUALS);
		rulesInBinary.add("name", ComparisonType.STARTS_WITH, modelNameArg + ".bytes.");
		storeInBinaryEs.deleteWhere("setting", rulesInBinary);
	}

	/**
	 * Deletes before inserting so only one key row exists for each guest/non-guest flavour. The
	 * stored value is taken from the session.
	 */
	private static void storeModelKey(UserSession userSession) {
		deleteModelKey(userSession);
		EntityStore es = new EntityStore(ModelStore.getInstance((UserSession)null));
		Dictionary2 row = new Hashtable();
		row.put("oversion", "1");
		row.put("lversion", "1");
		row.put("name", !userSession.isGuest() ? "modelKey" : "modelKeyGuest");
		row.put("value", userSession.getModelKey());
		row.put("type", "modelkey");
		es.insert("setting", row);
	}

	private static void deleteModelKey(UserSession userSession) {
		QueryRules retrieveHashRules = new QueryRules();
		retrieveHashRules.addEqual("type", "modelkey");
		retrieveHashRules.addEqual("name", !userSession.isGuest() ? "modelKey" : "modelKeyGuest");
		EntityStore es = new EntityStore(ModelStore.getInstance((UserSession)null));
		es.deleteWhere("setting", retrieveHashRules);		
	}

	/**
	 * Reads the stream as UTF-8 and returns a map from table name to `TableData`, with missing
	 * common attributes filled in. Lines that deserialize to null are ignored. Read or parse
	 * errors are logged and rethrown unchanged.
	 */
	private static Dictionary2 readModelFile(InputStream in) {
		InputStreamReader reader = null;

		Dictionary2 data=new Hashtable();
		char charBuffer[] = new char[2048];
		int numRead;
		StringBuffer buffer = new StringBuffer();

		try {
			reader = new InputStreamReader(in, "UTF-8");
			do {
				numRead=reader.read(charBuffer, 0, charBuffer.length);
				// Each newline-terminated line holds a serialized [name, table] pair. Carriage
				// returns are dropped so CRLF files parse the same; text after the last newline
				// is handled as a final line.
				if (numRead < 0 && buffer.length() > 0) {
					// A newline is fed in to flush the last line. On the next pass the buffer is
					// empty and `read` returns -1 again, so the loop ends.
					charBuffer[0] = '\n';
					numRead = 1;
				}
				for (int i = 0; i < numRead; i++) {
					switch(charBuffer[i]) {
					case '\n':
						// When two lines carry the same table name, the later one replaces the
						// earlier.
						Sequence txtData = (Sequence) Deserializer.deserialize(buffer.toString());
						if (txtData != null) {
							data.put((String) txtData.get(0), (TableData) txtData.get(1));
						}
						buffer = new StringBuffer();
						break;
					case '\r':
						break;
					default:
						buffer.append(charBuffer[i]);
						break;
					}
				}

			} while (numRead > 0); 
		} catch(Exception e) {
			Logger.error(log, "Model load", e);
			// Rethrows the original exception without wrapping it, even when it is checked.
			throw sneakyThrow(e);
		} finally {
			if (reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		addMissingAttributes(data);
		return data;
	}

	static {
		// Each table is deserialized into a `Sequence` when the class loads, so the other static
		// tables are ready before any method uses them.
		final String mapKeyIndexes = "|1state|1oversion|1code|L3|1state|1oversion|1lversion|L3|1state|1id|L2|1code|L1|L4";

		final String mapRelations = "|1type|1state|L2|1type|1state|1name|L3|1id|L1|L3|1state|1code|L2|L1|L0|" + 
							  	  	"1type|1state|L2|1type|1state|1name|L3|1id|L1|L3|1state|1attribute|1entity|L3|L1|1state|1code|L2|L1|L6";

		final String mapTableColumns = "|0|0|0|11|10|10|10000000051|1staticset|10|11|11|11|1binaryData|1sset-bin|L14|0|0|0|" + 
									   "11|10|150|10000000005|1staticset|10|11|11|11|1type|1sset-type|L14|0|0|0|" + 
									   "11|10|1100000|10000000005|1staticset|10|11|11|11|1value|1sset-val|L14|L3|0|0|0|" + 
									   "11|10|1100|10000000005|1attach|10|11|11|11|1mimeType|1atch-mimeType|L14|0|0|0|" + 
									   "11|10|150|10000000005|1attach|10|11|11|11|1hash|1atch-hash|L14|0|0|0|" + 
									   "11|10|1300|10000000005|1attach|10|11|11|11|1name|1atch-name|L14|L3|0|0|0|" + 
									   "11|10|1300|10000000005|1document|10|11|11|11|1attachfilename|1doc-fname|L14|L1|0|0|0|" + 
									   "11|10|10|10000000051|1setting|10|11|11|11|1binaryData|1sett-bin|L14|0|0|0|" + 
									   "11|10|150|10000000005|1setting|10|11|11|11|1type|1sett-type|L14|0|0|0|" +
									   "11|10|1100000|10000000005|1setting|10|11|11|11|1value|1sett-val|L14|L3|0|0|0|" + 
									   "11|10|10|10000000006|1acounter|10|11|11|11|1nextValue|1acou-nval|L14|0|0|0|" + 
									   "11|10|150|10000000005|1acounter|10|11|11|11|1attribute|1acou-attr|L14|0|0|0|" +
									   "11|10|150|10000000005|1acounter|10|11|11|11|1entity|1acou-ent|L14|L3|0|0|0|" + 
									   "11|10|10|10000000051|1uiresdef|10|11|11|11|1binaryData|1urd-bin|L14|0|0|0|" + 
									   "11|10|10|10000000052|1uiresdef|10|11|11|11|1textData|1urd-txt|L14|0|0|0|" + 
									   "11|10|11024|10000000005|1uiresdef|10|11|11|11|1classificationValues|1urd-cvals|L14|0|0|0|" + 
									   "11|10|11024|10000000005|1uiresdef|10|11|11|11|1classificationKeys|1urd-ckeys|L14|0|0|0|" + 
									   "11|10|110|10000000005|1uiresdef|10|11|11|11|1uiResourceCode|1urd-urescd|L14|0|0|0|" + 
									   "11|10|11024|10000000005|1uiresdef|10|11|11|11|1name|1urd-name|L14|L6|L6"; 

		final String mapTableDefinitions = 	"|164|10|11|11|11|1staticSetting|1staticset|1sset|L8|" + 
											"164|10|11|11|11|1attachment|1attach|1atch|L8|" + 
				 							"164|10|11|11|11|1document|1document|1doc|L8|" + 
											"10|10|11|11|11|1setting|1setting|1sett|L8|" + 
				 							"164|10|11|11|11|1autocounter|1acounter|1acon|L8|" + 
											"164|10|11|11|11|1uiResourceDefinition|1uiresdef|1urd|L8|" +
											"L6";

		final String mapCommonColumns = "|0|0|0|11|11|10|10000000006|0|10|11|11|11|1order|1-order|L14|0|0|0|10|11|10|10000000006|0|" + 
										"10|11|11|11|1lversion|1-lver|L14|0|0|0|10|11|10|10000000006|0|10|11|11|11|1oversion|1-over|L14|" + 
										"0|0|0|11|11|10|10000000004|0|10|11|11|11|1state|1-state|L14|0|0|0|11|11|150|10000000005|0|10|11|11|" + 
										"11|1name|1-name|L14|0|0|0|10|11|110|10000000005|0|10|11|11|11|1code|1-code|L14|0|0|0|10|10|10|1000" + 
										"0000006|0|10|11|11|11|1id|1-id|L14|L7";

		final String mapEntityAttributeColumns = "|0|0|0|11|10|10|10000000004|1attribute|10|11|11|11|1isKey|1attr-" + 
												 "key|L14|0|0|0|11|10|150|10000000005|1attribute|10|11|11|11|1refAttribute|" + 
												 "1attr-refat|L14|0|1code|1entity|11|10|150|10000000009|1attribute|1" + 
												 "0|11|11|11|1refEntity|1attr-refen|L14|0|0|0|11|10|10|10000000004|1attr" + 
												 "ibute|10|11|11|11|1editable|1attr-ed|L14|0|0|0|11|10|10|10000000004" + 
												 "|1attribute|10|11|11|11|1required|1attr-req|L14|0|0|0|11|10|10|100" + 
												 "00000006|1attribute|10|11|11|11|1size|1attr-size|L14|0|0|0|11|10|110" + 
												 "|10000000005|1attribute|10|11|11|11|1type|1attr-type|L14|0|1code|1at" + 
												 "tribute|11|10|110|10000000009|1attribute|10|11|11|11|1entityCo" + 
												 "de|1attr-entcd|L14|L8|0|0|0|11|10|10|10000000006|1entity|10|1" + 
												 "1|11|11|1control|1ent-ctrl|L14|L1|L2";

		tableRelations = (Sequence) Deserializer.deserialize(mapRelations);
		tableColumns = (Sequence) Deserializer.deserialize(mapTableColumns);
		tableDefinitions = (Sequence) Deserializer.deserialize(mapTableDefinitions);
		commonColumns = (Sequence) Deserializer.deserialize(mapCommonColumns);
		entityAttributeColumns = (Sequence) Deserializer.deserialize(mapEntityAttributeColumns);
		keyIndexes = (Sequence) Deserializer.deserialize(mapKeyIndexes);
	}

	@Override
	protected void loadModelData(Dictionary2 data, Object userSession) {
		updateModelData(data);
		super.loadModelData(data, userSession);
	}	

	@Override
	protected Dictionary2 fetchData(Object userSession) {
		long start =System.currentTimeMillis();
		Dictionary2 model = null;
		Object modelObj = fetchFromDatabase(userSession);
		if (modelObj instanceof byte[]) {
			modelObj = StringUtils.deserialize((byte[])modelObj);
			if (modelObj != null && modelObj instanceof Dictionary2) {
				model = (Dictionary2)modelObj;
				TableData table = (TableData)model.get("solution");
				if (table == null || table.getKeys() == null || table.getValues() == null) {
					model = null;
				}
			}
			if (model == null) {
				deleteModelKey((UserSession)userSession);
				deleteModelSettings((UserSession)userSession);
				throw sneakyThrow(new Exception("Error deserializing model"));
			}
		} else if (modelObj instanceof Dictionary2) {
			model = (Dictionary2)modelObj;
			storeModelData(model, (UserSession)userSession);
		} else {
			model = null;
		}
		if (model==null) {
			model = new Hashtable();
			model.put("Entity", new TableData());
			model.put("Attribute", new TableData());
		}
		Logger.info(log,"ModelSmart Profiler-micro: fetchData finished in {0}ms", new Long(System.currentTimeMillis() - start));
		return model;
	}

	/**
	 * Returns true only when the databases closed and every step after that succeeded; any
	 * exception is logged and gives false. Cached stores are invalidated first, so no stale model
	 * outlives the rebuild.
	 */
	public boolean createDatabase() {
		try {
			EntityStore es = new EntityStore((KernelChannel)null);
			if (es.closeDatabases()) {
				ModelStore startupModel = new ModelStore("StartUpModel");

				StoreRegistry.invalidate(registryKey);

				startupModel.createStartUpModel();
				startupModel.buildDataStructure();

				es = new EntityStore(startupModel);
				// Entry x of `tableRelations` supplies the index list for definition row x, whose
				// element 2 is used as the table name. The list is copied into a fresh `ArrayList`
				// before being passed on.
				for (int x=0; x<tableDefinitions.count(); ++x) {
					Sequence indexes = (Sequence)tableRelations.get(x);
					Sequence indexesTemp = new ArrayList();
					for (int i=0;i<indexes.count();++i) {
						indexesTemp.add(indexes.get(i));
					}
					es.createIndexes((String)((Sequence)tableDefinitions.get(x)).get(2), indexesTemp, "b");
				}
				return true;
			}
		} catch (Exception e) {
			Logger.error(log, "Creating database", e);
		}
		return false;	
	}

	/**
	 * Keeps "F" node records that have no parent and pass both `SecurityFlags` option checks on
	 * their `control` value. The list is built once and returned on every later call.
	 */
	public Sequence getControlRoots(UserSession userSession) {
		if (cachedControls != null) {
			return cachedControls;
		}
		Dictionary2 controlRecord;
		cachedControls = new ArrayList();
		HashList entityNodeList = getNodeTypeList("F");
		for (int x = 0; x < entityNodeList.count(); ++x) {
			controlRecord = ((Node)entityNodeList.getAt(x)).data;
			if (SecurityFlags.hasOption1(controlRecord.get("control")) && controlRecord.get("parent") == null && SecurityFlags.hasOption8(controlRecord.get("control"))) {
				cachedControls.add(controlRecord);
			}
		}
		return cachedControls;
	}

	/**
	 * Looks up the entity's code by name, then scans all "A" nodes. An attribute whose `refEntity`
	 * is that code adds {owning entity name, attribute name}. Otherwise, each linked "Prop" node
	 * named "refEntityNameAttribute" adds {owning entity name, attribute name, property value}.
	 * The results are cached per entity name.
	 */
	public Sequence getReferenceAttributes(String entityName) {
		Sequence result = (Sequence)entityAttributeCache.get(entityName);
		if (result == null) {
			String entityCode = null;
			HashList entityNodeList = getNodeTypeList("E");

			Node n;
			for (int i = 0; i < entityNodeList.count(); ++i) {
				n = (Node)entityNodeList.getAt(i);
				if (entityName.equals(n.data.get("name"))) {
					entityCode = (String)(n.data.get("code"));
					break;
				}				
			}
			result = new ArrayList();
			if (entityCode == null) {
				Logger.warn(log,"Unknown entity "+entityName);
			}
			else {
				HashList attributeList = getNodeTypeList("A");
				Sequence refs;
				for (int i = 0; i < attributeList.count(); ++i) {
					n = (Node)attributeList.getAt(i);
					if (entityCode.equals(n.data.get("refEntity"))) {
						Node parent = findNode("E", n.data.get("entityCode"));
						result.add(new String[]{(String)parent.data.get("name"), (String)n.data.get("name")});
					}
					else {
						refs = n.forward("Prop", "C");
						Node pro;
						for (int j = 0; j < refs.count(); ++j) {
							pro = (Node)refs.get(j);
							if ("refEntityNameAttribute".equals(pro.data.get("name"))) {
								Node parent = findNode("E", n.data.get("entityCode"));
								result.add(new String[]{(String)parent.data.get("name"), (String)n.data.get("name"), (String)pro.data.get("value")});
							}
						}
					}
				}
			}
			entityAttributeCache.put(entityName, result);
		}
		return result;
	}

	/**
	 * Only two-element entries from the "attachment" references count. Their first element, the
	 * owning entity's name, is matched against `type`, and the attribute name is collected.
	 */
	public Sequence getAttachmentsOfType(String type) {
		Sequence result = new ArrayList();
		Sequence attachmentRefs = getReferenceAttributes("attachment");
		if (attachmentRefs != null) {
			for (int i = 0; i < attachmentRefs.count(); ++i) {
				Sequence current = new ArrayList((Object[])attachmentRefs.get(i));
				if (current.count() > 2) {
					continue;
				}				
				if (((String)current.get(0)).equals(type)) {
					result.add(current.get(1));
				}
			}
		}
		return result;
	}	

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
