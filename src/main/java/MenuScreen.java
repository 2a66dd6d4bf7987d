/*
 * Runs the in-game menus as one static state machine. updateScreen runs once per input tick and
 * hands off, by screenId, to an update method for that screen. paintScreen draws the screen at the
 * top of screenHistory, and setScreen moves between screens and resets the state each one needs on
 * entry. The screens cover a stats menu, equipment comparison, an inventory use/sell list, gem
 * sockets, skill points, quests, achievements, a shop, a single-item offer, level-up and upgrade
 * results, and pet care fed with crystals or gold. All state sits in shared static fields, and a
 * few values (selectedGemIndex, bondFlag) are computed while painting and read by the next update.
 * handleTouch turns a touch into a region id from buttonRegions and replays it as a key code
 * through keyHandler, so touch and keys reach the same update paths.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Caches the SkillList singleton once at class load; only the skill screen (5) reads it,
     * through goTo, update, refresh and its selection accessors.
     */
    private static SkillList skillList = SkillList.instance;

    // Screen flow and history.
    public static int screenId;
    /**
     * Stack of visited screen ids. setScreen either cuts the stack back to an existing entry or
     * pushes a new one without a bound check, so the number of distinct screens open at once must
     * stay within 15.
     */
    private static int[] screenHistory = new int[15];
    /**
     * Index of the top of screenHistory; -1 means empty. paintScreen reads
     * screenHistory[historyIndex] directly, so setScreen must have run at least once before the
     * first paint.
     */
    private static int historyIndex = -1;
    /**
     * One sprite shared by every item icon on every screen. Each caller repositions it with
     * placeSprite or placeSpriteAtSlot and draws it at once, because the next placement overwrites
     * position and action.
     */
    public static Sprite cursorSprite;
    /**
     * Reassigned from Canvas.canvas on every setScreen call. handleTouch injects synthetic key
     * codes through it, so a touch can only be handled after some screen has been entered.
     */
    private static Game keyHandler;
    /**
     * Number of 100-gold units picked in the gold-feeding overlay. It is zeroed when screen 25 is
     * entered and by resetHold when gold feeding opens from the pet screen.
     */
    private static int pendingDelta = 0;
    /**
     * While set on the pet screen, updateScreen ignores everything except the back mask (8192),
     * which clears it together with alertText and returns to subMode 0.
     */
    public static boolean hasAlert = false;
    /**
     * Blink counter for the footer prompt. It runs 0..15 and the colour toggles every four frames
     * (see paintScreen).
     */
    private static int animFrame = 0;
    /**
     * Sub-state of the pet screen (24). 0 picks a pet slot, 1 picks an action (feed, equip, clear
     * slot) and 2 picks a feed type (crystal or gold). It is reset to 0 on entering screen 24.
     */
    private static int subMode = 0;

    // Pet state.
    public static Sprite[] petSprites = new Sprite[5];
    /**
     * A value of -1 marks an empty pet slot; refreshPetSprites and paintPetScreen skip such slots.
     */
    public static short[] petStates = {-1, -1, -1, -1, -1};
    /**
     * Which pet slot adds its bonuses to the player. The equip action clears every other slot
     * before setting the new one, so that path leaves at most one slot set.
     */
    public static boolean[] petEquipped = {false, false, false, false, false};
    /**
     * Per-slot pet counters. Index 0 counts red crystals (5 each to player stats/vitals 0 and 1),
     * 1 blue (3 each to 2 and 3), 2 gold crystals (1 to index 4), 3 silver (1 to index 5), and 4
     * holds points bought with gold feeding. Clearing a slot zeroes all six.
     */
    public static int[][] petStats = new int[5][6];

    /**
     * Crystal count cached by paintItemList on each paint of the crystal list.
     */
    private static int listSize = 0;
    /**
     * Selected pet slot. Left/right cycle it through 0..3 with wraparound, and setScreen(24) moves
     * it to the equipped slot if one exists.
     */
    private static int petIndex = 0;
    /**
     * Slot under which paintPetScreen draws the "equiped" label. It follows petIndex on entry and
     * is updated whenever the equip action is confirmed.
     */
    private static int equippedIndex = 0;
    private static int petSubIndex = 0;
    /**
     * Feed type on the pet screen: 0 opens the crystal picker, 1 opens gold feeding. Up/down
     * toggle it.
     */
    private static int feedChoice = 0;
    /**
     * While either feeding flag is set, updateScreen case 24 routes input to that overlay, and
     * handleTouch swaps to region table 25 (gold) or 18 (crystal).
     */
    private static boolean goldFeeding = false;
    private static boolean crystalFeeding = false;
    /**
     * Records whether the equipped pet's bonuses have already been added to player stats.
     * paintScreen adds them once when it is false and Game.mode > 1, and equipping a new pet
     * clears it so the next paint adds the new pet's values.
     */
    public static boolean statsApplied = false;
    /**
     * Captured when feeding starts: true if the fed pet is equipped. Each crystal's bonus is then
     * also added to the player straight away, and gold points go into bonusPoints when
     * statsApplied is set.
     */
    private static boolean upgradeFlag = false;
    /**
     * Extra points from the equipped pet. On every paint after the first application, paintScreen
     * resets it to that pet's petStats[idx][4].
     */
    public static int bonusPoints = 0;
    /**
     * Scratch maximum over a pet's first five counters. It picks the evolved state: the counter
     * that equals the maximum decides which of five forms the pet takes.
     */
    private static int maxStat = 0;
    /**
     * For each screen id, the layout cell whose bounds size the panel background drawn by
     * paintPanel. It is indexed directly by screen id, so it needs an entry for every screen
     * painted.
     */
    private static short[] panelIds = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 7, 1, 1, 1, 0, 0, 1, 0,
                                       0, 0, 0, 0};
    /**
     * Left edge of the panel most recently painted, centred on x = 180 (half of the 360-pixel
     * canvas) by subtracting half the cell width.
     */
    private static int panelX = 0;
    /**
     * Optional arrow images that paintPanel draws at the bottom corners of a few list screens;
     * while null they are skipped.
     */
    public static Image leftButtonImage = null;
    public static Image rightButtonImage = null;
    /**
     * Text of the current alert. The empty literal means no alert, and handleTouch tests it by
     * reference against "", which matches because every clear assigns that same literal.
     */
    private static String alertText = "";
    /**
     * When true the alert shows only "back" and pollAlertChoice never returns 1. When false it
     * shows "ok" and "back", and accept is reported.
     */
    private static boolean alertDismissable = false;
    /**
     * Main menu row, 0..5 with wraparound; the cursor is drawn in cell 2 + menuCursor of screen 0.
     */
    public static int menuCursor = 0;
    public static boolean menuFlag = false;
    /**
     * Panel slide offsets, reset to 480 when screen 0 is entered. paintPanel halves leftPanelSlide
     * on every paint of screen 0 and adds it to panelX, so the panel slides in: 480, 240, 120, ...
     * reaching 0 after nine frames.
     */
    public static short leftPanelSlide = 480;
    public static short centerPanelSlide = 480;
    public static short rightPanelSlide = 480;
    public static short shopPanelSlide = 480;
    /**
     * One row per active quest: [0] is the name with a status suffix, [1] is the subtitle shown in
     * the description cell. It is rebuilt each time screen 6 is entered.
     */
    private static String[][] questEntries;
    /**
     * First quest row visible in the four-row window; scrollRow is the cursor inside that window,
     * so the selected quest is scrollTop + scrollRow.
     */
    private static int scrollTop;
    private static int scrollRow;

    // Equipment stats.
    private static int viewMode = 0;
    private static String[] equipSlotNames = {"Arms", "Armor", "Trinket"};
    /**
     * Comparison table filled by loadStatDeltas: 0-4 current player stats, 5-9 bonuses of the
     * equipped item, 10-14 bonuses of the candidate, 15-19 candidate minus equipped. In mode 0
     * only 0-4 are set and drawn.
     */
    private static int[] statValues = new int[20];
    /**
     * Layout cells on screen 2 where the five stat rows are drawn; paint loops read entries 0..4.
     */
    private static int[] statRowCells = {16, 15, 14, 13, 38, 36, 35, 34, 33, 39};
    /**
     * Highlighted equipment slot, 0..2 (arms, armor, trinket), clamped with no wraparound.
     */
    private static int equipSlotRow = 0;
    /**
     * Scrollbar thumb image, loaded on first use and shared by the stats, sell and shop screens.
     */
    public static Image scrollGemImage = null;
    /**
     * Attack values drawn on the upgrade result screen (22) as "AP before → after".
     */
    public static int apBefore = 0;
    public static int apAfter = 0;
    /**
     * Five-value stat snapshots shown on the level-up screen (21). readStats fills this layout:
     * stats 1, 3, 4, 5 and 19. Index 4 is drawn first, then 0..3.
     */
    public static int[] prevStats = new int[5];
    public static int[] newStats = new int[5];
    /**
     * First visible row of the current list. The socket screen starts it at -1 so the selected
     * item, listOffset + 1, sits in the middle of its three rows.
     */
    public static byte listOffset = 0;
    /**
     * Cursor row inside the visible page. Page height is 3 on the equipment list, 4 on the sell
     * list and 5 in the shop.
     */
    private static byte subRow = 0;

    // Socket state.
    private static Sprite socketSprite = null;
    /**
     * Index of the chosen item in the stock list, taken from Inventory.filterIndexes; every socket
     * read and write goes through Inventory.getItem(0, socketTarget).
     */
    private static int socketTarget = 0;
    /**
     * Highlighted socket, 0..3. Up/down move by 1 and left/right by 2, so the four sockets act as
     * a two-column grid.
     */
    private static int socketIndex = 0;
    private static int socketCost = 0;
    /**
     * Offset of the gem or crystal picker, starting at -1. The highlighted entry is listCursor + 1
     * and always sits in the middle of the three drawn rows.
     */
    public static int listCursor = 0;
    /**
     * Set while painting the gem or crystal detail, from the index table at listCursor + 1.
     * updateSocketPanel reads it on confirm, so at least one paint must happen between moving the
     * cursor and confirming.
     */
    private static int selectedGemIndex = 0;
    /**
     * Socket screen state: 0 pick item, 1 pick socket, 2 pick gem, -1 unlock-cost dialog, -100
     * informational alert, -101 destroy-gem confirmation. savedState holds the state to return to
     * after an alert.
     */
    private static int socketState = 0;
    private static int savedState = 0;

    // Selling state.
    private static byte tabMode = 0;
    private static boolean listEmpty = false;
    /**
     * Use/sell choice menu, with confirmChoice 0 = use, 1 = sell. The sell choice closes it and
     * opens the amount dialog.
     */
    private static boolean sellMenuOpen = false;
    private static boolean sellAmountOpen = false;
    private static byte confirmChoice = 0;
    /**
     * Amount to sell, kept within 1..item.level; the same item.level is shown beside each row as
     * the stack size.
     */
    private static int sellAmount = 1;
    /**
     * Set by paintSellPanel when the chosen item is bound. updateSellPanel refuses the sale while
     * it is set, so this check relies on a paint having run since the dialog opened.
     */
    private static boolean bondFlag = false;

    // Skill page state.
    private static boolean confirmPending;
    private static String levelUpMessage = "Congs,skills level up！";
    private static boolean noPointsFlag;
    private static String noPointsMessage = "No skill points";
    private static boolean topLevelFlag;
    private static String topLevelMessage = "top level skills";
    /**
     * Highlighted achievement row, clamped to 0..3.
     */
    private static int achievementRow = 0;
    /**
     * Completion percentages filled on entering screen 23; integer division truncates them.
     */
    private static int[] achievementPercents = {0, 0, 0, 0};
    /**
     * Item offered on screen 20, copied from Enemy.offerItemId each time the screen is entered.
     */
    private static int offerItemId = 0;
    private static Sprite itemSprite = null;
    /**
     * Offer screen state: 0 waits for buy or back, 1 shows the result alert until back.
     */
    private static int purchaseState = 0;
    private static int reserved = 0;

    // Shop state.
    private static int tabIndex = 0;
    /**
     * Ids listed on the current shop tab. updateShop rebuilds it every tick through loadShopItems,
     * so it always matches tabIndex.
     */
    private static int[] shopItemIds = null;
    /**
     * Shop state: 0 browse, 1 amount dialog, 2 result alert.
     */
    private static int shopState = 0;
    /**
     * Layout cells of the three shop tab buttons on screen 11, set on entry. paintShop draws the
     * active one through a temporary cell change.
     */
    private static int[] tabButtonIds = {0, 0, 0};
    /**
     * Units to buy in the amount dialog, never below 1; type 63 stays fixed at 1.
     */
    private static int purchaseAmount = 1;

    // Touch regions per screen; the last value of each entry is the id returned on a hit.
    private static final short[][][] buttonRegions = {
            {{100, 237, 124, 277, 24}, {128, 237, 151, 277, 1}, {156, 237, 174, 277, 2}, {184, 237, 201, 277, 3},
             {212, 237, 228, 277, 4}, {240, 237, 255, 277, 5}, {80, 301, 160, 360, 6}, {200, 301, 240, 320, 7}},
            {{30, 245, 60, 265, 0}, {180, 245, 210, 265, 1}},
            {{110, 153, 242, 174, 0}, {110, 173, 242, 194, 1}, {110, 193, 242, 214, 2}, {90, 270, 120, 287, 3},
             {240, 270, 270, 287, 4}, {255, 140, 270, 158, 5}, {255, 208, 270, 225, 6}},
            {{90, 270, 120, 287, 0}, {240, 270, 270, 287, 1}, {94, 92, 129, 115, 2}, {129, 92, 164, 115, 3},
             {164, 92, 199, 115, 4}, {199, 92, 234, 115, 5}, {107, 120, 240, 141, 6}, {107, 140, 240, 161, 7},
             {107, 160, 240, 181, 8}, {107, 180, 240, 201, 9}},
            {{90, 270, 120, 287, 0}, {240, 270, 270, 287, 1}, {255, 106, 270, 118, 2}, {255, 176, 270, 193, 3},
             {114, 140, 214, 160, 4}, {60, 313, 94, 332, 5}, {266, 313, 300, 332, 6}, {60, 257, 99, 283, 7},
             {60, 288, 99, 311, 8}, {181, 257, 203, 283, 9}, {181, 288, 203, 311, 10}, {253, 40, 267, 60, 11},
             {253, 110, 267, 130, 12}, {100, 77, 240, 97, 13}, {94, 200, 120, 220, 14}, {240, 205, 270, 220, 15},
             {60, 180, 88, 197, 16}, {273, 180, 299, 197, 17}},
            {{48, 70, 179, 153, 0}, {48, 153, 179, 173, 1}, {48, 173, 179, 193, 2}},
            {{90, 270, 120, 287, 0}, {240, 270, 270, 287, 1}}, {{72, 138, 168, 158, 0}, {72, 178, 168, 198, 1}},
            new short[0][], {{102, 122, 140, 141, 0}, {102, 140, 140, 158, 1}}, new short[0][],
            {{90, 270, 120, 287, 0}, {240, 270, 270, 287, 1}, {95, 85, 128, 106, 2}, {129, 85, 163, 106, 3},
             {165, 85, 197, 106, 4}, {110, 111, 240, 131, 5}, {110, 131, 240, 151, 6}, {110, 151, 240, 171, 7},
             {110, 171, 240, 191, 8}, {110, 191, 240, 211, 9}, {250, 100, 270, 115, 10}, {250, 200, 270, 222, 11},
             {0, 162, 28, 176, 12}, {233, 162, 239, 176, 13}},
            {{87, 156, 106, 170, 0}, {133, 156, 152, 170, 0}, {67, 191, 94, 204, 0}, {148, 191, 175, 204, 0}},
            new short[0][], new short[0][], new short[0][], new short[0][], {{73, 150, 168, 171, 0}},
            {{11, 94, 42, 210, 0}, {196, 94, 230, 210, 0}, {195, 36, 211, 55, 2}, {197, 80, 212, 96, 3},
             {46, 58, 194, 75, 4}, {29, 246, 70, 269, 5}, {171, 246, 211, 269, 6}},
            {{34, 245, 65, 261, 0}, {174, 245, 208, 261, 0}},
            {{160, 142, 200, 160, 10}, {160, 162, 200, 180, 11}, {147, 170, 159, 192, 12}, {199, 170, 210, 192, 13},
             {100, 210, 142, 227, 14}, {220, 210, 260, 227, 15}},
            {{147, 170, 159, 192, 0}, {199, 170, 210, 192, 1}, {100, 210, 142, 227, 2}, {220, 210, 260, 227, 3}},
            new short[0][],
            {{90, 270, 120, 287, 0}, {240, 270, 270, 287, 1}, {108, 97, 239, 117, 2}, {108, 117, 239, 137, 3},
             {108, 137, 239, 157, 4}, {108, 157, 239, 177, 5}},
            {{90, 270, 130, 290, 0}, {230, 270, 270, 290, 1}, {104, 110, 134, 140, 2}, {146, 110, 175, 140, 3},
             {188, 110, 216, 140, 4}, {230, 110, 257, 140, 5}, {107, 160, 154, 178, 6}, {107, 180, 154, 198, 7},
             {107, 200, 154, 218, 8}, {107, 226, 154, 243, 9}, {107, 246, 154, 263, 10}},
            {{115, 168, 147, 185, 0}, {212, 168, 243, 185, 1}, {132, 147, 148, 166, 2}, {205, 147, 230, 166, 3}}};
    /**
     * Screen whose touch regions handleTouch uses. setScreen stores its argument here even when
     * the screen is popped from history, and feeding overlays replace it with 25 or 18 until the
     * next setScreen.
     */
    private static int lastScreen;

    /**
     * Centres the shared icon sprite in a layout cell: bounds are x, y, width, height, shifted by
     * the layout origin. For example, bounds {100, 50, 40, 20} with origin 0,0 put it at (120,
     * 60). Frame -1 returns early and leaves the sprite as it was. The first call builds the
     * sprite on the default sheet and points Animation.sharedParts at the map sheets.
     */
    private static void placeSpriteAtSlot(int screen, int slot, int frame) {
        if (frame == -1) {
            return;
        }
        short[] bounds;
        int cx = (bounds = MenuLayout.getBounds(screen, slot))[0] + bounds[2] / 2 - MenuLayout.originX;
        int cy = bounds[1] + bounds[3] / 2 - MenuLayout.originY;
        short spriteId = Assets.defaultSpriteId;
        if (cursorSprite == null) {
            cursorSprite = new Sprite(Assets.spriteSheets[spriteId], cx, cy, frame);
            Animation.sharedParts = Assets.mapSheets;
        }
        cursorSprite.posX = cx;
        cursorSprite.posY = cy;
        cursorSprite.setAction(frame);
    }

    /**
     * Same as placeSpriteAtSlot but with absolute coordinates. The sprite is created lazily on the
     * first call, and frame -1 changes nothing.
     */
    public static final void placeSprite(int x, int y, int frame) {
        if (frame == -1) {
            return;
        }
        short spriteId = Assets.defaultSpriteId;
        if (cursorSprite == null) {
            cursorSprite = new Sprite(Assets.spriteSheets[spriteId], x, y, frame);
            Animation.sharedParts = Assets.mapSheets;
        }
        cursorSprite.posX = x;
        cursorSprite.posY = y;
        cursorSprite.setAction(frame);
    }

    /**
     * Handles one tick of menu input. The shop key (mask 16) opens the shop from any screen except
     * the shop itself and the two result screens 21 and 22. It returns at once, so the current
     * screen's handler does not also see that key this tick.
     */
    public static final void updateScreen() {
        int current = screenId;
        if (Input.isPressed(16) && screenId != 11 && screenId != 21 && screenId != 22) {
            setScreen(11);
            return;
        }
        switch (current) {
            case 0:
                // Left/right (masks 4 and 8) cycle menuCursor over the six entries, wrapping 0 ↔
                // 5.
                if (Input.isPressed(4)) {
                    if (menuCursor > 0) {
                        menuCursor--;
                    } else {
                        menuCursor = 5;
                    }
                }
                if (Input.isPressed(8)) {
                    if (menuCursor < 5) {
                        menuCursor++;
                    } else {
                        menuCursor = 0;
                    }
                }
                // Maps the menu row to a screen: row 0 opens pets (24), row 4 opens achievements
                // (23), and the others open row + 1 (1 → stats 2, 2 → sell 3, 3 → sockets 4, 5 →
                // quests 6).
                if (Input.isPressed(20480)) {
                    if (menuCursor == 0) {
                        setScreen(24);
                    } else if (menuCursor == 4) {
                        setScreen(23);
                    } else {
                        setScreen(menuCursor + 1);
                    }
                }
                // Back leaves the menu by switching the game to state 4.
                if (Input.isPressed(8192)) {
                    Game.changeState(4);
                }
                return;
            case 2:
                updateStatsPanel();
                return;
            case 3:
                updateSellPanel();
                return;
            case 4:
                updateSocketPanel();
                return;
            case 5:
                updateSkillPanel();
                return;
            case 6:
                updateQuestList();
                return;
            case 11:
                updateShop();
                return;
            case 20:
                confirmPurchase();
                return;
            case 21:
                updateLevelUpResult();
                return;
            case 22:
                updateUpgradeResult();
                return;
            case 23:
                updateAchievements();
                break;
            case 24:
                // An open pet alert blocks all other pet input; only back clears it and returns to
                // pet selection.
                if (hasAlert) {
                    if (Input.isPressed(8192)) {
                        subMode = 0;
                        hasAlert = false;
                        alertText = "";
                    }
                    break;
                }
                if (goldFeeding) {
                    updateBuyQuantity();
                    break;
                }
                // Crystal feeding. With no crystals, only back (and not accept in the same tick)
                // closes the overlay. Otherwise listCursor moves within -1..size-2; for example,
                // with 3 crystals it ranges -1..1, so the chosen crystal listCursor + 1 is 0..2.
                if (crystalFeeding) {
                    if (Inventory.crystals.size() == 0) {
                        if (!Input.isPressed(20480) && Input.isPressed(8192)) {
                            subMode = 0;
                            crystalFeeding = false;
                            alertText = "";
                            break;
                        }
                    } else {
                        if (Input.isPressed(8192)) {
                            setScreen(24);
                            crystalFeeding = false;
                        }
                        if (Input.isPressed(1) && --listCursor < -1) {
                            listCursor++;
                        }
                        if (Input.isPressed(2) && ++listCursor + 2 > Inventory.crystals.size()) {
                            listCursor--;
                        }
                        if (!Input.isPressed(20480)) {
                            break;
                        }
                        // Each accepted crystal raises the pet level by 1 before anything else, so
                        // the 49 and 99 checks below see the new level.
                        new InventoryItem();
                        InventoryItem item = (InventoryItem) Inventory.crystals.elementAt(listCursor + 1);
                        Chaser.petLevels[petIndex]++;
                        // Reaching exactly 49 or 99 evolves the pet. Its form follows the largest
                        // of the first five counters, checked from index 0 upward, so ties go to
                        // the lower index. Level 49 gives states 1..5 and level 99 gives 6..10.
                        // For example, counters {3, 7, 2, 0, 0} at level 49 give state 2.
                        if (Chaser.petLevels[petIndex] == 49 || Chaser.petLevels[petIndex] == 99) {
                            maxStat = 0;
                            for (int idx = 0; idx < 5; idx++) {
                                maxStat = Math.max(maxStat, petStats[petIndex][idx]);
                            }
                            if (petEquipped[petIndex]) {
                                Chaser.skipNext = true;
                            }
                            if (maxStat == petStats[petIndex][0]) {
                                if (Chaser.petLevels[petIndex] == 49) {
                                    petStates[petIndex] = 1;
                                } else {
                                    petStates[petIndex] = 6;
                                }
                            } else if (maxStat == petStats[petIndex][1]) {
                                if (Chaser.petLevels[petIndex] == 49) {
                                    petStates[petIndex] = 2;
                                } else {
                                    petStates[petIndex] = 7;
                                }
                            } else if (maxStat == petStats[petIndex][2]) {
                                if (Chaser.petLevels[petIndex] == 49) {
                                    petStates[petIndex] = 3;
                                } else {
                                    petStates[petIndex] = 8;
                                }
                            } else if (maxStat == petStats[petIndex][3]) {
                                if (Chaser.petLevels[petIndex] == 49) {
                                    petStates[petIndex] = 4;
                                } else {
                                    petStates[petIndex] = 9;
                                }
                            } else if (maxStat == petStats[petIndex][4]) {
                                if (Chaser.petLevels[petIndex] == 49) {
                                    petStates[petIndex] = 5;
                                } else {
                                    petStates[petIndex] = 10;
                                }
                            }
                            if (petEquipped[petIndex]) {
                                Chaser.skipNext = true;
                            }
                            refreshPetSprites();
                        }
                        // At level 99 or below, the crystal's name prefix picks the counter to
                        // raise. When the pet is equipped (upgradeFlag), the player gets the same
                        // bonus at once. This mirrors what paintScreen adds: 5 per red, 3 per
                        // blue, 1 per gold or silver.
                        if (Chaser.petLevels[petIndex] <= 99) {
                            if (item.getText(0).startsWith("Red")) {
                                petStats[petIndex][0]++;
                                if (upgradeFlag) {
                                    Game.player.stats[0] += 5;
                                    Game.player.stats[1] += 5;
                                    Game.player.vitals[0] += 5;
                                    Game.player.vitals[1] += 5;
                                }
                            } else if (item.getText(0).startsWith("Blue")) {
                                petStats[petIndex][1]++;
                                if (upgradeFlag) {
                                    Game.player.stats[2] += 3;
                                    Game.player.stats[3] += 3;
                                    Game.player.vitals[2] += 3;
                                    Game.player.vitals[3] += 3;
                                }
                            } else if (item.getText(0).startsWith("Gold")) {
                                petStats[petIndex][2]++;
                                if (upgradeFlag) {
                                    Game.player.stats[4]++;
                                    Game.player.vitals[4]++;
                                }
                            } else if (item.getText(0).startsWith("Silver")) {
                                petStats[petIndex][3]++;
                                if (upgradeFlag) {
                                    Game.player.stats[5]++;
                                    Game.player.vitals[5]++;
                                }
                            }
                            // Consumes one unit from the crystal's stack count (never below 0),
                            // then collectCrystals rebuilds the list so emptied stacks are
                            // reflected.
                            if (item.level > 0) {
                                item.level--;
                            }
                            Inventory.collectCrystals();
                            break;
                        }
                        // Reached only when the level was already 99 before the increment. The
                        // level is clamped back to 99 and the alert is shown.
                        hasAlert = true;
                        showAlert("pet level 99！", true);
                        Chaser.petLevels[petIndex] = 99;
                    }
                } else if (subMode == 0) {
                    if (Input.isPressed(4)) {
                        if (petIndex > 0) {
                            petIndex--;
                        } else {
                            petIndex = 3;
                        }
                    }
                    if (Input.isPressed(8)) {
                        if (petIndex < 3) {
                            petIndex++;
                        } else {
                            petIndex = 0;
                        }
                    }
                    if (Input.isPressed(8192)) {
                        setScreen(0);
                        break;
                    }
                    // Accept enters the action menu only if the slot has a sprite, but petSubIndex
                    // is reset either way.
                    if (Input.isPressed(20480)) {
                        if (petSprites[petIndex] != null) {
                            subMode = 1;
                        }
                        petSubIndex = 0;
                        break;
                    }
                } else if (subMode == 1) {
                    if (Input.isPressed(1)) {
                        if (petSubIndex > 0) {
                            petSubIndex--;
                        } else {
                            petSubIndex = 2;
                        }
                    }
                    if (Input.isPressed(2)) {
                        if (petSubIndex < 2) {
                            petSubIndex++;
                        } else {
                            petSubIndex = 0;
                        }
                    }
                    if (Input.isPressed(20480)) {
                        // Feed is refused at level 99 or above. Otherwise upgradeFlag records
                        // whether the pet is equipped, so bonuses from this feeding session go
                        // straight to the player.
                        if (petSubIndex == 0) {
                            if (Chaser.petLevels[petIndex] >= 99) {
                                hasAlert = true;
                                showAlert("pet level 99！", true);
                                Chaser.petLevels[petIndex] = 99;
                                break;
                            }
                            if (petEquipped[petIndex]) {
                                upgradeFlag = true;
                            } else {
                                upgradeFlag = false;
                            }
                            subMode = 2;
                            feedChoice = 0;
                            break;
                        }
                        // Equip: for every equipped pet, its bonuses are subtracted from player
                        // stats and vitals (the exact inverse of paintScreen's 5x, 3x, 1x, 1x
                        // additions) and bonusPoints is reduced. The new slot is then marked, and
                        // statsApplied is cleared so the next paint adds the new pet's bonuses.
                        // Re-equipping the same pet only moves the label.
                        if (petSubIndex == 1) {
                            if (petEquipped[petIndex] == false) {
                                for (int idx = 0; idx < petEquipped.length; idx++) {
                                    if (petEquipped[idx]) {
                                        Game.player.stats[0] -= 5 * petStats[idx][0];
                                        Game.player.stats[1] -= 5 * petStats[idx][0];
                                        Game.player.stats[2] -= 3 * petStats[idx][1];
                                        Game.player.stats[3] -= 3 * petStats[idx][1];
                                        Game.player.stats[4] -= petStats[idx][2];
                                        Game.player.stats[5] -= petStats[idx][3];
                                        Game.player.vitals[0] -= 5 * petStats[idx][0];
                                        Game.player.vitals[1] -= 5 * petStats[idx][0];
                                        Game.player.vitals[2] -= 3 * petStats[idx][1];
                                        Game.player.vitals[3] -= 3 * petStats[idx][1];
                                        Game.player.vitals[4] -= petStats[idx][2];
                                        Game.player.vitals[5] -= petStats[idx][3];
                                        bonusPoints -= petStats[idx][4];
                                        petEquipped[idx] = false;
                                    }
                                }
                                petEquipped[petIndex] = true;
                                Chaser.skipNext = true;
                                statsApplied = false;
                            }
                            equippedIndex = petIndex;
                            break;
                        }
                        // Clear slot: allowed only for a pet that is not equipped. It zeroes all
                        // counters and drops the sprite, and -1 marks the slot empty for refresh
                        // and paint.
                        if (petEquipped[petIndex] == false) {
                            for (int idx = 0; idx < petStats[petIndex].length; idx++) {
                                petStats[petIndex][idx] = 0;
                            }
                            petSprites[petIndex] = null;
                            petStates[petIndex] = -1;
                            subMode = 0;
                            break;
                        }
                    } else if (Input.isPressed(8192)) {
                        subMode = 0;
                        break;
                    }
                } else if (subMode == 2) {
                    // Up/down toggle between the two feed types, 0 and 1.
                    if (Input.isPressed(1)) {
                        if (feedChoice > 0) {
                            feedChoice--;
                        } else {
                            feedChoice = 1;
                        }
                    }
                    if (Input.isPressed(2)) {
                        if (feedChoice < 1) {
                            feedChoice++;
                        } else {
                            feedChoice = 0;
                        }
                    }
                    // Choice 0 rebuilds the crystal list and puts the cursor at -1 (first crystal
                    // highlighted). Choice 1 opens gold feeding with no units chosen.
                    if (Input.isPressed(20480)) {
                        if (feedChoice == 0) {
                            crystalFeeding = true;
                            resetGemCursor();
                            break;
                        }
                        goldFeeding = true;
                        resetHold();
                        break;
                    }
                    if (Input.isPressed(8192)) {
                        subMode = 0;
                    }
                }
                return;
            case 25:
                updateBuyQuantity();
                return;
            default:
                break;
        }
    }

    /**
     * Draws the menu frame and the screen at the top of the history stack. The footer prompt is
     * skipped on the result screens 21 and 22, and soft keys are drawn only on the main menu and
     * the shop.
     */
    public static final void paintScreen(Graphics graphics) {
        Game.paintBackground(graphics, 0);
        Animation.sharedParts = Assets.mapSheets;
        Game.paintHud(graphics);
        graphics.setClip(0, 0, 360, 360);
        graphics.setFont(Fonts.small);
        int screen = screenHistory[historyIndex];
        if (screen != 21 && screen != 22) {
            GameUtils.fillPanel(graphics, 0, 360 - Font.getDefaultFont().getHeight(), 360,
                                Font.getDefaultFont().getHeight(), -1610612736);
            // animFrame % 8 > 3 picks the highlight colour for frames 4-7 and 12-15, and white
            // otherwise. animFrame is reset once it reaches 16.
            graphics.setColor(animFrame++ % 8 > 3 ? 7212203 : 16777215);
            if (animFrame >= 16) {
                animFrame = 0;
            }
            graphics.drawString("press enter to shop", 180, 360, 33);
            if (screen == 0 || screen == 11) {
                Game.drawSoftKeys(graphics, "OK", "Back", 16776960, -1);
            }
        }
        // Adds the equipped pet's bonuses to the player once, and only when Game.mode > 1. Later
        // paints take the else branch, which resets bonusPoints to the pet's gold-fed points. For
        // example, a pet with 2 red and 1 blue crystals adds 10 to stats 0 and 1 and 3 to stats 2
        // and 3.
        for (int idx = 0; idx < petEquipped.length; idx++) {
            if (petEquipped[idx] && !statsApplied && Game.mode > 1) {
                statsApplied = true;
                Game.player.stats[0] += 5 * petStats[idx][0];
                Game.player.stats[1] += 5 * petStats[idx][0];
                Game.player.stats[2] += 3 * petStats[idx][1];
                Game.player.stats[3] += 3 * petStats[idx][1];
                Game.player.stats[4] += 1 * petStats[idx][2];
                Game.player.stats[5] += 1 * petStats[idx][3];
                Game.player.vitals[0] += 5 * petStats[idx][0];
                Game.player.vitals[1] += 5 * petStats[idx][0];
                Game.player.vitals[2] += 3 * petStats[idx][1];
                Game.player.vitals[3] += 3 * petStats[idx][1];
                Game.player.vitals[4] += 1 * petStats[idx][2];
                Game.player.vitals[5] += 1 * petStats[idx][3];
                bonusPoints += petStats[idx][4];
            } else if (petEquipped[idx]) {
                bonusPoints = 0;
                bonusPoints = petStats[idx][4];
            }
        }
        switch (screen) {
            // Main menu values: cell 23 gold, 24 stat 6 with %, 25 stat 5, 26 stat 4, 27 stats
            // 2/3, 28 stats 0/1, 29 stats 35/11, 30 stat 19. The cursor starts at cell 2.
            case 0: {
                paintPanel(graphics, 0);
                MenuLayout.draw(graphics, new StringBuffer().append(Game.player.stats[5]).append("").toString(), 0, 25, 0,
                                  7212203, -1, 25);
                MenuLayout.draw(graphics, new StringBuffer().append(Game.player.stats[4]).append("").toString(), 0, 26, 0,
                                  7212203, -1, 26);
                MenuLayout.draw(graphics, new StringBuffer().append(Game.player.stats[6]).append("%").toString(), 0, 24, 0,
                                  7212203, -1, 24);
                MenuLayout.draw(graphics,
                                  new StringBuffer().append(Game.player.stats[2]).append("/").append(Game.player.stats[3])
                                                    .toString(), 0,
                                  27, 0, 7212203, -1, 27);
                MenuLayout.draw(graphics,
                                  new StringBuffer().append(Game.player.stats[0]).append("/").append(Game.player.stats[1])
                                                    .toString(), 0,
                                  28, 0, 7212203, -1, 28);
                MenuLayout.draw(graphics,
                                  new StringBuffer().append(Game.player.stats[35]).append("/")
                                                    .append(Game.player.stats[11]).toString(), 0, 29, 0, 7212203, -1,
                                  29);
                MenuLayout.draw(graphics, new StringBuffer().append(Game.player.stats[19]).append("").toString(), 0, 30, 0,
                                  7212203, -1, -1);
                MenuLayout.draw(graphics, new StringBuffer().append(Game.player.gold).append("").toString(), 0,
                                  23, 0, 7212203, -1, -1);
                int offset = 2 + menuCursor;
                MenuLayout.drawCursor(graphics, 0, offset);
                return;
            }
            case 2:
                paintStatsPanel(graphics);
                return;
            case 3:
                paintSellPanel(graphics);
                return;
            case 4:
                paintSocketPanel(graphics);
                return;
            case 5:
                paintSkillPanel(graphics);
                return;
            case 6:
                paintQuestPanel(graphics);
                return;
            case 11:
                paintShop(graphics);
                return;
            // Offer screen: the animated item sprite built in setScreen(20), the item name and its
            // price from column 1 of the item table, plus the result alert once a buy was
            // attempted.
            case 20: {
                paintPanel(graphics, 20);
                itemSprite.drawAtPosition(graphics);
                itemSprite.advanceFrame();
                InventoryItem item = InventoryItem.create(0, offerItemId);
                MenuLayout.draw(graphics, item.getText(1), 20, 3, 17, 7212203, -1, 3);
                MenuLayout.draw(graphics, "cost or not", 20, 4, 17, 7212203, -1, 4);
                MenuLayout.draw(graphics, new StringBuffer().append(Tables.itemTable[item.typeIndex][1]).append("Gold").toString(),
                                  20, 5, 17, 14994057, -1, 5);
                MenuLayout.draw(graphics, "buy", 20, 6, 17, 7212203, -1, 6);
                MenuLayout.draw(graphics, item.getText(0), 20, 7, 17, item.getColor(), -1, 7);
                MenuLayout.draw(graphics, "？", 20, 8, 17, 7212203, -1, 8);
                MenuLayout.draw(graphics, "ok", 20, 9, 36, 16711680, -1, 9);
                MenuLayout.draw(graphics, "back", 20, 10, 40, 16711680, -1, 10);
                if (purchaseState == 1) {
                    paintAlert(graphics);
                }
                return;
            }
            // Level-up result: each previous value is followed by " → new value" in the next cell,
            // covering stat index 4 first, then 0 to 3. The continue prompt reuses a cell from
            // screen 22's layout.
            case 21: {
                paintPanel(graphics, 21);
                MenuLayout.draw(graphics, new StringBuffer().append(prevStats[4]).append("").toString(), 21, 7, 20, 7212203, -1,
                                  7);
                MenuLayout.draw(graphics, new StringBuffer().append(" → ").append(newStats[4]).append("").toString(), 21, 8,
                                  20, 7212203, -1, 8);
                MenuLayout.draw(graphics, new StringBuffer().append(prevStats[0]).append("").toString(), 21, 9, 20, 7212203, -1,
                                  9);
                MenuLayout.draw(graphics, new StringBuffer().append(" → ").append(newStats[0]).append("").toString(), 21, 10,
                                  20, 7212203, -1, 10);
                MenuLayout.draw(graphics, new StringBuffer().append(prevStats[1]).append("").toString(), 21, 11, 20, 7212203, -1,
                                  11);
                MenuLayout.draw(graphics, new StringBuffer().append(" → ").append(newStats[1]).append("").toString(), 21, 12,
                                  20, 7212203, -1, 12);
                MenuLayout.draw(graphics, new StringBuffer().append(prevStats[2]).append("").toString(), 21, 13, 20, 7212203, -1,
                                  13);
                MenuLayout.draw(graphics, new StringBuffer().append(" → ").append(newStats[2]).append("").toString(), 21, 14,
                                  20, 7212203, -1, 14);
                MenuLayout.draw(graphics, new StringBuffer().append(prevStats[3]).append("").toString(), 21, 15, 20, 7212203, -1,
                                  15);
                MenuLayout.draw(graphics, new StringBuffer().append(" → ").append(newStats[3]).append("").toString(), 21, 16,
                                  20, 7212203, -1, 16);
                MenuLayout.draw(graphics, "Click to continue", 22, 6, 17, 7212203, -1, 6);
                return;
            }
            // Upgrade result for the item in equipped slot 0. It shows its level as upgradeLevel -
            // 1 → upgradeLevel and the AP values set by the caller.
            case 22: {
                paintPanel(graphics, 22);
                InventoryItem item = Inventory.equipped[0];
                placeSpriteAtSlot(22, 2, item.classId);
                cursorSprite.drawAtPosition(graphics);
                MenuLayout.draw(graphics, item.getText(0), 22, 3, 17, 255, -1, 3);
                MenuLayout.draw(graphics,
                                  new StringBuffer().append("Level").append(item.upgradeLevel - 1).append(" → Level")
                                                    .append(item.upgradeLevel).toString(), 22, 4, 17, 7212203, -1, 4);
                MenuLayout.draw(graphics,
                                  new StringBuffer().append("AP ").append(apBefore).append(" → ").append(apAfter).toString(),
                                  22, 5, 17, 7212203, -1, 5);
                MenuLayout.draw(graphics, "Click to continue", 22, 6, 17, 7212203, -1, 6);
                return;
            }
            case 23:
                paintAchievements(graphics);
                break;
            case 24:
                paintPetScreen(graphics);
                return;
            case 25:
                paintMoney(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * Switches screens. Leaving the socket screen (4) re-equips the last stock item, which pairs
     * with unequipItem(0) when that screen is entered. The rest of the method updates the history
     * stack and resets the target screen's state.
     */
    public static final void setScreen(int screen) {
        if (screenId == 4) {
            Inventory.equipItem(Inventory.stockItems.size() - 1);
        }
        keyHandler = Canvas.canvas;
        lastScreen = screen;
        boolean found = false;
        int idx = 0;
        // If the screen is already in the history it becomes the top and later entries are
        // dropped; otherwise it is pushed. For example, with history [0, 2], setScreen(0) leaves
        // [0], and a following setScreen(3) gives [0, 3].
        while (idx <= historyIndex) {
            if (screenHistory[idx] != screen) {
                idx++;
                continue;
            }
            found = true;
            historyIndex = idx;
            screenId = screenHistory[historyIndex];
            if (historyIndex <= 0) {
            }
            break;
        }
        if (found == false) {
            screenId = screen;
            historyIndex++;
            screenHistory[historyIndex] = screenId;
        }
        // The reset below runs on every entry, including returns through the history, so each
        // screen always starts from its initial cursor state.
        int current;
        switch (current = screenId) {
            case 0:
                leftPanelSlide = 480;
                centerPanelSlide = 480;
                rightPanelSlide = 480;
                shopPanelSlide = 480;
                return;
            case 2:
                // The stats screen clears Player.paused and Player.inSafeZone, which
                // paintStatsPanel raises while items of type 31 or 32 are equipped, and snapshots
                // five player stats for display.
                Player.paused = false;
                Player.inSafeZone = false;
                listOffset = 0;
                subRow = 0;
                equipSlotRow = 0;
                viewMode = 0;
                statValues[0] = Game.player.stats[1];
                statValues[1] = Game.player.stats[3];
                statValues[2] = Game.player.stats[4];
                statValues[3] = Game.player.stats[5];
                statValues[4] = Game.player.stats[6];
                return;
            // The sell screen opens on tab 0 with both dialogs closed and rebuilds the list;
            // listEmpty then hides the cursor and the description for an empty backpack.
            case 3:
                sellAmountOpen = false;
                sellMenuOpen = false;
                bondFlag = false;
                tabMode = 0;
                Inventory.showList(0);
                Inventory.collectCrystals();
                listOffset = 0;
                subRow = 0;
                listEmpty = Inventory.backpack.size() == 0;
                return;
            // The socket screen starts with listOffset -1 so the first item is selected and
            // centred in the three-row window.
            case 4:
                Inventory.unequipItem(0);
                Inventory.showSlots(0);
                listOffset = -1;
                subRow = 0;
                socketState = 0;
                return;
            // The skill list is reset to position 10, and keys are cleared so the press that
            // opened the screen is not taken as a skill action.
            case 5:
                skillList.goTo(10, true);
                Input.clearKeys();
                return;
            case 6: {
                int[] ids;
                questEntries = new String[(ids = QuestLog.activeQuestIds()).length][2];
                for (int row = 0; row < ids.length; row++) {
                    questEntries[row][0] = Quest.definitions[ids[row]].displayName;
                    // A quest whose progress is 99 gets the "(unhandin)" suffix; any other
                    // progress gets "(uncompleted)".
                    if (QuestBook.progress[ids[row]] == 99) {
                        StringBuffer buffer = new StringBuffer();
                        String[] texts = questEntries[row];
                        texts[0] = buffer.append(texts[0]).append("(unhandin)").toString();
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        String[] texts = questEntries[row];
                        texts[0] = buffer.append(texts[0]).append("(uncompleted)").toString();
                    }
                    questEntries[row][1] = Quest.definitions[ids[row]].subtitle;
                }
                scrollTop = 0;
                scrollRow = 0;
                // Selection -1 and scroll row 0 put MenuLayout's text scrolling back at the top of
                // the new quest list.
                MenuLayout.selection = -1;
                MenuLayout.setScrollRow(0);
                return;
            }
            // Shop tab buttons live in cells 10, 11 and 45 of screen 11. Entry selects tab 0 and
            // loads its items.
            case 11:
                tabButtonIds[0] = 10;
                tabButtonIds[1] = 11;
                tabButtonIds[2] = 45;
                subRow = 0;
                listOffset = 0;
                tabIndex = 0;
                loadShopItems(0);
                return;
            // A new offer sprite is built on each entry, centred at (180, 180). Its action is 18 +
            // 3 × the first digit of the item's third text; for example, a text starting with '2'
            // gives action 24.
            case 20: {
                itemSprite = null;
                offerItemId = Enemy.offerItemId;
                if (itemSprite == null) {
                    itemSprite = new Sprite(Assets.spriteSheets[0]);
                    Animation.sharedParts = Assets.mapSheets;
                    itemSprite.moveTo(180, 180);
                }
                int frameGroup = InventoryItem.create(0, offerItemId).getText(2).charAt(0) - 48;
                itemSprite.setAction(18 + frameGroup * 3);
                purchaseState = 0;
                return;
            }
            case 23:
                achievementRow = 0;
                // Percentages use integer division against fixed totals; for example, 303 zones
                // explored give 303 × 100 / 606 = 50.
                achievementPercents[0] = Achievements.zonesExplored * 100 / 606;
                achievementPercents[1] = Achievements.backroomsExplored * 100 / 19;
                achievementPercents[2] = Achievements.gemsCollected * 100 / 40;
                achievementPercents[3] = Achievements.armsCollected * 100 / 14;
                break;
            case 24:
                subMode = 0;
                // petIndex ends on the last equipped slot, or keeps its old value if none is
                // equipped. The label index follows it, and sprites are rebuilt from petStates.
                for (int slot = 0; slot < petEquipped.length; slot++) {
                    if (petEquipped[slot]) {
                        petIndex = slot;
                    }
                    equippedIndex = petIndex;
                }
                refreshPetSprites();
                return;
            case 25:
                pendingDelta = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Zeroes the gold-feeding amount before the overlay opens.
     */
    private static void resetHold() {
        pendingDelta = 0;
    }

    /**
     * Gold feeding. Accept adds pendingDelta levels, re-picks the form when the level is 49 or
     * more (counters checked from index 4 down, so ties go to the higher index) and again for 99
     * or more. It then charges 100 gold per level, and the overlay closes back to the pet screen.
     */
    private static void updateBuyQuantity() {
        if (Input.isPressed(20480)) {
            Chaser.petLevels[petIndex] += pendingDelta;
            if (Chaser.petLevels[petIndex] >= 49) {
                maxStat = 0;
                for (int idx = 0; idx < 5; idx++) {
                    maxStat = Math.max(maxStat, petStats[petIndex][idx]);
                }
                if (maxStat == petStats[petIndex][4]) {
                    petStates[petIndex] = 5;
                } else if (maxStat == petStats[petIndex][3]) {
                    petStates[petIndex] = 4;
                } else if (maxStat == petStats[petIndex][2]) {
                    petStates[petIndex] = 3;
                } else if (maxStat == petStats[petIndex][1]) {
                    petStates[petIndex] = 2;
                } else if (maxStat == petStats[petIndex][0]) {
                    petStates[petIndex] = 1;
                }
                refreshPetSprites();
                if (petEquipped[petIndex]) {
                    Chaser.skipNext = true;
                }
            }
            // At 99 or above this overrides the 49-tier state with the matching 6..10 form, so a
            // jump straight past 99 still ends in the final form.
            if (Chaser.petLevels[petIndex] >= 99) {
                maxStat = 0;
                for (int idx = 0; idx < 5; idx++) {
                    maxStat = Math.max(maxStat, petStats[petIndex][idx]);
                }
                if (maxStat == petStats[petIndex][4]) {
                    petStates[petIndex] = 10;
                } else if (maxStat == petStats[petIndex][3]) {
                    petStates[petIndex] = 9;
                } else if (maxStat == petStats[petIndex][2]) {
                    petStates[petIndex] = 8;
                } else if (maxStat == petStats[petIndex][1]) {
                    petStates[petIndex] = 7;
                } else if (maxStat == petStats[petIndex][0]) {
                    petStates[petIndex] = 6;
                }
                refreshPetSprites();
                if (petEquipped[petIndex]) {
                    Chaser.skipNext = true;
                }
            }
            // Only the levels up to 99 are paid for. For example, level 97 + 5 = 102, so 5 - 3 = 2
            // units are credited to counter 4, 200 gold is taken and the level is clamped to 99.
            if (Chaser.petLevels[petIndex] - 99 >= 0) {
                hasAlert = true;
                showAlert("pet level 99！", true);
                petStats[petIndex][4] += pendingDelta - (Chaser.petLevels[petIndex] - 99);
                if (upgradeFlag && statsApplied) {
                    bonusPoints += pendingDelta - (Chaser.petLevels[petIndex] - 99);
                }
                Game.player.gold -= (pendingDelta - (Chaser.petLevels[petIndex] - 99)) * 100;
                Chaser.petLevels[petIndex] = 99;
            } else if (Game.player.gold < pendingDelta * 100) {
                hasAlert = true;
                showAlert("low Gold！", true);
            } else {
                petStats[petIndex][4] += pendingDelta;
                if (upgradeFlag && statsApplied) {
                    bonusPoints += pendingDelta;
                }
                Game.player.gold -= pendingDelta * 100;
            }
            goldFeeding = false;
            setScreen(24);
        } else if (Input.isPressed(8192)) {
            goldFeeding = false;
            setScreen(24);
        }
        // Left lowers the amount but not below 0. Right raises it only while 100 gold per unit is
        // affordable; for example, with 250 gold, going from 2 to 3 units (300) is undone and the
        // alert is shown.
        if (Input.isPressed(4)) {
            if (--pendingDelta < 0) {
                pendingDelta = 0;
                return;
            }
        } else if (Input.isPressed(8)) {
            pendingDelta++;
            if (Game.player.gold < pendingDelta * 100) {
                pendingDelta--;
                hasAlert = true;
                showAlert("low Gold！", true);
            }
        }
    }

    /**
     * Draws the gold-feeding panel with the total cost, 100 per unit.
     */
    private static void paintMoney(Graphics graphics) {
        paintPanel(graphics, 25);
        MenuLayout.draw(graphics, new StringBuffer().append(100 * pendingDelta).append("money").toString(), 25, 2, 17, 7212203, -1,
                          2);
    }

    /**
     * Rebuilds sprites for occupied slots among the first four, using sheet 55 with the slot's
     * state as action. Slot idx is placed at the centre of cell 14 on screen 24, shifted left 10,
     * up 43 and right by idx × (cell width + 6); for a 40-pixel cell, slot 2 sits 92 pixels right
     * of slot 0's centre-minus-10.
     */
    private static void refreshPetSprites() {
        for (int idx = 0; idx < petStates.length - 1; idx++) {
            if (petStates[idx] >= 0) {
                petSprites[idx] = new Sprite(Assets.spriteSheets[55]);
                petSprites[idx].setAction(petStates[idx]);
                SpriteBase base = petSprites[idx];
                petSprites[idx].anchorX = 0;
                base.anchorY = 0;
                petSprites[idx].frameCounter = 8;
                short[] bounds;
                int cx = (bounds = MenuLayout.getBounds(24, 14))[0] + bounds[2] / 2 - MenuLayout.originX - 10
                         + idx * (bounds[2] + 6);
                int cy = bounds[1] + bounds[3] / 2 - MenuLayout.originY - 43;
                petSprites[idx].moveTo(cx, cy);
            }
        }
    }

    /**
     * Shows the selected pet's bonuses as the player receives them: 5 × red, 3 × blue, gold,
     * silver and the gold-fed points as %. Cursor cells are 17 + petIndex for the slot, 14 +
     * petSubIndex for the action and 12 + feedChoice for the feed type.
     */
    private static void paintPetScreen(Graphics graphics) {
        paintPanel(graphics, 24);
        MenuLayout.draw(graphics, new StringBuffer().append(5 * petStats[petIndex][0]).append("").toString(), 24, 26, 17,
                          7212203, -1, 26);
        MenuLayout.draw(graphics, new StringBuffer().append(3 * petStats[petIndex][1]).append("").toString(), 24, 27, 17,
                          7212203, -1, 27);
        MenuLayout.draw(graphics, new StringBuffer().append(1 * petStats[petIndex][2]).append("").toString(), 24, 28, 17,
                          7212203, -1, 28);
        MenuLayout.draw(graphics, new StringBuffer().append(1 * petStats[petIndex][3]).append("").toString(), 24, 29, 17,
                          7212203, -1, 29);
        MenuLayout.draw(graphics, new StringBuffer().append(1 * petStats[petIndex][4]).append("%").toString(), 24, 30, 17,
                          7212203, -1, 30);
        if (subMode == 1) {
            MenuLayout.drawCursor(graphics, 24, 14 + petSubIndex);
        } else if (subMode == 2) {
            MenuLayout.drawCursor(graphics, 24, 14 + petSubIndex);
            MenuLayout.drawCursor(graphics, 24, 12 + feedChoice);
        }
        MenuLayout.drawCursor(graphics, 24, 17 + petIndex);
        MenuLayout.draw(graphics, "equiped", 24, 33 + equippedIndex, 17, 7212203, -1, 33);
        // Draws and animates each occupied slot among the first four; the slot must have both a
        // sprite and a state of 0 or above.
        for (int idx = 0; idx < petSprites.length - 1; idx++) {
            if (petSprites[idx] != null && petStates[idx] >= 0) {
                Animation.sharedParts = Assets.mapSheets;
                petSprites[idx].drawAtPosition(graphics);
                petSprites[idx].advanceFrame();
            }
        }
        if (goldFeeding) {
            paintMoney(graphics);
        }
        // The crystal overlay draws the list panel and then a detail panel for the highlighted
        // crystal. That lookup also sets selectedGemIndex as a side effect of painting.
        if (crystalFeeding) {
            if (Inventory.crystals.size() > 0) {
                paintItemList(graphics);
                paintPanel(graphics, 17);
                // crystalIndexes maps the list row to the crystal's position in
                // Inventory.crystals.
                selectedGemIndex = Inventory.crystalIndexes[listCursor + 1];
                InventoryItem item = (InventoryItem) Inventory.crystals.elementAt(selectedGemIndex);
                placeSpriteAtSlot(17, 3, item.classId);
                cursorSprite.drawAtPosition(graphics);
                MenuLayout.draw(graphics, item.getText(0), 17, 2, 17, 7212203, -1, 2);
                MenuLayout.draw(graphics, item.getText(1), 17, 4, 17, 7212203, -1, 4);
            } else {
                // With no crystals, the overlay shows a back-only alert instead of the list.
                showAlert("out of crystal！", true);
                paintAlert(graphics);
            }
        }
        if (hasAlert) {
            paintAlert(graphics);
        }
    }

    /**
     * Draws three crystal rows starting at listCursor and skips indexes outside the list. Row r
     * goes to text cell r + 3 - listCursor and icon cell r + 6 - listCursor, so with listCursor -1
     * the first crystal lands in cell 4, the middle row.
     */
    private static void paintItemList(Graphics graphics) {
        int row;
        InventoryItem item;
        new InventoryItem();
        paintPanel(graphics, 18);
        listSize = Inventory.crystals.size();
        for (row = listCursor; row < listCursor + 3; row++) {
            if (row >= 0 && row < listSize) {
                item = (InventoryItem) Inventory.crystals.elementAt(row);
                placeSpriteAtSlot(18, row + 6 - listCursor, item.classId);
                cursorSprite.drawAtPosition(graphics);
                MenuLayout.draw(graphics, new StringBuffer().append(item.getText(0)).append("  ").append(item.level).toString(),
                                  18, row + 3 - listCursor, 0, 7212203, -1, row + 3 - listCursor);
            }
        }
        MenuLayout.drawCursor(graphics, 18, 9);
        MenuLayout.drawCursor(graphics, 18, 10);
        MenuLayout.drawCursor(graphics, 18, 2);
    }

    /**
     * Rebuilds the crystal list first so the cursor range matches the current stock, then
     * highlights the first entry.
     */
    private static void resetGemCursor() {
        Inventory.collectCrystals();
        listCursor = -1;
    }

    /**
     * Paints a screen's panel. A translucent background sized by the panelIds cell is drawn 76
     * pixels below the cell's y, with no background for 17, a smaller one for 21/22 and a
     * dialog-sized one (50 wider, 15 taller) for 12, 25, 9 and 19. Then every layout cell of the
     * screen is drawn, plus the corner arrows on list screens.
     */
    private static void paintPanel(Graphics graphics, int screen) {
        short[] bounds = MenuLayout.getBounds(screen, panelIds[screen]);
        panelX = 180 - bounds[2] / 2;
        if (screen == 0) {
            leftPanelSlide = (short) (leftPanelSlide / 2);
            panelX += leftPanelSlide;
        }
        if (screen != 17) {
            if (screen != 21 && screen != 22) {
                if (screen != 12 && screen != 25 && screen != 9 && screen != 19) {
                    GameUtils.fillPanel(graphics, panelX, bounds[1] + 76, bounds[2], bounds[3], -1332285963);
                } else {
                    GameUtils.fillPanel(graphics, panelX - 25, bounds[1] + 76, bounds[2] + 50, bounds[3] + 15, -1073500929);
                }
            } else {
                GameUtils.fillPanel(graphics, panelX, bounds[1] + 76, bounds[2] - 10, bounds[3] - 14, -1332301388);
            }
        }
        // centerPanelSlide is halved on every panel paint, like leftPanelSlide, so it decays to 0
        // within nine paints after the main menu resets it.
        centerPanelSlide = (short) (centerPanelSlide / 2);
        for (int idx = 0; idx < MenuLayout.regions[screen].length; idx++) {
            MenuLayout.drawCell(graphics, screen, idx);
        }
        int[] screens = {6, 2, 4, 3, 11, 23};
        int found = 0;
        for (int idx = 0; idx < screens.length; idx++) {
            if (screen == screens[idx]) {
                found = 1;
                break;
            }
        }
        if (found != 0) {
            // The left arrow is hidden on quests, achievements and sell tab 3; the right arrow
            // appears on all six listed screens whenever its image is loaded.
            if (screen != 6 && screen != 23 && (screen != 3 || tabMode != 3) && leftButtonImage != null) {
                graphics.drawImage(leftButtonImage, 4 - MenuLayout.originX, 208 - MenuLayout.originY + 2, 36);
            }
            if (rightButtonImage != null) {
                graphics.drawImage(rightButtonImage, 176 - MenuLayout.originX - 2, 208 - MenuLayout.originY + 2, 40);
            }
        }
    }

    /**
     * Only records the text and style; callers decide when paintAlert draws it and when
     * pollAlertChoice reads the answer.
     */
    private static void showAlert(String text, boolean dismissable) {
        alertText = text;
        alertDismissable = dismissable;
    }

    /**
     * Draws panel 19 with the alert text. A dismissable alert offers only back; the other kind
     * offers ok and back.
     */
    private static void paintAlert(Graphics graphics) {
        paintPanel(graphics, 19);
        MenuLayout.draw(graphics, alertText, 19, 6, 0, 16711680, -1, 3);
        if (alertDismissable) {
            MenuLayout.draw(graphics, "back", 19, 5, 40, 16776960, -1, 5);
            return;
        }
        MenuLayout.draw(graphics, "ok", 19, 4, 36, 16776960, -1, 4);
        MenuLayout.draw(graphics, "back", 19, 5, 40, 16776960, -1, 5);
    }

    /**
     * Returns 1 for accept (only when the alert is not dismissable), -1 for back and 0 otherwise.
     * Both answers clear alertText.
     */
    private static int pollAlertChoice() {
        if (Input.isPressed(20480) && !alertDismissable) {
            alertText = "";
            return 1;
        } else if (Input.isPressed(8192)) {
            alertText = "";
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Back returns to the menu. Up/down move the cursor inside the four-row window first and
     * scroll only at its edges. For example, with 6 quests scrollRow reaches 3 and scrollTop
     * reaches 2, so the last selection is 5.
     */
    private static void updateQuestList() {
        if (Input.isPressed(8192)) {
            setScreen(0);
            Input.clearKeys();
            return;
        }
        if (Input.isPressed(1)) {
            if (scrollRow > 0) {
                scrollRow--;
            } else if (scrollTop > 0) {
                scrollTop--;
            }
            MenuLayout.setScrollRow(scrollRow + scrollTop);
        } else if (Input.isPressed(2)) {
            int min = Math.min(4, questEntries.length);
            if (scrollRow < min - 1) {
                scrollRow++;
            } else if (scrollTop < questEntries.length - 4) {
                scrollTop++;
            }
            MenuLayout.setScrollRow(scrollRow + scrollTop);
        }
    }

    /**
     * Shows up to four quest names from scrollTop in cells 18..21, the cursor at 14 + scrollRow
     * and the selected quest's subtitle in cell 12.
     */
    private static void paintQuestPanel(Graphics graphics) {
        paintPanel(graphics, 6);
        if (questEntries.length > 0) {
            MenuLayout.drawCursor(graphics, 6, 14 + scrollRow);
        }
        int min = Math.min(4, questEntries.length);
        for (int idx = 0; idx < min; idx++) {
            short[] bounds = MenuLayout.getBounds(6, idx + 18);
            Rect rect = new Rect(bounds[0] - MenuLayout.originX, bounds[1] - MenuLayout.originY, bounds[2], bounds[3]);
            MenuLayout.drawInRect(graphics, questEntries[scrollTop + idx][0], rect, 7212203, -1, idx + scrollTop);
        }
        if (scrollRow + scrollTop < questEntries.length) {
            MenuLayout.draw(graphics, questEntries[scrollRow + scrollTop][1], 6, 12,
                              MenuLayout.cellAnchor(6, 12), 7212203, -1, scrollRow + scrollTop);
        }
    }

    /**
     * Fills statValues to compare the item in equipSlot with stock item itemId. Bonus indexes 1,
     * 3, 4, 5 and 6 line up with the player stat indexes copied into 0..4. For example, equipped
     * attack 10 against candidate 14 gives delta +4. The equipped slot must not be empty, since it
     * is dereferenced.
     */
    private static void loadStatDeltas(int equipSlot, int itemId) {
        InventoryItem equippedItem = Inventory.equipped[equipSlot];
        InventoryItem candidate = Inventory.getItem(0, itemId);
        statValues[0] = Game.player.stats[1];
        statValues[1] = Game.player.stats[3];
        statValues[2] = Game.player.stats[4];
        statValues[3] = Game.player.stats[5];
        statValues[4] = Game.player.stats[6];
        statValues[5] = equippedItem.statBonuses[1];
        statValues[6] = equippedItem.statBonuses[3];
        statValues[7] = equippedItem.statBonuses[4];
        statValues[8] = equippedItem.statBonuses[5];
        statValues[9] = equippedItem.statBonuses[6];
        statValues[10] = candidate.statBonuses[1];
        statValues[11] = candidate.statBonuses[3];
        statValues[12] = candidate.statBonuses[4];
        statValues[13] = candidate.statBonuses[5];
        statValues[14] = candidate.statBonuses[6];
        for (int idx = 0; idx < 5; idx++) {
            statValues[idx + 15] = statValues[idx + 10] - statValues[idx + 5];
        }
    }

    /**
     * Equipment screen. Mode 0 shows the three equipped slots; mode 1 shows candidates with stat
     * changes.
     */
    private static void paintStatsPanel(Graphics graphics) {
        paintPanel(graphics, 2);
        if (viewMode == 0) {
            if (scrollGemImage == null) {
                scrollGemImage = GameUtils.loadImage("ScrollGem");
            }
            int height = scrollGemImage.getHeight();
            short[] bounds;
            int x = (bounds = MenuLayout.getBounds(2, 31))[0] + 92;
            int y = bounds[1] + 76;
            int travel = bounds[3] - height;
            int offsetY;
            if (Inventory.backpack.size() == 1) {
                offsetY = 0;
            } else {
                // The thumb moves over the three slots, travel × row / 2; with 60 pixels of
                // travel, row 1 puts it 30 pixels down.
                offsetY = travel * equipSlotRow / 2;
            }
            graphics.drawImage(scrollGemImage, x - 1, y + offsetY, 0);
            MenuLayout.drawCursor(graphics, 2, 19 + equipSlotRow);
            for (int slot = 0; slot < 3; slot++) {
                MenuLayout.draw(graphics, equipSlotNames[slot], 2, 22 + slot * 3, 17, 8388863, -1, 22 + slot * 3);
                if (Inventory.equipped[slot] != null) {
                    InventoryItem item;
                    // Equipped items of type 31 or 32 raise Player.paused or Player.inSafeZone
                    // while this view paints; list mode and setScreen(2) clear them again.
                    if ((item = Inventory.equipped[slot]).typeIndex == 31) {
                        Player.paused = true;
                    } else if (item.typeIndex == 32) {
                        Player.inSafeZone = true;
                    }
                    graphics.setClip(0, 0, 360, 360);
                    MenuLayout.draw(graphics,
                                      new StringBuffer().append(item.getText(0)).append(Inventory
                                                                               .categoryOf(item.typeIndex) == 0 ? new StringBuffer()
                                                 .append(" Level").append(item.upgradeLevel).toString() : "")
                                                        .toString(), 2,
                                      24 + slot * 3, 17, item.getColor(), -1, 24 + slot * 3);
                    if (slot == equipSlotRow) {
                        MenuLayout.draw(graphics, item.getText(1), 2, 18, 17, 8388863, -1, 18);
                    }
                    placeSpriteAtSlot(2, 23 + slot * 3, item.classId);
                    cursorSprite.drawAtPosition(graphics);
                }
            }
            for (int row = 0; row < 5; row++) {
                String label = new StringBuffer().append("").append("").append(statValues[row]).toString();
                if (row == 4) {
                    label = new StringBuffer().append(label).append("%").toString();
                }
                MenuLayout.draw(graphics, label, 2, statRowCells[row], 20, 7212203, -1, statRowCells[row]);
            }
            return;
        }
        // Recomputes the comparison for the highlighted candidate on every paint, so the deltas
        // always follow the cursor.
        loadStatDeltas(equipSlotRow, Inventory.filterIndexes[listOffset + subRow]);
        if (scrollGemImage == null) {
            scrollGemImage = GameUtils.loadImage("ScrollGem");
        }
        int height = scrollGemImage.getHeight();
        short[] bounds;
        int x = (bounds = MenuLayout.getBounds(2, 31))[0] + 92;
        int y = bounds[1] + 76;
        int travel = bounds[3] - height;
        int offsetY;
        if (Inventory.backpack.size() == 1) {
            offsetY = 0;
        } else {
            // Thumb position is proportional to the selected index over the last index; for
            // example, travel 60, index 2 of 5 items gives 60 × 2 / 4 = 30.
            offsetY = travel * (listOffset + subRow) / (Inventory.backpack.size() - 1);
        }
        graphics.drawImage(scrollGemImage, x - 1, y + offsetY, 0);
        MenuLayout.drawCursor(graphics, 2, 19 + subRow);
        for (int slot = 0; slot < 3 && listOffset + slot < Inventory.backpack.size(); slot++) {
            InventoryItem item = (InventoryItem) Inventory.backpack.elementAt(listOffset + slot);
            MenuLayout.draw(graphics, item.getText(0), 2, 24 + slot * 3, 17, item.getColor(), -1, 24 + slot * 3);
            placeSpriteAtSlot(2, 23 + slot * 3, item.classId);
            cursorSprite.drawAtPosition(graphics);
            if (slot == subRow) {
                MenuLayout.draw(graphics, item.getText(1), 2, 18, 17, 8388863, -1, 18);
            }
        }
        for (int row = 0; row < 5; row++) {
            String label;
            Graphics gr;
            String text;
            int screen;
            int cell;
            int anchor;
            // An unchanged stat shows its plain value. A changed one shows "current ↑ new" or
            // "current ↓ new", where new = current - equipped + candidate; for example, 50 with 10
            // equipped and 14 offered reads "50 ↑ 54". Row 4 is a percentage.
            if (statValues[row + 15] == 0) {
                label = new StringBuffer().append(statValues[row]).append("").toString();
                gr = graphics;
                text = label;
                screen = 2;
                cell = statRowCells[row];
                anchor = 20;
            } else {
                label = new StringBuffer().append(statValues[row]).append(row == 4 ? "%" : "")
                                          .append(statValues[row + 15] > 0 ? " ↑ " : " ↓ ").append(statValues[row]
                                                                          - statValues[row + 5] + statValues[row + 10])
                                          .append(row == 4 ? "%" : "").toString();
                gr = graphics;
                text = label;
                screen = 2;
                cell = statRowCells[row];
                anchor = 20;
                int delta = statValues[row + 15];
            }
            MenuLayout.draw(gr, text, screen, cell, anchor, 255, -1, statRowCells[row]);
            if (row == 4) {
                new StringBuffer().append(label).append("%");
            }
        }
    }

    /**
     * Mode 0: up/down move between the three slots, clamped. marqueeOffset is reset only on a real
     * move so scrolling text restarts. Accept builds the candidate list for the slot and enters
     * mode 1 only if it is not empty.
     */
    private static void updateStatsPanel() {
        if (viewMode == 0) {
            if (Input.isPressed(1)) {
                if (--equipSlotRow < 0) {
                    equipSlotRow = 0;
                } else {
                    MenuLayout.marqueeOffset = 0;
                }
            }
            if (Input.isPressed(2)) {
                if (++equipSlotRow > 2) {
                    equipSlotRow = 2;
                } else {
                    MenuLayout.marqueeOffset = 0;
                }
            }
            if (Input.isPressed(8192)) {
                setScreen(0);
            }
            if (Input.isPressed(20480)) {
                subRow = 0;
                listOffset = 0;
                Inventory.showSlots(equipSlotRow);
                if (Inventory.backpack.size() > 0) {
                    viewMode = 1;
                    return;
                }
            }
        } else {
            // In list mode, the flags that mode 0 paints raise are cleared every tick.
            Player.paused = false;
            Player.inSafeZone = false;
            if (Input.isPressed(8192)) {
                viewMode = 0;
            }
            if (Input.isPressed(1)) {
                if (subRow == 0) {
                    if (--listOffset < 0) {
                        listOffset = 0;
                    } else {
                        MenuLayout.marqueeOffset = 0;
                    }
                } else {
                    subRow--;
                    MenuLayout.marqueeOffset = 0;
                }
            }
            // Down moves the cursor inside the three-row page and scrolls at the last row. The
            // scroll is undone when it would pass the end, so with 5 items listOffset stops at 2.
            if (Input.isPressed(2)) {
                if (subRow == 2) {
                    if (++listOffset + subRow == Inventory.backpack.size()) {
                        listOffset--;
                    } else {
                        MenuLayout.marqueeOffset = 0;
                    }
                } else if (listOffset + subRow < Inventory.backpack.size() - 1) {
                    subRow++;
                    MenuLayout.marqueeOffset = 0;
                }
            }
            // Accept equips the highlighted candidate, returns to the slot view and re-reads the
            // player stats it changed.
            if (Input.isPressed(20480)) {
                Inventory.equipItem(Inventory.filterIndexes[listOffset + subRow]);
                viewMode = 0;
                statValues[0] = Game.player.stats[1];
                statValues[1] = Game.player.stats[3];
                statValues[2] = Game.player.stats[4];
                statValues[3] = Game.player.stats[5];
                statValues[4] = Game.player.stats[6];
            }
        }
    }

    /**
     * The upgrade result closes on the mask 16 key by switching to game state 4.
     */
    private static void updateUpgradeResult() {
        if (Input.isPressed(16)) {
            Game.changeState(4);
        }
    }

    /**
     * Copies the five stats shown on the level-up screen into the caller's array, in
     * prevStats/newStats order.
     */
    public static final void readStats(int[] stats) {
        stats[0] = Game.player.stats[1];
        stats[1] = Game.player.stats[3];
        stats[2] = Game.player.stats[4];
        stats[3] = Game.player.stats[5];
        stats[4] = Game.player.stats[19];
    }

    /**
     * The level-up result closes on the mask 16 key and restores the game state that was active
     * before it.
     */
    private static void updateLevelUpResult() {
        if (Input.isPressed(16)) {
            Game.changeState(Game.previousState);
        }
    }

    /**
     * Socket overlay for the chosen item: for each of four sockets it draws "(locked)" plus an
     * extra cell (row + 16), "(null)" for an empty socket, or the gem's name and icon. The
     * highlighted gem's description goes to cell 15.
     */
    private static void paintSocketSlots(Graphics graphics) {
        int row;
        InventoryItem item;
        paintPanel(graphics, 16);
        MenuLayout.drawCursor(graphics, 16, 2 + socketIndex);
        Animation.sharedParts = Assets.mapSheets;
        socketSprite.drawAtPosition(graphics);
        socketSprite.advanceFrame();
        item = Inventory.getItem(0, socketTarget);
        for (row = 0; row < 4; row++) {
            if (item.socketUnlocked[row] == false) {
                MenuLayout.draw(graphics, "(locked)", 16, row + 10, 0, 7212203, -1, row + 10);
                MenuLayout.drawCursor(graphics, 16, row + 16);
            } else if (item.sockets[row] == null) {
                MenuLayout.draw(graphics, "(null)", 16, row + 10, 0, 7212203, -1, row + 10);
            } else {
                MenuLayout.draw(graphics, item.sockets[row].getText(0), 16, row + 10, 0, 7212203, -1, row + 10);
                placeSpriteAtSlot(16, row + 6, item.sockets[row].classId);
                cursorSprite.drawAtPosition(graphics);
                if (row == socketIndex) {
                    MenuLayout.draw(graphics, item.sockets[row].getText(1), 16, 15, 0, 7212203, -1, 15);
                }
            }
        }
    }

    /**
     * Gem picker with the same three-row layout as paintItemList, over Inventory.stones as
     * filtered for the selected socket.
     */
    private static void paintGemPicker(Graphics graphics) {
        int row;
        InventoryItem item;
        new InventoryItem();
        paintPanel(graphics, 18);
        for (row = listCursor; row < listCursor + 3; row++) {
            if (row >= 0 && row < Inventory.stones.size()) {
                item = (InventoryItem) Inventory.stones.elementAt(row);
                placeSpriteAtSlot(18, row + 6 - listCursor, item.classId);
                cursorSprite.drawAtPosition(graphics);
                MenuLayout.draw(graphics, item.getText(0), 18, row + 3 - listCursor, 0, 7212203, -1, row + 3 - listCursor);
            }
        }
        MenuLayout.drawCursor(graphics, 18, 9);
        MenuLayout.drawCursor(graphics, 18, 10);
        MenuLayout.drawCursor(graphics, 18, 2);
    }

    /**
     * Socket screen: three items from listOffset with names in cells 7, 9 and 10 and the cursor on
     * cell 8. Overlays stack by socketState: 1 and above adds the sockets, 2 and above adds the
     * gem picker and detail, -1 shows the unlock price and below -99 shows the alert.
     */
    private static void paintSocketPanel(Graphics graphics) {
        int row;
        InventoryItem item;
        paintPanel(graphics, 4);
        for (row = listOffset; row < listOffset + 3; row++) {
            if (row >= 0 && row < Inventory.backpack.size()) {
                item = (InventoryItem) Inventory.backpack.elementAt(row);
                placeSpriteAtSlot(4, row + 11 - listOffset, item.classId);
                cursorSprite.drawAtPosition(graphics);
                if (row - listOffset == 0) {
                    MenuLayout.draw(graphics,
                                      new StringBuffer().append(item.getText(0)).append(Inventory
                                                                               .categoryOf(item.typeIndex) == 0 ? new StringBuffer()
                                                 .append(" Level").append(item.upgradeLevel).toString() : "").toString(),
                                      4, 7, 0, item.getColor(), -1, 7);
                }
                if (row - listOffset == 1) {
                    MenuLayout.draw(graphics,
                                      new StringBuffer().append(item.getText(0)).append(Inventory
                                                                               .categoryOf(item.typeIndex) == 0 ? new StringBuffer()
                                                 .append(" Level").append(item.upgradeLevel).toString() : "").toString(),
                                      4, 9, 0, item.getColor(), -1, 9);
                }
                if (row - listOffset == 2) {
                    MenuLayout.draw(graphics,
                                      new StringBuffer().append(item.getText(0)).append(Inventory
                                                                               .categoryOf(item.typeIndex) == 0 ? new StringBuffer()
                                                 .append(" Level").append(item.upgradeLevel).toString() : "").toString(),
                                      4, 10, 0, item.getColor(), -1, 10);
                }
            }
        }
        MenuLayout.drawCursor(graphics, 4, 8);
        if (socketState >= 1) {
            paintSocketSlots(graphics);
        }
        if (socketState >= 2) {
            paintGemPicker(graphics);
            paintPanel(graphics, 17);
            // stoneIndexes maps the list row to a position in Inventory.bagItems.
            selectedGemIndex = Inventory.stoneIndexes[listCursor + 1];
            item = (InventoryItem) Inventory.bagItems.elementAt(selectedGemIndex);
            placeSpriteAtSlot(17, 3, item.classId);
            cursorSprite.drawAtPosition(graphics);
            MenuLayout.draw(graphics, item.getText(0), 17, 2, 17, 7212203, -1, 2);
            MenuLayout.draw(graphics, item.getText(1), 17, 4, 17, 7212203, -1, 4);
        }
        if (socketState == -1) {
            paintSocketSlots(graphics);
            paintPanel(graphics, 19);
            MenuLayout.draw(graphics, "unlock", 19, 6, 0, 8388863, -1, 6);
            MenuLayout.draw(graphics, new StringBuffer().append(socketIndex + 1).append("sockets").toString(), 19, 1, 0, 255, -1, 1);
            MenuLayout.draw(graphics, "？need", 19, 2, 0, 8388863, -1, 2);
            MenuLayout.draw(graphics, new StringBuffer().append(socketCost).append("Gold").toString(), 19, 3, 0, 255, -1, 3);
            MenuLayout.draw(graphics, "ok", 19, 4, 36, 8388863, -1, 4);
            MenuLayout.draw(graphics, "back", 19, 5, 40, 8388863, -1, 5);
        }
        if (socketState < -99) {
            paintAlert(graphics);
        }
    }

    /**
     * State 0: listOffset stays within -1..size-2, so the selected item listOffset + 1 is always
     * in range. Accept on any item except type 32 builds the preview sprite (action 20 + 5 ×
     * typeIndex) and moves to socket selection.
     */
    private static void updateSocketPanel() {
        if (socketState == 0) {
            if (Input.isPressed(1) && --listOffset < -1) {
                listOffset++;
            }
            if (Input.isPressed(2) && ++listOffset + 2 > Inventory.backpack.size()) {
                listOffset--;
            }
            if (Input.isPressed(20480)) {
                socketTarget = Inventory.filterIndexes[listOffset + 1];
                InventoryItem item;
                if ((item = (InventoryItem) Inventory.backpack.elementAt(listOffset + 1)).typeIndex != 32) {
                    int spriteFrame = 20 + item.typeIndex * 5;
                    socketSprite = null;
                    if (null == null) {
                        socketSprite = new Sprite(Assets.spriteSheets[0]);
                        Animation.sharedParts = Assets.mapSheets;
                        socketSprite.moveTo(180, 180);
                    }
                    socketSprite.setAction(spriteFrame);
                    SpriteBase base = socketSprite;
                    socketSprite.anchorX = 0;
                    base.anchorY = 0;
                    socketSprite.frameCounter = 8;
                    short[] bounds;
                    // The preview sits at the centre of cell 14 of screen 16, 40 pixels lower.
                    int cx = (bounds = MenuLayout.getBounds(16, 14))[0] + bounds[2] / 2 - MenuLayout.originX;
                    int cy = bounds[1] + bounds[3] / 2 - MenuLayout.originY + 40;
                    socketSprite.moveTo(cx, cy);
                    socketState = 1;
                }
            }
            if (Input.isPressed(8192)) {
                setScreen(0);
                return;
            }
        } else if (socketState == 1) {
            // Up/down step by 1 and left/right by 2, then the result is clamped to 0..3; for
            // example, from socket 1, right gives 3, and from 2, right gives 4, clamped to 3.
            if (Input.isPressed(1)) {
                socketIndex--;
            }
            if (Input.isPressed(2)) {
                socketIndex++;
            }
            if (Input.isPressed(4)) {
                socketIndex -= 2;
            }
            if (Input.isPressed(8)) {
                socketIndex += 2;
            }
            if (socketIndex < 0) {
                socketIndex = 0;
            }
            if (socketIndex > 3) {
                socketIndex = 3;
            }
            if (Input.isPressed(8192)) {
                socketState = 0;
            }
            int unlocked = 0;
            InventoryItem item;
            if ((item = Inventory.getItem(0, socketTarget)).socketUnlocked[socketIndex]) {
                unlocked = 1;
            }
            // Accept on an open empty socket lists matching gems, or alerts if none match. On an
            // open filled socket it asks to destroy the gem. On a locked socket it offers the
            // unlock price if the previous socket is open, except for socket 3, which shows its
            // own alert.
            if (Input.isPressed(20480)) {
                if (unlocked != 0) {
                    if (item.sockets[socketIndex] == null) {
                        int socketTemp;
                        Inventory.filterStonesByLevel(socketTemp = socketIndex);
                        listCursor = -1;
                        if (Inventory.stones.size() > 0) {
                            socketState = 2;
                            return;
                        }
                        savedState = socketState;
                        socketState = -100;
                        showAlert("no gem match the socket！", true);
                        return;
                    }
                    showAlert("destory the gem? ", false);
                    savedState = socketState;
                    socketState = -101;
                    return;
                }
                if ((socketIndex == 0 || item.socketUnlocked[socketIndex - 1]) && socketIndex != 3) {
                    socketState = -1;
                    int cost;
                    // Unlock prices: socket 0 costs 500, 1 costs 1000, 2 costs 2000 gold.
                    socketCost = cost = socketIndex == 0 ? 500 : (socketIndex == 1 ? 1000 : 2000);
                    return;
                }
                if (socketIndex == 3) {
                    savedState = socketState;
                    socketState = -100;
                    showAlert("unlock until full level arms！", true);
                    return;
                }
                if (socketIndex > 0 && item.socketUnlocked[socketIndex - 1] == false) {
                    savedState = socketState;
                    socketState = -100;
                    showAlert("please unlock last level socket！", true);
                }
            }
        } else if (socketState == 2) {
            // Gem picker: back returns to sockets and the cursor keeps within -1..size-2. Accept
            // fits the gem picked by the last paint into the socket.
            if (Input.isPressed(8192)) {
                socketState = 1;
            }
            if (Input.isPressed(1) && --listCursor < -1) {
                listCursor++;
            }
            if (Input.isPressed(2) && ++listCursor + 2 > Inventory.stones.size()) {
                listCursor--;
            }
            if (Input.isPressed(20480)) {
                InventoryItem item = Inventory.getItem(1, selectedGemIndex);
                Inventory.replaceEquipped(socketTarget, socketIndex, item);
                socketState = 1;
            }
        } else if (socketState == -1) {
            // Pays for the unlock only if gold covers socketCost, writes the changed item back
            // into the stock list and returns to socket selection; otherwise it alerts and later
            // returns to this dialog.
            if (Input.isPressed(20480)) {
                if (Game.player.gold >= socketCost) {
                    InventoryItem item;
                    (item = Inventory.getItem(0, socketTarget)).socketUnlocked[socketIndex] = true;
                    Inventory.stockItems.setElementAt(item, socketTarget);
                    socketState = 1;
                    Game.player.gold -= socketCost;
                } else {
                    showAlert("low gold", true);
                    savedState = socketState;
                    socketState = -100;
                }
            }
            if (Input.isPressed(8192)) {
                socketState = 1;
            }
        } else if (socketState < -99) {
            if (socketState == -101) {
                if (pollAlertChoice() == 1) {
                    Inventory.getItem(0, socketTarget).detachSocket(socketIndex);
                    socketState = savedState;
                } else if (pollAlertChoice() == -1) {
                    socketState = savedState;
                }
            } else if (pollAlertChoice() != 0) {
                socketState = savedState;
            }
        }
    }

    /**
     * The active tab cell's left/top are set to its right/bottom while paintPanel draws, then put
     * back, so only this paint sees the change and the shared layout stays intact.
     */
    private static void paintSellPanel(Graphics graphics) {
        int tabCell = 5 + tabMode;
        InventoryItem item = new InventoryItem();
        short left = MenuLayout.getLeft(3, tabCell);
        short top = MenuLayout.getTop(3, tabCell);
        MenuLayout.setLeft(3, tabCell, MenuLayout.getRight(3, tabCell));
        MenuLayout.setTop(3, tabCell, MenuLayout.getBottom(3, tabCell));
        paintPanel(graphics, 3);
        MenuLayout.setLeft(3, tabCell, left);
        MenuLayout.setTop(3, tabCell, top);
        if (listEmpty == false) {
            MenuLayout.drawCursor(graphics, 3, 25 + subRow);
        }
        // Draws up to four rows from listOffset: icon in 29 + 3i, name in 30 + 3i and stack size
        // in 31 + 3i except on tab 1. Tier-0 items use their own colour.
        int min = Math.min(4, Inventory.backpack.size());
        for (int idx = 0; idx < min; idx++) {
            item = (InventoryItem) Inventory.backpack.elementAt(listOffset + idx);
            placeSpriteAtSlot(3, 29 + idx * 3, item.classId);
            cursorSprite.drawAtPosition(graphics);
            MenuLayout.draw(graphics,
                              new StringBuffer().append(item.getText(0)).append(tabMode == 1
                                                                    && Inventory.categoryOf(item.typeIndex) == 0 ? new StringBuffer()
                                        .append(" level").append(item.upgradeLevel).toString() : "").toString(),
                              3, 30 + idx * 3, 0, item.tier == 0 ? item.getColor()
                                          : 7212203, -1, 30);
            if (tabMode != 1) {
                MenuLayout.draw(graphics, new StringBuffer().append(item.level).append("").toString(), 3, 31 + idx * 3, 0,
                                  7212203, -1, 31);
            }
        }
        // The description comes from the highlighted row; it is skipped for an empty list, where
        // no row exists.
        if (listEmpty == false) {
            item = (InventoryItem) Inventory.backpack.elementAt(listOffset + subRow);
            MenuLayout.draw(graphics, item.getText(1), 3, 21, 17, 8388863, -1, 21);
        }
        if (scrollGemImage == null) {
            scrollGemImage = GameUtils.loadImage("ScrollGem");
        }
        int height = scrollGemImage.getHeight();
        short[] bounds;
        int x = (bounds = MenuLayout.getBounds(3, 42))[0] + 92;
        int y = bounds[1] + 76;
        int travel = bounds[3] - height;
        int offsetY;
        if (Inventory.backpack.size() == 1) {
            offsetY = 0;
        } else {
            offsetY = travel * (listOffset + subRow) / (Inventory.backpack.size() - 1);
        }
        graphics.drawImage(scrollGemImage, x - 1, y + offsetY, 0);
        if (sellMenuOpen) {
            paintPanel(graphics, 9);
            MenuLayout.drawCursor(graphics, 9, 2 + confirmChoice);
        }
        if (sellAmountOpen) {
            // Bound items (types 31-35) cannot be sold.
            if (0 == item.tier && item.typeIndex >= 31 && item.typeIndex <= 35) {
                bondFlag = true;
                short[] dialogBounds = MenuLayout.getBounds(12, panelIds[12]);
                panelX = 180 - dialogBounds[2] / 2;
                GameUtils.fillPanel(graphics, panelX, dialogBounds[1] + 76, dialogBounds[2], dialogBounds[3], -1341936385);
                MenuLayout.draw(graphics, "it's bond", 12, 5, 17, 7212203, -1, 5);
                MenuLayout.draw(graphics, item.getText(0), 12, 7, 17, 7212203, -1, 7);
                TextPainter.drawText(graphics, "Back", panelX + dialogBounds[2], dialogBounds[1] + 76 + dialogBounds[3], 40, 16776960);
                return;
            }
            bondFlag = false;
            paintPanel(graphics, 12);
            MenuLayout.draw(graphics, "Sell", 12, 5, 17, 7212203, -1, 5);
            MenuLayout.draw(graphics, item.getText(0), 12, 7, 17, 7212203, -1, 7);
            MenuLayout.draw(graphics, new StringBuffer().append(sellAmount).append("").toString(), 12, 4, 17, 7212203, -1, 4);
            // Sale value is the table price × amount / 5, truncated; for example, price 120 and
            // amount 3 give 72.
            MenuLayout.draw(graphics,
                              new StringBuffer().append("moeny：")
                                                .append(item.tier == 0 ? Tables.itemTable[item.typeIndex][1] * sellAmount / 5
                                     : Tables.bagTable[item.typeIndex][1] * sellAmount / 5).toString(),
                              12, 6, 17, 7212203, -1, 6);
        }
    }

    /**
     * Sell screen input. The use/sell menu is checked first, then the amount dialog, then list
     * navigation, so only one of them handles a tick.
     */
    private static void updateSellPanel() {
        InventoryItem item;
        if (sellMenuOpen) {
            if (Input.isPressed(8192)) {
                sellMenuOpen = false;
            }
            if (Input.isPressed(1)) {
                confirmChoice = 0;
            }
            if (Input.isPressed(2)) {
                confirmChoice = 1;
            }
            // Use (choice 0) applies the item, rebuilds tab 0's list and moves the cursor up one
            // row if it now sits past the end. Sell (choice 1) swaps this menu for the amount
            // dialog starting at 1.
            if (Input.isPressed(20480)) {
                if (confirmChoice == 0) {
                    Inventory.useItem(Inventory.filterIndexes[listOffset + subRow]);
                    Inventory.showList(0);
                    listEmpty = Inventory.backpack.size() == 0;
                    sellMenuOpen = false;
                    if (listOffset + subRow >= Inventory.backpack.size()) {
                        subRow--;
                        return;
                    }
                } else {
                    sellMenuOpen = false;
                    sellAmountOpen = true;
                    sellAmount = 1;
                }
            }
        } else if (sellAmountOpen) {
            if (Input.isPressed(8192)) {
                sellAmountOpen = false;
            }
            new InventoryItem();
            item = (InventoryItem) Inventory.backpack.elementAt(listOffset + subRow);
            // Right raises the amount up to the stack size and left lowers it to no less than 1.
            if (Input.isPressed(8) && ++sellAmount > item.level) {
                sellAmount = item.level;
            }
            if (Input.isPressed(4) && --sellAmount < 1) {
                sellAmount = 1;
            }
            if (Input.isPressed(20480) && bondFlag == false) {
                // Sells from kind 0 on tab 1 and kind 1 on other tabs, adds the returned gold,
                // rebuilds the tab's list and returns the cursor to the top.
                int gold = Inventory.sellItem(tabMode == 1 ? 0 : 1, Inventory.filterIndexes[listOffset + subRow], sellAmount);
                if (tabMode == 1) {
                    Inventory.showSlots(5);
                    listEmpty = Inventory.backpack.size() == 0;
                } else {
                    if (tabMode == 0) {
                        Inventory.showList(0);
                    }
                    if (tabMode == 2) {
                        Inventory.showList(1);
                    }
                    if (listOffset + subRow > Inventory.backpack.size()) {
                        subRow--;
                    }
                    listEmpty = Inventory.backpack.size() == 0;
                }
                Game.player.gold += gold;
                sellAmountOpen = false;
                sellMenuOpen = false;
                subRow = 0;
                listOffset = 0;
            }
        } else {
            // Left/right switch tabs, clamped to 0..3. Each press rebuilds that tab's list and
            // resets the cursor, even when the tab did not change.
            if (Input.isPressed(4)) {
                if (--tabMode < 0) {
                    tabMode = 0;
                } else {
                    MenuLayout.marqueeOffset = 0;
                }
                switch (tabMode) {
                    case 0:
                        Inventory.showList(0);
                        break;
                    case 1:
                        Inventory.showSlots(5);
                        break;
                    case 2:
                        Inventory.showList(1);
                        break;
                    case 3:
                        Inventory.showList(2);
                        break;
                    default:
                        break;
                }
                listOffset = 0;
                subRow = 0;
                listEmpty = Inventory.backpack.size() == 0;
            }
            if (Input.isPressed(8)) {
                if (++tabMode > 3) {
                    tabMode = 3;
                } else {
                    MenuLayout.marqueeOffset = 0;
                }
                switch (tabMode) {
                    case 0:
                        Inventory.showList(0);
                        break;
                    case 1:
                        Inventory.showSlots(5);
                        break;
                    case 2:
                        Inventory.showList(1);
                        break;
                    case 3:
                        Inventory.showList(2);
                        break;
                    default:
                        break;
                }
                listOffset = 0;
                subRow = 0;
                listEmpty = Inventory.backpack.size() == 0;
            }
            if (Input.isPressed(1)) {
                if (subRow == 0) {
                    if (--listOffset < 0) {
                        listOffset = 0;
                    } else {
                        MenuLayout.marqueeOffset = 0;
                    }
                } else {
                    subRow--;
                    MenuLayout.marqueeOffset = 0;
                }
            }
            // Down moves within the four-row page and scrolls at the last row. The scroll is
            // undone when listOffset + 3 would reach the list size.
            if (Input.isPressed(2)) {
                if (subRow == 3) {
                    if (++listOffset + subRow == Inventory.backpack.size()) {
                        listOffset--;
                    } else {
                        MenuLayout.marqueeOffset = 0;
                    }
                } else if (listOffset + subRow < Inventory.backpack.size() - 1) {
                    subRow++;
                    MenuLayout.marqueeOffset = 0;
                }
            }
            // Accept on an empty list does nothing. Tab 0 opens the use/sell menu; tabs 1 and 2
            // open the amount dialog except in Game.mode 0; tab 3 has no action.
            if (Input.isPressed(20480)) {
                if (Inventory.backpack.size() <= 0) {
                    return;
                }
                if (tabMode == 0) {
                    sellMenuOpen = true;
                    confirmChoice = 0;
                } else if (tabMode != 3) {
                    if (Game.mode == 0) {
                        return;
                    }
                    sellAmountOpen = true;
                    sellAmount = 1;
                }
            }
            if (Input.isPressed(8192)) {
                setScreen(0);
            }
            // Key mask 1024 jumps from the sell list straight to the shop.
            if (Input.isPressed(1024)) {
                setScreen(11);
            }
        }
    }

    /**
     * Skill input when no message is shown. Back goes to the menu, or to game state 16 when the
     * previous state was 15, 16 or 18. Accept or holding accept spends one point from vitals[38]
     * (tab 0) or vitals[39] (tab 1).
     */
    private static void updateSkillPanel() {
        Player player = Game.player;
        if (!noPointsFlag && !topLevelFlag) {
            if (confirmPending && Input.anyPressed()) {
                topLevelFlag = false;
                noPointsFlag = false;
                confirmPending = false;
                Input.clearKeys();
                skillList.refresh();
            }
            skillList.update();
            if (Input.isPressed(8192)) {
                if (Game.previousState != 15 && Game.previousState != 16 && Game.previousState != 18) {
                    setScreen(0);
                    return;
                }
                Game.changeState(16);
                return;
            }
            if (Input.isPressed(20480) || Input.isHeld(20480)) {
                if (skillList.tab == 0 && player.vitals[38] <= 0) {
                    noPointsFlag = true;
                    return;
                }
                if (skillList.tab == 1 && player.vitals[39] <= 0) {
                    noPointsFlag = true;
                    return;
                }
                SkillRecord record = skillList.selectedSkill();
                // Only type-2 skills whose upgrade target in column 2 is 0 or more can take
                // points; anything else shows the top-level message.
                if ((record.data[0] != 2 ? (short) -1 : Tables.skillTable[record.data[1]][2]) < 0) {
                    topLevelFlag = true;
                    return;
                }
                short maxPoints = Tables.skillTable[skillList.selectedSkill().data[1]][6];
                if (skillList.tab == 0) {
                    player.vitals[38]--;
                } else {
                    player.vitals[39]--;
                }
                skillList.selectedSkill().data[4]++;
                // Once the points reach column 6's maximum, the record is replaced in
                // player.skills by a new type-2 record for the next skill, and the level-up
                // message waits for a key. For example, with a maximum of 3 the third point swaps
                // the skill.
                if (skillList.selectedSkill().data[4] >= maxPoints) {
                    SkillRecord upgraded = SkillRecord.create((short) 2,
                            Tables.skillTable[skillList.selectedSkill().data[1]][2]);
                    for (int idx = 0; idx < player.skills.length; idx++) {
                        if (player.skills[idx] == skillList.selectedSkill()) {
                            player.skills[idx] = upgraded;
                        }
                    }
                    confirmPending = true;
                    Input.clearKeys();
                }
            }
            return;
        }
        // While a message is shown, any key clears all three flags and the list itself ignores the
        // key.
        if (Input.anyPressed()) {
            topLevelFlag = false;
            noPointsFlag = false;
            confirmPending = false;
            Input.clearKeys();
        }
    }

    /**
     * Skill screen: red and blue point counts drawn from a digit strip, the tab cursor, a progress
     * bar and "name points/max" for each visible skill, the selected skill's description, a
     * variant panel and any pending message.
     */
    private static void paintSkillPanel(Graphics graphics) {
        paintPanel(graphics, 5);
        if (Game.rsImage == null) {
            Game.rsImage = GameUtils.loadImage("RS");
        }
        if (Game.bsImage == null) {
            Game.bsImage = GameUtils.loadImage("BS");
        }
        if (Game.numberImage == null) {
            Game.numberImage = GameUtils.loadImage("NUM");
        }
        graphics.drawImage(Game.rsImage, 180, 110, 20);
        graphics.drawImage(Game.bsImage, 180, 130, 20);
        graphics.drawRegion(Game.numberImage, 0, 0, 12, 13, 0, 180 + Game.rsImage.getWidth(),
                            110 + Game.rsImage.getHeight() / 2, 6);
        graphics.drawRegion(Game.numberImage, 0, 0, 12, 13, 0, 180 + Game.rsImage.getWidth(),
                            130 + Game.rsImage.getHeight() / 2, 6);
        // Digits are drawn right to left.
        int redCount = Game.player.vitals[38];
        int digit = 3;
        do {
            graphics.drawRegion(Game.numberImage, 12 * (redCount % 10) + 12, 0, 12, 13, 0,
                                180 + Game.rsImage.getWidth() + digit * 10 + 5, 110 + Game.rsImage.getHeight() / 2, 6);
            digit--;
        } while ((redCount /= 10) > 0);
        int blueCount = Game.player.vitals[39];
        int blueDigit = 3;
        do {
            graphics.drawRegion(Game.numberImage, 12 * (blueCount % 10) + 12, 0, 12, 13, 0,
                                180 + Game.bsImage.getWidth() + blueDigit * 10 + 5, 130 + Game.rsImage.getHeight() / 2, 6);
            blueDigit--;
        } while ((blueCount /= 10) > 0);
        int cursorCell = 8 + skillList.tab;
        MenuLayout.drawCursor(graphics, 5, cursorCell);
        for (int idx = 0; idx < skillList.visibleCount(); idx++) {
            short[] bounds = MenuLayout.getBounds(5, idx + 11);
            Rect rect = new Rect(bounds[0] - MenuLayout.originX, bounds[1] - MenuLayout.originY, bounds[2], bounds[3]);
            SkillRecord record;
            short maxPoints = Tables.skillTable[(record = skillList.skillAt(idx + skillList.scrollOffset)).data[1]][6];
            short points = skillList.skillAt(idx + skillList.scrollOffset).data[4];
            if (maxPoints > 0) {
                // Bar width is proportional to points spent; a 120-pixel cell at 2 of 3 points
                // gives 80. Skills with a maximum of 0 get no bar.
                int barWidth = bounds[2] * points / maxPoints;
                graphics.setClip(0, 0, 360, 360);
                graphics.setColor(16763648);
                graphics.fillRoundRect(bounds[0] - MenuLayout.originX, bounds[1] - MenuLayout.originY + 1, barWidth,
                                       bounds[3] - 2, 3, 3);
            }
            MenuLayout.drawInRect(graphics,
                                    new StringBuffer().append(skillList.skillAt(idx + skillList.scrollOffset).getName()).append(" ")
                                                      .append(points).append("/").append(maxPoints).toString(), rect,
                                    7212203, -1, idx);
        }
        SkillRecord selected;
        String description;
        // Type 0 skills describe their required level and each positive bonus, joined with '&'.
        // Types 1 and 2 take column 1 of their text tables, and other types show "null".
        switch ((selected = skillList.selectedSkill()).data[0]) {
            case 0: {
                SkillRecord record = selected;
                StringBuffer buffer;
                (buffer = new StringBuffer())
                        .append(new StringBuffer().append("level needed ").append(record.valueAt(2)).toString());
                if (record.bonuses[4] > 0) {
                    buffer.append(new StringBuffer().append("&Attack+ ").append(record.bonuses[4]).toString());
                }
                if (record.bonuses[5] > 0) {
                    buffer.append(new StringBuffer().append("&DEF+ ").append(record.bonuses[5]).toString());
                }
                if (record.bonuses[6] > 0) {
                    buffer.append(new StringBuffer().append("&CS+ ").append(record.bonuses[6]).append("%").toString());
                }
                if (record.bonuses[1] > 0) {
                    buffer.append(new StringBuffer().append("&Life+ ").append(record.bonuses[1]).toString());
                }
                if (record.bonuses[3] > 0) {
                    buffer.append(new StringBuffer().append("&Magic+ ").append(record.bonuses[3]).toString());
                }
                description = buffer.toString();
                break;
            }
            case 1:
                description = Tables.passiveTexts[selected.data[1]][1];
                break;
            case 2:
                description = Tables.upgradeTexts[selected.data[1]][1];
                break;
            default:
                description = "null";
                break;
        }
        MenuLayout.draw(graphics, description, 5, 6, 17, 7212203, -1, skillList.selectedIndex());
        // Panel 14 is drawn when vitals[37] is 0 and panel 15 otherwise.
        if (Game.player.vitals[37] == 0) {
            paintPanel(graphics, 14);
        } else {
            paintPanel(graphics, 15);
        }
        // At most one message is drawn, with level-up first, then no points, then top level.
        if (confirmPending) {
            GameUtils.drawMessage(graphics, levelUpMessage, null, null, 7212203, 0);
            return;
        }
        if (noPointsFlag) {
            GameUtils.drawMessage(graphics, noPointsMessage, null, null, 7212203, 0);
            return;
        }
        if (topLevelFlag) {
            GameUtils.drawMessage(graphics, topLevelMessage, null, null, 7212203, 0);
        }
    }

    /**
     * Back returns to the menu; up/down move among the four rows, clamped, and restart the
     * marquee.
     */
    private static void updateAchievements() {
        if (Input.isPressed(8192)) {
            setScreen(0);
            Input.clearKeys();
            return;
        }
        if (Input.isPressed(1)) {
            achievementRow--;
            MenuLayout.marqueeOffset = 0;
        }
        if (Input.isPressed(2)) {
            MenuLayout.marqueeOffset = 0;
            achievementRow++;
        }
        if (achievementRow < 0) {
            achievementRow = 0;
        }
        if (achievementRow > 3) {
            achievementRow = 3;
        }
    }

    /**
     * Draws four label/percent rows, then a detail line for the highlighted row: prefix, percent
     * and suffix.
     */
    private static void paintAchievements(Graphics graphics) {
        paintPanel(graphics, 23);
        MenuLayout.drawCursor(graphics, 23, 3 + achievementRow);
        graphics.setClip(0, 0, 360, 360);
        for (int idx = 0; idx < 4; idx++) {
            MenuLayout.draw(graphics,
                              new StringBuffer().append(Achievements.rowLabels[idx]).append(achievementPercents[idx]).append("%")
                                                .toString(), 23, idx + 7, 20, 7212203, -1, idx + 7);
        }
        String prefix = new StringBuffer().append("").append(Achievements.detailPrefixes[achievementRow]).toString();
        String line = new StringBuffer().append(prefix).append(achievementPercents[achievementRow]).append("%  ").toString();
        MenuLayout.draw(graphics, new StringBuffer().append(line).append(Achievements.detailSuffixes[achievementRow]).toString(),
                          23, 2, 17, 7212203, -1, 2);
    }

    /**
     * Offer screen. In state 0, back returns to game state 4 and accept tries the purchase. On
     * success it takes the price, adds one item and marks the enemy pickup collected. Either way
     * it moves to state 1 to show the result. In state 1 only back has an effect, returning to
     * game state 4.
     */
    private static void confirmPurchase() {
        if (purchaseState == 0) {
            if (Input.isPressed(8192)) {
                Game.changeState(4);
            }
            if (Input.isPressed(20480)) {
                purchaseState = 1;
                InventoryItem item = InventoryItem.create(0, offerItemId);
                short price = Tables.itemTable[item.typeIndex][1];
                if (Game.player.gold >= price) {
                    Game.player.gold -= price;
                    Inventory.addItem(0, offerItemId, 1);
                    Enemy.pickupCollected[Enemy.lastPickupAction] = 1;
                    showAlert("Already have", true);
                    return;
                }
                showAlert("low gold", true);
                return;
            }
        } else {
            int choice;
            if ((choice = pollAlertChoice()) == 1) {
                return;
            }
            if (choice == -1) {
                Game.changeState(4);
            }
        }
    }

    /**
     * Copies the ids for a shop tab. Tab 0 takes all of itemShopIds[0]; tab 1 takes
     * materialShopIds[0] from index 40 on, so 55 entries leave 15. The table needs at least 40
     * entries for tabs 1 and 2.
     */
    private static void loadShopItems(int tab) {
        if (tab == 0) {
            shopItemIds = null;
            shopItemIds = new int[Tables.itemShopIds[0].length];
            for (int idx = 0; idx < Tables.itemShopIds[0].length; idx++) {
                shopItemIds[idx] = Tables.itemShopIds[0][idx];
            }
        }
        // The first 40 entries of the second table form tab 2, the rest tab 1.
        if (tab == 2) {
            shopItemIds = null;
            shopItemIds = new int[40];
            for (int idx = 0; idx < 40; idx++) {
                shopItemIds[idx] = Tables.materialShopIds[0][idx];
            }
        }
        if (tab == 1) {
            shopItemIds = null;
            shopItemIds = new int[Tables.materialShopIds[0].length - 40];
            for (int idx = 40; idx < Tables.materialShopIds[0].length; idx++) {
                shopItemIds[idx - 40] = Tables.materialShopIds[0][idx];
            }
        }
    }

    /**
     * Browse state: left/right change tab (clamped to 0..2, with cursor and scroll reset on each
     * press), and the item list is rebuilt every tick for the current tab.
     */
    private static void updateShop() {
        if (shopState == 0) {
            if (Input.isPressed(4)) {
                tabIndex--;
                subRow = 0;
                listOffset = 0;
                MenuLayout.marqueeOffset = 0;
            }
            if (Input.isPressed(8)) {
                tabIndex++;
                subRow = 0;
                listOffset = 0;
                MenuLayout.marqueeOffset = 0;
            }
            loadShopItems(tabIndex = tabIndex < 0 ? 0 : tabIndex > 2 ? 2 : tabIndex);
            if (Input.isPressed(1)) {
                if (subRow == 0) {
                    if (listOffset > 0) {
                        listOffset--;
                        MenuLayout.marqueeOffset = 0;
                    }
                } else {
                    subRow--;
                    MenuLayout.marqueeOffset = 0;
                }
            }
            if (Input.isPressed(2)) {
                // At the last of five page rows, down scrolls; the scroll is undone when
                // listOffset + 4 would reach the number of items.
                if (subRow == 4) {
                    if (++listOffset + subRow == shopItemIds.length) {
                        listOffset--;
                    } else {
                        MenuLayout.marqueeOffset = 0;
                    }
                } else {
                    subRow++;
                    MenuLayout.marqueeOffset = 0;
                }
            }
            // Back returns to the menu and, if the game came from state 7, also switches back to
            // that game state.
            if (Input.isPressed(8192)) {
                setScreen(0);
                if (Game.previousState == 7) {
                    Game.changeState(Game.previousState);
                }
            }
            // Accept opens the amount dialog at 1 unit; the return keeps the same press from
            // counting as a buy in this tick.
            if (Input.isPressed(20480)) {
                shopState = 1;
                purchaseAmount = 1;
                return;
            }
        } else {
            if (shopState == 1) {
                // Item type 63 is a pet egg, bought one at a time.
                if (InventoryItem.create(tabIndex == 0 ? 0 : 1, shopItemIds[listOffset + subRow]).typeIndex != 63) {
                    if (Input.isPressed(4)) {
                        purchaseAmount--;
                    }
                    if (Input.isPressed(8)) {
                        purchaseAmount++;
                    }
                }
                if (purchaseAmount < 1) {
                    purchaseAmount = 1;
                }
                if (Input.isPressed(20480)) {
                    InventoryItem item = InventoryItem.create(tabIndex == 0 ? 0 : 1, shopItemIds[listOffset + subRow]);
                    short unitPrice;
                    // Cost is the unit price × amount. Type 63 costs a flat 1000; other items use
                    // the item or bag table by tier. For example, 4 units at 50 cost 200.
                    int total = (unitPrice = item.typeIndex == 63 ? (short) 1000
                            : item.tier == 0 ? Tables.itemTable[item.typeIndex][1] : Tables.bagTable[item.typeIndex][1])
                                * purchaseAmount;
                    if (Game.player.gold < total) {
                        shopState = 2;
                        if (Game.mode == 0) {
                            showAlert("low gold！", true);
                        } else {
                            showAlert("low gold！", true);
                        }
                        // Short of gold, purchase point 2 offers 4000 of it.
                        SmsPaymentManager.selectLevel((byte) 2, false);
                    } else {
                        Game.player.gold -= total;
                        shopState = 2;
                        showAlert("successful！", true);
                        // Tabs 1 and 2 add kind-1 items in one call. Tab 0 adds the chosen amount
                        // one unit at a time.
                        if (tabIndex >= 1) {
                            if (item.typeIndex == 63) {
                                int slot = 0;
                                // A pet egg takes the first empty slot among 0..3 with state 0 and
                                // level 0. If the scan reaches slot 4 with none free, the gold is
                                // refunded and the "pet max" alert replaces the success alert.
                                while (true) {
                                    if (slot >= petSprites.length) {
                                        break;
                                    }
                                    if (petStates[slot] < 0 && slot <= 3) {
                                        petSprites[slot] = new Sprite(Assets.spriteSheets[55]);
                                        petStates[slot] = 0;
                                        Chaser.petLevels[slot] = 0;
                                        break;
                                    }
                                    if (slot >= 4) {
                                        Game.player.gold += total;
                                        shopState = 2;
                                        showAlert("pet max！", true);
                                    }
                                    slot++;
                                }
                            } else {
                                Inventory.addItem(1, item.typeIndex, purchaseAmount);
                            }
                        } else {
                            for (int idx = 0; idx < purchaseAmount; idx++) {
                                Inventory.addItem(0, item.typeIndex, 1);
                            }
                        }
                    }
                }
                if (Input.isPressed(8192)) {
                    shopState = 0;
                }
                return;
            }
            // The result alert closes on back, which returns to browsing and clears the alert
            // text.
            if (shopState == 2) {
                if (Input.isPressed(20480) && alertText.startsWith("lack of goldd") && Game.mode != 0) {
                    return;
                }
                if (Input.isPressed(8192)) {
                    shopState = 0;
                    alertText = "";
                }
            }
        }
    }

    /**
     * Draws the shop: the panel twice, the second time with the active tab cell shrunk as in the
     * sell screen, then gold, up to five rows from listOffset (icon 30 + 2i, name 31 + 2i, price
     * 40 + i), the highlighted description, the scroll thumb and any dialog or alert.
     */
    private static void paintShop(Graphics graphics) {
        paintPanel(graphics, 11);
        short left = MenuLayout.getLeft(11, tabButtonIds[tabIndex]);
        short top = MenuLayout.getTop(11, tabButtonIds[tabIndex]);
        MenuLayout.setLeft(11, tabButtonIds[tabIndex], MenuLayout.getRight(11, tabButtonIds[tabIndex]));
        MenuLayout.setTop(11, tabButtonIds[tabIndex], MenuLayout.getBottom(11, tabButtonIds[tabIndex]));
        paintPanel(graphics, 11);
        MenuLayout.setLeft(11, tabButtonIds[tabIndex], left);
        MenuLayout.setTop(11, tabButtonIds[tabIndex], top);
        MenuLayout.draw(graphics, new StringBuffer().append(Game.player.gold).append("").toString(), 11, 28, 17, 7212203,
                          -1, 28);
        MenuLayout.drawCursor(graphics, 11, 23 + subRow);
        for (int idx = 0; idx < 5 && idx + listOffset < shopItemIds.length; idx++) {
            InventoryItem item;
            if (tabIndex == 0) {
                item = InventoryItem.create(0, shopItemIds[listOffset + idx]);
            } else {
                item = InventoryItem.create(1, shopItemIds[listOffset + idx]);
            }
            placeSpriteAtSlot(11, 30 + (idx << 1), item.classId);
            cursorSprite.drawAtPosition(graphics);
            int color = item.tier == 0 ? item.getColor() : 7212203;
            MenuLayout.draw(graphics, item.getText(0), 11, 31 + (idx << 1), 17, color, -1, 31 + (idx << 1));
            short price = item.typeIndex == 63 ? (short) 1000
                    : item.tier == 0 ? Tables.itemTable[item.typeIndex][1] : Tables.bagTable[item.typeIndex][1];
            MenuLayout.draw(graphics, new StringBuffer().append(price).append("").toString(), 11, idx + 40, 17, 7212203,
                              -1, idx + 40);
            if (idx == subRow) {
                MenuLayout.draw(graphics, item.getText(1), 11, 19, 17, 7212203, -1, 19);
            }
        }
        if (scrollGemImage == null) {
            scrollGemImage = GameUtils.loadImage("ScrollGem");
        }
        int height = scrollGemImage.getHeight();
        short[] bounds;
        int x = (bounds = MenuLayout.getBounds(11, 29))[0] + 92;
        int y = bounds[1] + 76;
        int travel = bounds[3] - height;
        int offsetY;
        if (shopItemIds.length == 1) {
            offsetY = 0;
        } else {
            // The thumb follows the selected index over the last index of shopItemIds; a
            // single-item list keeps it at the top.
            offsetY = travel * (listOffset + subRow) / (shopItemIds.length - 1);
        }
        graphics.drawImage(scrollGemImage, x - 1, y + offsetY, 0);
        if (shopState == 1) {
            paintPanel(graphics, 12);
            InventoryItem item;
            int color = (item = InventoryItem.create(tabIndex == 0 ? 0 : 1, shopItemIds[listOffset + subRow])).tier == 0
                        ? item.getColor() : 7212203;
            MenuLayout.draw(graphics, item.getText(0), 12, 5, 17, color, -1, 5);
            MenuLayout.draw(graphics, "amount", 12, 7, 17, 7212203, -1, 7);
            MenuLayout.draw(graphics, new StringBuffer().append(purchaseAmount).append("").toString(), 12, 4, 17, 7212203,
                              -1, 4);
            // Type 63 shows its flat price of 1000, which the purchase charges; other items show
            // their table price.
            short price = item.typeIndex == 63 ? (short) 1000
                    : item.tier == 0 ? Tables.itemTable[item.typeIndex][1] : Tables.bagTable[item.typeIndex][1];
            MenuLayout.draw(graphics, new StringBuffer().append("money：").append(purchaseAmount * price).toString(), 12,
                              6, 17, 7212203, -1, 6);
        }
        if (shopState == 2) {
            paintAlert(graphics);
        }
    }

    /**
     * Touch entry point. Three footer rectangles are tested first in order and map to key codes
     * 48, 6 and 7, so an overlapping point goes to the first match. After that an open alert
     * captures all touches.
     */
    public static final void handleTouch(int x, int y) {
        if (GameUtils.inRect(x, y, new short[]{80, 340, 280, 360})) {
            keyHandler.keyPressed(48);
            return;
        }
        if (GameUtils.inRect(x, y, new short[]{0, 340, 335, 360})) {
            keyHandler.keyPressed(6);
            return;
        }
        if (GameUtils.inRect(x, y, new short[]{335, 340, 360, 360})) {
            keyHandler.keyPressed(7);
            return;
        }
        // While an alert is open, only its two buttons respond (keys 6 and 7), and every other
        // touch is dropped.
        if (alertText != "") {
            if (GameUtils.inRect(x, y, new short[]{200, 175, 230, 200})) {
                keyHandler.keyPressed(6);
                return;
            }
            if (GameUtils.inRect(x, y, new short[]{270, 175, 300, 200})) {
                keyHandler.keyPressed(7);
            }
            return;
        }
        // On result screens 21 and 22, any touch outside the footer sends key code 48. Elsewhere
        // the touch is matched against the region table of lastScreen.
        if (lastScreen != 21 && lastScreen != 22) {
            if (goldFeeding) {
                lastScreen = 25;
            }
            if (crystalFeeding) {
                lastScreen = 18;
            }
            int region;
            if ((region = findRegion(x, y, buttonRegions[lastScreen])) < 0) {
                return;
            }
            switch (lastScreen) {
                case 0:
                    // Main menu: region 6 opens the shop, 7 leaves the menu and 24 opens pets.
                    // Tapping a row moves the cursor; tapping the highlighted row opens it, with
                    // row 4 leading to achievements.
                    if (region == 6) {
                        setScreen(11);
                        return;
                    }
                    if (region == 7) {
                        Game.changeState(4);
                        return;
                    }
                    if (region == 24) {
                        setScreen(24);
                        return;
                    }
                    if (region != menuCursor) {
                        menuCursor = region;
                        return;
                    }
                    if (menuCursor != 4) {
                        setScreen(menuCursor + 1);
                        return;
                    }
                    setScreen(23);
                    return;
                case 2:
                    // Equipment screen: regions 3 to 6 replay keys 6, 7, 1 and 2. A tapped row is
                    // selected first and activated with key 5 on a second tap; list rows past the
                    // end are ignored.
                    if (region == 3) {
                        keyHandler.keyPressed(6);
                        return;
                    }
                    if (region == 4) {
                        keyHandler.keyPressed(7);
                        return;
                    }
                    if (region == 5) {
                        keyHandler.keyPressed(1);
                        return;
                    }
                    if (region == 6) {
                        keyHandler.keyPressed(2);
                        return;
                    }
                    if (viewMode == 0) {
                        if (region == equipSlotRow) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                        equipSlotRow = region;
                        return;
                    }
                    if (viewMode == 1) {
                        if (region == subRow) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                        if (listOffset + region < Inventory.backpack.size()) {
                            subRow = (byte) region;
                        }
                        return;
                    }
                    break;
                case 3:
                    if (region == 0) {
                        keyHandler.keyPressed(6);
                        return;
                    }
                    if (region == 1) {
                        keyHandler.keyPressed(7);
                        return;
                    }
                    // Sell dialogs use table 20, whose ids 10 to 15 cover the dialog buttons. In
                    // the use/sell menu, tapping the current choice activates it and tapping the
                    // other selects it.
                    if (sellMenuOpen) {
                        int choice;
                        if ((choice = findRegion(x, y, buttonRegions[20])) - 10 == confirmChoice) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                        if (choice == 10) {
                            confirmChoice = 0;
                            return;
                        }
                        if (choice == 11) {
                            confirmChoice = 1;
                            return;
                        }
                        break;
                    }
                    if (sellAmountOpen) {
                        int choice;
                        if ((choice = findRegion(x, y, buttonRegions[20])) == 12) {
                            keyHandler.keyPressed(3);
                            return;
                        }
                        if (choice == 13) {
                            keyHandler.keyPressed(4);
                            return;
                        }
                        if (choice == 14) {
                            keyHandler.keyPressed(6);
                            return;
                        }
                        if (choice == 15) {
                            keyHandler.keyPressed(7);
                            return;
                        }
                        break;
                    }
                    // Regions 2 to 5 pick a sell tab directly and rebuild its list, as the
                    // left/right keys do.
                    if (region >= 2 && region <= 5) {
                        MenuLayout.marqueeOffset = 0;
                        switch (tabMode = (byte) (region - 2)) {
                            case 0:
                                Inventory.showList(0);
                                break;
                            case 1:
                                Inventory.showSlots(5);
                                break;
                            case 2:
                                Inventory.showList(1);
                                break;
                            case 3:
                                Inventory.showList(2);
                                break;
                            default:
                                break;
                        }
                        listOffset = 0;
                        subRow = 0;
                        listEmpty = Inventory.backpack.size() == 0;
                        loadShopItems(tabIndex);
                        return;
                    }
                    // Regions 6 to 9 are list rows: the first tap selects a row that exists, and
                    // tapping the highlighted one replays key 5.
                    if (region >= 6 && region <= 9) {
                        MenuLayout.marqueeOffset = 0;
                        if (subRow == region - 6) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                        if (listOffset + (region - 6) < Inventory.backpack.size()) {
                            subRow = (byte) (region - 6);
                            return;
                        }
                    }
                    break;
                case 4:
                    // Socket screen regions depend on socketState: 0 uses 0 to 4, 1 uses 5 to 10
                    // (7 to 10 select the socket, or activate it when already highlighted), and 2
                    // uses 11 to 15; other states use 16 and 17.
                    if (socketState == 0) {
                        if (region == 0) {
                            keyHandler.keyPressed(6);
                            return;
                        }
                        if (region == 1) {
                            keyHandler.keyPressed(7);
                            return;
                        }
                        if (region == 2) {
                            keyHandler.keyPressed(1);
                            return;
                        }
                        if (region == 3) {
                            keyHandler.keyPressed(2);
                            return;
                        }
                        if (region == 4) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                        break;
                    }
                    if (socketState == 1) {
                        if (region == 5) {
                            keyHandler.keyPressed(6);
                            return;
                        }
                        if (region == 6) {
                            keyHandler.keyPressed(7);
                            return;
                        }
                        if (region >= 7 && region <= 10) {
                            if (socketIndex == region - 7) {
                                keyHandler.keyPressed(5);
                                return;
                            }
                            socketIndex = region - 7;
                            return;
                        }
                        break;
                    }
                    if (socketState == 2) {
                        if (region == 11) {
                            keyHandler.keyPressed(1);
                            return;
                        }
                        if (region == 12) {
                            keyHandler.keyPressed(2);
                            return;
                        }
                        if (region == 13) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                        if (region == 14) {
                            keyHandler.keyPressed(6);
                            return;
                        }
                        if (region == 15) {
                            keyHandler.keyPressed(7);
                            return;
                        }
                        break;
                    }
                    if (region == 16) {
                        keyHandler.keyPressed(6);
                        return;
                    }
                    if (region == 17) {
                        keyHandler.keyPressed(7);
                        return;
                    }
                    break;
                case 5:
                    if (region == 0) {
                        keyHandler.keyPressed(6);
                        return;
                    }
                    if (region == 1) {
                        keyHandler.keyPressed(7);
                        return;
                    }
                    break;
                case 6:
                    if (region == 0) {
                        keyHandler.keyPressed(6);
                        return;
                    }
                    if (region == 1) {
                        keyHandler.keyPressed(7);
                        return;
                    }
                    break;
                // Shop: regions 0 and 1 always replay keys 6 and 7. While browsing, 2 to 4 switch
                // tabs, 5 to 9 select or activate rows and 10/11 scroll. The amount dialog and the
                // alert use table 21.
                case 11:
                    if (region == 0) {
                        keyHandler.keyPressed(6);
                    } else if (region == 1) {
                        keyHandler.keyPressed(7);
                    }
                    if (shopState == 0) {
                        if (region >= 2 && region <= 4) {
                            if (region - 2 != tabIndex) {
                                tabIndex = region - 2;
                                subRow = 0;
                                listOffset = 0;
                                MenuLayout.marqueeOffset = 0;
                                loadShopItems(tabIndex);
                                return;
                            }
                            break;
                        }
                        if (region >= 5 && region <= 9) {
                            if (subRow != region - 5) {
                                subRow = (byte) (region - 5);
                                return;
                            }
                            keyHandler.keyPressed(5);
                            return;
                        }
                        if (region == 10) {
                            keyHandler.keyPressed(1);
                            return;
                        }
                        if (region == 11) {
                            keyHandler.keyPressed(2);
                            return;
                        }
                        break;
                    }
                    if (shopState == 1) {
                        int choice;
                        if ((choice = findRegion(x, y, buttonRegions[21])) == 0) {
                            keyHandler.keyPressed(3);
                            return;
                        }
                        if (choice == 1) {
                            keyHandler.keyPressed(4);
                            return;
                        }
                        break;
                    }
                    if (shopState == 2) {
                        int choice;
                        if ((choice = findRegion(x, y, buttonRegions[21])) == 2) {
                            keyHandler.keyPressed(6);
                            return;
                        }
                        if (choice == 3) {
                            keyHandler.keyPressed(6);
                        }
                    }
                    break;
                // Crystal picker overlay (table 18): regions 2 to 6 replay keys 1, 2, 5, 6 and 7.
                case 18:
                    if (region == 2) {
                        keyHandler.keyPressed(1);
                    }
                    if (region == 3) {
                        keyHandler.keyPressed(2);
                    }
                    if (region == 4) {
                        keyHandler.keyPressed(5);
                    }
                    if (region == 5) {
                        keyHandler.keyPressed(6);
                    }
                    if (region == 6) {
                        keyHandler.keyPressed(7);
                        return;
                    }
                    break;
                case 23:
                    if (region == 0) {
                        keyHandler.keyPressed(6);
                        return;
                    }
                    if (region == 1) {
                        keyHandler.keyPressed(7);
                        return;
                    }
                    // Achievement rows are regions 2 to 5, mapped to rows 0 to 3.
                    achievementRow = region - 2;
                    return;
                // Pet screen: regions 0 and 1 return to the menu, 2 to 5 select or activate a
                // slot, 6 to 8 an action and 9 or 10 a feed type, each depending on the current
                // subMode.
                case 24:
                    if (region == 0 || region == 1) {
                        setScreen(0);
                    }
                    if (subMode == 0) {
                        if (petIndex != region - 2 && region <= 5 && region >= 2) {
                            petIndex = region - 2;
                        } else if (region <= 5 && region >= 2) {
                            keyHandler.keyPressed(5);
                        }
                    }
                    if (subMode == 1) {
                        if (petSubIndex != region - 6 && region >= 6 && region <= 8) {
                            petSubIndex = region - 6;
                        } else if (region >= 6 && region <= 8) {
                            keyHandler.keyPressed(5);
                        }
                    }
                    if (subMode == 2) {
                        if (feedChoice != region - 9 && region >= 9 && region <= 10) {
                            feedChoice = region - 9;
                            return;
                        }
                        if (region == 9) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                        if (region == 10) {
                            keyHandler.keyPressed(5);
                            return;
                        }
                    }
                    break;
                // Gold-feeding overlay: regions 0 to 3 replay keys 6, 7, 3 and 4.
                case 25:
                    if (region == 0) {
                        keyHandler.keyPressed(6);
                    }
                    if (region == 1) {
                        keyHandler.keyPressed(7);
                    }
                    if (region == 2) {
                        keyHandler.keyPressed(3);
                    }
                    if (region == 3) {
                        keyHandler.keyPressed(4);
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        keyHandler.keyPressed(48);
    }

    /**
     * Tests a point against a rectangle given as x, y, width, height with strict bounds; for {10,
     * 10, 20, 20}, x = 10 and x = 30 are outside while 11 is inside.
     */
    public static final boolean isInside(int x, int y, short[] rect, boolean unused) {
        if (x > rect[0] && x < rect[0] + rect[2] && y > rect[1] && y < rect[1] + rect[3]) {
            return true;
        }
        return false;
    }

    /**
     * Returns the id (fifth element) of the first region containing the point, so the earlier of
     * two overlapping regions wins. Several regions may share an id. A null or empty table, or a
     * miss, returns -1.
     */
    private static int findRegion(int x, int y, short[][] regions) {
        short id = -1;
        if (regions != null && regions.length > 0) {
            for (int idx = 0; idx < regions.length; idx++) {
                if (GameUtils.inRect(x, y, regions[idx])) {
                    id = regions[idx][4];
                    break;
                }
            }
            return id;
        }
        return -1;
    }
}
