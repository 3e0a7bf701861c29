/*
 * Checks small helpers by example: colour parsing and formatting in RGBColor, XML reading in
 * XMLUtils, scheme stripping in ContentRequest, string classification in TypesUtils, the flat
 * class and listener array of EventListenerList, and round trips through Cypher. Several cases pin
 * down what a helper returns for empty, missing or malformed input: an empty string or null, never
 * an exception. reset runs first, as in the other tests, so each case starts with a fresh server
 * and singletons.
 */
package team.vc.piu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import GarleNo.Cypher;
import garriRel.ContentCenter.ContentRequest;
import garriRel.Events.EventListenerList;
import garriRel.Utils.RGBColor;
import garriRel.Utils.TypesUtils;
import garriRel.Utils.XMLUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void rgbColorRoundTripsAndTakesComponents() {
		// Hex after 0x is read in any letter case. toString writes upper case after #, so 0x1a2B3c
		// becomes #1A2B3C, which parses back to the same colour.
		RGBColor color = new RGBColor("0x1a2B3c");
		assertEquals("#1A2B3C", color.toString());
		assertEquals(color.getColor(), new RGBColor(color.toString()).getColor());
		assertEquals(Color.rgb(0x1A, 0x2B, 0x3C), color.getColor());

		RGBColor parts = new RGBColor();
		// Each call sets the component named by the _R, _G or _B ending. BgSplashScreen with 9 has
		// no ending and changes nothing, so 255, 128 and 1 give #FF8001.
		parts.setValueFromString("BgSplashScreen_R", 255);
		parts.setValueFromString("BgSplashScreen_G", 128);
		parts.setValueFromString("BgSplashScreen_B", 1);
		parts.setValueFromString("BgSplashScreen", 9);
		assertEquals("#FF8001", parts.toString());
		assertTrue(RGBColor.isColor("FontColorHome_G"));
		assertFalse(RGBColor.isColor("FontColorHome"));
	}

	@Test
	public void xmlUtilsReadTagsAttributesAndLists() throws Exception {
		String xml = "<conf><nome>Demo</nome><vuoto/><edizioni><edizione dir=\"naz\" value=\"Nazionale\"/><edizione dir=\"roma\"/></edizioni></conf>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("Demo", XMLUtils.getValueInTag(doc.getElementsByTagName("nome")));
		// An empty element (vuoto) and an absent tag (assente) both give an empty string, not
		// null.
		assertEquals("", XMLUtils.getValueInTag(doc.getElementsByTagName("vuoto")));
		assertEquals("", XMLUtils.getValueInTag(doc.getElementsByTagName("assente")));

		Element first = (Element) doc.getElementsByTagName("edizione").item(0);
		// Values come back in the order the names were asked for, and a missing attribute (x)
		// comes back as an empty string.
		assertArrayEquals(new String[] { "naz", "Nazionale", "" }, XMLUtils.getAttributesOutOfElement(first, new String[] { "dir", "value", "x" }));
		// One inner list per edizione child, in document order. roma has no value attribute, so
		// its second entry is empty.
		assertEquals(Arrays.asList(Arrays.asList("naz", "Nazionale"), Arrays.asList("roma", "")),
				XMLUtils.getListOutOfNode(doc.getElementsByTagName("edizioni"), "edizione", new String[] { "dir", "value" }));
	}

	@Test
	public void localUrlLosesOnlyItsSchemeKeepingTheCaseOfThePath() {
		// Only the scheme and its :// are dropped. The rest keeps its case, so Font.ttf is not
		// lowered.
		assertEquals("fonts/Font.ttf", new ContentRequest("typeface://fonts/Font.ttf").filteredUrl());
		assertEquals("splash", new ContentRequest("Drawable://splash").filteredUrl());
	}

	@Test
	public void typesUtilsRecogniseNumbersAndBooleans() {
		assertTrue(TypesUtils.isNumeric("120"));
		assertTrue(TypesUtils.isNumeric("65.5"));
		// A trailing point, a hex colour and a URL are all rejected as numbers. Booleans are
		// accepted in either case, but 1 is not one.
		assertFalse(TypesUtils.isNumeric("65."));
		assertFalse(TypesUtils.isNumeric("#FFFFFF"));
		assertFalse(TypesUtils.isNumeric("http://host/1"));
		assertTrue(TypesUtils.isBoolean("TRUE"));
		assertTrue(TypesUtils.isBoolean("false"));
		assertFalse(TypesUtils.isBoolean("1"));
	}

	@Test
	public void eventListenerListKeepsPairs() {
		EventListenerList list = new EventListenerList();
		Object a = new Object(), b = new Object();
		list.add(Runnable.class, a);
		list.add(String.class, b);
		// Removal needs both the class and the listener to match, so removing String.class with a
		// leaves the list unchanged.
		list.remove(String.class, a);
		// The array is flat: class then listener for each pair, in the order they were added.
		assertArrayEquals(new Object[] { Runnable.class, a, String.class, b }, list.getListenerList());
		list.remove(Runnable.class, a);
		assertArrayEquals(new Object[] { String.class, b }, list.getListenerList());
	}

	@Test
	public void cypherRoundTripsAndRejectsForeignText() {
		Cypher cypher = new Cypher("chiave-uno");
		String secret = cypher.encrypt("42");
		assertFalse("42".equals(secret));
		assertEquals("42", cypher.decrypt(secret));
		// decrypt answers null rather than throwing, both for malformed input and for text
		// encrypted under another key.
		assertNull(cypher.decrypt("not base64 !"));
		assertNull(cypher.decrypt("AAAAAAAAAAA="));
		assertNull(new Cypher("altra-chiave").decrypt(secret));
	}
}
