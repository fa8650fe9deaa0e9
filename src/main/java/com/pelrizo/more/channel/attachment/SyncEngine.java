/*
 * Adapts the generic EntitySynchronizer to this application's store. It supplies the version
 * columns, the setting rows that keep per-entity remote sync dates and the session id, and the
 * entities to sync, taken from the context's numbered entity.N variables. Before syncing, prepare
 * collects local attachments not yet sent. prepareEntity then finds entity rows that reference
 * them and either uploads each attachment, re-keying the attachment row and the referencing column
 * to the server's code, or deletes it. exchange sends requests through the context, marking the
 * channel's store dirty until a call succeeds. After UserSetting rows arrive, the user's settings
 * can be reloaded.
 */
package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.model.java.AccessFlags;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.SortColumn;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.Variables;
import com.pelrizo.more.util.java.query.EntitySynchronizer;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class SyncEngine extends EntitySynchronizer
	{
	/**
	 * Pending local attachments by code, filled by prepare; null when attachment sync is off.
	 */
	protected Dictionary2 attachmentsByCode;

	protected KernelChannel context;
	protected FlowForm channel;
	protected QueryEngine storage;

	public SyncEngine(FlowForm channel, QueryEngine storage)
		{
		this.channel = channel;
		this.storage = storage;
		context = channel.getContext();
		}

	@Override
	@SuppressWarnings("unchecked")
	protected ServiceResponse exchange(Sequence requests)
		{
		Dictionary2 param = new Hashtable();
		param.put("requests", requests);

		((EntityStore)getStore()).setDirty(channel.getCode(), true);
		boolean showError = ValueUtils.toBoolean(context.getObject("showError"), true);
		// The store is marked dirty for this channel's code before the call and cleared only on
		// success, so a failed exchange leaves it dirty; showError defaults to true when unset.
		ServiceResponse result = context.invoke(param, -1, showError);
		if( result.isSuccess() )
			((EntityStore)getStore()).setDirty(channel.getCode(), false);

		return(result);
		}

	@Override
	protected void applySync(QueryEngine store, String entityName, Dictionary2 row, Sequence columns, boolean move)
		{
		// The store must be an EntityChannel, since attachment reads, uploads and deletes go
		// through it.
		EntityChannel store2 = (EntityChannel)store;
		for(int i = 0;i < columns.count();i++)
			{
			String column = (String)columns.get(i);
			String code = (String)row.get(column);
			// move is true for rows in state 0 (see prepareEntity): their pending attachments are
			// deleted, while other rows upload them.
			if( !move )
				{
				// Only codes in the pending set are handled; a column whose attachment can't be
				// read locally is skipped.
				if( attachmentsByCode.get(code) != null )
					{
					Dictionary2 attachment = store2.readAttachment(code, false);
					if( attachment == null )
						continue;

					// The local file name is computed from the old code before upload, so the file
					// can be moved to the new code's name afterwards.
					String oldName = store2.formatCode(attachment);

					// The attachment takes the row's orgunit only when it has none itself.
					if( !attachment.contains("orgunit") && row.contains("orgunit") )
						attachment.put("orgunit", row.get("orgunit"));

					Dictionary2 newAttachment = store2.addAttachment(attachment);
					if( newAttachment != null )
						{
						// Copied so the name can be set without changing the returned dictionary.
						newAttachment = new Hashtable(newAttachment);
						newAttachment.put("name", attachment.get("name"));

						QueryRules q = new QueryRules();
						q.addEqual("code", code);

						Dictionary2 x = new Hashtable();
						x.put("code", newAttachment.get("code"));
						x.put("oversion", "1");

						// The local attachment row takes the new code with oversion 1, then the
						// owning entity row's column is pointed at the new code.
						store2.updateWhere("attachment", x, q);

						q = new QueryRules();
						q.addEqual("code", row.get("code"));

						x = new Hashtable();
						x.put(column, newAttachment.get("code"));

						store2.updateWhere(entityName, x, q);

						String newName = store2.formatCode(newAttachment);
						// A failed file move is only logged; the rows stay re-keyed.
						if( ( oldName != null ) && ( newName != null ) && !FileAccess.moveFile(oldName, newName) )
							Logger.warn(SyncChannel.log, String.format("Attachments sync: move file failed for attachment '%s' -> '%s'", code, newAttachment.get("code")));
						}
					}
				}
			else
				if( attachmentsByCode.get(code) != null )
					store2.deleteAttachment(code);
			}
		}

	@Override
	@SuppressWarnings({"unchecked", "unused"})
	protected void writeRecords(String entityName, TableData table, boolean allRecords, Dictionary2 entityChanges)
		{
		super.writeRecords(entityName, table, allRecords, entityChanges);
		// Reload only when UserSetting rows arrived and the flow value updateUserSettings is true.
		if( "UserSetting".equals(entityName) && ( table.count() > 0 ) && ValueUtils.toBoolean(context.flow.getFlowValue("updateUserSettings", null)) )
			{
			// Filters UserSetting rows by userCode, matching against null and against the current
			// user.
			FilterList f = new FilterList(1);
			f.addEqual("userCode", null);
			f.addEqual("userCode", context.getSink().getUser());

			QueryRules q = new QueryRules();
			q.add(f);

			Sequence rows = storage.findWhere("UserSetting", q);
			Dictionary2 params = new Hashtable();
			// Rows without a name are skipped; for a repeated name, the later row's value wins.
			for(int i = 0;i < rows.count();i++)
				{
				Dictionary2 row = (Dictionary2)rows.get(i);
				if( row.get("name") != null )
					params.put(row.get("name"), row.get("value"));
				}

			// Settings are written back and then read again, so the session picks up the merged
			// values.
			if( params.count() > 0 )
				{
				LoginSession.writeUserSettings((EntityStore)storage, params);
				LoginSession.readUserSettings((EntityStore)storage);
				}
			}
		}

	@Override
	protected boolean tryDeleteRecord(String entityName, Dictionary2 server, Dictionary2 client)
		{
		// Deletions are never applied through this hook.
		return(false);
		}

	@Override
	protected String getServerVersionColumn()
		{
		// The server's version lives in lversion, matching the version fields set on every new
		// setting row here.
		return("lversion");
		}

	@Override
	protected String getClientVersionColumn()
		{
		// The local version lives in oversion.
		return("oversion");
		}

	@Override
	protected QueryEngine createStore()
		{
		// No new store is made; the one given to the constructor is returned.
		return(storage);
		}

	@Override
	@SuppressWarnings({"unchecked", "cast"})
	protected Sequence getEntityDefinitions()
		{
		// The global syncSession row plus one syncRemoteDate|<entity> row per entity are looked
		// up.
		Sequence names = new ArrayList();
		names.add("syncSession");

		Sequence names2 = new ArrayList();
		Sequence entities = context.getFlowModel().getAllEntities(context.getSink());
		for(int i = 0;i < entities.count();i++)
			{
			Dictionary2 entity = (Dictionary2)entities.get(i);
			// Entities without control flag 64 keep their date in setting, those with it in
			// staticSetting.
			if( !AccessFlags.hasFlag64(entity.get("control")) )
				names.add("syncRemoteDate|" + entity.get("name"));
			else
				names2.add("syncRemoteDate|" + entity.get("name"));
			}

		QueryRules q = new QueryRules();
		q.addEqual("type", "synccontrol");
		q.setFields(new ArrayList(new String[]{"id", "name", "value"}));

		q.add("name", ComparisonType.IN, names);

		Sequence result = getStore().findWhere("setting", q);
		// The same query is reused with only the name IN filter swapped, and both results are
		// joined into one list.
		q.removeFilter("name", ComparisonType.IN);
		q.add("name", ComparisonType.IN, names2);

		Sequence result2 = getStore().findWhere("staticSetting", q);
		for(int i = 0;i < result2.count();i++)
			result.add(result2.get(i));

		return(result);
		}

	@Override
	protected Sequence getPendingEntities()
		{
		// Variables named entity.<n> hold an entity name; e.g. entity.3 = Customer gives sync code
		// 3, and flow.3, name.3.0, ... and namesException.3 are then read with that code.
		String prefix = String.format("%s.", "entity");

		Sequence entities = new ArrayList();

		Variables attrs = context.getVariables();
		Enumeration keys = attrs.keys();
		while( keys.hasMoreElements() )
			{
			String key = (String)keys.nextElement();
			if( key.startsWith(prefix) )
				{
				Sequence codes1 = new ArrayList(StringUtils.split(key, new char[]{'.'}));

				String entityName = (String)attrs.get(key);
				// When extraByEntity has entries, only entities listed there are kept; an empty
				// map keeps all.
				if( ( extraByEntity.get(entityName) == null ) && ( extraByEntity.count() > 0 ) )
					continue;

				int syncCode = ValueUtils.toInt(codes1.get(1));
				Dictionary2 entity = new Hashtable();
				entity.put("key", syncCode);
				entity.put("entity", entityName);
				entity.put(String.format("deleteAfterSync.%d", syncCode), false);
				entity.put(String.format("serverToClient.%d", syncCode), true);
				entity.put(String.format("clientToServer.%d", syncCode), true);
				entity.put("flow", context.getStringValue(String.format("flow.%d", syncCode)));
				// sync.limit defaults to -1 when unset.
				entity.put("limit", Settings.getInt("sync.limit", -1));

				Sequence names = new ArrayList();
				// Column names come from name.<code>.0, name.<code>.1, ... up to the first gap;
				// with none, all the entity's columns from the store are used.
				for(int i2 = 0; context.getObject(String.format("name.%d.%d", syncCode, i2)) != null; i2++)
					names.add(context.getObject(String.format("name.%d.%d", syncCode, i2)));

				if( names.count() == 0 )
					names = ((EntityStore)getStore()).getColumns(entityName);

				if( context.getStringValue(String.format("namesException.%d", syncCode)) != null )
					{
					// The exception list may be separated by commas or semicolons; each listed
					// column is removed from names.
					Sequence names0 = new ArrayList(StringUtils.split(context.getStringValue(String.format("namesException.%d", syncCode)), new char[]{',', ';'}));
					for(int i2 = 0; i2 < names0.count(); i2++) names.remove(names0.get(i2));
					}

				entity.put("names", names);
				entities.add(entity);
				}
			}

		// Entities are sorted on their sync code.
		entities = DataUtil.sortRowsDefault(entities, new ArrayList(new Object[]{new SortColumn("key", true)}));
		return(entities);
		}

	@Override
	protected String getEntityTable()
		{
		return("setting");
		}

	@Override
	protected String getDetailEntityTable()
		{
		return("staticSetting");
		}

	@Override
	protected boolean prepare()
		{
		boolean result = false;
		// With attachments disabled or sync.attachments false, preparation succeeds with no
		// attachment work.
		if( channel.isAttachmentsEnabled() && Settings.getBoolean("sync.attachments", true) )
			{
			attachmentsByCode = new Hashtable();
			QueryRules q = new QueryRules();

			// Collects attachments with oversion 0 and state 0, keyed by code.
			FilterList f = new FilterList(1);
			f.addEqual("oversion", "0");
			f.addEqual("state", "0");

			q.add(f);

			Sequence rows = getStore().findWhere("attachment", q);
			if( ( rows != null ) && ( rows.count() > 0 ) )
				{
				for(int i = 0;i < rows.count();i++)
					{
					Dictionary2 row = (Dictionary2)rows.get(i);
					String code = (String)row.get("code");
					attachmentsByCode.put(code, row);
					}
				// Returns true only when such attachments exist; an empty result leaves result
				// false.
				result = true;
				}
			}
		else
			result = true;

		return(result);
		}

	@Override
	@SuppressWarnings("unchecked")
	protected Dictionary2 getChangesSince(String entityName, String now, Dictionary2 extra)
		{
		Dictionary2 sNew = new Hashtable();
		// Builds the change to the syncRemoteDate|<entity> row: a full new row when none exists,
		// only id and value when the stored value differs from now, or an empty dictionary when it
		// already equals now.
		Dictionary2 sOld = (Dictionary2)extra.get(String.format("syncRemoteDate|%s", entityName));

		if( sOld == null )
			{
			sNew.put("oversion", "1");
			sNew.put("lversion", "1");
			sNew.put("name", String.format("syncRemoteDate|%s", entityName));
			sNew.put("value", now);
			sNew.put("type", "synccontrol");
			}
		else
			if( !now.equals(sOld.get("value")) )
				{
				sNew.put("id", sOld.get("id"));
				sNew.put("value", now);
				}

		return(sNew);
		}

	@Override
	@SuppressWarnings("unchecked")
	protected Dictionary2 getChangesUntil(String entityName, String now, Dictionary2 extra)
		{
		Dictionary2 sNew = null;
		// Without sync.storesynclocaldate this returns null; with it, an existing
		// syncLocalDate|<entity> row in extra is updated in place, otherwise a new row is built.
		if( Settings.getBoolean("sync.storesynclocaldate", false) )
			{
			sNew = (Dictionary2)extra.get(String.format("syncLocalDate|%s", entityName));
			if( sNew != null )
				sNew.put("value", now);
			else
				{
				sNew = new Hashtable();
				sNew.put("oversion", "1");
				sNew.put("lversion", "1");
				sNew.put("name", String.format("syncLocalDate|%s", entityName));
				sNew.put("value", now);
				sNew.put("type", "synccontrol");
				}
			}

		return(sNew);
		}

	@Override
	@SuppressWarnings({"unchecked", "cast"})
	protected String getSyncSessionId(String entityName, Dictionary2 extra)
		{
		String result = null;
		// Lookup order: the entity's own syncSession|<entity> row, then the global syncSession
		// row, then a newly generated id.
		Dictionary2 value = (Dictionary2)extra.get("syncSession|" + entityName);
		if( value != null )
			result = (String)value.get("value");

		if( StringUtils.isBlank(result) )
			{
			value = (Dictionary2)extra.get("syncSession");
			if( value != null )
				result = (String)value.get("value");
			}

		if( StringUtils.isBlank(result) )
			{
			// new session id: first 10 hex digits of the digest of time, user and sink id
			result = StringUtils.toHexString(SyncChannel.digest.digest((System.currentTimeMillis() + context.getSink().getUser() + context.getSink().getId()).getBytes()));
			result = result.substring(0, 10);
			Dictionary2 x = new Hashtable();
			x.put("name", "syncSession");
			x.put("value", result);
			x.put("type", "synccontrol");
			x.put("oversion", "1");
			x.put("lversion", "1");

			// The new id is stored as the global syncSession row and put into extra, so later
			// entities in the same run reuse it instead of generating another.
			getStore().insert("setting", x);

			extra.put("syncSession", x);
			}

		return(result);
		}

	@Override
	protected String getLastSyncDateTime(String entityName, Dictionary2 extra)
		{
		String result = null;
		// null means no remote sync date is stored for this entity yet.
		Dictionary2 value = (Dictionary2)extra.get(String.format("syncRemoteDate|%s", entityName));
		if( value != null )
			result = (String)value.get("value");

		return(result);
		}

	@Override
	protected Sequence getEntityCodes(String entityName)
		{
		return(((ModelStore)context.getFlowModel()).getReferenceAttributes(entityName));
		}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean prepareEntity(String entityName)
		{
		boolean result = true;

		// Checking the same two settings as prepare keeps this from touching attachmentsByCode
		// when prepare never created it.
		if( channel.isAttachmentsEnabled() && Settings.getBoolean("sync.attachments", true) && ( attachmentsByCode.count() != 0 ) )
			{
			Sequence columns = new ArrayList();
			EntityStore store = (EntityStore)storage;
			EntityChannel store2 = (EntityChannel)channel.getProfilerFor(store.getEntityCode(entityName));

			Sequence cols = store.getAttributes(entityName);
			if( ( cols != null ) && ( cols.count() > 0 ) )
				{
				FilterList filters = new FilterList(1);
				ArrayList codes = new ArrayList(attachmentsByCode.keys());

				for(int i = 0;i < cols.count();i++)
					{
					Dictionary2 attr = (Dictionary2)cols.get(i);
					String name = (String)attr.get("name");
					String type = (String)attr.get("type");
					String refEntity = (String)attr.get("refEntity");

					// Attachment columns are those with the first type code, or with the second
					// code when they reference the attachment entity; each gets an IN filter on
					// the pending codes.
					if( type.equals("0000000026") || ( type.equals("0000000009") && "attachment".equals(refEntity) ) )
						{
						columns.add(name);
						filters.add(new ColumnRule(name, ComparisonType.IN, codes));
						}
					}

				if( columns.count() != 0 )
					{
					QueryRules q = new QueryRules();
					// Rows in state 0 or 1 that reference a pending attachment in any such column
					// are processed; state 0 passes move true to applySync.
					q.add("state", ComparisonType.IN, new ArrayList(new String[]{"0", "1"}));
					q.add(filters);

					Sequence rows = store.findWhere(entityName, q);
					if( ( rows != null ) && ( rows.count() != 0 ) )
						for(int i = 0;i < rows.count();i++)
							{
							Dictionary2 row = (Dictionary2)rows.get(i);
							applySync(store2, entityName, row, columns, ValueUtils.toInt(row.get("state")) == 0);
							String error = context.getErrorMessage();
							// Only timeout and network errors stop the pass and return false;
							// other errors let the remaining rows continue.
							if( "TIMEOUT".equals(error) || "NETWORK".equals(error) || "NO_CONNECTIVITY".equals(error) )
								return(false);
							}
					}
				}
			}

		return(result);
		}

	@Override
	protected boolean isSecondaryEntity(String entityName)
		{
		DatabaseChannel store = (DatabaseChannel)storage;
		// An entity is secondary when its model node has control flag 64, the same flag that puts
		// its sync date in staticSetting.
		return(AccessFlags.hasFlag64(store.getModel().findNode("E", store.getEntityCode(entityName)).data.get("control")));
		}
	}
