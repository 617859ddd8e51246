/*
 * Checks that PersistableHelper writes values into a DOM and reads them back, both from the tree
 * itself and after the tree has been turned into XML text and parsed again. Each test starts from
 * a fresh document whose Root header comes from setUp, and reparse serialises that same document,
 * so only the saves made before the call are seen. Missing keys pin the default each loader gives:
 * the caller's default for float and integer, 0 for double, false for boolean, an empty string for
 * strings and CDATA, and null for BigDecimal, colours, images and headers.
 */
package cyrizo.core;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cyrizo.core.animator.PropertyProxy;
import cyrizo.stubs.StubCalculationEngine;
import cyrizo.stubs.StubModel;

public class PersistableHelperTest
{
	private PersistableHelper helper = new PersistableHelper();
	private Document document;
	private Node root;

	@Before
	public void setUp() throws Exception {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		root = helper.saveHeader(document, "Root");
	}

	/**
	 * Serialises the whole document with an identity transformer and parses the text back from
	 * UTF-8 bytes, so escaping and CDATA are exercised and not only the tree in memory; it returns
	 * the reparsed Root header.
	 */
	private Node reparse() throws Exception {
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(text));
		Document parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
		return helper.loadHeader(parsed, "Root");
	}

	@Test
	public void typedValuesRoundTripAndMissingOnesGiveTheDefaults() {
		helper.saveFloat(root, "F", 1.5f);
		helper.saveDouble(root, "D", -2.25);
		helper.saveBigDecimal(root, "B", new BigDecimal("19.99"));
		helper.saveInteger(root, "I", 42);
		helper.saveBoolean(root, "Yes", true);
		helper.saveBoolean(root, "No", false);
		helper.saveString(root, "S", "a & b");

		// A delta of 0 asks for the exact value back; the loaders' last argument is the default,
		// and it goes unused here because each key exists.
		assertEquals(1.5f, helper.loadFloat(root, "F", 9f), 0);
		assertEquals(-2.25, helper.loadDouble(root, "D"), 0);
		// BigDecimal.equals also compares scale, so 19.99 must come back with scale 2 and not as
		// an equal value such as 19.990.
		assertEquals(new BigDecimal("19.99"), helper.loadBigDecimal(root, "B"));
		assertEquals(42, helper.loadInteger(root, "I", 7));
		assertTrue(helper.loadBoolean(root, "Yes"));
		assertFalse(helper.loadBoolean(root, "No"));
		assertEquals("a & b", helper.loadString(root, "S"));

		assertEquals(9f, helper.loadFloat(root, "MissingF", 9f), 0);
		assertEquals(0, helper.loadDouble(root, "MissingD"), 0);
		assertNull(helper.loadBigDecimal(root, "MissingB"));
		assertEquals(7, helper.loadInteger(root, "MissingI", 7));
		assertFalse(helper.loadBoolean(root, "MissingBoolean"));
		assertEquals("", helper.loadString(root, "MissingS"));
	}

	@Test
	public void coloursRoundTripWithAlphaAndNullWritesNoNode() {
		Color awt = new Color(10, 20, 30, 40);
		// JavaFX colour components run from 0 to 1, so this is the same kind of colour with alpha
		// 0.4.
		javafx.scene.paint.Color fx = new javafx.scene.paint.Color(0.1, 0.2, 0.3, 0.4);
		helper.saveColor(root, "Awt", awt);
		helper.saveColor(root, "Fx", fx);
		helper.saveColor(root, "NoAwt", (Color) null);
		helper.saveColor(root, "NoFx", (javafx.scene.paint.Color) null);

		assertEquals(awt, helper.loadColor(root, "Awt"));
		// Color.equals already compares the packed ARGB value; this line checks the alpha of 40 on
		// its own.
		assertEquals(40, helper.loadColor(root, "Awt").getAlpha());
		assertEquals(fx, helper.loadFxColor(root, "Fx"));
		// Only Awt and Fx became elements; the two null colours added no child, which leaves Root
		// with exactly two.
		assertEquals(2, root.getChildNodes().getLength());
		assertNull(helper.loadColor(root, "NoAwt"));
		assertNull(helper.loadFxColor(root, "NoFx"));
	}

	@Test
	public void imageRoundTripsAsHexPng() {
		// A new TYPE_INT_ARGB image starts with every pixel at 0, fully transparent; one pixel is
		// set opaque and one has alpha 0x80, so the check shows that alpha survives.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(2, 1, 0xFF00FF00);
		image.setRGB(0, 0, 0x80123456);
		helper.saveImage(root, "Image", image);

		// The image is stored as an element named Image that holds a Bytes string, and loadHeader
		// reaches that element so its text can be inspected.
		Node imageNode = helper.loadHeader(root, "Image");
		// The text must be lowercase hex in whole byte pairs following a fixed four-byte prefix.
		assertTrue(helper.loadString(imageNode, "Bytes").matches("89504e47([0-9a-f]{2})+"));
		// Both overloads are checked: loading by key under Root, and loading from the Image
		// element itself.
		for(BufferedImage loaded : new BufferedImage[] { helper.loadImage(root, "Image"), helper.loadImage(imageNode) })
		{
			assertEquals(3, loaded.getWidth());
			assertEquals(2, loaded.getHeight());
			assertEquals(0xFF00FF00, loaded.getRGB(2, 1));
			assertEquals(0x80123456, loaded.getRGB(0, 0));
		}
		assertNull(helper.loadImage(root, "Missing"));
	}

	@Test
	public void cdataHeadersAndChildrenSurviveXmlText() throws Exception {
		// The text mixes a less-than sign, two ampersands, a newline and a near miss of the CDATA
		// end marker with a space inside, and all of it must survive serialisation.
		String text = "a < b && c\nline two ]] >";
		// Header sits under Root and gets a CDATA child and then a second header, so loadChildren
		// later sees two children in the order they were saved.
		Node header = helper.saveHeader(root, "Header");
		helper.saveCData(header, "Notes", text);
		helper.saveHeader(header, "Second");

		assertEquals(text, helper.loadCData(header, "Notes"));
		Node loaded = helper.loadHeader(reparse(), "Header");
		assertEquals(text, helper.loadCData(loaded, "Notes"));
		assertEquals("", helper.loadCData(loaded, "Missing"));
		assertNull(helper.loadHeader(loaded, "Missing"));

		// The two children are expected in saving order: the Notes CDATA element first, then the
		// Second header.
		NodeList children = helper.loadChildren(loaded);
		assertEquals(2, children.getLength());
		assertEquals("Notes", children.item(0).getNodeName());
		assertEquals("Second", children.item(1).getNodeName());
	}

	@Test
	public void propertiesRoundTripThroughXmlText() throws Exception {
		// x is set to 7.5 at situation 1 of the first engine only, so a 7.5 found later in the
		// other engine can have come only through loading.
		StubCalculationEngine engine = new StubCalculationEngine("t");
		engine.declare("x");
		engine.set(1, "x", 7.5);
		StubModel model = new StubModel(engine);
		PropertyProxy number = new PropertyProxy(model);
		number.setValue(3.25);
		number.setIsFixed(true);
		PropertyProxy term = new PropertyProxy(model);
		term.setName("x");
		term.setSituation(1);
		helper.saveProperty(root, "Number", number);
		helper.saveProperty(root, "Term", term);

		// The second engine declares x but holds nothing for it, because its set ignores names
		// that were never declared.
		StubCalculationEngine otherEngine = new StubCalculationEngine("t");
		otherEngine.declare("x");
		StubModel otherModel = new StubModel(otherEngine);
		Node loaded = reparse();
		PropertyProxy loadedNumber = new PropertyProxy(otherModel);
		helper.loadProperty(loaded, "Number", loadedNumber);
		PropertyProxy loadedTerm = new PropertyProxy(otherModel);
		helper.loadProperty(loaded, "Term", loadedTerm);

		assertTrue(loadedNumber.isNumber());
		assertTrue(loadedNumber.isFixed());
		assertEquals(3.25, loadedNumber.getValue(), 0);
		assertTrue(loadedTerm.isTerm());
		assertEquals("x", loadedTerm.getName());
		assertEquals(1, loadedTerm.getSituation());
		// 7.5 was never set on otherEngine, so loadProperty wrote the term's saved value into the
		// new model's engine.
		assertEquals(7.5, otherEngine.get(1, "x"), 0);
	}
}
