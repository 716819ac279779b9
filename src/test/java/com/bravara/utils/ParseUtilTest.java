/*
 * Pins how ParseUtil parses: getInfoList2 turns a JSON array of objects into HashMap rows whose
 * values are all text, so the number 12 comes back as "12" and a JSON null as the four-letter text
 * "null". getInfoMap does the same for one object. Any other input must throw, even empty text, an
 * object or HTML.
 */
package com.bravara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParseUtilTest {

	@Test
	public void rowsAreHashMapsOfTextWithNullAsTheTextNull() throws Exception {
		List<Map<String, String>> rows = ParseUtil.getInfoList2(
				"[{\"ID\":\"7\",\"Price\":12,\"QQ\":null},{\"ID\":\"8\",\"Price\":3,\"QQ\":\"123\"}]");
		assertEquals(2, rows.size());
		assertTrue(rows.get(0) instanceof HashMap);
		assertEquals("7", rows.get(0).get("ID"));
		assertEquals("12", rows.get(0).get("Price"));
		assertEquals("null", rows.get(0).get("QQ"));
		assertEquals("123", rows.get(1).get("QQ"));
		assertEquals("null", ParseUtil.getInfoMap("{\"PID\":null}").get("PID"));
	}

	@Test
	public void textThatIsNotAnArrayOfObjectsThrows() {
		for (String text : new String[] { "", "{\"ID\":\"7\"}", "[1]", "<html>" }) {
			try {
				ParseUtil.getInfoList2(text);
				fail("parsed " + text);
			} catch (Exception expected) {
			}
		}
	}
}
