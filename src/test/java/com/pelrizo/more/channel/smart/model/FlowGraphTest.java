package com.pelrizo.more.channel.smart.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.action.BlankAction;
import com.pelrizo.more.channel.action.DecisionAction;
import com.pelrizo.more.channel.action.RetrieveArrayAction;
import com.pelrizo.more.channel.action.UrlAction;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.TableData;
import com.pelrizo.more.util.java.e.functions.FieldFunction;
import com.pelrizo.more.util.java.e.functions.Multiply;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/** A model dictionary loaded into the smart ModelStore, and kernels walking its flows. */
public class FlowGraphTest {
	private static ModelStore store;
	private static MainKernel main;

	@BeforeClass
	public static void load() {
		Dictionary2 m = new Hashtable();
		m.put("solution", table("code|name", "brarolor|Brarolor"));
		m.put("Module", table("code|parent", "M1|", "M2|M1"));
		m.put("Entity", table("code|name|control", "contact|Contact|0"));
		m.put("Attribute", table("code|name|entityCode|refEntity", "contcity|city|contact|", "contphoto|photo|contact|attach"));
		// B has a form of its own, which a drill-down into its first child never shows.
		m.put("Flow", table("code|name|flowTypeCode|formCode|moduleCode|parent|control", "A|a|blank||M1||1", "B|b|blank|FD|M1||1",
				"B1|b1|blank||M1|B|1", "B2|b2|blank||M1|B|1", "D|d|blank|FD|M1||1", "E|e|blank|FE|M1||1", "H|h|blank||M1||5",
				"DEC|dec|decision||M1||1", "R|r|retarray||M1||1", "U|u|openurl||M2||1"));
		m.put("FlowLink", table("start|finish", "A|B", "B|D", "D|E", "DEC|D", "R|D"));
		m.put("Field", table("code|parent|type", "FD||tfield", "qty|FD|tfield", "total|FD|tfield", "FE||tfield"));
		m.put("property", table("code|name|value|entityType|entityCode", "P1|title|Brarolor|solution|brarolor", "P2|icon|star|module|M1",
				"P3|inputValue|yes|flow|DEC", "P4|case.0|no|flow|DEC", "P5|jump.0|A|flow|DEC", "P6|case.1|yes|flow|DEC",
				"P7|jump.1|E|flow|DEC", "P8|col|city|flow|R", "P9|callServer|true|flow|R", "P10|url|more://E?who=Ann&n=2|flow|U",
				"P11|formula|(* (field qty) 2)|field|total"));
		store = new ModelStore("test");
		store.loadModelData(m, null);

		KernelChannel.registerTypes(new Class[] { BlankAction.class, DecisionAction.class, RetrieveArrayAction.class, TestUrl.class, TestField.class });
		FormulaEvaluator.loadOperations(new Class[] { FieldFunction.class, Multiply.class });
		main = new TestMain();
		main.setModelStore(store);
		// SmartResourceManager reads its texts from the database; the base manager maps keys to themselves.
		ResourceManager.start(FlowGraphTest.class, "MORE");
	}

	@Test
	public void modelGraphLinksByFieldAndLookups() {
		assertEquals("[M1]", codes(store.getModules(null)));
		assertEquals("star", ((Dictionary2) store.getModules(null).get(0)).get("icon"));
		// Hidden (bit 4) and child flows stay off the module's menu.
		assertEquals("[A, B, D, E, DEC, R]", codes(store.getModuleFlows("M1")));
		assertEquals("[B1, B2]", codes(store.getTopFlows("B")));
		assertEquals("[B]", codes(store.getNextFlows("A")));
		assertEquals("[qty, total]", codes(store.getChildFields("FD", null)));
		assertEquals("Brarolor", store.getProperty("title", null));
		// The built-in attachment entity is added to every model, so a reference to it is found.
		assertEquals("[photo]", store.getAttachmentsOfType("Contact").toString());
		assertNull(store.findFlow("nope", null));
	}

	@Test
	public void modelWithEmptyTablesLoads() {
		Dictionary2 m = new Hashtable();
		m.put("solution", table("code", "s"));
		m.put("Flow", table("code|moduleCode|control", "A|M1|1"));
		for (String name : new String[] { "Module", "Entity", "Attribute", "Field", "property", "FlowGroup", "FlowLink" })
			m.put(name, new TableData());
		ModelStore empty = new ModelStore("empty");
		empty.loadModelData(m, null);
		assertEquals("[A]", codes(empty.getTopFlows(null)));
	}

	@Test
	public void kernelFollowsLinksDrillsDownAndGoesBack() {
		// A -> B, whose first child B1 runs instead; B1 has no links, so its parent's link leads to D.
		KernelChannel kernel = start("A");
		assertEquals("D", kernel.getFlow().getCode());
		kernel.run(true);
		assertEquals("d / e", kernel.getHistoryPath());
		// LoginChannel's flowBack: two steps back, then run the flow reached.
		kernel.goBack();
		kernel.goBack();
		kernel.run(true);
		assertEquals("d", kernel.getHistoryPath());
		assertEquals("D", kernel.getFlow().getCode());
	}

	@Test
	public void decisionJumpsPastItsLink() {
		assertEquals("E", start("DEC").getFlow().getCode());
	}

	@Test
	public void moreUrlGoesToItsPathWithItsQuery() {
		KernelChannel kernel = start("U");
		assertEquals("E", kernel.getFlow().getCode());
		assertEquals("Ann", kernel.getObject("who"));
	}

	@Test
	public void retrieveArrayReturnsDistinctValues() {
		TestKernel.reply = new ServiceResponse(new ArrayList(new Object[] { row("city", "Lisbon"), row("city", null),
				row("city", "Porto"), row("city", "Lisbon") }), new Hashtable());
		KernelChannel kernel = start("R");
		assertEquals("D", kernel.getFlow().getCode());
		assertEquals("[Lisbon, Porto]", kernel.getObject("returnValue").toString());
	}

	@Test
	public void fieldFormulaFollowsTheFieldItReads() {
		FlowForm form = start("D").getFlow();
		form.findControl("qty").setValue(4);
		assertEquals(8, ((Number) form.findControl("total").getValue()).intValue());
	}

	private static KernelChannel start(String flow) {
		KernelChannel kernel = main.createForm(null, null);
		main.startFlow(flow, null, kernel);
		return kernel;
	}

	private static String codes(Sequence rows) {
		Sequence codes = new ArrayList();
		for (int i = 0; i < rows.count(); i++)
			codes.add(((Dictionary2) rows.get(i)).get("code"));
		return codes.toString();
	}

	private static Dictionary2 row(String key, Object value) {
		Dictionary2 row = new Hashtable();
		row.put(key, value);
		return row;
	}

	/** Rows as "a|b" lines under a "col1|col2" header; an empty value is null. */
	private static TableData table(String header, String... lines) {
		String[] cols = header.split("\\|");
		Sequence rows = new ArrayList();
		for (String line : lines) {
			String[] values = line.split("\\|", -1);
			Dictionary2 row = new Hashtable();
			for (int i = 0; i < cols.length; i++)
				row.put(cols[i], values[i].isEmpty() ? null : (Object) values[i]);
			rows.add(row);
		}
		return new TableData(rows, false);
	}

	// The Android layer supplies these at run time: MainAndroid, WifiSyncTask, FieldControl, UrlOpenAction.
	static class TestMain extends MainKernel {
		TestMain() {
			super(new SessionSettings(new Hashtable(), 1), (ConnectorInfo) Proxy.newProxyInstance(ConnectorInfo.class.getClassLoader(),
					new Class[] { ConnectorInfo.class }, (p, method, a) -> method.getReturnType() == int.class ? 1 : null));
		}
		protected KernelChannel createKernelChannel(String id, String flow, KernelChannel parent, SessionListener observer) { return new TestKernel(this); }
		protected void onIdle() {}
		protected int runCommandIn(String[] values, String caption, int selectedItem, boolean cancelable) { return -1; }
		protected void showMessage(String title, String text, String layout, Object callerObject) {}
		protected boolean confirmDialog(String title, String text, String layout, String path, Object callerObject) { return false; }
		public void handleCommand(Dictionary2 item, KernelChannel parent) {}
		public void exit() {}
		protected void showError(int errorCode, String errorMessage) {}
		public void setLayoutName(String layout, KernelChannel kernel) {}
		public Dictionary2 loadSettingValue(KernelChannel kernel, boolean useGuest, boolean validatePassword) { return null; }
		public String getPassword(Dictionary2 session) { return null; }
		public void storeSession(KernelChannel kernel, UserSession session, String password, boolean useGuest) {}
		public void clearSession(KernelChannel kernel) {}
		public void rememberLoggedUser(KernelChannel kernel) {}
		public void forgetLoggedUser(KernelChannel kernel) {}
		public void onKernelOpen(KernelChannel kernel) {}
		public void onKernelClose(KernelChannel kernel) {}
		public void onKernelDismiss(KernelChannel kernel) {}
		public void restart() {}
	}

	static class TestKernel extends KernelChannel {
		static ServiceResponse reply;
		TestKernel(MainKernel main) { super("k", main, null, null, null); }
		public void initialize() {}
		protected ServiceResponse sendRequest(Dictionary2 data, int timeout, boolean canFail) { return reply; }
	}

	public static class TestField extends FormField {
		public String getLabel() { return "tfield"; }
		public Object computeValue() { return getValue(); }
	}

	public static class TestUrl extends UrlAction {
	}
}
