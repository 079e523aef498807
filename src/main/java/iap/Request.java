/*
 * Pairs an API method name with its parameters as an immutable value. Params copies the varargs
 * items into its own list, so later changes to the passed array do not reach it.
 */
package iap;

import java.util.ArrayList;
import java.util.List;

public final class Request {
	public final String method;
	public final Params params;

	public Request(String method, Params params) {
		this.method = method;
		this.params = params;
	}

	private static Request create(String method, Params params) {
		return new Request(method, params);
	}

	public static final class Params {
		
		public final String itemId;
		public final String itemName;
		public final List<String> items = new ArrayList<>();

		public Params(String itemId, String itemName, String ... items) {
			this.itemId = itemId;
			this.itemName = itemName;
			// A null array leaves items empty, and the list itself is never null.
			if(items != null) {
				int length = items.length;

				for(int i = 0; i < length; ++i) {
					this.items.add(items[i]);
				}
			}

		}

		/**
		 * This two-argument form serves methods that take no item name, so itemName is set to
		 * null.
		 */
		public Params(String itemId, String ... items) {
			this.itemId = itemId;
			this.itemName = null;
			if(items != null) {
				int length = items.length;

				for(int i = 0; i < length; ++i) {
					this.items.add(items[i]);
				}
			}

		}

		private static Params of(String itemId, String ... items) {
			return new Params(itemId, items);
		}

		private static Params of(String itemId, String itemName, String[] items) {
			return new Params(itemId, itemName, items);
		}
	}
}
