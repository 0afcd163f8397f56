/*
 * Models a delivery job made of one pickup stop, a list of recipient stops and a list of merchant
 * stops, and derives status codes, cash amounts and counts from them. Each Stop carries a MenuData
 * whose selected items are maps read for their "fieldKey", "fieldType" and "fieldValue" entries.
 * getDataFromMenu finds an item by key; the cash helpers parse PriceCurrency values from JSON into
 * Price with Gson and format them through CurrencyHelper. The task-level totals run the same
 * lookup over every recipient or merchant and add the results. removeCompleted edits the
 * recipients list in place, which changes what getSize and getTotalAmountCOD see afterwards.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public final class DeliveryTask implements Serializable {

	public static final Companion Companion = new Companion();

	/**
	 * BOOKED, ARRIVED and DELIVERED form the set of active statuses that removeCompleted and
	 * getSize test against, and the literals in getStatusInt match these values.
	 */
	public static final String BOOKED = "booked";
	public static final String COMPLETED = "completed";
	public static final String ARRIVED = "arrived";
	public static final String DELIVERED = "delivered";
	public static final String SENDER = "sender";
	public static final String RECIPIENT = "recipient";
	public static final String MERCHANT = "merchant";
	public static final String BUYER = "buyer";

	/**
	 * These task-level flags are stored on their own; isCOD and isCOP on each Stop read menu items
	 * instead and do not consult them.
	 */
	public boolean cashOnDelivery;
	public boolean cashOnPickUp;
	public Stop pickup;
	/**
	 * Either list may be null, and each method below checks for that before iterating.
	 */
	public ArrayList<Stop> recipients;
	public ArrayList<Stop> merchants;

	public static final class Stop implements Serializable {

		public MenuData menuData;
		public BookingLocation address;
		public String phone;
		public String name;
		public Integer order;
		public String status;

		/**
		 * Maps a status to a fixed integer by exact, case-sensitive match: booked 3, completed 7,
		 * noShow 9, arrived 17, delivered 16. A null status or any other string gives null.
		 */
		public final Integer getStatusInt() {
			Integer statusInt = null;
			if (status != null) {
				switch (status) {
					case "booked":
						statusInt = 3;
						break;

					case "completed":
						statusInt = 7;
						break;

					case "noShow":
						statusInt = 9;
						break;

					case "arrived":
						statusInt = 17;
						break;

					case "delivered":
						statusInt = 16;
						break;

					default:
						statusInt = null;
						break;
				}
			}
			return statusInt;
		}

		/** Returns the first selected menu item whose "fieldKey" equals the given key. */
		public final HashMap<String, Object> getDataFromMenu(String key) {
			// Returns null when menuData or its item list is null or nothing matches; with
			// duplicate keys the first item in list order wins. Because Objects.equals is used, a
			// null key matches an item that has no fieldKey entry.
			HashMap<String, Object> data = null;
			MenuData menuData = this.menuData;
			if (menuData != null) {
				ArrayList<HashMap<String, Object>> selectedItems = menuData.getSelectedItems();
				if (selectedItems != null) {
					for (HashMap<String, Object> item : selectedItems) {
						if (Objects.equals(item.get("fieldKey"), key)) {
							data = item;
							break;
						}
					}
				}
			}
			return data;
		}

		/**
		 * Only PriceCurrency items give a result; a missing item, a null fieldValue or any other
		 * fieldType yields null. The value's string form is parsed as JSON into Price, and its iso
		 * and value are passed to formatCurrency.
		 */
		public final String getFieldValue(String key) {
			HashMap<String, Object> data = getDataFromMenu(key);
			if (data == null) {
				return null;
			}
			Object fieldValue = data.get("fieldValue");
			if (fieldValue == null) {
				return null;
			}
			Object fieldType = data.get("fieldType");
			if (Objects.equals(fieldType, "PriceCurrency")) {
				Price price = new Gson().fromJson(fieldValue.toString(), Price.class);
				return CurrencyHelper.INSTANCE.formatCurrency(price.getIso(), price.getValue());
			}
			return null;
		}

		/**
		 * The pickup amount wins, and the delivery amount is used only when it is null, so a stop
		 * with both returns the pickup one.
		 */
		public final String getItemValue() {
			String amountCOP = getAmountCOP();
			return amountCOP != null ? amountCOP : getAmountCOD();
		}

		public final String getAmountCOP() {
			return getFieldValue("cashOnPickup");
		}

		public final String getAmountCOD() {
			return getFieldValue("cashOnDelivery");
		}

		public final boolean isCOD() {
			return checkEnableField("cashOnDelivery");
		}

		public final boolean isCOP() {
			return checkEnableField("cashOnPickup");
		}

		/** Tells whether the menu field for the key holds a positive or true value, depending on its type. */
		public final boolean checkEnableField(String key) {
			// The test depends on fieldType; a missing item, a null value or any type other than
			// the four handled ends in false.
			HashMap<String, Object> data = getDataFromMenu(key);
			if (data != null) {
				Object fieldValue = data.get("fieldValue");
				if (fieldValue == null) {
					return false;
				}
				Object fieldType = data.get("fieldType");
				if (Objects.equals(fieldType, "PriceCurrency")) {
					Price price = new Gson().fromJson(fieldValue.toString(), Price.class);
					// A parsed value of 0 or less gives false.
					return price.getValue() > 0;
				} else {
					if (Objects.equals(fieldType, "String")) {
						// Only the exact String "true" counts; a Boolean true stored under this
						// type gives false.
						return Objects.equals(fieldValue, "true");
					} else {
						if (Objects.equals(fieldType, "Bool")) {
							Boolean it = null;
							// An actual Boolean instance is required, so the string "true" under
							// the Bool type gives false.
							if (fieldValue instanceof Boolean) {
								it = (Boolean) fieldValue;
							}
							return Objects.equals(it, Boolean.TRUE);
						} else {
							if (Objects.equals(fieldType, "Double")) {
								Double it2 = null;
								// A Double of 2.5 gives true, while an Integer or Long value is
								// not a Double, falls back to 0.0 and gives false.
								if (fieldValue instanceof Double) {
									it2 = (Double) fieldValue;
								}
								return (it2 != null ? it2 : 0.0) > 0.0;
							}
						}
					}
				}
			}
			return false;
		}

		public final MenuData getMenuData() {
			return menuData;
		}

		public final void setMenuData(MenuData menuData) {
			this.menuData = menuData;
		}

		public final BookingLocation getAddress() {
			return address;
		}

		public final void setAddress(BookingLocation address) {
			this.address = address;
		}

		public final String getPhone() {
			return phone;
		}

		public final void setPhone(String phone) {
			this.phone = phone;
		}

		public final String getName() {
			return name;
		}

		public final void setName(String name) {
			this.name = name;
		}

		public final Integer getOrder() {
			return order;
		}

		public final void setOrder(Integer order) {
			this.order = order;
		}

		public final String getStatus() {
			return status;
		}

		public final void setStatus(String status) {
			this.status = status;
		}

	}

	/**
	 * Holds a menu id and the selected items that Stop searches; each item is a map of string keys
	 * to untyped values.
	 */
	public static final class MenuData implements Serializable {

		public String menuId;

		public ArrayList<HashMap<String, Object>> selectedItems;

		public final String getMenuId() {
			return menuId;
		}

		public final void setMenuId(String menuId) {
			this.menuId = menuId;
		}

		public final ArrayList<HashMap<String, Object>> getSelectedItems() {
			return selectedItems;
		}

		public final void setSelectedItems(ArrayList<HashMap<String, Object>> selectedItems) {
			this.selectedItems = selectedItems;
		}

	}

	/** Removes every recipient whose status is set and is not booked, arrived or delivered. */
	public final void removeCompleted() {
		if (recipients == null || recipients.isEmpty()) {
			return;
		}
		// Iterator.remove lets entries be dropped during traversal without a
		// ConcurrentModificationException. Null statuses are kept: statuses [booked, null,
		// completed] leave [booked, null].
		Iterator<Stop> iterator = recipients.iterator();
		while (iterator.hasNext()) {
			Stop it = iterator.next();
			if (it.getStatus() != null && !Arrays.asList(BOOKED, ARRIVED, DELIVERED).contains(it.getStatus())) {
				iterator.remove();
			}
		}
	}

	/** Counts the recipients that are still active; without recipients the size is 1. */
	public final int getSize() {
		if (recipients == null || recipients.isEmpty()) {
			return 1;
		}
		ArrayList<Stop> list = new ArrayList<Stop>();
		for (Stop element : recipients) {
			// A null status is not in the active list, so unlike removeCompleted it is not
			// counted: [booked, null, completed] gives 1, and a non-empty list with no active stop
			// gives 0.
			if (Arrays.asList(BOOKED, ARRIVED, DELIVERED).contains(element.getStatus())) {
				list.add(element);
			}
		}
		return list.size();
	}

	/** Sums the cash-on-delivery amounts of all recipients, formatted with the first currency found. */
	public final String getTotalAmountCOD() {
		if (recipients == null) {
			return null;
		}
		// Stops without a cashOnDelivery item give null here and are dropped by the PriceCurrency
		// filter below; an empty recipients list ends in null because no iso is found.
		ArrayList<HashMap<String, Object>> menuEntries = new ArrayList<HashMap<String, Object>>(recipients.size());
		for (Stop stop : recipients) {
			menuEntries.add(stop.getDataFromMenu("cashOnDelivery"));
		}
		ArrayList<HashMap<String, Object>> priceEntries = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> entry : menuEntries) {
			if (Objects.equals(entry != null ? entry.get("fieldType") : null, "PriceCurrency")) {
				priceEntries.add(entry);
			}
		}
		ArrayList<Object> fieldValues = new ArrayList<Object>(priceEntries.size());
		for (HashMap<String, Object> entry : priceEntries) {
			fieldValues.add(entry != null ? entry.get("fieldValue") : null);
		}
		ArrayList<Price> prices = new ArrayList<Price>(fieldValues.size());
		for (Object fieldValue : fieldValues) {
			// A PriceCurrency item with a null fieldValue becomes a null Price, which later counts
			// as 0.0 in the sum.
			prices.add(fieldValue == null ? null : new Gson().fromJson(fieldValue.toString(), Price.class));
		}
		Price firstPrice = null;
		// The iso comes from the first parsed price that has one; if none has an iso, the result
		// is null even when amounts exist.
		for (Price price : new ArrayList<Price>(prices)) {
			if ((price != null ? price.getIso() : null) != null) {
				firstPrice = price;
				break;
			}
		}
		if (firstPrice == null) {
			return null;
		}
		String iso = firstPrice.getIso();
		if (iso == null) {
			return null;
		}
		// Every value is added whatever its own iso, e.g. prices of 10 and 5 plus a null entry sum
		// to 15.0, formatted with the first iso found.
		ArrayList<Double> values = new ArrayList<Double>(prices.size());
		for (Price price : prices) {
			values.add(price != null ? price.getValue() : 0.0);
		}
		Iterator<Double> valueIterator = values.iterator();
		if (!valueIterator.hasNext()) {
			throw new UnsupportedOperationException("Empty collection can't be reduced.");
		}
		double sum = valueIterator.next();
		while (valueIterator.hasNext()) {
			sum += valueIterator.next();
		}
		return CurrencyHelper.INSTANCE.formatCurrency(iso, sum);
	}

	/** Sums the cash-on-pickup amounts of all merchants, formatted with the first currency found. */
	public final String getTotalAmountCOP() {
		// Runs the same steps as getTotalAmountCOD, but over merchants and their "cashOnPickup"
		// item; a null or empty merchants list gives null.
		if (merchants == null) {
			return null;
		}
		ArrayList<HashMap<String, Object>> menuEntries = new ArrayList<HashMap<String, Object>>(merchants.size());
		for (Stop stop : merchants) {
			menuEntries.add(stop.getDataFromMenu("cashOnPickup"));
		}
		ArrayList<HashMap<String, Object>> priceEntries = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> entry : menuEntries) {
			if (Objects.equals(entry != null ? entry.get("fieldType") : null, "PriceCurrency")) {
				priceEntries.add(entry);
			}
		}
		ArrayList<Object> fieldValues = new ArrayList<Object>(priceEntries.size());
		for (HashMap<String, Object> entry : priceEntries) {
			fieldValues.add(entry != null ? entry.get("fieldValue") : null);
		}
		ArrayList<Price> prices = new ArrayList<Price>(fieldValues.size());
		for (Object fieldValue : fieldValues) {
			prices.add(fieldValue == null ? null : new Gson().fromJson(fieldValue.toString(), Price.class));
		}
		Price firstPrice = null;
		for (Price price : new ArrayList<Price>(prices)) {
			if ((price != null ? price.getIso() : null) != null) {
				firstPrice = price;
				break;
			}
		}
		if (firstPrice == null) {
			return null;
		}
		String iso = firstPrice.getIso();
		if (iso == null) {
			return null;
		}
		ArrayList<Double> values = new ArrayList<Double>(prices.size());
		for (Price price : prices) {
			values.add(price != null ? price.getValue() : 0.0);
		}
		Iterator<Double> valueIterator = values.iterator();
		if (!valueIterator.hasNext()) {
			throw new UnsupportedOperationException("Empty collection can't be reduced.");
		}
		double sum = valueIterator.next();
		while (valueIterator.hasNext()) {
			sum += valueIterator.next();
		}
		return CurrencyHelper.INSTANCE.formatCurrency(iso, sum);
	}

	/**
	 * True when at least one merchant stop exists; a null list counts as none.
	 */
	public final boolean isShopForYou() {
		return !(merchants == null || merchants.isEmpty());
	}

	/**
	 * The list getters return the stored lists themselves, so callers share them with
	 * removeCompleted and the totals.
	 */
	public final boolean getCashOnDelivery(){return cashOnDelivery;}public final boolean getCashOnPickUp(){return cashOnPickUp;}public final Stop getPickup(){return pickup;}public final ArrayList<Stop>getRecipients(){return recipients;}public final ArrayList<Stop>getMerchants(){return merchants;}public final void setCashOnDelivery(final boolean cashOnDelivery){this.cashOnDelivery=cashOnDelivery;}public final void setCashOnPickUp(final boolean cashOnPickUp){this.cashOnPickUp=cashOnPickUp;}public final void setPickup(final Stop pickup){this.pickup=pickup;}public final void setRecipients(final ArrayList<Stop>recipients){this.recipients=recipients;}public final void setMerchants(final ArrayList<Stop>merchants){this.merchants=merchants;}
	/**
	 * Empty nested class with only a public constructor; the static Companion field holds one
	 * instance of it.
	 */
	public static final class Companion{public Companion(){}}}
