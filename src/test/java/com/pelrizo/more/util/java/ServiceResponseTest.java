/*
 * Builds a ServiceResponse with status OK, one result row, a description and attributes, turns it
 * into text with getString and parses that text with the String constructor, checking that status,
 * row, description and attributes come back; then checks what empty text and text that is no
 * packet give.
 */
package com.pelrizo.more.util.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import org.junit.Test;

public class ServiceResponseTest {

	@Test
	public void packetReadFromItsText() {
		ResourceManager.start(ServiceResponseTest.class, "MORE");
		Dictionary2 row = new Hashtable();
		row.put("city", "Porto");
		Dictionary2 attributes = new Hashtable();
		attributes.put("kernel", "K1");
		String text = new ServiceResponse(StatusCodes.OK, new ArrayList(new Object[] { row }), "done", attributes).getString();

		ServiceResponse read = new ServiceResponse(text);
		assertTrue(read.isSuccess());
		assertEquals("Porto", ((Dictionary2) read.getResults().get(0)).get("city"));
		assertEquals("done", read.getDescription());
		assertEquals("K1", read.getAttributes().get("kernel"));
		// An empty reply is a communication error; text that is no packet is invalid.
		assertEquals(StatusCodes.ERROR, new ServiceResponse("").getStatus());
		assertFalse(new ServiceResponse("no packet").isValid());
	}
}
