/*
 * Runs a calculation engine through five iterations while two property proxies built on one model
 * read and write it: one holds a plain number and one is bound to the term x. It then saves both
 * proxies and several typed values under one header element, turns the DOM into XML text and
 * parses that text back. The engine's current iteration is shared state, so the order of moveTo
 * and setValue decides where each value lands. Loading has to find the header by the name given to
 * saveHeader, then look up each value by the key it was saved under.
 */
package cyrizo.example;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import cyrizo.core.PersistableHelper;
import cyrizo.core.animator.PropertyProxy;
import cyrizo.stubs.StubCalculationEngine;
import cyrizo.stubs.StubModel;

/**
 * A caller's part: property proxies on the stand-in model and engine, then a save to XML text
 * and a load back into fresh objects.
 */
public class Example
{
	public static void main(String[] args) throws Exception {
		StubCalculationEngine engine = new StubCalculationEngine("t");
		// StubCalculationEngine.set ignores names that were never declared, so x is declared
		// before its first value is written.
		engine.declare("x");
		engine.set(0, "x", 6);
		StubModel model = new StubModel(engine);

		PropertyProxy number = new PropertyProxy(model);
		number.setValue(2.5);
		PropertyProxy term = new PropertyProxy(model);
		term.setName("x");

		for(int i = 0; i < 5; i++)
		{
			// Iteration 0 is left as it is, so the 6 written above stays there; each moveTo copies
			// the previous iteration's values forward before the new value overwrites them.
			if (i > 0) engine.moveTo(i);
			// For i from 0 to 4 this gives 6, 9, 10, 9, 6, a rise and fall across the iterations
			// that the printed minimum and maximum report on.
			term.setValue(10 - (i - 2) * (i - 2));
			System.out.println("iteration " + i + ": " + term + ", minimum " + term.getMinimum() + ", maximum " + term.getMaximum());
		}
		System.out.println(number);

		PersistableHelper helper = new PersistableHelper();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Node root = helper.saveHeader(document, "Example");
		helper.saveProperty(root, "Number", number);
		helper.saveProperty(root, "Term", term);
		helper.saveDouble(root, "Scale", 1.25);
		helper.saveBigDecimal(root, "Price", new BigDecimal("19.99"));
		helper.saveBoolean(root, "Visible", true);
		helper.saveString(root, "Title", "A & B");
		helper.saveColor(root, "Background", new Color(10, 20, 30, 40));
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(1, 1, 0xFFFF0000);
		helper.saveImage(root, "Icon", image);
		helper.saveCData(root, "Notes", "a < b\nand c & d");

		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(text));
		System.out.println(text);

		Document loaded = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
		Node loadedRoot = helper.loadHeader(loaded, "Example");
		PropertyProxy loadedNumber = new PropertyProxy(model);
		helper.loadProperty(loadedRoot, "Number", loadedNumber);
		PropertyProxy loadedTerm = new PropertyProxy(model);
		// PersistableHelperTest expects loading a term to write its saved value back into the
		// model's engine, which writes at the current iteration, here 4.
		helper.loadProperty(loadedRoot, "Term", loadedTerm);
		System.out.println("loaded " + loadedNumber + " and " + loadedTerm);
		System.out.println("Scale " + helper.loadDouble(loadedRoot, "Scale") + ", Price " + helper.loadBigDecimal(loadedRoot, "Price")
				+ ", Visible " + helper.loadBoolean(loadedRoot, "Visible") + ", Title " + helper.loadString(loadedRoot, "Title"));
		System.out.println("Background " + helper.loadColor(loadedRoot, "Background"));
		BufferedImage loadedImage = helper.loadImage(loadedRoot, "Icon");
		// Integer.toHexString prints the ARGB int without a sign, so the opaque red pixel set
		// before saving shows as ffff0000.
		System.out.println("Icon " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + ", pixel (1,1) " + Integer.toHexString(loadedImage.getRGB(1, 1)));
		System.out.println("Notes " + helper.loadCData(loadedRoot, "Notes"));
	}
}
