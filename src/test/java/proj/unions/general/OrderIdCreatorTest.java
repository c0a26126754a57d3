/*
 * Checks the base-61 conversion both ways, and which Z-separated fields of an order id carry given
 * arguments and the current time.
 */
package proj.unions.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderIdCreatorTest {

	@Test
	public void orderIdsRoundTripThroughBase61() {
		assertEquals("0", OrderIdCreator._10to61(0));
		assertEquals("Y", OrderIdCreator._10to61(60));
		// Digits run from 0 to Y, so 60 is the largest single digit and 61 carries over to "10".
		assertEquals("10", OrderIdCreator._10to61(61));
		assertEquals(123456789L, OrderIdCreator._61to10(OrderIdCreator._10to61(123456789L)));
		String[] fields = OrderIdCreator.createOrderId(3, 1001, 9876543210L, 1, 42, 2).split("Z");
		assertEquals(7, fields.length);
		assertEquals(9876543210L, OrderIdCreator._61to10(fields[2]));
		assertEquals(42L, OrderIdCreator._61to10(fields[4]));
		long now = System.currentTimeMillis();
		String[] custom = OrderIdCreator.createOrderId("7#88#999").split("Z");
		assertEquals(999L, OrderIdCreator._61to10(custom[2]));
		assertEquals(now / 100000, OrderIdCreator._61to10(custom[3]) / 100000);
	}
}
