/*
 * Process-wide cache of connectors keyed by id; each is created on first use through
 * KernelChannel.createConnector and started before caching. execute looks a connector up, adds the
 * shared context to its arguments and runs the operation while holding that connector's lock.
 * executeAsync does the same on a new thread. pause stops every cached connector, while stop also
 * empties the cache.
 */
package com.pelrizo.more.channel.connector;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.util.java.logging.Logger;

public class ConnectorRegistry {

	private static final Logger log = new Logger();

	private static final Dictionary2 connectors = new Hashtable();

	private static Object context;

	/**
	 * True while getConnector may be creating a connector; pause does nothing during that time.
	 */
	private static boolean starting = false;

	public static Object getContext() {
		return context;
	}

	public static void executeAsync(final String connector, final String operation, final Dictionary2 params) {

		// params must be non-null and carry a Consumer under "handler", which receives the result,
		// possibly null.
		final Consumer handler = (Consumer) params.get("handler");
		final Thread receiver = new Thread(new ExecuteTask(handler, connector, operation, params),
				"ConnectorHub");
		receiver.start();

	}

	public static void setContext(final Object ctx) {

		context = ctx;

	}

	public static Object execute(final String connector, final String operation, final Dictionary2 params) {

		Object ret;

		final Connector stk = getConnector(connector);

		if (stk == null) {
			Logger.error(log, "Can't execute operation " + operation + " because can't find connector " + connector);
			ret = null;
		} else {
			// Calls on one connector run one at a time. Null params become a new table, and an
			// existing "context" entry is kept.
			synchronized (stk) {
				Dictionary2 args = params;
				if (args == null) {
					args = new Hashtable();
				}
				if (context != null && !args.contains("context")) {
					args.put("context", context);
				}
				ret = stk.execute(operation, args);
			}
		}

		return ret;

	}

	public static Connector getConnector(final String conId) {

		// The second check under the lock makes concurrent first calls create one instance. A null
		// result is not cached, so later calls try creation again.
		if (connectors.get(conId) == null) {
			starting = true;
			synchronized (connectors) {
				if (connectors.get(conId) == null) {
					final Connector elab = KernelChannel.createConnector(conId);
					if (elab != null) {
						elab.init();
						elab.start();
						connectors.put(conId, elab);
					}
				}
			}
			starting = false;
		}

		return (Connector) connectors.get(conId);

	}

	public static void pause() {

		if (!starting) {

			synchronized (connectors) {
				final Sequence list = new ArrayList(connectors.keys());
				for (int i = 0; i < list.count(); i++) {
					((Connector) connectors.get(list.get(i))).stop();
				}
			}

		}

	}

	public static void stop() {

		synchronized (connectors) {
			final Sequence list = new ArrayList(connectors.keys());
			for (int i = 0; i < list.count(); i++) {
				((Connector) connectors.get(list.get(i))).stop();
				connectors.remove(list.get(i));
			}
		}

	}
}
