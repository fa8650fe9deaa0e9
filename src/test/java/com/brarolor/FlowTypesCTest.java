package com.brarolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The attachment flow types of com.pelrizo.more.channel.attachment, each run from the side menu of
 * the logged-in app: FaDoc rows name their file in attachfilename, kept on the device as
 * <attachments>/FaDoc.<code>.<file name>; the server keeps attachments in its "attachment" rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FlowTypesCTest extends AppTestBase {

	/** The device's FaDoc rows D01 (note.txt) and D02 (plan.txt), with their files. */
	private static void insertDocuments() throws Exception {
		// In the tests below, the single-row flows (clear, read, replace, upload) act on D01 and
		// the delete flow acts on D02.
		insert("FaDoc", "code", "D01", "name", "Note", "attachfilename", "note.txt");
		insert("FaDoc", "code", "D02", "name", "Plan", "attachfilename", "plan.txt");
		// The files are named FaDoc.<code>.<attachfilename>, which is the name the assertions
		// below look for.
		writeFile(attachments() + "FaDoc.D01.note.txt", "note one");
		writeFile(attachments() + "FaDoc.D02.plan.txt", "plan two");
	}

	/** A server attachment row holding the text as its bytes; name and value pairs follow. */
	private static void serverAttachment(String text, String... values) {
		Dictionary2 row = new Hashtable();
		// values must hold an even number of entries, read as name and value pairs.
		for (int i = 0; i < values.length; i += 2)
			row.put(values[i], values[i + 1]);
		// data is set after the pairs, so a pair named data would be replaced by the bytes.
		row.put("data", text.getBytes(StandardCharsets.UTF_8));
		StartApp.server.put("attachment", row);
	}

	@Test
	public void clearAttachDeletesTheFilesOfItsRows() throws Exception {
		start();
		insertDocuments();
		app.menu("fa Clear attachments");
		// Only D01's file goes. D02's file still exists, so the flow did not empty the whole
		// folder.
		assertFalse(new File(attachments() + "FaDoc.D01.note.txt").exists());
		assertTrue(new File(attachments() + "FaDoc.D02.plan.txt").exists());
		// the rows stay
		assertNotNull(row(deviceRows("FaDoc"), "code", "D01"));
	}

	@Test
	public void deleteAttachDeletesTheRowItsFileAndTheServersCopy() throws Exception {
		start();
		insertDocuments();
		serverAttachment("plan two", "code", "D02", "attachfilename", "plan.txt");
		app.menu("fa Delete attachment");
		// The delete happens only after the confirmation.
		app.tap("Yes");
		assertNull(row(deviceRows("FaDoc"), "code", "D02"));
		assertFalse(new File(attachments() + "FaDoc.D02.plan.txt").exists());
		// The server's D02 row is removed as well, and D01 stays on the device.
		assertNull(row(StartApp.server.rows("attachment"), "code", "D02"));
		assertNotNull(row(deviceRows("FaDoc"), "code", "D01"));
	}

	@Test
	public void downloadStoresTheServersFileAndItsRow() throws Exception {
		start();
		serverAttachment("nine", "code", "FA9", "attachfilename", "plan9.txt");
		app.menu("fa Download");
		// N shows the code of the downloaded row.
		assertEquals("FA9", shown("N"));
		// The file is stored under the server row's code and attachfilename: FA9 and plan9.txt
		// give FaDoc.FA9.plan9.txt.
		assertEquals("nine", readFile(attachments() + "FaDoc.FA9.plan9.txt"));
		assertEquals("plan9.txt", row(deviceRows("FaDoc"), "code", "FA9").get("attachfilename"));
	}

	@Test
	public void downloadAttachmentsFetchesTheServersAttachments() throws Exception {
		start();
		serverAttachment("seven", "code", "FA7", "name", "a.txt", "owner", "fa");
		app.menu("fa Download all");
		// Files of attachment-table rows are named <code>.<name> with no entity prefix, so FA7 and
		// a.txt give FA7.a.txt. The row itself lands in the device's attachment table.
		assertEquals("seven", readFile(attachments() + "FA7.a.txt"));
		assertNotNull(row(deviceRows("attachment"), "code", "FA7"));
	}

	@Test
	public void readAttachDownloadsAMissingFileAndShowsTheRow() throws Exception {
		start();
		insertDocuments();
		// The local file is deleted so the flow must fetch it. The server's copy holds different
		// text, which shows where the restored file came from.
		new File(attachments() + "FaDoc.D01.note.txt").delete();
		serverAttachment("from server", "code", "D01", "attachfilename", "note.txt");
		app.menu("fa Read attachment");
		assertEquals("Note", shown("Document name"));
		assertEquals("from server", readFile(attachments() + "FaDoc.D01.note.txt"));
	}

	@Test
	public void updateAttachReplacesTheRowsFile() throws Exception {
		start();
		insertDocuments();
		// The picked file sits outside the attachments folder, so its name matches no FaDoc.<code>
		// file.
		String picked = attachments() + "../picked.txt";
		writeFile(picked, "new text");
		// fa Replace file reads D01 and leads to the updateattach form
		app.menu("fa Replace file");
		// The replace form starts with the current file name.
		assertEquals("note.txt", shown("New file"));
		// Typing the file's path selects it as the new file.
		typeAfter("New file", picked);
		app.action("fa Result");
		assertEquals("D01", shown("N"));
		// The old file is deleted and the new one is stored under the picked name. The row's
		// attachfilename changes to picked.txt to match.
		assertFalse(new File(attachments() + "FaDoc.D01.note.txt").exists());
		assertEquals("new text", readFile(attachments() + "FaDoc.D01.picked.txt"));
		assertEquals("picked.txt", row(deviceRows("FaDoc"), "code", "D01").get("attachfilename"));
	}

	@Test
	public void uploadSendsTheFileAndTakesTheServersCode() throws Exception {
		start();
		insertDocuments();
		app.menu("fa Upload");
		Sequence server = StartApp.server.rows("attachment");
		// Exactly one attachment reaches the server: D01's, as the bytes below show.
		assertEquals(server.toString(), 1, server.count());
		Dictionary2 sent = (Dictionary2) server.get(0);
		// The code the server gave the uploaded row.
		String code = (String) sent.get("code");
		// The file's bytes travel nested under attachmentData, in its data entry.
		assertArrayEquals("note one".getBytes(StandardCharsets.UTF_8), (byte[]) ((Dictionary2) sent.get("attachmentData")).get("data"));
		// the row, and its file, move to the server's code
		assertEquals(code, shown("N"));
		assertNotNull(row(deviceRows("FaDoc"), "code", code));
		// D01 no longer exists on the device: the row was renamed to the server's code, not
		// copied, and its file moved with it.
		assertNull(row(deviceRows("FaDoc"), "code", "D01"));
		assertEquals("note one", readFile(attachments() + "FaDoc." + code + ".note.txt"));
	}
}
