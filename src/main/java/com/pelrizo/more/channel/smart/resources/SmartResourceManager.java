/*
 * Resolves UI resource records from the "uiResourceDefinition" entity, using a static cache keyed
 * by request string. load clears the cache, fills it with every record indexed under both its
 * uiResourceCode and its name, then marks it loaded. Until then, queryCandidates queries the
 * database one request at a time and caches each answer. start installs one shared instance under
 * a lock. onRefresh fetches the resources ResourceManager cannot resolve, merges them into
 * ModelStore and reloads the cache. The cache and the loaded flag are static, so all instances
 * share them.
 */
package com.pelrizo.more.channel.smart.resources;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.events.SessionResourceManager;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;

public class SmartResourceManager extends SessionResourceManager {
	private static final Logger log = new Logger();
	/**
	 * Each value is a Sequence of records for one key. A lookup that matched nothing on either
	 * field stores the final query result under the request.
	 */
	private static final Dictionary2 resourceCache = new Hashtable();

	/**
	 * True only after a full fill. While true, queryCandidates answers from the cache alone and
	 * never reaches the database.
	 */
	private static boolean loaded = false;

	private MainKernel channelContext;

	protected SmartResourceManager(MainKernel channelContext, Class resourceClass, String summaryName) {
		super(resourceClass, summaryName);
		this.channelContext = channelContext;
	}

	public static void start(MainKernel channelContext, Class resourceClass, String summaryName) {
		Logger.info(log, "Starting channel smart resource manager...");
		// The lock is the static logger. An existing SmartResourceManager is kept, and the
		// arguments of later calls are ignored.
		synchronized (log) {
			if ((instance == null) || !(instance instanceof SmartResourceManager)) {
				instance = new SmartResourceManager(channelContext, resourceClass, summaryName);
			}
		}
		Logger.info(log, "Channel smart resource manager started");

	}

	public static void load(Object sessionObject, com.pelrizo.more.model.java.ModelStore model) {
		// loaded is reset before the cache is cleared, so lookups made during the refill fall back
		// to the database.
		loaded = false;
		resourceCache.clear();
		fillCache(sessionObject, model);
	}

	protected static void fillCache(Object sessionObject, com.pelrizo.more.model.java.ModelStore model) {
		DatabaseChannel channel = new EntityStore(model);
		channel.setKernel((UserSession) sessionObject);
		QueryRules query = new QueryRules();
		// Only these four fields are fetched for each record.
		query.setFieldNames(new String[] { "name", "uiResourceCode", "binaryData", "textData" });
		Sequence query2 = channel.findWhere("uiResourceDefinition", query);
		// each record is indexed both by its resource code and by its name
		for (int i = 0; i < query2.count(); i++) {
			Dictionary2 uirecord = (Dictionary2) query2.get(i);
			// A record is added under its code and again under its name. For code "c1" and name
			// "logo" it sits in two lists; if code and name are equal, the same list holds it
			// twice.
			if (uirecord.get("uiResourceCode") != null) {
				Sequence uirecordList = (Sequence) resourceCache.get(uirecord.get("uiResourceCode"));
				if (uirecordList == null) {
					uirecordList = new ArrayList();
					resourceCache.put(uirecord.get("uiResourceCode"), uirecordList);
				}
				uirecordList.add(uirecord);
			}
			if (uirecord.get("name") != null) {
				Sequence uirecordList = (Sequence) resourceCache.get(uirecord.get("name"));
				if (uirecordList == null) {
					uirecordList = new ArrayList();
					resourceCache.put(uirecord.get("name"), uirecordList);
				}
				uirecordList.add(uirecord);
			}
		}
		loaded = true;
	}

	@Override
	protected void onRefresh(Sequence updated) {
		// Collects the updated names for which ResourceManager finds no image data in this
		// session.
		Sequence toFetch = new ArrayList();
		for (int i = 0; i < updated.count(); i++)
			if (ResourceManager.getImageData((String) updated.get(i), null, this.session) == null)
				toFetch.add(updated.get(i));
		if (toFetch.count() > 0) {
			EntityChannel channel = new EntityChannel(channelContext.createMainForm(), "ResourceFetcher");
			// Both the code and the name fields are tested against the list of missing names.
			FilterList filters = new FilterList(1);
			filters.add("uiResourceCode", ComparisonType.IN, toFetch);
			filters.add("name", ComparisonType.IN, toFetch);
			QueryRules query = new QueryRules();
			query.addTerm(filters);
			query.setFieldNames(new String[] { "code", "binaryData", "uiResourceCode" });
			Sequence fetched = channel.findWhere("uiResourceDefinition", query);
			if ((fetched != null) && (fetched.count() > 0)) {
				// After merging, the cache is rebuilt from the menu model so the fetched records
				// become available to lookups.
				ModelStore.mergeUiResourceDefinitions(new TableData(fetched, false));
				this.load(this.session, channelContext.getMenu());
			}
		}
	}

	@Override
	protected Dictionary2 findBestMatch(String request, Dictionary2 criteria, Object sessionObject) {
		UserSession session = ((UserSession) sessionObject);
		// A null session falls back to the channel context's session.
		return super.findBestMatch(request, criteria, session == null ? channelContext.getSession() : session);
	}

	@Override
	protected Sequence queryCandidates(String request, Dictionary2 criteria, Object sessionObject) {
		// A request already cached is answered from the cache even before a full load.
		if (loaded || resourceCache.contains(request))
			return (Sequence) resourceCache.get(request);
		else {
			DatabaseChannel channel = new EntityStore(channelContext.getMenu());
			channel.setKernel(((UserSession) sessionObject));
			// look the request up by resource code first, then by name
			String[] fields = new String[] { "uiResourceCode", "name" };
			Sequence query = null;
			for (int i = 0; i < fields.length; i++) {
				QueryRules query1 = new QueryRules();
				// Only records with state "1" are considered, at most one row per query, and only
				// their binary and text data are fetched.
				query1.addEqual("state", "1");
				query1.addEqual(fields[i], request);
				query1.setCount(1);
				query1.setFieldNames(new String[] { "binaryData", "textData" });
				query = channel.findWhere("uiResourceDefinition", query1);
				if (query.count() > 0)
					break;
				// Reset so that a miss on both fields leaves query null rather than an empty
				// result.
				query = null;
			}
			resourceCache.put(request, query);
			return (Sequence) resourceCache.get(request);
		}
	}
}
