/*
 * Reads the R.java that aapt generated under target and parses each inner class except styleable.
 * For every int constant it compares the hex value with the same-named field of the compiled R
 * class, found by reflection. Fields missing from the compiled R are skipped.
 */
package com.ixrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbeno.ixrerix.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The packaged resource table gives every resource it defines the id that the committed R.java holds. */
public class ResourceIdsTest {

	@Test
	public void packagedIdsEqualCommittedR() throws Exception {
		String packaged = new String(Files.readAllBytes(
				Paths.get("target/generated-sources/aapt/com/evbeno/ixrerix/R.java")), StandardCharsets.UTF_8);
		// Each class body runs up to the first newline followed by four spaces and a closing
		// brace, which matches the generated file's indentation.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(packaged);
		int compared = 0;
		while (type.find()) {
			if (type.group(1).equals("styleable")) {
				continue;
			}
			Class<?> committed = Class.forName(R.class.getName() + "$" + type.group(1));
			Matcher id = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (id.find()) {
				try {
					int value = committed.getField(id.group(1)).getInt(null);
					// The hex digits after "0x" are parsed with radix 16. The message names
					// type/field so a mismatch points to the resource.
					assertEquals(type.group(1) + "/" + id.group(1), Integer.parseInt(id.group(2).substring(2), 16), value);
					compared++;
				} catch (NoSuchFieldException libraryOnly) {
					// a library resource that R.java does not name
				}
			}
		}
		// Fails the test when the patterns matched nothing, so an empty parse cannot pass.
		assertTrue(compared > 0);
	}
}
