/*
 * Keeps a grid of tile flags per level, records which tiles the player has explored, and draws the
 * current level's grid as a minimap. loadLevel builds a level's tile array from levelData on the
 * first visit and only reselects it on later visits, so explored tiles stay explored. exploreTile
 * turns a tile from unexplored to explored and bumps the achievement counters, and initTile first
 * fills in some tiles that start as 0. drawMap paints the selected grid with walls and doors, a
 * pulsing player marker, a scrolling message and a legend. loadLevel sets rows, columns and
 * currentLevel for every other method, so it must run first.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so a single minimap state serves the whole game.
 */
public final class Minimap {

	/**
	 * Dimensions of the selected level's grid, copied from levelData by loadLevel on every call.
	 */
	private static int rows;
	private static int columns;

	/**
	 * Index into both levelTiles and levelData for the level being shown.
	 */
	private static int currentLevel = 0;

	// Per level: row count, column count, then the initial tile flags row by row.
	private static int[][] levelData = 
		{{3,16,648,392,648,392,648,8584,4744,904,392,648,904,8584,4232,0,0,0,584,8520,4680,8520,4680,328,712,968,8648,4680,840,328,8264,12300,4616,264,0,0,0,0,0,0,584,840,328,0,0,0,0,0,0,0},
				{0,0,0},
				{2,5,648,904,904,904,392,584,840,840,840,328},
				{3,17,0,648,904,904,392,0,8202,12296,12424,4744,904,392,8202,4232,648,392,0,0,712,968,968,8648,4744,904,392,200,712,968,456,0,8392,4680,8520,4120,8216,4680,840,840,328,584,840,8520,4168,584,840,8520,12300,4168,0,0,0},
				{4,13,8328,4616,776,8456,4744,904,392,8328,4616,264,0,0,0,8264,4744,904,392,584,840,8520,12488,4616,8456,4106,0,0,8202,4808,968,456,0,648,8584,4168,648,392,648,392,0,8216,4680,840,328,8202,4680,8520,12300,4680,8520,4680,8520,4120},
				{2,10,0,0,0,0,0,0,0,680,8616,4104,8216,4616,776,8456,4616,776,8456,4712,8552,4120},
				{4,17,0,0,648,392,0,0,520,8456,4744,904,392,0,0,0,648,8584,4106,0,8328,4680,8520,12424,4616,776,264,584,840,8520,4744,392,8328,4680,840,4232,8202,12360,12296,4232,200,648,908,8584,4744,904,392,584,8520,4296,648,8584,4168,8216,4616,8456,4168,8264,4680,840,328,584,840,8520,4616,8456,4168,584,8520,4120},
				{4,15,0,648,904,8584,12424,4616,8456,4106,0,4232,4616,8456,4616,8456,4120,0,712,968,456,8264,4616,8456,4232,0,8264,12300,12424,4744,904,392,8216,4680,840,8520,4616,8456,4106,200,0,0,0,200,712,968,456,0,0,520,776,776,776,264,8264,4616,776,8456,12360,4680,840,328},
				{2,10,0,0,0,0,0,0,0,680,8616,4104,8216,4616,776,8456,4616,776,8456,4712,8552,4120},
				{5,14,8216,4616,776,8456,4744,8584,4744,904,8584,12296,4744,392,0,0,8216,4616,8456,4232,584,8520,4680,840,328,0,712,456,0,136,0,8328,12296,12360,4106,0,8200,12424,4232,0,584,8520,12424,4168,0,8392,4744,8584,4744,904,392,8392,12360,4108,648,8584,4168,0,0,8264,4680,328,584,840,8520,12360,4616,8456,4680,328,0,0},
				{4,17,648,8584,12296,4744,904,8584,4616,8456,4744,8584,4616,780,8456,4744,8584,4744,392,712,8648,12424,4680,840,8520,4744,392,712,456,8202,4616,8456,4680,8520,4680,328,584,328,8264,4744,904,392,712,8648,4680,8520,4232,648,904,392,648,8584,4106,8216,4616,8456,4680,840,328,584,8520,4616,8456,4168,584,840,8520,4680,8520,4120},
				{2,10,0,0,0,0,0,0,0,680,8616,4104,8216,4616,776,8456,4616,776,8456,4712,8552,4120},
				{0,0},
				{7,9,24,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4104,136,8200,12296,0,0,0,0,0,12300,12312,12296,0,0,0,0,0,0,0,4104,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4106},
				{2,10,0,0,0,0,0,0,0,680,8616,4104,8216,4616,776,8456,4616,776,8456,4712,8552,4120},
				{4,14,536,8456,4744,8584,12300,4744,8584,4744,8584,4744,392,0,0,0,648,8584,4680,328,0,584,8520,4680,8520,4808,8648,4744,904,392,584,328,0,8328,4744,392,8202,12296,12424,4680,328,712,968,456,8216,4616,8456,4168,584,8520,4616,8456,4168,8202,12296,4680,840,328},
				{4,16,648,8584,12296,4744,904,8584,4616,776,776,8456,4744,392,0,648,8584,4106,584,8520,12424,4680,840,328,648,8584,4106,0,584,8520,12300,4680,8520,4232,8216,12296,12360,4104,648,8584,4808,8648,4616,8456,12424,4744,904,904,8584,4296,8216,4616,776,8456,4680,328,584,8520,4616,8456,4168,584,840,840,8520,4168},
				{6,9,8216,4616,8456,4616,776,8456,4616,8456,4232,0,520,8456,4744,8584,4744,904,8584,4168,8204,4744,8584,4680,328,584,840,328,0,8202,4808,8648,4744,904,392,648,8584,4106,0,584,328,584,840,8520,4680,8520,4232,8216,4616,8456,4616,8456,4616,776,8456,4168},
				{2,13,0,680,8616,4104,680,8616,4104,680,8616,4104,680,8616,4104,8216,4712,8552,12296,4712,8552,12296,4712,8552,12296,4712,8552,4120},
				{0,0},
				{4,14,648,904,4744,904,8584,4744,904,8584,4744,904,904,8584,4616,280,712,456,584,840,328,584,840,328,584,840,840,8520,4744,392,712,456,648,904,904,8584,4744,904,904,8584,4744,392,712,456,584,8520,4680,840,840,328,584,840,840,328,584,8520,4680,344}};

	/**
	 * Selects levelID as the current level and builds its tile array if it does not exist yet.
	 */
	public static final void loadLevel(int levelID) {
		// A null slot means the level has never been loaded, so its tiles start from the stored
		// flags.
		if (levelTiles[levelID] == null) {
			currentLevel = levelID;
			// levelData gives the row count, then the column count; tile (tx, ty) sits at ty *
			// columns + tx.
			rows = levelData[currentLevel][0];
			columns = levelData[currentLevel][1];
			levelTiles[currentLevel] = new int[rows * columns];

			// Level 1's entry is {0,0,0}: zero rows and columns give an empty array, so copying
			// its extra element would index past the end. The two-element entries for levels 12
			// and 19 skip the loop anyway, because i starts at 2.
			if (levelID != 1) {
				for (int i = 2;i < levelData[currentLevel].length; i++) {
					levelTiles[currentLevel][i - 2] = levelData[currentLevel][i];
				}
			}
		} else {
			// On a revisit only the dimensions are reloaded; the tile array keeps the explored
			// flags it already has.
			currentLevel = levelID;
			rows = levelData[currentLevel][0];
			columns = levelData[currentLevel][1];
		}
	}

	/**
	 * Marks tile (tx, ty) of the current map as explored. Maps 1, 12 and 19 are ignored, which
	 * matches the maps for which drawMap shows no grid.
	 */
	public static final void exploreTile(int tx, int ty) {
		int index = ty * columns + tx;

		if ((Game.currentMap == 12) || (Game.currentMap == 1)) {
			return;
		}

		if (Game.currentMap == 19) {
			return;
		}

		// initTile indexes levelTiles by Game.currentMap, not by currentLevel, so that map's array
		// must already be built by loadLevel.
		initTile(index, Game.currentMap);

		// Flag 8 marks an unexplored tile; &= -9 clears only that bit and |= 1 sets explored. For
		// example, 4744 (door left, open bottom and right, unexplored) becomes 4737.
		if ((levelTiles[currentLevel][ty * columns + tx] & 8) != 0) {
			levelTiles[currentLevel][ty * columns + tx] &= -9;
			levelTiles[currentLevel][ty * columns + tx] |= 1;
			// Only maps 2 to 18 count toward achievements. Map 13 adds no explored zone but can
			// still add a backroom when the tile has flag 2. Both totals are then printed to the
			// console.
			if ((Game.currentMap >= 2) && (Game.currentMap <= 18)) {
				if (Game.currentMap != 13) {
					Achievements.zonesExplored++;
				}

				if ((levelTiles[currentLevel][ty * columns + tx] & 2) != 0) {
					Achievements.backroomsExplored++;
				}

				System.out.println("地图探索率：" + Achievements.zonesExplored);
				System.out.println("密室探索率：" + Achievements.backroomsExplored);
			}
		}
	}

	// Fills in tiles that start empty, keeping the stored level data in step.
	private static void initTile(int index, int levelID) {
		// Only a tile stored as 0 is filled in; a tile that already has flags is left as it is.
		if (levelTiles[levelID][index] != 0) {
			return;
		}
		// Each case writes fixed flag values for a particular tile and sometimes its neighbour,
		// and writes the same value into levelData at index + 2, past the row and column counts.
		// Level 3, index 0: the tile becomes 8200 (door right, unexplored) and levelData[3][2] is
		// set to match.
		switch (levelID) {
		case 3:
			if (index == 0) {
				levelTiles[levelID][0] = 8200;
				levelData[levelID][2] = 8200;
				
				// The neighbour's new value keeps its current explored state: 4737 if it is
				// already explored, or 4744 with the unexplored bit if not.
				if ((levelTiles[levelID][1] & 8) == 0) {
					levelTiles[levelID][1] = 4737;
					levelData[levelID][3] = 4737;
				} else {
					levelTiles[levelID][1] = 4744;
					levelData[levelID][3] = 4744;
				}
			} else if (index == 17) {
				// Here the live tile is set to 8321 (explored) while levelData keeps 8328, which
				// carries the unexplored bit instead.
				levelTiles[levelID][0] = 8321;
				levelTiles[levelID][17] = 72;
				levelData[levelID][2] = 8328;
				levelData[levelID][19] = 72;
			} else if (index == 29) {
				levelTiles[levelID][29] = 8200;
				levelData[levelID][31] = 8200;

				if ((levelTiles[levelID][30] & 8) == 0) {
					levelTiles[levelID][30] = 12481;
					levelData[levelID][32] = 12481;
				} else {
					levelTiles[levelID][30] = 12488;
					levelData[levelID][32] = 12488;
				}
			} else if (index == 16) {
				levelTiles[levelID][16] = 4104;
				levelTiles[levelID][15] = 8577;

				levelData[levelID][18] = 4104;
				levelData[levelID][17] = 8577;
			}
			break;
		case 4:
			if (index == 10) {
				levelTiles[levelID][10] = 4104;
				
				levelData[levelID][12] = 4104;
				levelTiles[levelID][9] = 8449;
				levelData[levelID][11] = 8449;
			} else if (index == 11) {
				levelTiles[levelID][11] = 264;
				levelTiles[levelID][10] = 4609;
				levelData[levelID][13] = 264;
				levelData[levelID][12] = 4609;
			} else if (index == 38) {
				levelTiles[levelID][38] = 4104;
				levelTiles[levelID][37] = 8577;
				levelData[levelID][40] = 4104;
				levelData[levelID][39] = 8577;
			}
			break;
		case 6:
			if (index == 17) {
				levelTiles[levelID][17] = 8200;
				levelData[levelID][19] = 8200;

				if ((levelTiles[levelID][18] & 8) == 0) {
					levelTiles[levelID][18] = 12417;
					levelData[levelID][20] = 12417;
				} else {
					levelTiles[levelID][18] = 12424;
					levelData[levelID][20] = 12424;
				}
			} else if (index == 1) {
				levelTiles[levelID][1] = 8;
				levelData[levelID][3] = 8;
			} else if (index == 4) {
				levelTiles[levelID][4] = 4104;
				levelTiles[levelID][3] = 8577;
				levelData[levelID][6] = 4104;
				levelData[levelID][5] = 8577;
			} else if (index == 5) {
				levelTiles[levelID][5] = 8200;
				levelData[levelID][7] = 8200;

				if ((levelTiles[levelID][6] & 8) == 0) {
					levelTiles[levelID][6] = 4609;
					levelData[levelID][8] = 4609;
				} else {
					levelTiles[levelID][6] = 4616;
					levelData[levelID][8] = 4616;
				}
			} else if (index == 13) {
				levelTiles[levelID][13] = 8200;
				levelData[levelID][15] = 8200;

				if ((levelTiles[levelID][14] & 8) == 0) {
					levelTiles[levelID][14] = 4737;
					levelData[levelID][16] = 4737;
				} else {
					levelTiles[levelID][14] = 4744;
					levelData[levelID][16] = 4744;
				}
			} else if (index == 12) {
				// The result depends on tile 13. If tile 13 has flags, tiles 12 and 13 both get
				// new values; if not, only tile 13 is set to 8456 and tile 12 stays 0.
				if (levelTiles[levelID][13] != 0) {
					levelTiles[levelID][12] = 520;
					levelTiles[levelID][13] = 8449;
					levelData[levelID][14] = 520;
					levelData[levelID][15] = 8449;
				} else {
					levelTiles[levelID][13] = 8456;
					levelData[levelID][15] = 8456;
				}
			} else if (index == 11) {
				levelTiles[levelID][11] = 520;
				levelData[levelID][13] = 520;

				if (levelTiles[levelID][12] == 0) {
					levelTiles[levelID][12] = 776;
					levelData[levelID][14] = 776;
				} else {
					levelTiles[levelID][12] = 769;
					levelData[levelID][14] = 769;
				}
			}
			break;
		case 7:
			if (index == 0) {
				levelTiles[levelID][0] = 8200;
				levelData[levelID][2] = 8200;

				if ((levelTiles[levelID][1] & 8) == 0) {
					levelTiles[levelID][1] = 4737;
					levelData[levelID][3] = 4737;
				} else {
					levelTiles[levelID][1] = 4744;
					levelData[levelID][3] = 4744;
				}
			} else if (index == 8) {
				levelTiles[levelID][8] = 8200;
				levelData[levelID][10] = 8200;

				if ((levelTiles[levelID][9] & 8) == 0) {
					levelTiles[levelID][9] = 12417;
					levelData[levelID][11] = 12417;
				} else {
					levelTiles[levelID][9] = 12424;
					levelData[levelID][11] = 12424;
				}
			} else if (index == 23) {
				levelTiles[levelID][23] = 72;
				levelTiles[levelID][8] = 8321;
				levelData[levelID][25] = 72;
				levelData[levelID][10] = 8321;
			} else if (index == 38) {
				levelTiles[levelID][38] = 72;
				levelTiles[levelID][23] = 193;
				levelData[levelID][40] = 72;
				levelData[levelID][25] = 193;
			} else if (index == 39) {
				levelTiles[levelID][39] = 4104;
				levelTiles[levelID][38] = 8257;
				levelData[levelID][41] = 4104;
				levelData[levelID][40] = 8257;
			} else if (index == 40) {
				levelTiles[levelID][40] = 264;
				levelTiles[levelID][39] = 4609;
				levelData[levelID][42] = 264;
				levelData[levelID][41] = 4609;
			}
			break;
		case 9:
			if (index == 26) {
				levelTiles[levelID][26] = 8200;
				levelData[levelID][28] = 8200;

				if ((levelTiles[levelID][27] & 8) == 0) {
					levelTiles[levelID][27] = 4225;
					levelData[levelID][29] = 4225;
				} else {
					levelTiles[levelID][27] = 4232;
					levelData[levelID][29] = 4232;
				}
			} else if (index == 42) {
				levelTiles[levelID][42] = 8200;
				levelData[levelID][44] = 8200;

				if ((levelTiles[levelID][43] & 8) == 0) {
					levelTiles[levelID][43] = 12481;
					levelData[levelID][45] = 12481;
				} else {
					levelTiles[levelID][43] = 12488;
					levelData[levelID][45] = 12488;
				}
			} else if (index == 68) {
				levelTiles[levelID][68] = 4104;
				levelTiles[levelID][67] = 8513;
				levelData[levelID][70] = 4104;
				levelData[levelID][69] = 8513;
			} else if (index == 69) {
				levelTiles[levelID][69] = 264;
				levelTiles[levelID][68] = 4609;
				levelData[levelID][71] = 264;
				levelData[levelID][70] = 4609;
			}
			break;
		case 15:
			if (index == 30) {
				levelTiles[levelID][30] = 4104;
				levelTiles[levelID][29] = 8513;
				levelData[levelID][32] = 4104;
				levelData[levelID][31] = 8513;
			}
			break;
		case 16:
			if (index == 12) {
				levelTiles[levelID][12] = 8200;
				levelData[levelID][14] = 8200;

				if ((levelTiles[levelID][13] & 8) == 0) {
					levelTiles[levelID][13] = 4737;
					levelData[levelID][15] = 4737;
				} else {
					levelTiles[levelID][13] = 4744;
					levelData[levelID][15] = 4744;
				}
			} else if (index == 25) {
				levelTiles[levelID][25] = 8200;
				levelData[levelID][27] = 8200;

				if ((levelTiles[levelID][26] & 8) == 0) {
					levelTiles[levelID][26] = 4673;
					levelData[levelID][28] = 4673;
				} else {
					levelTiles[levelID][26] = 4680;
					levelData[levelID][28] = 4680;
				}
			}
			break;
		case 17:
			if (index == 9) {
				levelTiles[levelID][9] = 8200;
				levelData[levelID][11] = 8200;

				if ((levelTiles[levelID][10] & 8) == 0) {
					levelTiles[levelID][10] = 4609;
					levelData[levelID][12] = 4609;
				} else {
					levelTiles[levelID][10] = 4616;
					levelData[levelID][12] = 4616;
				}
			} else if (index == 26) {
				levelTiles[levelID][26] = 4104;
				levelTiles[levelID][25] = 8513;
				levelData[levelID][28] = 4104;
				levelData[levelID][27] = 8513;
			} else if (index == 36) {
				levelTiles[levelID][36] = 8200;
				levelData[levelID][38] = 8200;

				if ((levelTiles[levelID][37] & 8) == 0) {
					levelTiles[levelID][37] = 4673;
					levelData[levelID][39] = 4673;
				} else {
					levelTiles[levelID][37] = 4680;
					levelData[levelID][39] = 4680;
				}
			}
			break;
		}
	}

	/**
	 * Switches the game to state 4 when input 8192 or 16 is pressed.
	 */
	public static final void handleKeys() {
		if ((Input.isPressed(8192)) || (Input.isPressed(16)))
			Game.changeState(4);
	}

	/**
	 * The outer loop runs over rows and the inner loop over columns, matching the
	 * ty * columns + tx layout.
	 */
	public static final void exploreAllTiles() {
		// Each tile that is still unexplored is counted once through exploreTile; a tile that is
		// already explored adds nothing again.
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				exploreTile(x, y);
			}
		}
	}

	/**
	 * There are 21 slots, one per map id 0..20. Each slot is null until loadLevel builds it.
	 */
	public static int[][] levelTiles = new int[21][];
	/**
	 * Left edge of the grid; drawMap recomputes it from the column count on every call.
	 */
	private static int originX = 50;
	private static int originY = 70;
	/**
	 * Length in pixels of each wall piece on either side of a door gap.
	 */
	private static int doorLength = 4;
	/**
	 * Radius of the player marker's ring. It grows by one on each drawMap call and goes back to 2
	 * when it reaches 12.
	 */
	private static int pulseRadius = 2;

	/*
	 * Tile flags: 1 explored, 2 backroom, 4 checkpoint, 8 unexplored, 0x10 teleport, 0x20 boss.
	 * 0x40/0x80/0x100/0x200 mark an open top/bottom/left/right side, 0x400/0x800/0x1000/0x2000 a door there.
	 */
	public static final void drawMap(Graphics g) {
		// Draws one frame of the minimap screen over the game background, and advances the ring
		// and message animations as it does so.
		Game.paintBackground(g, 0);
		g.setClip(0, 0, 360, 360);
		GameUtils.fillPanel(g, 0, 0, 360, 360, Integer.MIN_VALUE);
		ScreenEffects.drawWindow(g, 15, originY - 20, 330, 360 - (originY - 20) - 30 - 30, Integer.MIN_VALUE, 0);


		// These maps have no grid, so only a notice and a Back label are drawn.
		if ((Game.currentMap == 12) || (Game.currentMap == 1) || (Game.currentMap == 19)) {
			g.setClip(0, 0, 360, 360);
			g.setColor(16777215);
			g.drawString("no minimap！", 180, 180, 17);
			g.drawString("Back", 358, 355, 40);
			return;
		}
		// For 16 columns the left edge is (360 - 17 * 6) / 2 = 129, and each tile after it starts
		// 7 pixels further right.
		originX = (360 - (columns + 1) * 6) / 2;

		for (int y = 0; y < rows; y++)
			for (int x = 0; x < columns; x++) {
				int px = originX + x * 7;
				int py = originY + y * 7;
				int flags = levelTiles[currentLevel][y * columns + x];

				// The first matching flag picks the colour, so an explored checkpoint (4|1) is
				// drawn red, not in the explored colour.
				if ((flags & 8) != 0)
					g.setColor(8421504);
				else if ((flags & 0x4) != 0)
					g.setColor(16711680);
				else if ((flags & 0x2) != 0)
					g.setColor(65535);
				else if ((flags & 0x10) != 0)
					g.setColor(16776960);
				else if ((flags & 0x20) != 0)
					g.setColor(16711935);
				else if ((flags & 0x1) != 0)
					g.setColor(8388863);
				else {
					// A tile with none of these flags, such as 0, is not drawn at all, and neither
					// are its walls.
					continue;
				}

				// The 8x8 fill starts at px - 1, so the 7-pixel pitch makes neighbouring tiles
				// overlap by one pixel.
				g.fillRect(px - 1, py - 1, 8, 8);

				g.setColor(16777215);

				// A side with its open bit clear gets a white wall 2 pixels thick. If that side
				// has a door bit, two pieces of doorLength are drawn instead: on top, x from px-2
				// to px+1 and from px+3 to px+6, which leaves a gap at px+2.
				if ((flags & 0x40) == 0) {
					if ((flags & 0x400) != 0) {
						g.fillRect(px - 2, py - 2, doorLength, 2);
						g.fillRect(px + 6 - doorLength + 1, py - 2, doorLength, 2);
					} else {
						g.fillRect(px - 2, py - 2, 9, 2);
					}
				}

				if ((flags & 0x80) == 0) {
					if ((flags & 0x800) != 0) {
						g.fillRect(px - 2, py + 6 - 1, doorLength, 2);
						g.fillRect(px + 6 - doorLength + 1, py + 6 - 1, doorLength, 2);
					} else {
						g.fillRect(px - 2, py + 6 - 1, 9, 2);
					}
				}

				if ((flags & 0x100) == 0) {
					if ((flags & 0x1000) != 0) {
						g.fillRect(px - 2, py - 2, 2, doorLength);
						g.fillRect(px - 2, py + 6 - doorLength + 1, 2, doorLength);
					} else {
						g.fillRect(px - 2, py - 2, 2, 9);
					}
				}

				if ((flags & 0x200) == 0) {
					if ((flags & 0x2000) != 0) {
						g.fillRect(px + 6 - 1, py - 2, 2, doorLength);
						g.fillRect(px + 6 - 1, py + 6 - doorLength + 1, 2, doorLength);
					} else {
						g.fillRect(px + 6 - 1, py - 2, 2, 9);
					}
				}

			}

		// The position is shifted right by 8, then divided by 240 horizontally and 320 vertically
		// to give the tile column and row.
		int playerX = (Game.player.posX >> 8) / 240;
		int playerY = (Game.player.posY >> 8) / 320;
		int dotX = originX + playerX * 7;
		int dotY = originY + playerY * 7;
		// Moving the centre 2 pixels in from px and py puts it inside the tile's square.
		// Offsetting the box by pulseRadius centres the ring on that point.
		dotX--;dotX += 3;
		int dotLeft = dotX - pulseRadius;
		dotY--;dotY += 3;
		int dotTop = dotY - pulseRadius;
		g.setColor(16777215);
		g.drawArc(dotLeft, dotTop, pulseRadius << 1, pulseRadius << 1, 0, 360);

		pulseRadius++;
		if (pulseRadius >= 12) {
			pulseRadius = 2;
		}
		if (Game.message != null) {
			if (Game.message != "") {
				GameUtils.fillPanel(g, 0, 303, 360, Fonts.fontHeight, -1610612736);
				// The message is drawn with its right and bottom edges at the anchor point
				// (RIGHT|BOTTOM). At offset 0 the text's left edge is at x 360, just off screen,
				// and it moves 5 pixels left per frame. Once the offset reaches the text width
				// plus 360 the text has fully left the screen, and the offset resets to 0, drawing
				// nothing on that frame.
				if (scrollOffset < Game.message.length() * Fonts.fontWidth + 360) {
					scrollOffset += 5;
					TextPainter.drawText(g, Game.message, 360 + Game.message.length() * Fonts.fontWidth - scrollOffset, 320, 40, 240895);
				} else {
					scrollOffset = 0;
				}
			}
		}

		// The legend uses the same six colours as the tile fill above.
		g.setColor(65535);
		g.fillRect(30, 280, 16, 16);
		TextPainter.drawText(g, "Backroom", 50, 280, 0, 16777215);
		g.setColor(16711935);
		g.fillRect(190, 280, 16, 16);
		TextPainter.drawText(g, "Boss", 210, 280, 0, 16777215);
		g.setColor(16711680);
		g.fillRect(30, 250, 16, 16);
		TextPainter.drawText(g, "Checkpoint", 50, 250, 0, 16777215);
		g.setColor(16776960);
		g.fillRect(190, 250, 16, 16);
		TextPainter.drawText(g, "Teleport", 210, 250, 0, 16777215);
		g.setColor(8421504);
		g.fillRect(30, 220, 16, 16);
		TextPainter.drawText(g, "unexplored", 50, 220, 0, 16777215);
		g.setColor(8388863);
		g.fillRect(190, 220, 16, 16);
		TextPainter.drawText(g, "explored", 210, 220, 0, 16777215);
		g.setColor(65280);
		g.drawString("back", 360, 360, 8 | 0x20);
	}

	/**
	 * Horizontal position of the scrolling message. It persists across drawMap calls, so the
	 * scroll continues from frame to frame.
	 */
	public static int scrollOffset=0;
}
