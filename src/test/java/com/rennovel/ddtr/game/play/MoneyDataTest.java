/*
 * Checks that getTotal is the money left unbet, that a slot's new bet replaces its old one, and
 * that refreshMoney empties the slots.
 */
package com.rennovel.ddtr.game.play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyDataTest {

	@Test
	public void aNewBetGivesBackTheSlotsOldOne() {
		MoneyData money = new MoneyData();
		money.refreshMoney(200);
		money.set(0, 50);
		money.set(2, 100);
		assertEquals(50, money.getTotal());
		money.set(0, 20);
		// 200 - 20 - 100 = 80.
		assertEquals(80, money.getTotal());
		assertEquals(20, money.get(0));
		money.refreshMoney(120);
		assertEquals(120, money.getTotal());
		assertEquals(0, money.get(2));
	}
}
