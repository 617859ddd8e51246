/*
 * Reads and writes values on W3C DOM nodes through one shared XmlUtils instance. Plain scalars
 * become attributes on the given parent node. Property proxies, colours, images and CDATA text
 * each become a child element, named by the header or id, that holds fixed attribute names. Each
 * load method reads back the attribute names its matching save method writes. An empty attribute
 * string makes a load method fall back to a default, null or no change, and booleans are stored as
 * "1" or "0".
 */
package cyrizo.core;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

import cyrizo.core.animator.IPropertyProxy;
import cyrizo.core.model.XmlUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PersistableHelper {
	/**
	 * Every save and load goes through this instance, so the helper holds no other state.
	 */
	XmlUtils xmlUtils = new XmlUtils();
  
	public Node saveHeader(Node parent, String header) {
		return xmlUtils.addNode(parent, header);
	}

	/**
	 * Writes a child element named id with Name, Situation, Value, IsNumber and IsFixed
	 * attributes, which loadProperty reads back by the same names.
	 */
	public void saveProperty(Node parent, String id, IPropertyProxy value) {
		Node propertyNode = xmlUtils.addNode(parent, id);
		xmlUtils.addAttribute(propertyNode, "Name", value.getName());
		xmlUtils.addAttribute(propertyNode, "Situation", String.valueOf(value.getSituation()));
		xmlUtils.addAttribute(propertyNode, "Value", String.valueOf(value.getValue()));
		// Flags are written as "1"/"0" because the loaders treat only a case-insensitive "1" as
		// true.
		xmlUtils.addAttribute(propertyNode, "IsNumber", value.isNumber() ? "1" : "0");
		xmlUtils.addAttribute(propertyNode, "IsFixed", value.isFixed() ? "1" : "0");
	}

	/**
	 * Float.toString gives text such as "1.5", and Float.valueOf in loadFloat parses it back; a
	 * null value throws NullPointerException.
	 */
	public void saveFloat(Node parent, String id, Float value) {
		xmlUtils.addAttribute(parent, id, value.toString());
	}
	
	public void saveDouble(Node parent, String id, Double value) {
		xmlUtils.addAttribute(parent, id, value.toString());
	}
	
	public void saveBigDecimal(Node parent, String id, BigDecimal value) {
		xmlUtils.addAttribute(parent, id, value.toString());
	}

	public void saveInteger(Node parent, String id, int value) {
		xmlUtils.addAttribute(parent, id, String.valueOf(value));
	}

	public void saveBoolean(Node parent, String id, boolean value) {
		xmlUtils.addAttribute(parent, id, value ? "1" : "0");
	}
	
	public void saveString(Node parent, String id, String value) {
		xmlUtils.addAttribute(parent, id, value);
	}
	
	/**
	 * A null colour writes no element, so loadColor later finds no child and returns null.
	 */
	public void saveColor(Node parent, String header, Color color)
	{
		if (color == null) return;
		Node colorNode = xmlUtils.addNode(parent, header);
		// AWT components are ints from 0 to 255; for example, opaque red writes Alpha=255 Red=255
		// Green=0 Blue=0.
		xmlUtils.addAttribute(colorNode, "Alpha", String.valueOf(color.getAlpha()));
		xmlUtils.addAttribute(colorNode, "Red", String.valueOf(color.getRed()));
		xmlUtils.addAttribute(colorNode, "Green", String.valueOf(color.getGreen()));
		xmlUtils.addAttribute(colorNode, "Blue", String.valueOf(color.getBlue()));
	}
	
	/**
	 * JavaFX components are doubles from 0.0 to 1.0 and use Opacity instead of Alpha, so they can
	 * only be read back with loadFxColor, not loadColor.
	 */
	public void saveColor(Node parent, String header, javafx.scene.paint.Color color)
	{
		if (color == null) return;
		Node colorNode = xmlUtils.addNode(parent, header);
		xmlUtils.addAttribute(colorNode, "Opacity", String.valueOf(color.getOpacity()));
		xmlUtils.addAttribute(colorNode, "Red", String.valueOf(color.getRed()));
		xmlUtils.addAttribute(colorNode, "Green", String.valueOf(color.getGreen()));
		xmlUtils.addAttribute(colorNode, "Blue", String.valueOf(color.getBlue()));
	}
	
	/**
	 * Bytes holds the image as hex-encoded PNG; Width and Height are written, but both loadImage
	 * overloads read only Bytes.
	 */
	public void saveImage(Node parent, String header, BufferedImage bufferedImage) {
		Node imageNode = xmlUtils.addNode(parent, header);
		xmlUtils.addAttribute(imageNode, "Bytes", getImageHexString(bufferedImage));
		xmlUtils.addAttribute(imageNode, "Width", String.valueOf(bufferedImage.getWidth()));
		xmlUtils.addAttribute(imageNode, "Height", String.valueOf(bufferedImage.getHeight()));
	}
	
	public void saveCData(Node parent, String header, String text)
	{
		Node node = xmlUtils.addNode(parent, header);
		xmlUtils.addCData(node, text);
	}

	public Node loadHeader(Node parent, String header) {
		return xmlUtils.getChildNode(parent, header);
	}

	public NodeList loadChildren(Node parent) {
		return parent.getChildNodes();
	}

	public void loadProperty(Node parent, String id, IPropertyProxy value) {
		Node child = xmlUtils.getChildNode(parent, id);
		if (child == null) return;

		// When IsNumber is "1" the proxy is made a plain number and the stored Name is not
		// applied; otherwise setName decides whether the proxy becomes a term.
		boolean isNumber = xmlUtils.getAttribute(child, "IsNumber").equalsIgnoreCase("1");
		
		if (isNumber)
			value.setIsNumber(true);
		else
			value.setName(xmlUtils.getAttribute(child, "Name"));
		
		// An empty Situation or Value leaves the proxy's current field as it is; non-numeric text
		// throws NumberFormatException.
		String temp = xmlUtils.getAttribute(child, "Situation");
		if (temp.length() != 0)
			value.setSituation(Integer.parseInt(temp));
		temp = xmlUtils.getAttribute(child, "Value");
		if (temp.length() != 0)
			value.setValue(Double.valueOf(temp));
		value.setIsFixed(xmlUtils.getAttribute(child, "IsFixed").equalsIgnoreCase("1"));
	}

	/**
	 * Unlike loadDouble, the caller supplies the fallback for an empty attribute.
	 */
	public Float loadFloat(Node parent, String id, float defaultValue) {
		String temp = xmlUtils.getAttribute(parent, id);
		if (temp.length() == 0)
			return defaultValue;
		else
			return Float.valueOf(temp);
	}
	
	public Double loadDouble(Node parent, String id) {
		String temp = xmlUtils.getAttribute(parent, id);
		if (temp.length() == 0)
			return  0D;
		else
			return Double.valueOf(temp);
	}

	public BigDecimal loadBigDecimal(Node parent, String id) {
		String temp = xmlUtils.getAttribute(parent, id);
		// Null marks an empty attribute, so callers must check before using the result.
		if (temp.length() == 0)
			return null;
		else
			return new BigDecimal(temp);
	}

	public int loadInteger(Node parent, String id, int defaultValue) {
		String temp = xmlUtils.getAttribute(parent, id);
		if (temp.length() == 0)
			return defaultValue;
		else
			return Integer.valueOf(temp);
	}

	public boolean loadBoolean(Node parent, String id) {
		String temp = xmlUtils.getAttribute(parent, id);
		// Any text other than a case-insensitive "1" reads as false; for example, "true" gives
		// false.
		if (temp.length() == 0) return false;
		return temp.equalsIgnoreCase("1");
	}
	
	public String loadString(Node parent, String id) {
		return xmlUtils.getAttribute(parent, id);
	}
	
	public Color loadColor(Node parent, String header) {
		Node node = xmlUtils.getChildNode(parent, header);
		if (node == null) return null;
		// A missing component stays 0, so a colour element without Alpha loads fully transparent.
		int alpha = 0, red = 0, green = 0, blue = 0;
		String temp = xmlUtils.getAttribute(node, "Alpha");
		if (temp.length() != 0)
			alpha = Integer.valueOf(temp);
		temp = xmlUtils.getAttribute(node, "Red");
		if (temp.length() != 0)
			red = Integer.valueOf(temp);
		temp = xmlUtils.getAttribute(node, "Green");
		if (temp.length() != 0)
			green = Integer.valueOf(temp);
		temp = xmlUtils.getAttribute(node, "Blue");
		if (temp.length() != 0)
			blue = Integer.valueOf(temp);
		
		// The AWT constructor throws IllegalArgumentException if any stored component is outside 0
		// to 255.
		return new Color(red, green, blue, alpha);
	}

	public javafx.scene.paint.Color loadFxColor(Node parent, String header) {
		Node node = xmlUtils.getChildNode(parent, header);
		if (node == null) return null;
		double alpha = 0, red = 0, green = 0, blue = 0;
		String temp = xmlUtils.getAttribute(node, "Opacity");
		if (temp.length() != 0)
			alpha = Double.valueOf(temp);
		temp = xmlUtils.getAttribute(node, "Red");
		if (temp.length() != 0)
			red = Double.valueOf(temp);
		temp = xmlUtils.getAttribute(node, "Green");
		if (temp.length() != 0)
			green = Double.valueOf(temp);
		temp = xmlUtils.getAttribute(node, "Blue");
		if (temp.length() != 0)
			blue = Double.valueOf(temp);
		
		// The JavaFX constructor throws IllegalArgumentException if any stored component is
		// outside 0.0 to 1.0.
		return new javafx.scene.paint.Color(red, green, blue, alpha);
	}
	
	public BufferedImage loadImage(Node parent, String header) {
		Node imageNode = xmlUtils.getChildNode(parent, header);
		if (imageNode == null) return null;
		String hexBytes = xmlUtils.getAttribute(imageNode, "Bytes");
		return getImageFromHexString(hexBytes);
	}
	
	/**
	 * Reads Bytes from the node itself, for callers that already hold the image element.
	 */
	public BufferedImage loadImage(Node node) {
		String hexBytes = xmlUtils.getAttribute(node, "Bytes");
		return getImageFromHexString(hexBytes);
	}
	
	public String loadCData(Node parent, String header)
	{
		Node node = xmlUtils.getChildNode(parent, header);
		// A missing element gives an empty string, not null; getTextContent returns the text of
		// the CDATA section.
		if (node == null) return "";
		return node.getTextContent();
		
	}

	/**
	 * Encodes the image as PNG and then writes each byte as two hex digits. If ImageIO.write
	 * throws, the stack trace is printed and only the bytes already written are encoded.
	 */
	private String getImageHexString(BufferedImage image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
		  ImageIO.write(image, "png", baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] bytes = baos.toByteArray();
		
		StringBuilder hex = new StringBuilder(bytes.length * 2);

		for(byte temp : bytes)
		{
			// Masking with 0xFF turns the signed byte into 0 to 255; for example, byte -1 becomes
			// 255, giving "ff".
			String hexPadding = Integer.toHexString(temp & 0xFF);
			// Single digits are padded so that every byte takes exactly two characters; for
			// example, 10 gives "a", which becomes "0a".
			if (hexPadding.length() == 1) hexPadding = "0" + hexPadding;
			hex.append(hexPadding);
		}
		
		return hex.toString();
	}
	
	/**
	 * Reverses getImageHexString by reading two characters at a time. An odd trailing character is
	 * dropped by len / 2, and a non-hex pair throws NumberFormatException.
	 */
	private BufferedImage getImageFromHexString(String hexValues) {
		int len = hexValues.length();
		
		byte[] bytes = new byte[len / 2];

		for(int idx = 0; idx < len / 2; idx++)
		{
			String hex = hexValues.substring(idx * 2, idx * 2 + 2);
			// byteValue wraps values above 127; for example, "ff" gives 255, which is stored as
			// -1.
			bytes[idx] = Integer.valueOf(hex, 16).byteValue();
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		BufferedImage image;
		
		try {
			// ImageIO.read returns null when no installed reader recognises the bytes, so callers
			// can get null here as well as on IOException.
			image = ImageIO.read(bais);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return image;
	}

}
