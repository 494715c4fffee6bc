package ch.cydarel.scg.major.sample;

import java.util.ArrayList;
import java.util.List;

/**
 * A known call sequence for the tests, woven by the cct+_slow aspects: run() makes a shop (which makes its
 * list), adds two items (each made by add) and sums their prices.
 */
public class Shop {

	private final List<Item> items = new ArrayList<Item>();

	public static int run() {
		Shop shop = new Shop();
		shop.add("tea", 3);
		shop.add("milk", 2);
		return shop.total();
	}

	public static boolean empty() {
		return new Shop().items.isEmpty();
	}

	void add(String name, int price) {
		items.add(new Item(name, price));
	}

	int total() {
		int sum = 0;
		for (Item item : items) {
			sum += item.price();
		}
		return sum;
	}

	static class Item {
		private final int price;

		Item(String name, int price) {
			this.price = price;
		}

		int price() {
			return price;
		}
	}
}
