/*
 * Runs a repeating two-way exchange of entity records between a local query store and a remote
 * service, with subclasses supplying the store, the transport and the per-entity metadata.
 * synchronize() gathers the client rows whose version columns differ and packs them with
 * per-entity options into one batch for exchange. It then hands each per-entity reply to
 * writeRecords, which sorts server rows into renames, adds, edits and deletes and applies them in
 * that order. The store is created lazily by getStore and then reused. The constructor copies the
 * subclass's version column names into the static SyncColumns fields, so every query built here
 * depends on some subclass having been constructed. Rounds repeat while any reply carries a
 * "haMais" value.
 */
package com.pelrizo.more.util.java.query;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.QueryRules;

public abstract class EntitySynchronizer {
    /**
     * Static and shared by all instances; each constructor re-reads it from the "sync.disableSend"
     * setting, which defaults to false, and when true synchronize collects no client rows.
     */
    public static boolean syncDisabled;

    private static final Logger log = new Logger();
    /**
     * Access through getStore, which creates this on first use.
     */
    protected QueryEngine store;
    /**
     * Running total of rows touched by addRecords, updateRecords and deleteRecords; nothing here
     * resets it between synchronize calls.
     */
    protected int affectedCount;

    /**
     * The version column names are written to static fields, so the most recently constructed
     * synchronizer decides them for all code that reads SyncColumns.
     */
    public EntitySynchronizer() {
        syncDisabled = Settings.getBoolean("sync.disableSend", false);
        SyncColumns.clientVersionColumn = getClientVersionColumn();
        SyncColumns.serverVersionColumn = getServerVersionColumn();
    }

    protected abstract String getClientVersionColumn();

    protected abstract String getServerVersionColumn();

    protected abstract QueryEngine createStore();

    /**
     * Each reference row is a String array of either {table, column} or {table, column,
     * secondColumn}. oldCodes and newCodes are parallel: position j maps one old code to its new
     * code. For example, reference {"orders","customerCode"} with oldCodes ["A"] and newCodes
     * ["B"] gives key ["A"], value {customerCode: "B"} and columns ["customerCode"], which are
     * passed to insertRows on the table "orders".
     */
    public static void updateReferences(String entity, Sequence oldCodes, Sequence newCodes, Sequence referenceRows, QueryEngine engine) {
        Logger.debug(log, String.format("Updating references to entity '%s'", entity));
        Logger.debug(log, String.format("Old codes: %s", oldCodes));
        Logger.debug(log, String.format("New codes: %s", newCodes));

        for (int i = 0; i < referenceRows.count(); i++) {
            // Each element of referenceRows must be a String[]; any other type fails this cast.
            Sequence reference = new ArrayList((String[]) referenceRows.get(i));
            Sequence values = new ArrayList();
            Sequence keys = new ArrayList();
            for (int j = 0; j < oldCodes.count(); j++) {
                Sequence key = new ArrayList();
                // With three elements the key pairs the old code with the entity name, in the same
                // order as the two columns added below.
                if (reference.count() > 2) {
                    key.add(oldCodes.get(j));
                    key.add(entity);
                } else
                    key.add(oldCodes.get(j));
                keys.add(key);

                Dictionary2 value = new Hashtable();
                // Reads newCodes at the same index, so newCodes must be at least as long as
                // oldCodes.
                value.put(reference.get(1), newCodes.get(j));
                values.add(value);
            }

            Sequence columns = new ArrayList();
            if (reference.count() > 2) {
                columns.add(reference.get(1));
                columns.add(reference.get(2));
            } else
                columns.add(reference.get(1));

            engine.insertRows((String) reference.get(0), values, columns, keys);
        }
    }

    protected abstract ServiceResponse exchange(Sequence toSend);

    /**
     * Lazily creates the store once; every later call returns the same instance.
     */
    protected QueryEngine getStore() {
        if (store == null)
            store = createStore();
        return store;
    }

    protected abstract void applySync(QueryEngine engine, String name, Dictionary2 item, Sequence excludedColumns, boolean deleteAfterSync);

    /**
     * Maps an entity name to the "haMais" value from the latest reply. An entity listed here skips
     * client-row gathering in the next round and sends the value back.
     */
    protected Dictionary2 extraByEntity;

    /**
     * Rewrites references to renamed codes in the tables that getEntityCodes lists for this
     * entity.
     */
    protected void updateCodes(String entity, Sequence oldCodes, Sequence newCodes) {
        updateReferences(entity, oldCodes, newCodes, getEntityCodes(entity), getStore());
    }

    /**
     * Applies one entity's server rows. A first pass finds codes for state "1" (update) and "2"
     * (add) rows that are absent from definitions and loads them from the store. A second pass
     * sorts every row into renames, adds, edits and deletes. Renames are applied first, then adds,
     * edits and deletes. The definitions map is filled in place, so when synchronize passes its
     * cached map, that map gains the loaded rows.
     */
    protected void writeRecords(String entity, TableData data, boolean deleteAfterSync, Dictionary2 definitions) {
        if (data.count() == 0)
            return;

        // An empty map stands in for null so that the lookups below need no null checks.
        if (definitions == null)
            definitions = new Hashtable();
        // Snapshot taken before the store lookup, so allByCode holds only the rows the caller
        // supplied.
        Dictionary2 allByCode = new Hashtable(definitions);
        Sequence missingCodes = new ArrayList();

        for (int i = 0; i < data.count(); i++) {
            Dictionary2 obj = (Dictionary2) data.get(i);
            String state = (String) obj.get(SyncColumns.stateColumn);

            if ("1".equals(state)) {
                // With deleteAfterSync set, these rows are deleted by code later, so no local
                // definition is needed.
                if (!deleteAfterSync) {
                    String code;
                    // The old code is preferred because the local row still carries it until the
                    // rename is applied.
                    if (obj.get(SyncKeys.syncOldCodeColumn) == null) {
                        code = (String)obj.get(SyncColumns.code);
                    } else {
                        code = ((String)obj.get(SyncKeys.syncOldCodeColumn));
                    }
                    if (!definitions.contains(code))
                        missingCodes.add(code);
                }

            } else if ("2".equals(state)) {
                if (!definitions.contains(obj.get(SyncColumns.code)))
                    missingCodes.add(obj.get(SyncColumns.code));
            }
        }
        // One query with an IN list fetches all missing codes, limited to local rows in state "1".
        if (missingCodes.count() > 0) {
            QueryRules qr = new QueryRules();
            qr.setFields(new ArrayList(new String[]{SyncColumns.idColumn, SyncColumns.code, SyncColumns.serverVersionColumn, SyncColumns.clientVersionColumn}));
            qr.add(SyncColumns.code, ComparisonType.IN, missingCodes);
            qr.addEqual(SyncColumns.stateColumn, "1");

            Sequence rows = getStore().findWhere(entity, qr);
            for (int i = 0; i < rows.count(); i++) {
                Dictionary2 row = (Dictionary2) rows.get(i);
                definitions.put(row.get(SyncColumns.code), row);
            }
        }

        Sequence oldCodes = new ArrayList();
        Sequence newCodes = new ArrayList();
        Sequence adds = new ArrayList();
        Sequence edits = new ArrayList();
        Sequence deletes = new ArrayList();
        for (int i = 0; i < data.count(); i++) {
            Dictionary2 row = (Dictionary2) data.get(i);

            //Prepara listas com os códigos antigos e os novos
            if (row.get(SyncColumns.code) != null &&
                    row.get(SyncKeys.syncOldCodeColumn) != null) {

                // Both lists grow together, so index j in oldCodes and newCodes always describes
                // the same rename.
                oldCodes.add(row.get(SyncKeys.syncOldCodeColumn));
                newCodes.add(row.get(SyncColumns.code));

                // A renamed row is rebuilt with only code, version, state and old code, so the
                // server's other columns are dropped for it.
                Dictionary2 source = row;
                row = new Hashtable();
                row.put(SyncColumns.code, source.get(SyncColumns.code));
                row.put(SyncColumns.version, source.get(SyncColumns.version));
                row.put(SyncColumns.stateColumn, source.get(SyncColumns.stateColumn));
                row.put(SyncKeys.syncOldCodeColumn, source.get(SyncKeys.syncOldCodeColumn));
            }

            Object version = row.get(SyncColumns.version);
            String syncState = (String) row.get(SyncColumns.stateColumn);

            // State "-1" is only logged; the row is not written.
            if ("-1".equals(syncState)) {
                Logger.error(log, String.format("Detected on server while synchronizing record with code %s/%s on entity %s", row.get(SyncKeys.syncOldCodeColumn), row.get(SyncColumns.code), entity));

            } else if ("0".equals(syncState)) {
                deletes.add(row.get(SyncColumns.code));

            } else if ("1".equals(syncState)) {
                if (deleteAfterSync) {
                    // The old code is used when present because the local row has not been
                    // renamed.
                    deletes.add(row.get(SyncKeys.syncOldCodeColumn) != null ? row.get(SyncKeys.syncOldCodeColumn) : row.get(SyncColumns.code));
                    continue;
                }

                //Normalização de versão
                row.remove(SyncColumns.version);
                // Writing the server version into both columns makes them equal, and synchronize
                // collects as pending only rows whose server and client version columns differ.
                row.put(SyncColumns.serverVersionColumn, version);
                row.put(SyncColumns.clientVersionColumn, version);

                //Caso a linha tenha sido alterada, é recuperado o código antigo.
                String code = row.get(SyncKeys.syncOldCodeColumn) == null ?
                        (String) row.get(SyncColumns.code) :
                        (String) row.get(SyncKeys.syncOldCodeColumn);

                // Removed so that the old code is not written as a column.
                row.remove(SyncKeys.syncOldCodeColumn);

                // Looked up by old code, matching the key used in the first pass.
                Dictionary2 current = (Dictionary2) definitions.get(code);

                if (current == null) {
                    // When tryDeleteRecord returns true the row is neither added nor edited;
                    // otherwise the update falls back to an insert.
                    boolean deleted = tryDeleteRecord(entity, row, allByCode);
                    if (deleted)
                        Logger.warn(log, String.format("Record %s is now deleted. It will be synced next time.", row.get(SyncColumns.code)));
                    else {
                        Logger.warn(log, "Trying to update not existing record. The record will be added.");
                        adds.add(row);
                    }
                } else {
                    // Copies the local id so that updateRecords targets the existing row.
                    row.put(SyncColumns.idColumn, current.get(SyncColumns.idColumn));
                    edits.add(row);
                }

            } else if ("2".equals(syncState)) {
                //Normalização de versão
                row.remove(SyncColumns.version);
                row.remove(SyncKeys.syncOldCodeColumn);
                row.put(SyncColumns.serverVersionColumn, version);
                row.put(SyncColumns.clientVersionColumn, version);
                // Added rows are stored with state "1".
                row.put(SyncColumns.stateColumn, "1");

                // An add whose code already exists locally becomes an edit that carries the
                // existing id.
                if (definitions.get(row.get(SyncColumns.code)) == null) {
                    adds.add(row);
                } else {
                    Logger.warn(log, String.format("Trying to add an existing record. The record will be updated. Code: %s", row.get(SyncColumns.code)));
                    row.put(SyncColumns.idColumn, ((Dictionary2) definitions.get(row.get(SyncColumns.code))).get(SyncColumns.idColumn));
                    edits.add(row);
                }

            } else {
                // Rows with any other state are logged and skipped.
                Logger.error(log, String.format("Unknown sync state for record with code %s/%s on entity %s", row.get(SyncKeys.syncOldCodeColumn), row.get(SyncColumns.code), entity));
            }
        }

        // Code renames run before adds, edits and deletes.
        if (oldCodes.count() > 0) {
            updateCodes(entity, oldCodes, newCodes);
        }

        if (adds.count() > 0) {
            addRecords(entity, adds, allByCode);
        }

        if (edits.count() > 0) {
            updateRecords(entity, edits, allByCode);
        }

        if (deletes.count() > 0) {
            deleteRecords(entity, deletes, allByCode);
        }

        // The count logged is the number of incoming rows, not the number written.
        Logger.info(log, String.format("Written records for entity %s(%d)", entity, data.count()));
    }

    protected abstract boolean tryDeleteRecord(String entity, Dictionary2 definitions, Dictionary2 allByCode);

    protected abstract Sequence getEntityDefinitions();

    protected abstract Sequence getPendingEntities();

    protected abstract String getEntityTable();

    protected abstract String getDetailEntityTable();

    protected abstract boolean prepare();

    /**
     * Returns true when a round has nothing to send or when no reply asks for more. Returns false
     * when prepareEntity fails, when the exchange fails, or when any per-entity reply fails. The
     * result of prepare() is ignored.
     */
    public boolean synchronize() {
        // Cleared so that a new run starts without continuation markers.
        extraByEntity = new Hashtable();
        prepare();

        Sequence allEntities = getEntityDefinitions();
        Dictionary2 byName = new Hashtable();
        // Indexes entity definitions by their name column for the session id, last sync time and
        // change lookups.
        for (int i = 0; i < allEntities.count(); i++) {
            Dictionary2 entity = (Dictionary2) allEntities.get(i);
            byName.put(entity.get(SyncColumns.name), entity);
        }

        // Holds, per entity, the client rows sent keyed by code. It is used to bump versions after
        // a timeout and is passed to writeRecords as definitions.
        Dictionary2 clientCodesByEntity = new Hashtable();

        while (true) {
            Sequence pending = getPendingEntities();
            Sequence clientToServerList = new ArrayList();
            // Kept parallel to clientToServerList; reply results are matched to these entries by
            // position.
            Sequence sentPending = new ArrayList();

            for (int i = 0; i < pending.count(); i++) {
                Dictionary2 toSync = (Dictionary2) pending.get(i);
                String entity = (String) toSync.get(SyncKeys.entityColumn);
                // Both direction flags default to true when absent.
                boolean serverToClient = ValueUtils.toBoolean(toSync.get("serverToClient"), true);
                boolean clientToServer = ValueUtils.toBoolean(toSync.get("clientToServer"), true);
                String flow = (String) toSync.get("flow");
                Sequence columnNames = (Sequence) toSync.get("names");
                TableData data = new TableData();

                Dictionary2 recordsByCode = null;

                // Client rows are gathered only when the entity sends to the server, sending is
                // enabled, and no continuation is pending; otherwise data goes out empty.
                if (clientToServer && !syncDisabled && extraByEntity.get(entity) == null) {

                    if (!prepareEntity(entity))
                        return false;

                    QueryRules qr = new QueryRules();
                    qr.add(SyncColumns.serverVersionColumn, ComparisonType.NOT_EQUAL, SyncColumns.clientVersionColumn);
                    // Pending rows are those in state "0" or "1" whose version columns differ.
                    qr.add(SyncColumns.stateColumn, ComparisonType.IN, new ArrayList(new String[]{"0", "1"}));

                    Sequence records = queryRecords(entity, qr);

                    // An entity with no pending rows and no server-to-client flow is left out of
                    // this round.
                    if (records.count() != 0 || serverToClient) {
                        Logger.debug(log, String.format("CLIENT -> SERVER : '%s' (%d)", entity, records.count()));

                        recordsByCode = new Hashtable();

                        for (int j = 0; j < records.count(); j++) {
                            Dictionary2 row = (Dictionary2) records.get(j);
                            recordsByCode.put(row.get(SyncColumns.code), row);

                            String version = (String) row.get(SyncColumns.clientVersionColumn);
                            String state = (String) row.get(SyncColumns.stateColumn);

                            // An update whose client version is neither "0" nor "-1" is sent as
                            // state "3"; for example, state "1" with version "4" becomes "3",
                            // while version "0" keeps "1".
                            if ("1".equals(state) && !"0".equals(version) && !"-1".equals(version))
                                state = "3";

                            Dictionary2 rowData = new Hashtable();
                            // Deletes send only the code; all other states send the listed
                            // columns.
                            if ("0".equals(state))
                                rowData.put(SyncColumns.code, row.get(SyncColumns.code));
                            else {
                                for (int k = 0; k < columnNames.count(); k++) {
                                    String key = (String) columnNames.get(k);
                                    rowData.put(key, row.get(key));
                                }
                            }
                            rowData.put(SyncColumns.stateColumn, state);
                            rowData.put(SyncColumns.version, version);
                            data.add(rowData);

                        }

                        // Replaces any map cached for this entity in an earlier round.
                        clientCodesByEntity.put(entity, recordsByCode);
                        data.optimize();
                    } else
                        continue;
                }

                Dictionary2 toSend = new Hashtable();

                toSend.put(SyncKeys.entityColumn, entity);
                toSend.put("serverToClient", serverToClient);
                toSend.put("clientToServer", clientToServer);
                toSend.put("flow", flow);
                toSend.put("limit", toSync.get("limit"));
                toSend.put("names", columnNames);
                toSend.put("syncSessionId", getSyncSessionId(entity, byName));
                toSend.put("lastSyncDateTime", getLastSyncDateTime(entity, byName));
                toSend.put("data", data);

                if (extraByEntity.get(entity) != null) {
                    toSend.put("haMais", extraByEntity.get(entity));
                }

                clientToServerList.add(toSend);
                sentPending.add(toSync);
            }

            // Nothing to send ends the run successfully.
            if (clientToServerList.count() == 0)
                return true;

            ServiceResponse response = exchange(clientToServerList);
            if (!response.isSuccess()) {
                String error = response.getDescription();
                // On TIMEOUT or NETWORK, each row sent as state "3" has both version columns
                // raised by one, for example 4/4 to 5/5, and is written back to the store. Any
                // other failure returns false without changes. Entities sent with empty data leave
                // their cache untouched.
                if ("TIMEOUT".equals(error) || "NETWORK".equals(error)) {
                    // Incrementa a versão local dos registos que estavam a ser reenviados
                    for (int i = 0; i < clientToServerList.count(); i++) {
                        Dictionary2 toSync = (Dictionary2) clientToServerList.get(i);
                        String entity = (String) toSync.get(SyncKeys.entityColumn);

                        Dictionary2 cacheByCode = (Dictionary2) clientCodesByEntity.get(entity);

                        Sequence toIncVersion = new ArrayList();

                        TableData data = (TableData) toSync.get("data");
                        for (int j = 0; j < data.count(); j++) {
                            Dictionary2 row = (Dictionary2) data.get(j);
                            String act = (String) row.get(SyncColumns.stateColumn);

                            if ("3".equals(act))
                                toIncVersion.add(cacheByCode.get((String) row.get(SyncColumns.code)));
                        }

                        for (int j = 0; j < toIncVersion.count(); j++) {
                            Dictionary2 row = (Dictionary2) toIncVersion.get(j);
                            row.put(SyncColumns.serverVersionColumn, ValueUtils.toInt(row.get(SyncColumns.serverVersionColumn)) + 1);
                            row.put(SyncColumns.clientVersionColumn, ValueUtils.toInt(row.get(SyncColumns.clientVersionColumn)) + 1);
                        }

                        getStore().updateRecords(entity, toIncVersion);
                    }
                }
                return false;
            }

            // The results are positional, one per entry of sentPending.
            Sequence list = response.getResults();

            // Captured once so that every entity in this round uses the same cut-off for
            // getChangesUntil.
            String now = StringUtils.formatDateTime(DateTime.now());
            Sequence serverAdds = new ArrayList();
            Sequence serverEdits = new ArrayList();
            Sequence serverAddMasterRows = new ArrayList();
            Sequence serverEditMasterRows = new ArrayList();
            // Reset so that only this round's replies decide whether another round runs.
            extraByEntity = new Hashtable();

            for (int i = 0; i < sentPending.count(); i++) {
                ServiceResponse itemResponse = ServiceResponse.from(list.get(i));

                // The first failed item stops the run; items before it have already been written.
                if (!itemResponse.isSuccess())
                    return false;

                Dictionary2 toSync = (Dictionary2) sentPending.get(i);
                String entity = (String) toSync.get(SyncKeys.entityColumn);

                if (itemResponse.getAttributes().get("haMais") != null)
                    extraByEntity.put(entity, itemResponse.getAttributes().get("haMais"));

                // Only when a reply carries lastSyncDateTime are bookkeeping rows requested. A row
                // with an id is queued as an update and a row without one as an insert, and
                // secondary entities go to the detail table.
                String lastSyncDateTime = (String) itemResponse.getAttributes().get("lastSyncDateTime");
                if (lastSyncDateTime != null) {
                    Dictionary2 serverAdditions = getChangesSince(entity, lastSyncDateTime, byName);
                    if (serverAdditions != null && serverAdditions.count() > 0) {
                        if (serverAdditions.get(SyncColumns.idColumn) != null)
                            if (isSecondaryEntity(entity))
                                serverEditMasterRows.add(serverAdditions);
                            else
                                serverEdits.add(serverAdditions);
                        else
                        if (isSecondaryEntity(entity))
                            serverAddMasterRows.add(serverAdditions);
                        else
                            serverAdds.add(serverAdditions);
                    }

                    Dictionary2 serverByLocal = getChangesUntil(entity, now, byName);
                    if (serverByLocal != null && serverByLocal.count() > 0) {
                        if (serverByLocal.get(SyncColumns.idColumn) != null)
                            if (isSecondaryEntity(entity))
                                serverEditMasterRows.add(serverByLocal);
                            else
                                serverEdits.add(serverByLocal);
                        else if (isSecondaryEntity(entity))
                                serverAddMasterRows.add(serverByLocal);
                        else
                            serverAdds.add(serverByLocal);
                    }
                }

                // The first result is the server's TableData for this entity.
                TableData serverData = (TableData) itemResponse.getResults().get(0);
                Logger.debug(log, String.format("SERVER -> CLIENT : '%s' (%d)", entity, serverData.count()));

                // deleteAfterSync comes from the pending entry and defaults to false.
                writeRecords(entity, serverData, ValueUtils.toBoolean(toSync.get("deleteAfterSync"), false), (Dictionary2) clientCodesByEntity.get(entity));
            }

            // The bookkeeping rows are written after every entity's records have been applied.
            if (serverAdds.count() > 0) {
                getStore().insertAll(getEntityTable(), serverAdds);
            }

            if (serverEdits.count() > 0) {
                getStore().updateRecords(getEntityTable(), serverEdits);
            }

            if (serverAddMasterRows.count() > 0) {
                getStore().insertAll(getDetailEntityTable(), serverAddMasterRows);
            }

            if (serverEditMasterRows.count() > 0) {
                getStore().updateRecords(getDetailEntityTable(), serverEditMasterRows);
            }

            // Another round runs only if some reply carried "haMais".
            if (extraByEntity.count() <= 0)
                return true;
        }
    }

    protected abstract boolean prepareEntity(String entity);

    /**
     * Defaults to false; overriding this routes an entity's bookkeeping rows to
     * getDetailEntityTable.
     */
    protected boolean isSecondaryEntity(String entity) {
        return false;
    }

    protected abstract Sequence getEntityCodes(String entity);

    public int getAffectedCount() {
        return affectedCount;
    }

    /**
     * The affected count is the size of the sequence that insertAll returns; allByCode is unused
     * here but is available to overrides.
     */
    protected void addRecords(String entity, Sequence rowsToAdd, Dictionary2 allByCode) {
        int affected = getStore().insertAll(entity, rowsToAdd).count();
        affectedCount += affected;
        if (affected == 0)
            Logger.warn(log, String.format("Add failed to entity '%s'", entity));
    }

    /**
     * Deletes every row whose code is in the list with one IN query; fewer than one affected row
     * is logged as a failure.
     */
    protected void deleteRecords(String entity, Sequence codesToDelete, Dictionary2 allByCode) {
        QueryRules qr = new QueryRules();
        qr.add(SyncColumns.code, ComparisonType.IN, codesToDelete);
        int affected = getStore().deleteWhere(entity, qr);
        affectedCount += affected;
        if (affected < 1)
            Logger.warn(log, String.format("Delete failed to entity '%s'", entity));
    }

    /**
     * Adds the count returned by the store to affectedCount and logs when no row changed.
     */
    protected void updateRecords(String entity, Sequence rowsToEdit, Dictionary2 allByCode) {
        int affected = getStore().updateRecords(entity, rowsToEdit);
        affectedCount += affected;
        if (affected < 1)
            Logger.warn(log, String.format("Update failed to entity '%s'", entity));
    }

    protected abstract Dictionary2 getChangesSince(String entity, String lastSyncDateTime, Dictionary2 byName);

    protected abstract Dictionary2 getChangesUntil(String entity, String now, Dictionary2 byName);

    /**
     * Hook for filtering or reshaping the pending-row query; by default it passes the query
     * straight to the store.
     */
    protected Sequence queryRecords(String entity, QueryRules qr) {
        return getStore().findWhere(entity, qr);
    }

    protected abstract String getSyncSessionId(String name, Dictionary2 allByName);

    protected abstract String getLastSyncDateTime(String entity, Dictionary2 allByName);
}
