/*
 * Runs the phone-side cart and praise stores under Robolectric on the application context,
 * checking what each read returns after adds, overwrites and deletes.
 */
package com.ralrarix.app.dao.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guest cart and the likes kept in the phone's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void guestCartAddsToALineOrSetsItsCount() {
		ShoppingCartSupport cart = new ShoppingCartSupport(context);
		// With a last argument of 0, a repeated id adds to its existing line, so the two calls for
		// "7" leave one line of 2 + 3 = 5.
		cart.addShoppingCart("7", 2, 0, "10.00", 0);
		cart.addShoppingCart("7", 3, 0, "10.00", 0);
		cart.addShoppingCart("9", 1, 1, "5.50", 0);
		assertEquals(5, cart.getCartCount("7"));
		// The total sums the counts of all lines: 5 + 1 = 6.
		assertEquals(6, cart.getAllShoppingCartCount());
		assertEquals(2, cart.getAllShoppingCartList().size());
		// A last argument of 1 replaces the line's count instead of adding to it, so 5 becomes 4.
		cart.addShoppingCart("7", 4, 0, "10.00", 1);
		assertEquals(4, cart.getCartCount("7"));
		assertTrue(cart.getDeleteCartItem("9"));
		// A null id matches no line and reports false.
		assertFalse(cart.getDeleteCartItem(null));
		assertEquals(0, cart.getCartCount("9"));
		cart.getDeleteCartAll();
		assertEquals(0, cart.getAllShoppingCartCount());
	}

	@Test
	public void praiseIsFoundOnlyAfterItIsAdded() {
		PraiseSupport praise = new PraiseSupport(context);
		// An id that has not been added reads back as "0", not null.
		assertEquals("0", praise.getPraiseId("12"));
		praise.addPraise("12");
		assertEquals("12", praise.getPraiseId("12"));
		assertTrue(praise.getDeleteItem("12"));
		assertEquals("0", praise.getPraiseId("12"));
	}
}
