/*
 * Stores entity records for the channel in two local databases, a user one and a static one, and
 * picks one per entity from a control flag in the flow model; inheritance, soft deletion,
 * generated codes and attachment files are built on top of the raw database calls. Reads and
 * writes go through readRecords, updateRecords, deleteInternal and createEntity, each of which
 * takes a connection from getConnection and hands it to the onConnectionClosed hook. An inherited
 * entity keeps its own columns in its table and its parent's columns in the parent table, linked
 * by a related-key attribute. Find, count, update, insert and delete split filters and values
 * between the two tables and merge the rows back. The connections, dirty keys, counter blocks and
 * model lookups live in static fields shared by every instance, and connection setup and teardown
 * synchronize on the shared logger object.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.model.java.AccessFlags;
import com.pelrizo.more.model.java.ModelStore;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.query.AbstractDatabase;
import com.pelrizo.more.util.java.query.QueryResult;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.Filter;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public class DatabaseChannel extends EntityChannel {
	/**
	 * Keys of setting rows of type data, loaded lazily by setDirty or hasDirtyKeys and shared by
	 * every instance; while any key is present, deleteWhere soft-deletes every matching row
	 * instead of removing local-only rows.
	 */
	private static Dictionary2 dirtyKeys;

	/**
	 * One connection shared by all instances, created lazily by openUserDatabase and set back to
	 * null by releaseDatabases or closeDatabases.
	 */
	private static AbstractDatabase userDatabase;

	private static AbstractDatabase staticDatabase;

	/**
	 * Besides logging, this object is the lock under which both shared connections are created,
	 * checked, reset and closed.
	 */
	private static final Logger log = new Logger();

	/**
	 * Maps "entity|attribute" to an int pair {last value handed out, last value of the reserved
	 * block}; see nextAutoCounter.
	 */
	protected static final Dictionary2 autoCounterCache = new Hashtable();
	/**
	 * This cache and the two after it are keyed by the model code followed by the entity name,
	 * while tableNameCache is keyed by the model code alone; releaseDatabases does not clear any
	 * of them.
	 */
	private static final Dictionary2 entityInfoCache = new Hashtable();
	private static final Dictionary2 childEntitiesCache = new Hashtable();
	private static final Dictionary2 tableNameCache = new Hashtable();
	private static final Dictionary2 attributeTypeCache = new Hashtable();
	/**
	 * With this default the files opened are MORE.db3 for the user database and MORE_S.db3 for the
	 * static one, under the login base path.
	 */
	protected static String defaultDatabaseName = "MORE";
	private static String databaseName = defaultDatabaseName;
	private static String staticDatabaseName = (defaultDatabaseName + "_S");
	/**
	 * Read once when the class loads; when false, getConnection sends every entity to the user
	 * database.
	 */
	private static boolean useStaticDatabase = Settings.getBoolean("data.useStaticDatabase", true);
	/**
	 * Taken from the kernel's flow model and left null when there is no kernel; in that case
	 * getEntityInfo, getChildEntities and getAttributes return null and resolveAttributeName
	 * returns the name unchanged.
	 */
	protected ModelStore model;

	public DatabaseChannel(KernelChannel kernelChannel) {
		this(kernelChannel, null);
	}

	public DatabaseChannel(KernelChannel kernelChannel, String name) {
		super(kernelChannel, name);
		if (kernelChannel != null)
			model = kernelChannel.getFlowModel();
	}

	/**
	 * Builds the dirty key set from every setting row of type data, using each row's value as both
	 * key and value, as setDirty writes it.
	 */
	private Dictionary2 loadDirtyKeys() {
		Dictionary2 keys = new Hashtable();
		QueryRules queryRules = new QueryRules();
		queryRules.addEqual("type", "data");
		Sequence settings = findWhere("setting", queryRules);
		for (int i = 0; i < settings.count(); i++) {
			Dictionary2 setting = (Dictionary2) settings.get(i);
			keys.put(setting.get("value"), setting.get("value"));
		}
		return keys;
	}

	public static String getDefaultDatabaseName() {
		return defaultDatabaseName;
	}

	public static String getStaticDatabaseName() {
		return staticDatabaseName;
	}

	/**
	 * The connection is created with a double check under the shared lock, so only the first
	 * caller creates and opens it and later callers return true at once. False comes back only
	 * when open fails on the creating call.
	 */
	private boolean openUserDatabase() {
		Dictionary2 params = new Hashtable();
		params.put("databasepath", LoginSession.getBasePath());
		params.put("database", databaseName + ".db3");
		if (userDatabase == null) {
			synchronized (log) {
				if (userDatabase == null) {
					userDatabase = KernelChannel.createConnection(Settings.getString("database.engine", "sqlite"));
					if (!userDatabase.open(params, "1", "1", new RecordAdapter())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Uses the same creation pattern as openUserDatabase, for the static file, but ignores what
	 * open reports and returns true in every case.
	 */
	private boolean openStaticDatabase() {
		Dictionary2 params = new Hashtable();
		params.put("databasepath", LoginSession.getBasePath());
		params.put("database", staticDatabaseName + ".db3");
		if (staticDatabase == null) {
			synchronized (log) {
				if (staticDatabase == null) {
					staticDatabase = KernelChannel.createConnection(Settings.getString("database.engine", "sqlite"));
					staticDatabase.open(params, "1", "1", new RecordAdapter());
				}
			}
		}
		return true;
	}

	/**
	 * Returns one map per record holding its code, and the id from insertList is set only on the last
	 * one. Returns null when insertList gives no id or the call throws.
	 */
	private Sequence createEntity(String entity, Sequence records) {
		// A single insertList call writes the whole batch, and the returned list follows the order
		// of records, so callers can read each new code by position.
		AbstractDatabase db = getConnection(entity);
		try {
			String id = db.insertList(entity, records, this);
			if (id == null) {
				return null;
			}
			ArrayList created = new ArrayList();
			for (int i = 0; i < records.count(); i++) {
				Dictionary2 record = (Dictionary2) records.get(i);
				Hashtable result = new Hashtable(2);
				result.put("code", record.get("code"));
				created.add(result);
			}
			if (created.count() > 0)
				((Dictionary2) created.get(created.count() - 1)).put("id", id);
			return created;
		} catch (Exception exception) {
			Logger.error(log, "Error in create entity " + entity, exception);
		} finally {
			onConnectionClosed(db);
		}
		return null;
	}

	/**
	 * Writes the rows as they are, with no defaults or uniqueness check, as a copy between
	 * databases needs.
	 */
	public Sequence storeRows(String entity, Sequence rows) {
		return createEntity(entity, rows);
	}

	/**
	 * The user database, or the static one.
	 */
	public AbstractDatabase selectSession(boolean isMobileUserDatabase) {
		return isMobileUserDatabase ? getUserDatabase() : getStaticDatabase();
	}

	public static String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Marking a key dirty records it in memory and as a setting row named "dbDirty|" plus the key,
	 * so loadDirtyKeys finds it again after a restart; clearing it deletes the row and the
	 * in-memory entry.
	 */
	public void setDirty(String key, boolean dirty) {
		// The stored keys are loaded first, so the add or removal starts from what is persisted.
		if (dirtyKeys == null)
			dirtyKeys = loadDirtyKeys();
		if (dirty) {
			dirtyKeys.put(key, key);
			Dictionary2 setting = new Hashtable();
			setting.put("name", "dbDirty|" + key);
			setting.put("value", key);
			setting.put("type", "data");
			setting.put("oversion", "1");
			setting.put("lversion", "1");
			insert("setting", setting);
		} else {
			QueryRules queryRules = new QueryRules();
			queryRules.addEqual("type", "data");
			queryRules.addEqual("name", "dbDirty|" + key);
			deleteInternal("setting", queryRules);
			dirtyKeys.remove(key);
		}
	}

	@Override
	public void flush() {
		// Removes attachment files that no active record refers to. Files are keyed by the text
		// before their first dot, which is where formatCode writes the attachment code; for
		// example "L000000042.scan.pdf" gets the key "L000000042".
		String[] fileNames = FileAccess.listFiles(LoginSession.accountAttachmentsPath(kernel));
		if (fileNames == null)
			fileNames = new String[0];
		Sequence files = new ArrayList(fileNames);
		// With no files there is nothing to clean up, and the model walk is skipped.
		if (files.count() == 0)
			return;
		Hashtable filesByCode = new Hashtable();
		for (int i = 0; i < files.count(); i++) {
			String fileName = (String) files.get(i);
			// A name without a dot is never keyed, so that file is never deleted.
			int dot = fileName.indexOf('.');
			if (dot != -1)
				filesByCode.put(fileName.substring(0, dot), fileName);
		}
		// Collects every entity that has at least one attachment attribute, together with the
		// names of those attributes.
		Sequence entities = model.getAllEntities(null);
		Hashtable attachmentAttributes = new Hashtable();
		Sequence entityNames = new ArrayList();
		for (int i = 0; i < entities.count(); i++) {
			String entityName = (String) ((Dictionary2) entities.get(i)).get("name");
			if (entityName != null) {
				// model must be a smart ModelStore here, or the cast throws.
				Sequence attributes = ((com.pelrizo.more.channel.smart.model.ModelStore) model).getAttachmentsOfType(entityName);
				if (attributes != null && attributes.count() > 0) {
					entityNames.add(entityName);
					attachmentAttributes.put(entityName, attributes);
				}
			}
		}
		Hashtable usedCodes = new Hashtable();
		for (int i = 0; i < entityNames.count(); i++) {
			String entityName = (String) entityNames.get(i);
			Sequence attributes = (Sequence) attachmentAttributes.get(entityName);
			// Reads the entity's active rows filtered on the attachment attributes not being null,
			// then gathers every non-empty value as a code in use.
			FilterList filterList = new FilterList(1);
			for (int j = 0; j < attributes.count(); j++)
				filterList.add((String) attributes.get(j), ComparisonType.NOT_EQUAL, null);
			QueryRules queryRules = new QueryRules();
			queryRules.add(filterList);
			Sequence records = findWhere(entityName, queryRules);
			// A null read ends flush before any file is deleted, so a failed query does not make
			// files look unused.
			if (records == null)
				return;
			if (records != null && records.count() != 0) {
				for (int j = 0; j < records.count(); j++) {
					Dictionary2 record = (Dictionary2) records.get(j);
					for (int k = 0; k < attributes.count(); k++) {
						String code = (String) record.get((String) attributes.get(k));
						if (!StringUtils.isNullOrEmpty(code))
							usedCodes.put(code, code);
					}
				}
			}
		}
		// Whatever is left in filesByCode after the used codes are removed gets deleted from the
		// attachments folder; a failed delete is only logged.
		Enumeration enumeration = usedCodes.keys();
		while (enumeration.hasMoreElements()) {
			String code = (String) enumeration.nextElement();
			filesByCode.remove(code);
		}
		Enumeration unusedFiles = filesByCode.value();
		while (unusedFiles.hasMoreElements()) {
			String fileName = (String) unusedFiles.nextElement();
			if (!FileAccess.delete(String.format("%s%s", LoginSession.accountAttachmentsPath(kernel), fileName)))
				Logger.warn(log, String.format("Attachments cleanup couldn't delete file '%s'", fileName));
		}
	}

	/**
	 * Updates the active rows that match queryRules with values, raising each row's lversion by
	 * one. Returns the update count, -1 when the uniqueness check fails, or 0 when nothing
	 * matches. For an inherited entity the parent's attributes are written to the parent rows and
	 * then removed from values before the child rows are written; values is changed in place, so
	 * the caller sees those removals.
	 */
	@Override
	public int updateWhere(String entity, Dictionary2 values, QueryRules queryRules) {
		// Filters are added to a separate rules object, so queryRules stays free of them for the
		// parent read below.
		QueryRules rules;
		if (queryRules == null)
			rules = new QueryRules();
		else
			rules = queryRules.copy();
		String keyAttribute = getKeyAttribute(entity);
		String parentEntity = getDisplayName(entity);
		// Only the key and lversion are read, plus the related key of an inherited entity, because
		// the update needs nothing else.
		rules.setFieldNames(StringUtils.isNullOrEmpty(parentEntity) ? new String[] { keyAttribute, "lversion" }
				: new String[] { keyAttribute, "lversion", getRelatedKey(entity) });
		// Filters on parent attributes can't run against the child table, so they are switched off
		// here and applied later in the parent read.
		if (!StringUtils.isNullOrEmpty(parentEntity))
			deactivateFilters(parentEntity, getAttributes(parentEntity), getRelatedKey(entity), rules);
		rules.addEqual("state", "1");
		Sequence records = readRecords(entity, rules);
		// Child rows are keyed by their related key so that each parent found can bring back its
		// child; children whose parent fails the caller's filters drop out of records.
		if (!StringUtils.isNullOrEmpty(parentEntity)) {
			String relatedKey = getRelatedKey(entity);
			String parentKeyAttribute = getKeyAttribute(parentEntity);
			QueryRules parentRules;
			if (queryRules == null)
				parentRules = new QueryRules();
			else
				parentRules = queryRules.copy();
			Hashtable recordsByParent = new Hashtable();
			for (int i = 0; i < records.count(); i++) {
				Dictionary2 record = (Dictionary2) records.get(i);
				recordsByParent.put(record.get(relatedKey), record);
			}
			records.clear();
			parentRules.addEqual("state", "1");
			// Code equality in the caller's rules targets the child code, so it is replaced by the
			// related keys found above.
			parentRules.removeFilter("code", ComparisonType.EQUAL);
			parentRules.add("code", ComparisonType.IN, new ArrayList(recordsByParent.keys()));
			Sequence parentRecords = readRecords(parentEntity, parentRules);
			ArrayList changedParents = new ArrayList();
			for (int i = 0; i < parentRecords.count(); i++) {
				Dictionary2 parentRecord = (Dictionary2) parentRecords.get(i);
				boolean changed = false;
				Enumeration enumeration = values.keys();
				while (enumeration.hasMoreElements()) {
					String attribute = (String) enumeration.nextElement();
					// An attribute counts as changed when the parent row has it and the new value
					// differs both by reference and by equals; a null new value against a non-null
					// parent value also counts. A parent with no change is not written, but its
					// child is still kept.
					if (parentRecord.contains(attribute)
							&& (values.get(attribute) != parentRecord.get(attribute)
									&& (values.get(attribute) == null
											|| !values.get(attribute).equals(parentRecord.get(attribute))))) {
						changed = true;
						break;
					}
				}
				if (changed) {
					Dictionary2 update = new Hashtable(values);
					// For example, lversion "3" becomes "4"; a missing or non-numeric value reads
					// as 0 and becomes "1".
					int version = ValueUtils.toInt(parentRecord.get("lversion"), 0);
					update.put("lversion", Integer.toString(version + 1));
					update.put(parentKeyAttribute, parentRecord.get(parentKeyAttribute));
					changedParents.add(update);
				}
				records.add(recordsByParent.get(parentRecord.get("code")));
			}
			updateRecords(parentEntity, changedParents, getIndexes(parentEntity), null);
			// After this loop values holds only the child's own attributes plus oversion, lversion
			// and state, which both tables carry.
			Sequence parentAttributes = getAttributes(parentEntity);
			for (int i = 0; i < parentAttributes.count(); i++) {
				String attributeName = (String) ((Dictionary2) parentAttributes.get(i)).get("name");
				if (!attributeName.equals("oversion") && !attributeName.equals("lversion")
						&& !attributeName.equals("state"))
					values.remove(attributeName);
			}
		}
		int result;
		if (records.count() > 0) {
			Sequence updates = new ArrayList();
			for (int i = 0; i < records.count(); i++) {
				Dictionary2 record = (Dictionary2) records.get(i);
				Dictionary2 update = new Hashtable(values);
				int version = ValueUtils.toInt(record.get("lversion"), 0);
				update.put("lversion", Integer.toString(version + 1));
				update.put(keyAttribute, record.get(keyAttribute));
				updates.add(update);
			}
			// Uniqueness is checked against the whole batch before anything is written. On failure
			// nothing is updated and the message also goes to the session.
			Dictionary2 error = checkUniqueness(entity, keyAttribute, updates, getAttributes(entity), null);
			if (error != null) {
				Logger.warn(log, "Check attributes failed: '" + error.get("error") + "' for entity " + entity);
				if (session != null)
					session.setError(-1, (String) error.get("error"));
				result = -1;
			} else
				result = updateRecords(entity, updates, getIndexes(entity), null);
		} else
			result = 0;
		return result;
	}

	/**
	 * Despite the insert name, each record is applied as an update of the row whose key attribute
	 * equals the record's key, and indexes and fields are not used. Returns the result for the
	 * last record, or -1 when records is empty.
	 */
	@Override
	public int insertRows(String entity, Sequence records, Sequence indexes, Sequence fields) {
		String keyAttribute = getKeyAttribute(entity);
		int result = -1;
		for (int i = 0; i < records.count(); i++) {
			Dictionary2 record = (Dictionary2) records.get(i);
			Object key = record.get(keyAttribute);
			QueryRules queryRules = new QueryRules();
			queryRules.addEqual(keyAttribute, key);
			result = updateWhere(entity, record, queryRules);
		}
		return result;
	}

	/**
	 * Counts the rows matching queryRules, limited to active rows when activeOnly is set, and
	 * returns -1 on a database error. For an inherited entity with filters on parent attributes,
	 * the child's related keys are selected first and the count is taken over the parent rows
	 * whose codes are among them.
	 */
	protected int countRecords(String entity, QueryRules queryRules, boolean activeOnly) {
		int i = 0;
		QueryRules rules;
		if (queryRules == null)
			rules = new QueryRules();
		else
			rules = queryRules.copy();
		AbstractDatabase db = null;
		try {
			db = getConnection(entity);
			String parentEntity = getDisplayName(entity);
			// deactivateFilters reports whether any filter named a parent attribute; when none
			// did, the child table alone answers the count.
			boolean filtersParent = (!StringUtils.isNullOrEmpty(parentEntity)
					? deactivateFilters(parentEntity, getAttributes(parentEntity), getRelatedKey(entity), rules)
					: false);
			if (activeOnly)
				rules.addEqual("state", "1");
			if (filtersParent) {
				String relatedKey = getRelatedKey(entity);
				rules.setFieldNames(new String[] { relatedKey });
				Sequence records = db.select(entity, rules, this);
				QueryRules parentRules;
				if (queryRules == null)
					parentRules = new QueryRules();
				else
					parentRules = queryRules.copy();
				Sequence parentCodes = new ArrayList();
				for (; i < records.count(); i++)
					parentCodes.add(((Dictionary2) records.get(i)).get(relatedKey));
				if (activeOnly)
					parentRules.addEqual("state", "1");
				parentRules.removeFilter("code", ComparisonType.EQUAL);
				parentRules.add("code", ComparisonType.IN, parentCodes);
				i = db.countRows(parentEntity, parentRules, this);
			} else
				i = db.countRows(entity, rules, this);
		} catch (Exception exception) {
			Logger.error(log, "readCount - connection='" + db + "'", exception);
			i = -1;
		} finally {
			onConnectionClosed(db);
		}
		return i;
	}

	/**
	 * Only attachments that carry data are stored. With remote set, the attachment first goes
	 * through addAttachment, and the returned code plus oversion "1" are stored locally; if the
	 * remote add fails, null is returned before anything is saved.
	 */
	@Override
	public Dictionary2 createAttachment(Dictionary2 attachment, boolean remote) {
		Dictionary2 result = null;
		if (attachment != null && attachment.get("data") != null) {
			Dictionary2 record = new Hashtable(attachment);
			if (remote) {
				Dictionary2 added = addAttachment(attachment);
				if (added == null)
					return result;
				record.put("oversion", "1");
				record.put("code", added.get("code"));
			}
			result = saveAttachmentRecord(record);
		}
		return result;
	}

	/**
	 * Adds a child row for an existing parent row whose code is key, so that the parent becomes
	 * this inherited entity. Returns null, creating nothing, when an active child already links to
	 * key or the count fails; otherwise returns the map with code and id from createEntity.
	 */
	@Override
	public Dictionary2 upgradeRecord(String entity, Object key, Dictionary2 values) {
		Dictionary2 result = null;
		String relatedKey = getRelatedKey(entity);
		AbstractDatabase db = getConnection(entity);
		int count;
		try {
			QueryRules queryRules = new QueryRules();
			queryRules.addEqual(relatedKey, key);
			queryRules.addEqual("state", "1");
			count = db.countRows(entity, queryRules, this);
		} catch (Exception exception) {
			Logger.error(log, "readCount - connection='" + db + "'", exception);
			return result;
		} finally {
			onConnectionClosed(db);
		}
		if (count > 0)
			return result;
		if (values == null)
			values = new Hashtable();
		setDefaults(entity, getIndexes(entity), values);
		values.put(relatedKey, key);
		Sequence created = createEntity(entity, new ArrayList(new Object[] { values }));
		if (created != null && created.count() > 0)
			result = (Dictionary2) created.get(0);
		return result;
	}

	/**
	 * Returns null when there is no conflict, otherwise a map with a localized message and the
	 * index in records of the first value already held by another active row. Only attributes
	 * whose type is one of the two codes tested below are checked, and null values are skipped.
	 */
	protected Dictionary2 checkUniqueness(String entity, String keyAttribute, Sequence records, Sequence attributes,
			QueryRules queryRules) {
		for (int i = 0; i < attributes.count(); i++) {
			Dictionary2 attribute = (Dictionary2) attributes.get(i);
			String type = (String) attribute.get("type");
			if (("0000000014".equals(type) || "0000000015".equals(type))) {
				String attributeName = (String) attribute.get("name");
				for (int index = 0; index < records.count(); index++) {
					Dictionary2 record = (Dictionary2) records.get(index);
					Object value = record.get(attributeName);
					if (value != null) {
						int count;
						if (queryRules == null) {
							// Without extra rules, the record's own row is excluded by its key, so
							// an update that keeps its value does not clash with itself; a record
							// with no key is compared with every row.
							QueryRules uniqueRules = new QueryRules();
							if (record.get(keyAttribute) != null)
								uniqueRules.add(keyAttribute, ComparisonType.NOT_EQUAL, record.get(keyAttribute));
							uniqueRules.addEqual(attributeName, value);
							// countWhere counts only active rows, so a soft-deleted row never
							// causes a clash.
							count = countWhere(entity, uniqueRules);
						} else {
							// When rules are given, the equality is combined with those filters in
							// one filter list in place of the key exclusion.
							QueryRules uniqueRules = new QueryRules();
							FilterList filterList = new FilterList(1);
							uniqueRules.add(filterList);
							filterList.addEqual(attributeName, value);
							filterList.add(queryRules.getFilters());
							count = countWhere(entity, uniqueRules);
						}
						if (count > 0)
							return DataUtil
									.arrayToMap(new Object[] { "error", ResourceManager.resolveKey("There can not be more than 1") + " "
											+ ResourceManager.resolveKey(entity) + " "
											+ ResourceManager.resolveKey("with the same") + " "
											+ ResourceManager.resolveKey(attributeName), "index", Integer.valueOf(index) });
					}
				}
			}
		}
		return null;
	}

	/**
	 * Inserts new records split across the inheritance chain. Returns what createEntity gave for
	 * the last level written, null on a uniqueness or insert failure, or an empty list when there
	 * are no records. The records themselves are changed in place.
	 */
	@Override
	public Sequence insertAll(String entity, Sequence records) {
		if (records.count() == 0)
			return new ArrayList(0);
		ArrayList hierarchy = new ArrayList();
		String relatedKey = null;
		// Collects the chain from the bottom up, pairing each level with the key its child uses to
		// point at it. For example, Sub with parent Base linked by baseCode gives [Sub, null] and
		// [Base, baseCode], and the loop below walks it from Base down to Sub.
		do {
			hierarchy.add(new Object[] { entity, relatedKey });
			relatedKey = getRelatedKey(entity);
			entity = getDisplayName(entity);
		} while (entity != null);
		Sequence created = null;
		for (int i = hierarchy.count() - 1; i >= 0; i--) {
			String levelEntity = (String) ((Object[]) hierarchy.get(i))[0];
			String levelKey = (String) ((Object[]) hierarchy.get(i))[1];
			Sequence indexes = getIndexes(levelEntity);
			boolean[] exists = new boolean[records.count()];
			Sequence pending = new ArrayList();
			for (int j = 0; j < records.count(); j++) {
				Dictionary2 record = (Dictionary2) records.get(j);
				// A record that already holds the link key points at an existing parent, so that
				// level is skipped for it.
				if (levelKey != null)
					exists[j] = !StringUtils.isNullOrEmpty((String) record.get(levelKey));
				// setDefaults gives the record a code for this level when it has none, and strips
				// the index attributes.
				setDefaults(levelEntity, indexes, record);
				if (!exists[j])
					pending.add(record);
			}
			Dictionary2 error = checkUniqueness(levelEntity, getKeyAttribute(levelEntity), pending,
					getAttributes(levelEntity), null);
			if (error != null) {
				Logger.warn(log, "Check attributes failed: '" + error.get("error") + "' for entity " + levelEntity);
				if (session != null)
					session.setError(-1, (String) error.get("error"));
				return null;
			}
			if (pending.count() > 0)
				created = createEntity(levelEntity, pending);
			// After a parent level, each new record stores the parent code in the link key and
			// loses the parent's attributes other than oversion, lversion and state. If code is
			// among those attributes, the next level's setDefaults builds a fresh code.
			if (levelKey != null)
				for (int j = 0; j < records.count(); j++) {
					Dictionary2 record = (Dictionary2) records.get(j);
					if (!exists[j])
						record.put(levelKey, record.get("code"));
					Sequence attributes = getAttributes(levelEntity);
					for (int k = 0; k < attributes.count(); k++) {
						String attributeName = (String) ((Dictionary2) attributes.get(k)).get("name");
						if (!attributeName.equals("oversion") && !attributeName.equals("lversion")
								&& !attributeName.equals("state"))
							record.remove(attributeName);
					}
				}
		}
		return created;
	}

	/**
	 * Returns the active rows matching queryRules. For an inherited entity, parent-attribute
	 * filters are switched off for the child read, and the rows are replaced by the merged rows
	 * from mergeParentRecords. When the rules have groups or group-by entries, the rows are
	 * aggregated with the current time and the session's channel config category in the context.
	 */
	@Override
	public Sequence findWhere(String entity, QueryRules queryRules) {
		QueryRules rules;
		if (queryRules == null)
			rules = new QueryRules();
		else
			rules = queryRules.copy();
		String parentEntity = getDisplayName(entity);
		if (!StringUtils.isNullOrEmpty(parentEntity))
			deactivateFilters(parentEntity, getAttributes(parentEntity), getRelatedKey(entity), rules);
		rules.addEqual("state", "1");
		Sequence records = readRecords(entity, rules);
		if (!StringUtils.isNullOrEmpty(parentEntity))
			records = mergeParentRecords(entity, parentEntity, getRelatedKey(entity), records, queryRules);
		if (rules.getGroups().count() != 0 || rules.getGroupBy().count() != 0) {
			Hashtable context = new Hashtable();
			context.put("now", kernel.getCurrentTime());
			context.put("deviceUUID", session.getChannelConfig().getCategory());
			records = aggregate(records, rules, context);
		}
		return records;
	}

	/**
	 * Joins each active parent row that matches queryRules with its child rows by related key, and
	 * drops the parent's code and id so the child's are kept. The records passed in only supply
	 * related keys used to narrow the parent read.
	 */
	protected Sequence mergeParentRecords(String entity, String parentEntity, String relatedKey, Sequence records,
			QueryRules queryRules) {
		if (queryRules == null)
			queryRules = new QueryRules();
		else
			queryRules = queryRules.copy();
		// When there is an explicit field list, code is added so that parents can be matched to
		// children.
		Sequence fields = queryRules.getFields();
		if (fields != null) {
			fields.add("code");
			queryRules.setFields(fields);
		}
		// Code filters in the caller's rules name child codes, which parent codes never match.
		queryRules.removeFilter("code", ComparisonType.EQUAL);
		queryRules.removeFilter("code", ComparisonType.IN);
		Sequence parentAttributes = getAttributes(parentEntity);
		boolean hasOr = "OR".equals(queryRules.getFilters().getType());
		// Walks the active filters breadth-first, nested lists included, noting whether any list
		// is OR and whether any leaf filter names a parent attribute.
		ObjectQueue pending = new ObjectQueue(queryRules.getFilters().elements());
		boolean filtersParent = false;
		while (pending.count() > 0) {
			Filter filter = (Filter) pending.dequeue();
			if (filter.getActive()) {
				if (filter instanceof FilterList) {
					if ("OR".equals(filter.getType()))
						hasOr = true;
					Enumeration enumeration = ((FilterList) filter).elements();
					while (enumeration.hasMoreElements())
						pending.enqueue(enumeration.nextElement());
				} else if (!filtersParent)
					for (int i = 0; i < parentAttributes.count(); i++) {
						if (((String) ((Dictionary2) parentAttributes.get(i)).get("name"))
								.equals(filter.getAttribute())) {
							filtersParent = true;
							break;
						}
					}
			}
		}
		queryRules.addEqual("state", "1");
		// unless OR filters touch parent attributes, only the parents of the found children are read
		if (!hasOr || !filtersParent) {
			Hashtable childrenByParent = new Hashtable();
			for (int i = 0; i < records.count(); i++) {
				Dictionary2 record = (Dictionary2) records.get(i);
				if (record != null && record.get(relatedKey) != null)
					childrenByParent.put(record.get(relatedKey), record);
				else if (record == null)
					Logger.warn(log, "broken inheritance child element(" + i + ") is null");
				else
					Logger.warn(log,
							"broken inheritance child element(" + i + ") " + relatedKey + " attribute is null");
			}
			queryRules.add("code", ComparisonType.IN, new ArrayList(childrenByParent.keys()));
		}
		// Parents are read only when they are active and match the caller's filters.
		Sequence parentRecords = readRecords(parentEntity, queryRules);
		Hashtable parentsByCode = new Hashtable();
		for (int i = 0; i < parentRecords.count(); i++) {
			Dictionary2 parentRecord = (Dictionary2) parentRecords.get(i);
			parentsByCode.put((String) parentRecord.get("code"), parentRecord);
		}
		ArrayList merged = new ArrayList();
		if (parentRecords.count() > 0) {
			// Children are read again by related key without the caller's filters, so in the OR
			// case, where every matching parent is read, each one still finds its children.
			QueryRules childRules = new QueryRules();
			childRules.add(relatedKey, ComparisonType.IN, new ArrayList(parentsByCode.keys()));
			Sequence children = readRecords(entity, childRules);
			for (int i = 0; i < children.count(); i++) {
				Dictionary2 child = (Dictionary2) children.get(i);
				Dictionary2 parent = (Dictionary2) parentsByCode.get((String) child.get(relatedKey));
				parent.remove("code");
				parent.remove("id");
				Enumeration enumeration = child.keys();
				while (enumeration.hasMoreElements()) {
					String attribute = (String) enumeration.nextElement();
					// Parent values win; child attributes fill only what the parent lacks, which
					// includes the child's code and id because they were just removed from the
					// parent.
					if (!parent.contains(attribute))
						parent.put(attribute, child.get(attribute));
				}
				merged.add(parent);
			}
		}
		return merged;
	}

	/**
	 * Page numbers start at 1, so page 3 with pageSize 20 reads from offset 40. A pageSize of 0 or
	 * a page below 1 gives an empty result, and a negative pageSize returns every match.
	 */
	@Override
	public QueryResult findPage(String entity, int page, int pageSize, QueryRules queryRules) {
		QueryResult queryResult;
		if (page < 1 || pageSize == 0)
			queryResult = new QueryResult();
		else if (pageSize < 0)
			queryResult = new QueryResult(findWhere(entity, queryRules));
		else {
			Sequence records = findRange(entity, (page - 1) * pageSize, pageSize, queryRules);
			int count = records.count();
			// A short first page already holds every match, so its size is the total and the count
			// query is skipped.
			if (count < pageSize && page <= 1)
				queryResult = new QueryResult(records, count);
			else
				queryResult = new QueryResult(records, countWhere(entity, queryRules));
		}
		return queryResult;
	}

	/**
	 * The code is "L" followed by the counter padded with '0' to length - 1 characters; for
	 * example, counter 42 with length 10 gives L000000042.
	 */
	protected String buildCode(String entity, String attribute, int length) {
		return ("L" + StringUtils.padLeft(String.valueOf(nextAutoCounter(entity, attribute)), length - 1, '0'));
	}

	/**
	 * Hook called in every finally block after a connection is used. It is empty here, so
	 * connections stay open for reuse, and subclasses can override it.
	 */
	public void onConnectionClosed(AbstractDatabase connection) {
	}

	/**
	 * Fills a missing state, oversion and lversion with "1", "0" and "1", so a new row is active
	 * and not yet on the server, and builds a ten-character code when none is given. Attributes
	 * named in indexes are removed from the record.
	 */
	protected void setDefaults(String entity, Sequence indexes, Dictionary2 record) {
		if (StringUtils.isNullOrEmpty((String) record.get("state")))
			record.put("state", "1");
		if (StringUtils.isNullOrEmpty((String) record.get("oversion")))
			record.put("oversion", "0");
		if (StringUtils.isNullOrEmpty((String) record.get("lversion")))
			record.put("lversion", "1");
		if (StringUtils.isNullOrEmpty((String) record.get("code")))
			record.put("code", buildCode(entity, "code", 10));
		for (int i = 0; i < indexes.count(); i++) {
			String attribute = (String) indexes.get(i);
			if (record.get(attribute) != null)
				record.remove(attribute);
		}
	}

	/**
	 * Removes duplicate columns by name, skips any column named id, and gives size 255 to columns
	 * that have none, which changes the caller's column maps. Returns true when the engine call
	 * returns something other than -1, and false on an exception.
	 */
	public boolean createTable(String entity, Sequence columns, String nameAttribute) {
		AbstractDatabase db = null;
		boolean created;
		try {
			db = getConnection(entity);
			Hashtable seen = new Hashtable();
			seen.put("id", Boolean.TRUE);
			Sequence uniqueColumns = new ArrayList();
			for (int i = 0; i < columns.count(); i++) {
				Dictionary2 column = (Dictionary2) columns.get(i);
				if (seen.get(column.get(nameAttribute)) == null) {
					if (column.get("size") == null)
						column.put("size", Integer.valueOf(255));
					uniqueColumns.add(column);
					seen.put(column.get(nameAttribute), Boolean.TRUE);
				}
			}
			created = (db.createTable(entity, uniqueColumns, nameAttribute, "type", "size", this) != -1);
		} catch (Exception exception) {
			Logger.error(log, "Problem creating table for entity " + entity, exception);
			return false;
		} finally {
			onConnectionClosed(db);
		}
		return created;
	}

	/**
	 * Returns the next number for an entity and attribute. On the first call with no stored row,
	 * nextValue 101 is inserted and 1 is handed out; later calls give 2 through 101 from the
	 * cache. The next read then finds 101, stores 202 and hands out 102 through 202, so blocks
	 * never overlap.
	 */
	protected int nextAutoCounter(String entity, String attribute) {
		// values are reserved in blocks of 100 and handed out from the cache
		int[] range = (int[]) autoCounterCache.get(entity + "|" + attribute);
		if (range != null) {
			int value = range[0];
			if (value < range[1]) {
				value++;
				range[0] = value;
				return value;
			}
		}
		// The cache is empty or used up, so the next block is reserved from the stored row.
		QueryRules queryRules = new QueryRules();
		queryRules.setFieldNames(new String[] { "id", "nextValue" });
		queryRules.addEqual("entity", entity);
		queryRules.addEqual("attribute", attribute);
		Sequence counters = findWhere("autocounter", queryRules);
		if (counters.count() > 0) {
			Dictionary2 counter = (Dictionary2) counters.get(0);
			int nextValue = ValueUtils.toInt(counter.get("nextValue"));
			int first = nextValue + 1;
			counter.put("nextValue", Integer.valueOf(first + 100));
			updateRecord("autocounter", counter);
			autoCounterCache.put(entity + "|" + attribute, new int[] { first, first + 100 });
		} else if ("autocounter".equals(entity))
			autoCounterCache.put(entity + "|" + attribute, new int[] { 1, 100 });
		else {
			Dictionary2 counter = new Hashtable();
			counter.put("entity", entity);
			counter.put("attribute", attribute);
			counter.put("nextValue", Integer.valueOf(101));
			insert("autocounter", counter);
			autoCounterCache.put(entity + "|" + attribute, new int[] { 1, 101 });
		}
		// The first value of a fresh block is handed out directly, without incrementing.
		int[] current = (int[]) autoCounterCache.get(entity + "|" + attribute);
		return current[0];
	}

	/**
	 * Returns the key attribute when the name is null, the name itself when the entity has an
	 * attribute of that name, and null when it has none. Without a model or an attribute list, the
	 * name comes back unchanged.
	 */
	public String resolveAttributeName(String entity, String attributeName) {
		if (model != null) {
			if (attributeName == null)
				attributeName = getKeyAttribute(entity);
			else {
				Sequence attributes = getAttributes(entity);
				if (attributes != null) {
					for (int i = 0; i < attributes.count(); i++) {
						Dictionary2 attribute = (Dictionary2) attributes.get(i);
						if (attribute.get("name").equals(attributeName)) {
							attributeName = (String) attribute.get("name");
							return attributeName;
						}
					}
					attributeName = null;
				}
			}
		}
		return attributeName;
	}

	/**
	 * The names change only when both are non-empty. Connections that are already open are kept,
	 * so new names take effect only after releaseDatabases or closeDatabases.
	 */
	public boolean setDatabaseNames(String name, String staticName) {
		if (!StringUtils.isNullOrEmpty(name) && !StringUtils.isNullOrEmpty(staticName)) {
			databaseName = name;
			staticDatabaseName = staticName;
		}
		return openDatabases();
	}

	/**
	 * Stores the attachment bytes in a file and the rest as an attachment row, reusing an existing
	 * row with the same code or inserting a new one. The data entry is taken out of the given map
	 * before the insert, so the bytes never reach the table, and is put back on the returned
	 * record. Returns null when the attachment is null, the insert fails or the file can't be
	 * written.
	 */
	public Dictionary2 saveAttachmentRecord(Dictionary2 attachment) {
		Dictionary2 record = null;
		if (attachment != null) {
			String code = (String) attachment.get("code");
			if (!StringUtils.isNullOrEmpty(code)) {
				Sequence records = findByField("attachment", "code", code, 1);
				if (records != null && records.count() > 0)
					record = (Dictionary2) records.get(0);
			}
			byte[] bytes = (byte[]) attachment.get("data");
			attachment.remove("data");
			if (record == null)
				record = insert("attachment", attachment);
			if (record != null) {
				if (!FileAccess.writeBytes(formatCode(attachment), bytes)) {
					Logger.error(log, "Unable to create attachment file.");
					return null;
				}
				if (!record.contains("mimeType") && attachment.contains("mimeType"))
					record.put("mimeType", attachment.get("mimeType"));
				if (!record.contains("name") && attachment.contains("name"))
					record.put("name", attachment.get("name"));
				record.put("data", bytes);
			}
		}
		return record;
	}

	public boolean hasDatabase() {
		AbstractDatabase db = getUserDatabase();
		try {
			return db.isConnected();
		} finally {
			onConnectionClosed(db);
		}
	}

	protected boolean hasDirtyKeys() {
		if (dirtyKeys == null)
			dirtyKeys = loadDirtyKeys();
		return dirtyKeys.count() > 0;
	}

	/**
	 * Returns true only when both databases open; the static one is not tried when the user one
	 * fails.
	 */
	public boolean openDatabases() {
		if (openUserDatabase()) {
			if (openStaticDatabase())
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Resets the static connection (passing "preventDelete") and then the user one under the
	 * shared lock, drops both references and reopens them. Returns false when neither connection
	 * existed or a reset throws; a throw on the static reset leaves the user connection untouched.
	 */
	public boolean closeDatabases() {
		boolean reset = false;
		AbstractDatabase abstractDatabase = getStaticDatabase();
		if (abstractDatabase != null) {
			synchronized (log) {
				try {
					abstractDatabase.reset("preventDelete", this);
				} catch (Exception exception) {
					Logger.error(log, "Error creating StaticData databse", exception);
					return false;
				}
				staticDatabase = null;
				reset = true;
			}
		}
		AbstractDatabase userConnection = getUserDatabase();
		if (userConnection != null) {
			synchronized (log) {
				try {
					userConnection.reset(null, this);
				} catch (Exception exception) {
					Logger.error(log, "Error creating UserData databse", exception);
					return false;
				}
				userDatabase = null;
				reset = true;
			}
		}
		if (reset)
			return openDatabases();
		return false;
	}

	/**
	 * Opens the connection lazily, then calls ensureOpen under the shared lock so a connection
	 * that dropped is reopened before use.
	 */
	protected AbstractDatabase getUserDatabase() {
		if (userDatabase == null)
			openUserDatabase();
		if (userDatabase != null) {
			synchronized (log) {
				userDatabase.ensureOpen();
			}
		}
		return userDatabase;
	}

	protected AbstractDatabase getStaticDatabase() {
		if (staticDatabase == null)
			openStaticDatabase();
		if (staticDatabase != null) {
			synchronized (log) {
				staticDatabase.ensureOpen();
			}
		}
		return staticDatabase;
	}

	/**
	 * Closes both connections and forgets them, so the next use opens files under the current
	 * database names.
	 */
	public void releaseDatabases() {
		if (userDatabase != null) {
			synchronized (log) {
				userDatabase.close();
			}
		}
		userDatabase = null;
		if (staticDatabase != null) {
			synchronized (log) {
				staticDatabase.close();
			}
		}
		staticDatabase = null;
		// the reserved counter blocks belong to the databases let go (another account's, say)
		autoCounterCache.clear();
	}

	public ModelStore getModel() {
		return model;
	}

	/**
	 * Each database helper here follows the same pattern: get the entity's connection, run one
	 * call, log and return -1 on an exception, and always pass the connection to
	 * onConnectionClosed.
	 */
	protected int updateRecord(String entity, Dictionary2 values, QueryRules queryRules) {
		AbstractDatabase db = getConnection(entity);
		try {
			return db.updateRow(entity, values, queryRules, this);
		} catch (Exception exception) {
			Logger.error(log, "Error running update.", exception);
		} finally {
			onConnectionClosed(db);
		}
		return -1;
	}

	protected int updateRecords(String entity, Sequence records, Sequence indexes, Sequence fields) {
		AbstractDatabase db = getConnection(entity);
		try {
			return db.updateRows(entity, records, indexes, fields, this);
		} catch (Exception exception) {
			Logger.error(log, "Error running update.", exception);
		} finally {
			onConnectionClosed(db);
		}
		return -1;
	}

	@Override
	public int countWhere(String entity, QueryRules queryRules) {
		return countRecords(entity, queryRules, true);
	}

	/**
	 * Works like findWhere but reads count rows from offset start, ordered by the key attribute
	 * when the rules give no order so that pages are stable. The range applies to the child read
	 * before the merge, and no grouping is applied.
	 */
	@Override
	public Sequence findRange(String entity, int start, int count, QueryRules queryRules) {
		QueryRules rules;
		if (queryRules == null)
			rules = new QueryRules();
		else
			rules = queryRules.copy();
		String parentEntity = getDisplayName(entity);
		if (!StringUtils.isNullOrEmpty(parentEntity))
			deactivateFilters(parentEntity, getAttributes(parentEntity), getRelatedKey(entity), rules);
		String keyAttribute = getKeyAttribute(entity);
		if (rules.getOrders().getCount() == 0)
			rules.addOrderAscending(keyAttribute);
		rules.addEqual("state", "1");
		rules.setRange(start, count);
		Sequence records = readRecords(entity, rules);
		if (!StringUtils.isNullOrEmpty(parentEntity))
			records = mergeParentRecords(entity, parentEntity, getRelatedKey(entity), records, queryRules);
		return records;
	}

	/**
	 * Adds each named column that is missing and alters each one that exists, skipping id and
	 * repeated names. A column that fails is logged and the rest still run, so true only means
	 * nothing failed outside the per-column step.
	 */
	public boolean alterTable(String entity, Sequence columns, String nameAttribute) {
		AbstractDatabase db = null;
		boolean altered;
		try {
			db = getConnection(entity);
			Hashtable seen = new Hashtable();
			seen.put("id", Boolean.TRUE);
			for (int i = 0; i < columns.count(); i++) {
				Dictionary2 column = (Dictionary2) columns.get(i);
				if (seen.get(column.get(nameAttribute)) == null) {
					if (column.get("size") == null)
						column.put("size", "255");
					try {
						if (!db.columnExists(entity, (String) column.get(nameAttribute), this))
							db.addColumn(entity, (String) column.get(nameAttribute), (String) column.get("type"),
									(String) column.get("size"), this);
						else
							db.alterColumn(entity, (String) column.get(nameAttribute), (String) column.get("type"),
									(String) column.get("size"), this);
					} catch (Exception exception) {
						Logger.error(log, ("alterTable: " + entity + " column " + column.get(nameAttribute)),
								exception);
					}
					seen.put(column.get(nameAttribute), Boolean.TRUE);
				}
			}
			altered = true;
		} catch (Exception exception) {
			Logger.error(log, "Problem altering table for entity " + entity, exception);
			return false;
		} finally {
			onConnectionClosed(db);
		}
		return altered;
	}

	/**
	 * Deletes matching rows. When the entity has child entities and active child rows point at the
	 * matched codes, those children are the targets instead of the entity's own rows; otherwise
	 * the entity itself is the target. Returns the number of rows marked or removed.
	 */
	@Override
	public int deleteWhere(String entity, QueryRules queryRules) {
		Sequence targets = new ArrayList();
		Sequence childEntities = getChildEntities(entity);
		if (childEntities != null && childEntities.count() > 0) {
			QueryRules codeRules;
			if (queryRules == null)
				codeRules = new QueryRules();
			else
				codeRules = queryRules.copy();
			codeRules.setFieldNames(new String[] { "code" });
			Sequence records = findWhere(entity, codeRules);
			Sequence codes = new ArrayList();
			for (int i = 0; i < records.count(); i++)
				codes.add(((Dictionary2) records.get(i)).get("code"));
			for (int i = 0; i < childEntities.count(); i++) {
				String childEntity = (String) childEntities.get(i);
				QueryRules childRules = new QueryRules();
				childRules.add(getRelatedKey(childEntity), ComparisonType.IN, codes);
				if (countWhere(childEntity, childRules) > 0)
					targets.add(new Object[] { childEntity, childRules });
			}
		}
		if (targets.count() == 0)
			targets.add(new Object[] { entity, queryRules });
		int deleted = 0;
		for (int i = 0; i < targets.count(); i++) {
			entity = (String) ((Object[]) targets.get(i))[0];
			QueryRules targetRules = (QueryRules) ((Object[]) targets.get(i))[1];
			QueryRules rules;
			if (targetRules == null)
				rules = new QueryRules();
			else
				rules = targetRules.copy();
			// This is the soft delete: state 0 and lversion 0, with the row left in the table.
			Hashtable values = new Hashtable();
			values.put("state", "0");
			values.put("lversion", "0");
			// records already known to the server (oversion != 0) are only marked as deleted
			ColumnRule syncedRule = new ColumnRule("oversion", ComparisonType.NOT_EQUAL, "0");
			// With no dirty keys, only synced rows are soft-deleted here and local-only rows are
			// removed below; with dirty keys, every matching row is soft-deleted.
			if (!hasDirtyKeys())
				rules.add(syncedRule);
			deleted += updateWhere(entity, values, rules);
			if (!hasDirtyKeys()) {
				String parentEntity = getDisplayName(entity);
				if (StringUtils.isNullOrEmpty(parentEntity)) {
					// Flipping the rule that is already inside rules turns the same query into
					// oversion = 0, which selects rows the server has never seen. For example,
					// with 2 synced rows and 1 local row, updateWhere adds 2 and deleteInternal
					// adds 1 when deleteRows reports the rows it removed.
					syncedRule.setComparison(ComparisonType.EQUAL);
					rules.addEqual("state", "1");
					deleted += deleteInternal(entity, rules);
				} else {
					// For an inherited target, local child rows are found with the parent filters
					// switched off, then removed together with their parent rows by code.
					QueryRules localRules;
					if (targetRules == null)
						localRules = new QueryRules();
					else
						localRules = targetRules.copy();
					String relatedKey = getRelatedKey(entity);
					deactivateFilters(parentEntity, getAttributes(parentEntity), relatedKey, localRules);
					localRules.addEqual("oversion", "0");
					localRules.addEqual("state", "1");
					localRules.setFieldNames(new String[] { relatedKey });
					Sequence localRecords = readRecords(entity, localRules);
					if (localRecords.count() > 0) {
						deleteInternal(entity, localRules);
						QueryRules parentRules;
						if (targetRules == null)
							parentRules = new QueryRules();
						else
							parentRules = targetRules.copy();
						Sequence parentCodes = new ArrayList();
						for (int j = 0; j < localRecords.count(); j++)
							parentCodes.add(((Dictionary2) localRecords.get(j)).get(relatedKey));
						parentRules.removeFilter("code", ComparisonType.EQUAL);
						parentRules.add("code", ComparisonType.IN, parentCodes);
						parentRules.addEqual("state", "1");
						deleteInternal(parentEntity, parentRules);
					}
					deleted += localRecords.count();
				}
			}
		}
		Logger.debug(log, "Deleting {0} records from entity {1}", new Object[] { new Integer(deleted), entity });
		return deleted;
	}

	/**
	 * Each element of indexes is a list of columns. For entity Order, prefix "u" and the third
	 * list, the name is ix_Order_u2, or ix_Order_2 without a prefix. The first failure stops the
	 * remaining indexes.
	 */
	public void createIndexes(String entity, Sequence indexes, String prefix) {
		AbstractDatabase db = null;
		try {
			db = getConnection(entity);
			for (int i = 0; i < indexes.count(); i++) {
				Sequence columns = (Sequence) indexes.get(i);
				String indexName = (prefix == null
						? StringUtils.format("ix_{0}_{1}", new Object[] { entity, new Integer(i) })
						: StringUtils.format("ix_{0}_{1}{2}", new Object[] { entity, prefix, new Integer(i) }));
				db.createIndex(entity, indexName, false, new Hashtable(), columns, new ArrayList(), this);
			}
		} catch (Exception exception) {
			Logger.error(log, "Create indexes failed - " + entity, exception);
		} finally {
			onConnectionClosed(db);
		}
	}

	public void createIndexesFor(String entity, Sequence indexes) {
		createIndexes(entity, indexes, null);
	}

	/**
	 * Returns null on a database error.
	 */
	protected Sequence readRecords(String entity, QueryRules queryRules) {
		AbstractDatabase db = getConnection(entity);
		try {
			return db.select(entity, queryRules, this);
		} catch (Exception exception) {
			Logger.error(log, "Error reading - connection='" + db + "' entity='" + entity + "' rules='" + queryRules
					+ "' session='" + kernel, exception);
		} finally {
			onConnectionClosed(db);
		}
		return null;
	}

	protected int deleteInternal(String entity, QueryRules queryRules) {
		AbstractDatabase db = null;
		try {
			db = getConnection(entity);
			return db.deleteRows(entity, queryRules, this);
		} catch (Exception exception) {
			Logger.error(log, "internalDelete - connection='" + db + "'", exception);
		} finally {
			onConnectionClosed(db);
		}
		return -1;
	}

	/**
	 * Builds the file path as the base path plus code, a dot and name; for example, code
	 * L000000042 and name scan.pdf give L000000042.scan.pdf in the account folder. Returns null
	 * for a null map, an empty code or name, or a path that resolves outside that folder.
	 */
	@Override
	public String formatCode(Dictionary2 attachment) {
		String path;
		if (attachment == null)
			path = null;
		else {
			String code = (String) attachment.get("code");
			String name = (String) attachment.get("name");
			String basePath = LoginSession.accountAttachmentsPath(kernel);
			path = (StringUtils.isNullOrEmpty(code) || StringUtils.isNullOrEmpty(name) ? null
					: (String.format("%s%s.%s", basePath, code, name)));
			if (path != null && !isInsideFolder(basePath, path))
				path = null;
		}
		return path;
	}

	/**
	 * Compares canonical paths, so "..", links and relative segments are resolved first. The base
	 * gets a trailing separator only when the given one ended with a separator or was empty, in
	 * which case the working directory is used. The target must be strictly longer than the base,
	 * so the folder itself is rejected, and an IOException rejects the path.
	 */
	private static boolean isInsideFolder(String basePath, String path) {
		try {
			boolean folderPrefix = StringUtils.isNullOrEmpty(basePath) || basePath.endsWith("/")
					|| basePath.endsWith(File.separator);
			String base = new File(StringUtils.isNullOrEmpty(basePath) ? "." : basePath).getCanonicalPath();
			if (folderPrefix && !base.endsWith(File.separator))
				base = base + File.separator;
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException exception) {
			return false;
		}
	}

	@Override
	public Dictionary2 addAttachment(Dictionary2 attachment) {
		// Calls the parent class's createAttachment with remote set, skipping this class's
		// override.
		return super.createAttachment(attachment, true);
	}

	/**
	 * With the static database enabled, entities for which AccessFlags.hasFlag64 is true on the
	 * control value of their model node go to the static database, and all others go to the user
	 * one.
	 */
	protected AbstractDatabase getConnection(String entity) {
		return (!useStaticDatabase ? getUserDatabase()
				: (!AccessFlags.hasFlag64(model.findNode("E", getEntityCode(entity)).data.get("control"))
						? getUserDatabase() : getStaticDatabase()));
	}

	/**
	 * Reads parentAttribute from getEntityInfo, which is the child's link key to its parent row;
	 * null for entities with no info.
	 */
	@Override
	public String getRelatedKey(String entity) {
		Dictionary2 info = getEntityInfo(entity);
		return info == null ? null : (String) info.get("parentAttribute");
	}

	/**
	 * Despite its name, this returns parentEntity from getEntityInfo, which is the entity this one
	 * inherits from; null for entities with no info.
	 */
	@Override
	public String getDisplayName(String entity) {
		Dictionary2 info = getEntityInfo(entity);
		return info == null ? null : (String) info.get("parentEntity");
	}

	/**
	 * Deletes the file first and logs a failure, then deletes the row through deleteWhere, so it
	 * follows that method's soft or hard delete rules.
	 */
	@Override
	public void deleteAttachment(String code) {
		if (!StringUtils.isNullOrEmpty(code)) {
			Sequence records = findByField("attachment", "code", code, 1);
			if (records != null && records.count() != 0) {
				String path = formatCode((Dictionary2) records.get(0));
				if (!FileAccess.delete(path))
					Logger.error(log, String.format("Error deleting attachment file (%s).", path));
				QueryRules queryRules = new QueryRules();
				queryRules.addEqual("code", code);
				deleteWhere("attachment", queryRules);
			}
		}
	}

	/**
	 * Returns the Checklist item with the given code followed by all its descendants
	 * breadth-first, with siblings in ascending order. Returns null when the item is absent or its
	 * lock is not true. For example, root A with children B and C, where B has child D, gives A,
	 * B, C, D.
	 */
	@Override
	public Sequence listValues(String code) {
		QueryRules queryRules = new QueryRules();
		queryRules.addOrderAscending("order");
		Sequence items = findWhere("Checklist", queryRules);
		Hashtable childrenByParent = new Hashtable();
		Hashtable itemsByCode = new Hashtable();
		for (int i = 0; i < items.count(); i++) {
			Dictionary2 item = (Dictionary2) items.get(i);
			itemsByCode.put(item.get("code"), item);
			if (item.get("parent") != null) {
				Sequence children = (Sequence) childrenByParent.get(item.get("parent"));
				if (children == null) {
					children = new ArrayList();
					childrenByParent.put(item.get("parent"), children);
				}
				children.add(item);
			}
		}
		Dictionary2 item = (Dictionary2) itemsByCode.get(code);
		if (item == null || !ValueUtils.toBoolean(item.get("lock")))
			return null;
		ArrayList result = new ArrayList();
		ObjectQueue pending = new ObjectQueue();
		pending.enqueue(item);
		while (pending.count() > 0) {
			item = (Dictionary2) pending.dequeue();
			result.add(item);
			Sequence children = (Sequence) childrenByParent.get(item.get("code"));
			if (children != null) {
				for (int i = 0; i < children.count(); i++)
					pending.enqueue(children.get(i));
			}
		}
		return result;
	}

	public boolean tableExists(String entity) {
		AbstractDatabase db = null;
		try {
			db = getConnection(entity);
			return db.tableExists(entity, this);
		} catch (Exception exception) {
			Logger.error(log, "Problem detecting if table exists for entity " + entity, exception);
			return false;
		} finally {
			onConnectionClosed(db);
		}
	}

	public void dropTable(String entity) {
		AbstractDatabase db = null;
		try {
			db = getConnection(entity);
			if (db.tableExists(entity, this))
				db.dropTable(entity, this);
		} catch (Exception exception) {
			Logger.error(log, "Drop table failed - " + entity, exception);
		} finally {
			onConnectionClosed(db);
		}
	}

	/**
	 * Turns the entity's model properties into a name-to-value map, cached per model and entity;
	 * an entity without properties gives null.
	 */
	public Dictionary2 getEntityInfo(String entity) {
		Dictionary2 info = null;
		if (model != null) {
			String cacheKey = model.getCode() + entity;
			if (!entityInfoCache.contains(cacheKey)) {
				String entityCode = getEntityCode(entity);
				Sequence properties = model.getEntityProperties(entityCode, kernel);
				if (properties.count() > 0) {
					info = new Hashtable(properties.count());
					for (int i = 0; i < properties.count(); i++) {
						Dictionary2 property = (Dictionary2) properties.get(i);
						info.put(property.get("name"), property.get("value"));
					}
				}
				entityInfoCache.put(cacheKey, info);
			}
			info = (Dictionary2) entityInfoCache.get(cacheKey);
		}
		return info;
	}

	/**
	 * Lists the entities whose parent entity is this one, cached per model; returns null when
	 * there are none or no model.
	 */
	public Sequence getChildEntities(String entity) {
		Sequence children;
		if (model != null) {
			String cacheKey = model.getCode() + entity;
			if (!childEntitiesCache.contains(cacheKey)) {
				ArrayList names = new ArrayList();
				Sequence entities = model.getAllEntities(kernel);
				for (int i = 0; i < entities.count(); i++) {
					Dictionary2 candidate = (Dictionary2) entities.get(i);
					if (StringUtils.areEqual(getDisplayName((String) candidate.get("name")), entity))
						names.add(candidate.get("name"));
				}
				ArrayList cached = names.count() == 0 ? null : names;
				childEntitiesCache.put(cacheKey, cached);
			}
			children = (Sequence) childEntitiesCache.get(cacheKey);
		} else
			children = null;
		return children;
	}

	/**
	 * Maps an entity name to its model code through a table built once per model code from all
	 * entities; returns null for an unknown name.
	 */
	public String getEntityCode(String entity) {
		Dictionary2 codes = (Dictionary2) tableNameCache.get(model.getCode());
		if (codes == null) {
			codes = new Hashtable();
			Sequence entities = model.getAllEntities(kernel);
			for (int i = 0; i < entities.count(); i++) {
				Dictionary2 candidate = (Dictionary2) entities.get(i);
				codes.put(candidate.get("name"), candidate.get("code"));
			}
			tableNameCache.put(model.getCode(), codes);
		}
		return (String) codes.get(entity);
	}

	/**
	 * Returns an attribute-name-to-type map, cached per model and entity; without a model, the
	 * database's column types are used instead.
	 */
	public Dictionary2 getAttributeTypes(String entity) {
		String cacheKey;
		if (model != null)
			cacheKey = model.getCode() + entity;
		else
			cacheKey = entity;
		if (attributeTypeCache.get(cacheKey) == null) {
			if (model == null) {
				Logger.warn(log, "Get type of attributes of entity {0} using column types.", entity);
				AbstractDatabase db = null;
				try {
					db = getConnection(entity);
					attributeTypeCache.put(cacheKey, db.getColumnTypes(entity, this));
				} catch (Exception exception) {
					// the types stay uncached
				} finally {
					onConnectionClosed(db);
				}
			} else {
				String entityCode = getEntityCode(entity);
				Dictionary2 types = new Hashtable();
				Sequence attributes = model.getLinkedEntities(entityCode, kernel);
				for (int i = 0; i < attributes.count(); i++) {
					Dictionary2 attribute = (Dictionary2) attributes.get(i);
					types.put(attribute.get("name"), attribute.get("type"));
				}
				attributeTypeCache.put(cacheKey, types);
			}
		}
		return (Dictionary2) attributeTypeCache.get(cacheKey);
	}

	public Sequence getAttributes(String entity) {
		Sequence attributes = null;
		if (model != null) {
			String entityCode = getEntityCode(entity);
			if (!StringUtils.isNullOrEmpty(entityCode))
				attributes = model.getLinkedEntities(entityCode, kernel);
		}
		return attributes;
	}

	/**
	 * For example, "Sales" selects Sales.db3 and Sales_S.db3 for the next open; an empty name just
	 * opens the current databases.
	 */
	public boolean setDatabaseNamesFor(String name) {
		return (!StringUtils.isNullOrEmpty(name) ? setDatabaseNames(name, name + "_S") : openDatabases());
	}

	/**
	 * Messages also go to the session's connection log when a session exists.
	 */
	@Override
	public void logMessage(String message) {
		super.logMessage(message);
		if (session != null)
			session.addConnectionLog(message);
	}

	/**
	 * Serves the local row, with bytes read from its file, when both the row and the file exist.
	 * Otherwise, with download set, the attachment is fetched through the parent class, given
	 * oversion "1" when it has none so the local row counts as synced, and saved locally; without
	 * download the result is null.
	 */
	@Override
	public Dictionary2 readAttachment(String code, boolean download) {
		Dictionary2 result = null;
		boolean fileExists = false;
		if (StringUtils.isNullOrEmpty(code))
			result = null;
		else {
			Sequence records = findByField("attachment", "code", code, 1);
			boolean found = records != null && records.count() != 0;
			Dictionary2 record = null;
			if (found) {
				record = (Dictionary2) records.get(0);
				fileExists = FileAccess.isFile(formatCode(record));
			}
			if (!found || !fileExists) {
				if (download) {
					result = super.readAttachment(code, true);
					if (result != null) {
						Dictionary2 copy = new Hashtable(result);
						if (copy.get("oversion") == null)
							copy.put("oversion", "1");
						result = saveAttachmentRecord(copy);
					}
				} else
					result = null;
			} else {
				result = new Hashtable(record);
				result.put("data", FileAccess.readBytes(formatCode(record)));
			}
		}
		return result;
	}
}
