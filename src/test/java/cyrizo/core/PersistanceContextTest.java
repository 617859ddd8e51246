/*
 * Checks that version strings parse to floats, 4.5 and the current minor version giving 4.5 and
 * 0.6, and that empty strings give 4 and 0.
 */
package cyrizo.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class PersistanceContextTest
{
	@Test
	public void versionsParseAndEmptyOnesGiveFourAndZero() {
		PersistanceContext context = new PersistanceContext();
		context.setVersion(PersistanceContext.VERSION_4_5);
		context.setMinorVersion(PersistanceContext.CURRENT_CYRIZO_MINOR_VERSION);
		assertEquals("4.5", context.getVersion());
		assertEquals(4.5f, context.getVersionNumber(), 0);
		assertEquals(0.6f, context.getMinorVersionNumber(), 0);

		context.setVersion("");
		context.setMinorVersion("");
		assertEquals(4f, context.getVersionNumber(), 0);
		assertEquals(0f, context.getMinorVersionNumber(), 0);
	}
}
