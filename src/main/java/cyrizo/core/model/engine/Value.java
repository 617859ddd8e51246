package cyrizo.core.model.engine;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats values for display through one shared formatter.
 */
public class Value
{
	private static final DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));

	/**
	 * Gives decimalPlaces digits after the point, in exponential notation once the absolute value
	 * reaches 10 to the power exponentialThreshold.
	 */
	public static String synchronizedFormat(double value, int decimalPlaces, int exponentialThreshold) {
		String pattern = decimalPlaces > 0 ? "0." + "0".repeat(decimalPlaces) : "0";
		if (Math.abs(value) >= Math.pow(10, exponentialThreshold))
			pattern += "E0";

		synchronized (format)
		{
			format.applyPattern(pattern);
			return format.format(value);
		}
	}
}
