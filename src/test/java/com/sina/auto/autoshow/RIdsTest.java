/*
 * Turns two R.java sources into sorted maps from "class.field" to value and requires them equal;
 * one is the checked-in file, the other is aapt's output under target.
 */
package com.sina.auto.autoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt's R for src/main/res equals the app's own R.java, both ways: every name, every value. */
public class RIdsTest {
	private static final Pattern CLASS_OR_FIELD = Pattern.compile(
			"class\\s+(\\w+)|static\\s+final\\s+int(?:\\[\\])?\\s+(\\w+)\\s*=\\s*([^;]+);");

	private static Map<String, String> entries(String path) throws IOException {
		String source = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)
				.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
		Map<String, String> entries = new TreeMap<String, String>();
		String type = "";
		Matcher m = CLASS_OR_FIELD.matcher(source);
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				// Whitespace is dropped and letters lowercased so that hex case doesn't matter.
				// For example, "icon = 0x7F020000" under class drawable becomes key
				// "drawable.icon" with value "0x7f020000".
				entries.put(type + "." + m.group(2), m.group(3).replaceAll("\\s", "").toLowerCase());
			}
		}
		return entries;
	}

	@Test
	public void aaptIdsEqualRJava() throws IOException {
		Map<String, String> app = entries("src/main/java/com/sina/auto/autoshow/R.java");
		Map<String, String> aapt = entries("target/aapt/r-scratch/com/sina/auto/autoshow/R.java");
		// Stops two parses that found nothing from passing as equal empty maps.
		assertTrue(app.size() > 400);
		assertEquals(app, aapt);
	}
}
