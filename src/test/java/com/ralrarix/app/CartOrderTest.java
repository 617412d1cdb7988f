package com.ralrarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralrarix.server.ShopServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, checkout and payment, through their screens against the server replacement. */
public class CartOrderTest extends AppTest {
	@Test
	public void cartChangesACountDeletesALineAndGoesToCheckout() throws Exception {
		loginAs("13800000001");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		settle();
		assertEquals("购物车(3)", text(cart, R.id.topbar_title));
		row(cart, 0).findViewById(R.id.add).performClick();
		settle();
		assertEquals("购物车(4)", text(cart, R.id.topbar_title));
		assertEquals(3, ShopServer.num(line("1", "5004"), "buyNum"));

		cart.findViewById(R.id.edit_button).performClick();
		cart.findViewById(R.id.checkbox).performClick(); // none selected
		row(cart, 1).findViewById(R.id.goods_checkbox).performClick();
		cart.findViewById(R.id.clearing).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertEquals(null, line("1", "50011"));
		assertEquals("购物车(3)", text(cart, R.id.topbar_title));

		cart.findViewById(R.id.edit_button).performClick();
		cart.findViewById(R.id.checkbox).performClick(); // all selected
		cart.findViewById(R.id.clearing).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderAffirmActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals("204.00", checkout.getStringExtra("total"));
	}

	private JsonObject line(String userid, String id) {
		return ShopServer.find(ShopServer.list(server.user(userid), "cart"), "id", id);
	}

	/** Row pos of the screen's list, as its adapter binds it. */
	private static View row(ShoppingCartActivity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.purchase_listview);
		return list.getAdapter().getView(pos, null, list);
	}
}
