/*
 * Keeps the player's items in static Vectors: stockItems holds kind-0 equipment, one entry per
 * item, and bagItems holds kind-1 items whose level field is the stack count. Five equipped slots
 * are indexed by categoryOf, and statTotals sums the statBonuses of what is equipped. equipItem
 * and unequipItem adjust statTotals step by step, while recomputeStatTotals rebuilds it from
 * scratch. showSlots, showList, collectCrystals and filterStonesByLevel rebuild the backpack,
 * crystals and stones views and record each shown entry's source position, so a menu choice can be
 * mapped back to a stock or bag index. Stones, crystals and Jade are recognised by the suffix of
 * getText(0).
 */
import java.util.Vector;

public final class Inventory {
	/**
	 * Kind-1 entries, one per item type, with level as the stack count.
	 */
	public static Vector bagItems = new Vector();
	public static Vector stockItems = new Vector();
	public static Vector crystals = new Vector();
	/**
	 * One slot per categoryOf result, which is always 0 to 4.
	 */
	public static InventoryItem[] equipped = new InventoryItem[]{
	   null, null, null, null, null
	};
	/**
	 * Sums of the 14 stat bonuses over the equipped slots; equipItem and unequipItem loop over
	 * exactly 14 entries.
	 */
	public static int[] statTotals = new int[14];
	/**
	 * For each backpack entry, its position in stockItems (after showSlots) or in bagItems (after
	 * showList). It holds at most 100 entries.
	 */
	public static int[] filterIndexes = new int[100];
	public static Vector backpack = new Vector();
	private static int filterCount = 0;
	private static boolean usable = true;
	public static Vector stones = new Vector();
	public static int[] stoneIndexes = new int[100];
	private static int stoneCount = 0;
	/**
	 * Filled by collectCrystals with the sequence numbers 0, 1, 2 and so on, one per crystal
	 * collected, up to five entries.
	 */
	public static int[] crystalIndexes = new int[5];
	private static int crystalCount = 0;
	private static int crystalSeq = 0;

	public static final void adjustBagCount(int kind, int typeIndex, int delta) {
		// Bag entries are matched by the getText(0) of a fresh kind-1 template. An entry whose
		// level drops to 0 or below is removed.
		InventoryItem probe = InventoryItem.create(1, typeIndex);

		for(int i = 0; i < bagItems.size(); ++i) {
			InventoryItem item;
			if((item = (InventoryItem)bagItems.elementAt(i)).getText(0) == probe.getText(0)) {
				item.level += delta;
				if(item.level > 0) {
					bagItems.setElementAt(item, i);
				} else {
					bagItems.removeElementAt(i);
				}
			}
		}

	}

	/**
	 * The new item's level is set to count. Kind 0 is always appended as a separate entry. For
	 * kind 1, a matching bag entry gets count added and the method returns early, so stacking onto
	 * an existing entry never reaches the achievement checks below.
	 */
	public static final void addItem(int kind, int typeIndex, int count) {
		InventoryItem added;
		(added = InventoryItem.create(kind, typeIndex)).level = count;
		if(kind == 0) {
			stockItems.addElement(added);
		}

		if(kind == 1) {
			// stack onto an existing bag entry of the same item
			for(int i = 0; i < bagItems.size(); ++i) {
				InventoryItem item;
				if((item = (InventoryItem)bagItems.elementAt(i)).getText(0) == added.getText(0)) {
					item.level += count;
					bagItems.setElementAt(item, i);
					return;
				}
			}

			bagItems.addElement(added);
		}

		// Achievements are reported only when Game.mode is nonzero or the typeIndex is 9. Tier-0
		// items of category 0 report their typeIndex, except typeIndex 32, which reports 13.
		if(Game.mode != 0 || added.typeIndex == 9) {
			if(added.getText(0).trim().endsWith("stone")) {
				// Passes typeIndex minus 11, so stone typeIndex 14 gives 3.
				Achievements.onGemCollected(added.typeIndex - 11);
			} else if(added.tier == 0) {
				if(categoryOf(added.typeIndex) == 0) {
					if(added.typeIndex == 32) {
						Achievements.onArmCollected(13);
					} else {
						Achievements.onArmCollected(added.typeIndex);
					}
				}

			}
		}
	}

	/**
	 * Kind 0 drops the whole entry and ignores amount; the price is itemTable column 1 divided by
	 * 5 with integer division, so 123 gives 24. Kind 1 subtracts amount from the stack and pays
	 * bagTable column 1 times amount over 5, so 30 * 3 / 5 = 18. A stack is removed only when its
	 * level reaches exactly 0.
	 */
	public static final int sellItem(int kind, int index, int amount) {
		int price = 0;
		InventoryItem item;
		if(kind == 0) {
			item = (InventoryItem)stockItems.elementAt(index);
			short basePrice = Tables.itemTable[item.typeIndex][1];
			stockItems.removeElementAt(index);
			price = basePrice / 5;
		} else {
			item = (InventoryItem)bagItems.elementAt(index);
			item.level -= amount;
			if(item.level == 0) {
				bagItems.removeElementAt(index);
			} else {
				bagItems.setElementAt(item, index);
			}

			price = Tables.bagTable[item.typeIndex][1] * amount / 5;
		}

		return price;
	}

	/**
	 * Kind 0 reads stockItems; any other kind reads bagItems.
	 */
	public static final InventoryItem getItem(int kind, int index) {
		InventoryItem item;
		if(kind == 0) {
			item = (InventoryItem)stockItems.elementAt(index);
		} else {
			item = (InventoryItem)bagItems.elementAt(index);
		}

		return item;
	}

	/**
	 * Rebuilds the totals from every occupied slot. replaceEquipped relies on this after a socket
	 * change instead of adjusting the totals step by step.
	 */
	public static final void recomputeStatTotals() {
		int i;
		for(i = 0; i < statTotals.length; ++i) {
			statTotals[i] = 0;
		}

		for(i = 0; i < equipped.length; ++i) {
			if(equipped[i] != null) {
				for(int j = 0; j < equipped[i].statBonuses.length; ++j) {
					statTotals[j] += equipped[i].statBonuses[j];
				}
			}
		}

	}

	/**
	 * Maps itemTable column 3 to an equipped slot: 0 to 0, 1 to 1, 2 to 3, 3 to 4, and any other
	 * value to slot 2.
	 */
	public static final int categoryOf(int typeIndex) {
		switch(Tables.itemTable[typeIndex][3]) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 3;
		case 3:
			return 4;
		default:
			return 2;
		}
	}

	/**
	 * Returns the number of stock items shown; filterIndexes[k] is the stock index of backpack
	 * entry k.
	 */
	public static final int showSlots(int category) {
		backpack.removeAllElements();
		filterCount = 0;

		// category 5 matches everything
		for(int i = 0; i < stockItems.size(); ++i) {
			InventoryItem item;
			if(categoryOf((item = (InventoryItem)stockItems.elementAt(i)).typeIndex) == category || category == 5) {
				backpack.addElement(item);
				filterIndexes[filterCount++] = i;
			}
		}

		return filterCount;
	}

	/**
	 * An occupied slot first has its bonuses subtracted, and its item is appended to stockItems.
	 * Because the append goes at the end, removing the entry at index afterwards still removes the
	 * chosen item. Equipping a category-0 item also sets Player.heroClass to its typeIndex. The
	 * method always returns true.
	 */
	public static final boolean equipItem(int index) {
		InventoryItem item = getItem(0, index);
		if(equipped[categoryOf(item.typeIndex)] != null) {
			int i;
			for(i = 0; i < 14; ++i) {
				statTotals[i] -= equipped[categoryOf(item.typeIndex)].statBonuses[i];
			}

			stockItems.addElement(equipped[categoryOf(item.typeIndex)]);
			equipped[categoryOf(item.typeIndex)] = null;
		}

		equipped[categoryOf(item.typeIndex)] = item;
		stockItems.removeElementAt(index);

		for(int i = 0; i < 14; ++i) {
			statTotals[i] += item.statBonuses[i];
		}

		Game.player.refreshStats();
		if(categoryOf(item.typeIndex) == 0) {
			Player.heroClass = item.typeIndex;
		}

		return true;
	}

	/**
	 * The slot must be occupied. The method returns the item's new stock index, which is always
	 * the last position.
	 */
	public static final int unequipItem(int slot) {
		InventoryItem item = equipped[slot];

		for(int i = 0; i < 14; ++i) {
			statTotals[i] -= item.statBonuses[i];
		}

		stockItems.addElement(item);
		equipped[slot] = null;
		return stockItems.size() - 1;
	}

	/**
	 * Grouping is decided on a fresh kind-1 template of each entry's typeIndex; filterIndexes
	 * receives bag positions.
	 */
	public static final int showList(int category) {
		backpack.removeAllElements();
		filterCount = 0;

		for(int i = 0; i < bagItems.size(); ++i) {
			InventoryItem item = (InventoryItem)bagItems.elementAt(i);
			InventoryItem template = InventoryItem.create(1, item.typeIndex);
			// 1 = stones, 2 = bag table flag set, 0 = everything else
			int group = template.getText(0).trim().endsWith("stone")?1:(Tables.bagTable[template.typeIndex][3] == 1?2:0);
			if(group == category) {
				backpack.addElement(item);
				filterIndexes[filterCount++] = i;
			}
		}

		return filterCount;
	}

	/**
	 * Jade moves the player to map 2 at (552, 360) unless usable is false, the region is locked,
	 * or Game.mode is 2. It then still falls through to the typeIndex checks below.
	 */
	public static final void useItem(int index) {
		InventoryItem item;
		if((item = getItem(1, index)).getText(0).trim().endsWith("Jade")) {
			if(!usable || Enemy.regionLocked) {
				return;
			}

			if(Input.locked) {
				Input.locked = false;
			}

			if(Game.mode == 2) {
				return;
			}

			Camera.bounded = false;
			Game.goToMap(2, 552, 360);
		}

		// Types 6 to 9 only show a message. Types 0 to 2 are refused when stats[0] equals
		// stats[1], and types 3 to 5 when stats[2] equals stats[3]. Anything else adds bonuses 0
		// and 2 and uses up one item from the stack.
		if(item.typeIndex <= 9 && item.typeIndex >= 6) {
			Game.player.showMessage(0, "workable by pet feeding！", (byte)0);
		} else if(item.typeIndex <= 2 && item.typeIndex >= 0 && Game.player.stats[0] == Game.player.stats[1]) {
			Game.player.showMessage(0, "Full HP！", (byte)0);
		} else if(item.typeIndex <= 5 && item.typeIndex >= 3 && Game.player.stats[2] == Game.player.stats[3]) {
			Game.player.showMessage(0, "Full MP！", (byte)0);
		} else {
			Game.player.vitals[0] += item.statBonuses[0];
			Game.player.vitals[2] += item.statBonuses[2];
			Game.player.stats[0] += item.statBonuses[0];
			Game.player.stats[2] += item.statBonuses[2];
			Game.player.refreshStats();
			--item.level;
			if(item.level > 0) {
				bagItems.setElementAt(item, index);
			} else {
				bagItems.removeElementAt(index);
				// The removed entry shortens the list, so the menu's scroll offset moves back one.
				if(MenuScreen.listOffset > 0) {
					--MenuScreen.listOffset;
				}
			}

		}
	}

	/**
	 * If attachSocket fails, the method returns false with nothing changed. On success, one unit
	 * is taken from each bag entry with the gem's typeIndex, and the totals are rebuilt.
	 */
	public static final boolean replaceEquipped(int index, int socket, InventoryItem gem) {
		InventoryItem target;
		boolean attached = (target = getItem(0, index)).attachSocket(socket, gem);
		if(!attached) {
			return attached;
		} else {
			stockItems.setElementAt(target, index);

			// consume one of the socketed gem from the bag
			for(int i = 0; i < bagItems.size(); ++i) {
				if(getItem(1, i).typeIndex == gem.typeIndex) {
					int decrement = 1;
					InventoryItem bagItem;
					InventoryItem consumed = bagItem = getItem(1, i);
					bagItem.level -= decrement;
					if(consumed.level > 0) {
						bagItems.setElementAt(consumed, i);
					} else {
						bagItems.removeElementAt(i);
					}
				}
			}

			recomputeStatTotals();
			Game.player.refreshStats();
			return true;
		}
	}

	/**
	 * The crystals view, crystalIndexes and all three counters are reset on each call. Crystals
	 * with a positive level are collected, and entries with level 0 are removed from the bag.
	 */
	public static final int collectCrystals() {
		crystals.removeAllElements();

		int i;
		for(crystalSeq = i = crystalCount = 0; i < crystalIndexes.length; ++i) {
			crystalIndexes[i] = 0;
		}

		for(i = 0; i < bagItems.size(); ++i) {
			InventoryItem item;
			if((item = getItem(1, i)).getText(0).trim().endsWith("Crystal") && item.level > 0) {
				crystals.addElement(item);
				crystalIndexes[crystalCount++] = crystalSeq;
				++crystalSeq;
			} else if(item.getText(0).trim().endsWith("Crystal") && item.level == 0) {
				if(crystalIndexes[crystalCount] == 0) {
					MenuScreen.listCursor = -1;
					crystalIndexes[0] = 0;
				}

				bagItems.removeElementAt(i);
				// The entry that shifted down into position i is checked next.
				--i;
			}
		}

		return crystalCount;
	}

	/**
	 * Unlike the stone group in showList, this matches a capitalised "Stone". Column 7
	 * of bagTable must equal level. stoneIndexes holds bag positions.
	 */
	public static final int filterStonesByLevel(int level) {
		stones.removeAllElements();
		stoneCount = 0;

		for(int i = 0; i < bagItems.size(); ++i) {
			InventoryItem item;
			if((item = getItem(1, i)).getText(0).trim().endsWith("Stone") && Tables.bagTable[item.typeIndex][7] == level) {
				stones.addElement(item);
				stoneIndexes[stoneCount++] = i;
			}
		}

		return stoneCount;
	}

	/**
	 * The crystals view and the index arrays are left as they are; collectCrystals and the filter
	 * methods reset their own state.
	 */
	public static final void clearAll() {
		bagItems.removeAllElements();
		stockItems.removeAllElements();
		backpack.removeAllElements();
		stones.removeAllElements();

		int i;
		for(i = 0; i < equipped.length; ++i) {
			equipped[i] = null;
		}

		for(i = 0; i < statTotals.length; ++i) {
			statTotals[i] = 0;
		}

	}
}
