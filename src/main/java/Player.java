/*
 * Drives the player character. think runs the base actor update and reacts to death, level-ups and
 * hits. updateBehavior then reads input and steps a state machine keyed on action, where each
 * state hands off through handleAction or through setAction plus setAnimation, and applyMovement
 * moves the actor afterwards. Equipment objects live in equipsById, and the equipped ids sit in
 * vitals[20] to vitals[24]; equipItem and unequipItem add or subtract each item's bonuses in
 * vitals, and refreshStats rebuilds stats from vitals plus Inventory.statTotals. Many fields are
 * static, so the combo, charge, air-move and tutorial flags are shared by every Player instance,
 * and handleTouch turns touch points into the same key codes the keyboard path uses.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Player extends Actor
  implements ActionTable
{
  /**
   * Canvas taken at construction; handleTouch forwards synthesized key codes through it.
   */
  private Game game;
  /**
   * Working stats rebuilt by refreshStats: index 0 is current HP, 1 max HP, 2 current MP, 3 max
   * MP, 35 experience. Index 4 is passed as the power of spawned attack effects.
   */
  public int[] stats = new int[40];
  public int gold;
  /**
   * hpItemUsed and mpItemUsed are set when the quick-use keys are pressed, and together they move
   * the tutorial from step 8 to 9.
   */
  private static boolean hpItemUsed=false;
  private static boolean mpItemUsed=false;
  /**
   * Static and read on every attack path: while true, combos cannot be queued, charging is
   * refused, air attacks are skipped and tryAttack plays animation 123 instead of the class
   * attack.
   */
  public static boolean inSafeZone;
  public static boolean paused;
  /**
   * These five flags record which walk and jump directions have been tried, so the tutorial only
   * advances once both directions were used.
   */
  private boolean walkedRight;
  private boolean walkedLeft;
  private boolean jumped;
  private boolean jumpedRight;
  private boolean jumpedLeft;
  private static boolean crouched=false;
  private static boolean shieldActive=false;
  /**
   * Frames the charge key has been held; tryCharge casts when it passes 15 and then resets it to
   * 0.
   */
  public static int mpChargeTicks;
  public static boolean charging;
  private static boolean spellCast=false;
  private static boolean stoodUp=false;
  /**
   * Offsets class-specific animation ids in steps of 5: 18 + 5 × heroClass starts the combo, 21 is
   * the charge and 22 the cast; air attacks use 83 + heroClass. Classes 6 to 8 spawn effects
   * instead of hitting directly.
   */
  public static int heroClass;
  /**
   * comboQueued marks a follow-up press during an attack; comboStage counts follow-ups already
   * played, from 0 to 2.
   */
  private static boolean comboQueued = false;
  private static int comboStage = 0;
  private static boolean fightStarted = false;
  private static boolean stageOne = false;
  private static boolean stageTwo = false;
  /**
   * Set by the first unarmed air move of a jump and cleared by tryLand, so only one such move
   * happens per airborne stretch.
   */
  private static boolean airMoveUsed;
  private static boolean upAirMoveDone = false;
  /**
   * Height the landing check measures from: action 10 compares posY - anchorY with 16 × rangeTiles
   * pixels in 8-bit fixed point.
   */
  public int anchorY;
  private static byte rangeTiles = 7;
  /**
   * Raised when the death animation finishes and cleared at the top of every think, so it holds
   * for one frame only.
   */
  public static boolean deathPending;
  private Sprite activeSprite;
  /**
   * Both tables are keyed by the decimal string of an id, e.g. "4097"; lookups elsewhere build the
   * key with StringBuffer or String.valueOf.
   */
  public Hashtable equipsById = new Hashtable();
  public Hashtable buffsById = new Hashtable();
  /**
   * The two hero items of the active weapon set; switchWeaponSet exchanges this array with
   * EquipState.spareItems.
   */
  public Item[] equippedItems = new Item[2];
  /**
   * Frame-order table of the current sprite model; setSuitValue writes weapon values into it and
   * paint passes it to the draw call.
   */
  private short[] suitInfo;
  /**
   * Two sprites built by initLevel and rotated by swapSprites; savedSprite is the temporary used
   * during that rotation.
   */
  private static Sprite[] spriteSlots;
  private Sprite savedSprite;
  public int lastFrame;

  /**
   * Rebuilds the derived stats from vitals plus inventory bonuses. Current HP, current MP and
   * experience survive the rebuild; HP and MP are reset to base only when they were 0 beforehand,
   * which covers the first call after resetGame zeroes the array.
   */
  public final void refreshStats()
  {
    int oldHP = this.stats[0];
    int oldMP = this.stats[2];
    int oldExp = this.stats[35];

    // Base values are copied first, so any bonus from a previous refresh is dropped before the
    // inventory totals are added again.
    for (int i = 0; i < 40; i++) {
      this.stats[i] = this.vitals[i];
    }
    // Max HP and max MP take their inventory bonus before the carry-over, so a restored current
    // value is kept as is even if it now exceeds the new maximum.
    this.stats[1] += Inventory.statTotals[1];
    this.stats[3] += Inventory.statTotals[3];
    if (oldHP != 0) this.stats[0] = oldHP;
    if (oldMP != 0) this.stats[2] = oldMP;
    this.stats[35] = oldExp;

    recalcStats();
    // Bonuses for indices 4 to 8 are added after recalcStats, so they land on top of whatever it
    // computed.
    this.stats[4] += Inventory.statTotals[4];
    this.stats[5] += Inventory.statTotals[5];
    this.stats[6] += Inventory.statTotals[6];
    // Index 6 is capped at 100; base 90 plus a bonus of 15 gives 105, which is stored as 100.
    if (this.stats[6] >= 100) this.stats[6] = 100;
    this.stats[7] += Inventory.statTotals[7];
    this.stats[8] += Inventory.statTotals[8];
  }

  public Player()
  {
    this.game = Canvas.canvas;
  }

  public final void initLevel()
  {
    super.initLevel();
    // Sets bit 0, which setAction also sets or clears, together with bit 24.
    this.flags |= 16777217;
    initPhysics();
    // Starts the level in the idle action with its idle animation.
    handleAction(0, -1, true);
    // Both slots start on the same sheet at the pixel position, since posX >> 8 drops the 8
    // fractional bits; swapSprites later reorders them.
    this.spriteSlots[0] = new Sprite(Assets.spriteSheets[this.spriteIndex], this.posX >> 8, this.posY >> 8);
    this.spriteSlots[1] = new Sprite(Assets.spriteSheets[this.spriteIndex], this.posX >> 8, this.posY >> 8);

    this.activeSprite = null;
  }

  /**
   * Returns the player to a new-game state. Equipment ids are -1 for empty slots and 0 for the
   * slot index in vitals[37]; the default hero items are restored. Stats are zeroed before
   * refreshStats so the HP and MP carry-over takes the base values.
   */
  public final void resetGame()
  {
    this.equipsById.clear();
    this.buffsById.clear();
    this.equippedItems = new Item[2];

    for (int i = 0; i < this.vitals.length; i++) {
      this.vitals[i] = 0;
    }

    // -1 marks an empty slot; equipItem and unequipItem read vitals[20] to vitals[24] as the
    // weapon and the four other slots.
    this.vitals[21] = -1;
    this.vitals[22] = -1;
    this.vitals[23] = -1;
    this.vitals[20] = -1;
    this.vitals[24] = -1;
    this.vitals[27] = -1;

    this.vitals[31] = 1;
    this.vitals[33] = 1;
    this.vitals[34] = 0;

    setLevel(1);
    statusList.removeAllElements();
    this.vitals[37] = 0;

    this.spriteIndex = 0;

    // Both default items come from the first row of Tables.heroes, columns 3 and 5.
    Item heroItem = Item.create((short)2, Tables.heroes[0][3]);
    this.equippedItems[0] = heroItem;

    heroItem = Item.create((short)2, Tables.heroes[0][5]);
    this.equippedItems[1] = heroItem;

    // Zeroing stats makes refreshStats see an old HP and MP of 0, so it keeps the base values
    // instead of restoring stale ones.
    for (int i = 0; i < this.stats.length; i++) {
      this.stats[i] = 0;
    }
    refreshStats();
  }

  /**
   * Rebuilds the sprite for the current spriteIndex and, when slotIndex differs from
   * vitals[37], swaps the active weapon and item set with the spare ones in EquipState. Slot 0
   * always forces spriteIndex 0.
   */
  public final void switchWeaponSet(int slotIndex, boolean withAction)
  {
    if (slotIndex == 0) {
      this.spriteIndex = 0;
    }
    // A fresh sprite is built for every call, and suitInfo is re-read from its model so later
    // setSuitValue calls write into the new frame table.
    super.sprite = new Sprite(Assets.spriteSheets[this.spriteIndex], this.posX >> 8, this.posY >> 8);
    this.suitInfo = super.sprite.model.getFrameOrder();

    if (withAction) {
      // handleAction is called without animation so that the sprite can be chosen here:
      // anims[9][0] for slot 0 and anims[15][0] otherwise. Case 14 of updateBehavior then plays
      // the follow-ups.
      handleAction(14, -1, false);
      if (slotIndex == 0)
        setAnimation(ActionTable.anims[9][0]);
      else
        setAnimation(ActionTable.anims[15][0]);
    }
    else {
      handleAction(0, -1, true);
    }

    // swap the current weapon and item set with the spare ones
    if (this.vitals[37] != slotIndex)
    {
      this.vitals[37] = (short) slotIndex;

      // The old weapon is removed before the spare is equipped, so its bonuses leave vitals first;
      // a missing spare makes equipItem return false and leaves the slot empty.
      short oldWeaponId = this.vitals[20];
      Item oldWeapon = (Item)this.equipsById.get(new StringBuffer().append(oldWeaponId).append("").toString());

      if (oldWeapon != null) {
        unequipItem(oldWeapon.data[3]);
      }

      equipItem((Item)this.equipsById.get(new StringBuffer().append(EquipState.spareWeapon).append("").toString()));

      this.vitals[20] = EquipState.spareWeapon;

      EquipState.spareWeapon = oldWeaponId;

      // The item arrays are exchanged by reference, so the set just taken off becomes the spare
      // for the next switch.
      Item[] oldItems = this.equippedItems;
      this.equippedItems = EquipState.spareItems;
      EquipState.spareItems = oldItems;
    }

    // Runs in both branches. equipItem first unequips whatever id the weapon slot holds, so
    // re-equipping the same weapon leaves the bonus totals unchanged and writes its suit values
    // into the freshly built sprite.
    equipItem((Item)this.equipsById.get(new StringBuffer().append(this.vitals[20]).append("").toString()));
  }

  public final void copyStateFrom(Player other)
  {
    // References are shared rather than copied, so after the call both players read and write the
    // same tables and arrays.
    this.equipsById = other.equipsById;
    this.buffsById = other.buffsById;
    this.equippedItems = other.equippedItems;
    this.vitals = other.vitals;
    this.stats = other.stats;
    this.gold = other.gold;
    new StringBuffer().append(this.vitals[19]).append("");
  }

  public final boolean setAction(int action) {
    super.setAction(action);
    // Bit 0 stays set only for actions 0, 1 and 2 while no contact actor is held; any other
    // action, or standing on a contact, clears it.
    if (((action != 1) && (action != 0) && (action != 2)) || (this.contact != null))
    {
      this.flags &= ~1;
    } else {
      this.flags |= 1;
    }
    this.stateMask = 1293;

    return true;
  }

  /**
   * When withAnimation is false only the state changes, and the caller picks the animation itself.
   * Actions 1, 3, 4, 7, 8 and 15-17 never pick an animation here.
   */
  public final boolean handleAction(int action, int extra, boolean withAnimation) {
    setAction(action);

    // Every call clears airborne; tryFall and updateAirborne set it again while the player is off
    // the ground.
    this.airborne = false;
    int i;
    if (withAnimation) {
      i = action;
      switch (i)
      {
      case 0:
        setAnimation(ActionTable.anims[0][0]);
        break;
      case 2:
        setAnimation(ActionTable.anims[2][0]);
        break;
      case 5:
        setAnimation(ActionTable.anims[5][0]);
        break;
      case 6:
        setAnimation(ActionTable.anims[6][1]);
        break;
      case 10:
        // With rangeTiles 7 the threshold is 16 × 7 = 112 pixels, 28672 in fixed point; a longer
        // drop from anchorY picks the heavier landing animation anims[10][1].
        if (this.posY - this.anchorY > 16 * rangeTiles << 8)
          setAnimation(ActionTable.anims[10][1]);
        else
          setAnimation(ActionTable.anims[10][0]);
        break;
      case 9:
        setAnimation(ActionTable.anims[9][2]);
        break;
      case 11:
        setAnimation(ActionTable.anims[11][0]);
        break;
      case 12:
        setAnimation(ActionTable.anims[12][0]);
        break;
      case 13:
        setAnimation(ActionTable.anims[13][0]);
        break;
      case 14:
        setAnimation(ActionTable.anims[9][1]);
        break;
      case 18:
        setAnimation(ActionTable.anims[9][3]);
        break;
      case 19:
        setAnimation(ActionTable.anims[9][0]);
        break;
      case 20:
        setAnimation(ActionTable.anims[9][4]);
        break;
      case 1:
      case 3:
      case 4:
      case 7:
      case 8:
      case 15:
      case 16:
      case 17: } }
    return true;
  }

  /**
   * Returns the key code for the facing direction, 8 or 4, when forward is true, and the opposite one
   * when false. The facing comes from flag FACE_LEFT.
   */
  private int walkKey(boolean forward) {
    // Facing right with forward true gives true ^ false, so 8, which steerPlayer treats as the
    // rightward key; facing left gives 4.
    if (forward ^ hasFlag(FACE_LEFT))
    {
      return 8;
    }

    return 4;
  }

  /**
   * This mirrors walkKey with codes 32 and 64, but the equality test flips which one forward=true
   * selects.
   */
  private int jumpKey(boolean forward)
  {
    // Facing left with forward true returns 32, which handleJump counts as a leftward jump; facing
    // right returns 64.
    if (forward == hasFlag(FACE_LEFT))
    {
      return 32;
    }

    return 64;
  }

  public final boolean takeDamage(int damage)
  {
    boolean damaged = false;
    if (super.takeDamage(damage))
    {
      // Twelve frames of invincibility are granted only when the base class reports that damage
      // was taken.
      super.invincibleTicks = 12;
      damaged = true;
    }

    return damaged;
  }

  public static final void runMenuCommand(int cmd)
  {
    // Called every frame from updateBehavior with getCode(); codes 8 to 15 play a sound or toggle
    // settings, and any other code does nothing.
    switch (cmd)
    {
    case 8:
      Settings.play(2, 150);
      break;
    case 9:
      Settings.setSound(!Settings.soundOn);
      break;
    case 10:
    case 11:
    default:
      break;
    case 12:
      Settings.showHud = !Settings.showHud;
      break;
    case 13:
      Settings.showMap = !Settings.showMap;
      break;
    case 14:
      Settings.showDamage = !Settings.showDamage;
      break;
    case 15:
      Settings.apply();
      break;
    }
  }

  private void updateBehavior()
  {
    short chaserId;
    // The chaser is spawned only once, while Game.chaser is null and parameter 16403 is positive;
    // it appears 15 pixels left of and 80 pixels above the player, 3840 and 20480 in fixed point.
    if ((Game.chaser == null) && ((chaserId = Game.player.getParam(16403)) > 0))
    {
      Game.chaser = 
        (Chaser)Actor.spawnActor(chaserId, 
        Game.player.posX - 3840, Game.player.posY - 20480, true);
    }

    // Minimap cells are 240 by 320 pixels; at posX 128000, which is 500 pixels, tileX is 2.
    int tileX = (this.posX >> 8) / 240;
    int tileY = (this.posY >> 8) / 320;
    if ((Game.mode != 1) && 
      (Game.screen == 4))
    {
      Minimap.exploreTile(tileX, tileY);
    }

    // quick-use the first healing item found in the inventory
    if ((this.action != 4) && (Input.isPressed(1024)))
    {
      Game.onInput();
      Game.keyHandled = true;

      // The flag is set whenever the key is pressed, whether or not an item is found. The loop
      // stops at the first bag entry whose name ends in one of the three suffixes.
      hpItemUsed = true;
      for (int i = 0; i < Inventory.bagItems.size(); i++)
      {
        // The full-HP check sits inside the loop, so with an empty bag no message is shown.
        if (Game.player.stats[0] == Game.player.stats[1])
        {
          showMessage(0, "full LP！", (byte)0);
          break;
        }

        InventoryItem bagItem = (InventoryItem)Inventory.bagItems.elementAt(i);
        if (bagItem.getText(0).trim().endsWith("Candy"))
        {
          Inventory.useItem(i);
          showMessage(0, "use candy", (byte)0);
          break;
        }if (bagItem.getText(0).trim().endsWith("Chocolate"))
        {
          Inventory.useItem(i);
          showMessage(0, "use chocolate", (byte)0);
          break;
        }if (bagItem.getText(0).trim().endsWith("Fried rice"))
        {
          Inventory.useItem(i);
          showMessage(0, "use fired rice", (byte)0);
          break;
        }
      }
    }

    // quick-use the first mana item found in the inventory
    if ((this.action != 4) && (Input.isPressed(2048)))
    {
      Game.onInput();
      Game.keyHandled = true;

      // Same shape as the healing path, with MP, stats[2] against stats[3], and the three mana
      // item suffixes.
      mpItemUsed = true;
      for (int i = 0; i < Inventory.bagItems.size(); i++)
      {
        if (Game.player.stats[2] == Game.player.stats[3])
        {
          showMessage(0, "full MP！", (byte)0);
          break;
        }

        InventoryItem bagItem = (InventoryItem)Inventory.bagItems.elementAt(i);
        if (bagItem.getText(0).trim().endsWith("Garlic"))
        {
          Inventory.useItem(i);
          showMessage(0, "use garlic", (byte)0);
          break;
        }if (bagItem.getText(0).trim().endsWith("MSoup"))
        {
          Inventory.useItem(i);
          showMessage(0, "use MSoup", (byte)0);
          break;
        }if (bagItem.getText(0).trim().endsWith("MSundae"))
        {
          Inventory.useItem(i);
          showMessage(0, "use MSundae", (byte)0);
          break;
        }
      }

    }

    if((Player.hpItemUsed==true) && (Player.mpItemUsed==true) && (Tutorial.step==8)){
    	Tutorial.step=9;
    }
    
    runMenuCommand(getCode());

    switch (this.action)
    {
    case 0:
      
      // Earlier checks take priority: airborne/drop, charge, attack, shield. Walking and turning are
      // read only while the idle animation is playing.
      if ((!tryFall()) && (!tryCharge()) && (!tryAttack()) && (!tryShield()))
      {
        // Turning and crouching are tried only while the idle animation plays; when neither
        // happens, the jump keys and then the walk keys are read.
        if (this.animId == ActionTable.anims[0][0])
        {
          if (!tryTurn())
          if(!tryCrouch()){
            handleJump();
            tryWalk();
          }
        }               


        // With quest flag 22 set, key 16 starts the weapon-switch sequence of action 14 in mode 1;
        // elsewhere it only shows a message.
        if ((QuestBook.flags[22] == 1) && (Input.isPressed(16)))
        {
          if (Game.isMode((byte)1))
          {
            handleAction(14, -1, false);
            setAnimation(ActionTable.anims[14][0]);
            return;
          }
          showMessage(0, "In this switch can lead", (byte)1);
        }
      }
      return;
    case 1:
      return;
    case 2:
      // stateTicks counts walking frames. Once the walk key is released, more than 8 of them lead
      // to the stop animation anims[2][1], and fewer lead straight back to idle.
      this.stateTicks += 1;
      if ((!tryFall()) && (!tryCharge()) && (!tryAttack()) && (!tryCrouch()) && (!tryShield()))
      {
        if (this.animId == ActionTable.anims[2][0])
        {
          if (Input.isHeld(walkKey(true)))
            handleJump();
          else if (this.stateTicks > 8)
          {
            this.stateTicks = 0;
            setAnimation(ActionTable.anims[2][1]);
          } else {
            handleAction(0, -1, true);
          }
        }
        else if (this.animId == ActionTable.anims[2][1]) {
          // During the stop animation, a turn or the end of the animation returns to idle; the
          // code reads sprite flag 4 as animation finished.
          if (!tryTurn())
          {
            if (super.sprite.hasFlag(4))
              handleAction(0, -1, true);
          }
          else handleAction(0, -1, true);
        }

      }

      return;
    case 12:
      int walkAttackAnim = 20 + heroClass * 5;
      int shieldAnim = ActionTable.anims[12][0];

      if ((Input.isPressed(16384)) || (Input.isHeld(16384)))
      {
        // A walk attack is accepted only early in the shield animation: with 12 frames,
        // sequenceIndex must be at most 4.
        if ((!this.inSafeZone) && (super.sprite.sequenceIndex <= super.sprite.actionFrameCount(this.animId) / 3))
        {
          Game.onInput();
          setAction(3);
          setAnimation(walkAttackAnim);
          Input.clearKeys();
        }
      }

      if (((this.animId == walkAttackAnim) || (this.animId == shieldAnim)) && 
        (super.sprite.hasFlag(4)))
      {
        handleAction(0, -1, true);
      }

      return;
    case 17:
      steerPlayer();
      return;
    case 5:
      applyMovement();
      // The hurt action lasts exactly as long as its animation.
      if (super.sprite.hasFlag(4))
        handleAction(0, -1, true);
      return;
    case 9:
      updateCrouch();
      return;
    case 6:
      this.stateTicks += 1;
      updateAirborne();
      return;
    case 10:
      if (super.sprite.hasFlag(4))
      {
        tryTurn();
        if (!tryWalk())
          handleAction(0, -1, true);
      }
      return;
    case 4:
      if ((this.animId == ActionTable.anims[4][0]) && 
        (super.sprite.hasFlag(4)))
      {
        deathPending = true;
      }
      return;
    case 13:
      // Invincibility is refreshed to 2 on every frame of the cast, so it ends shortly after the
      // action does; reaching the end of the animation also clears it at once.
      super.invincibleTicks = 2;
      if (!tryFall())
      {
        if (super.sprite.hasFlag(4))
        {
          handleAction(0, -1, true);
          this.invincibleTicks = 0;
        }

        if ((heroClass >= 6) && (heroClass <= 8))
        {
          if (isHitFrame())
          {
            getHitBox(2, Actor.hitBox);
            // The spell effect is stronger than a combo hit: stats[4] 40 with statTotals[9] 20
            // gives 40 × 3 / 2 = 60, then 60 × 120 / 100 = 72.
            int power = Game.player.stats[4] * 3 / 2 * (Inventory.statTotals[9] + 100) / 100;
            Effects.spawnEffect(Actor.hitBox[0] << 8, Actor.hitBox[1] << 8, getCode(), getDirection(), power);
          }
        }
        else {
          attackNearby();
        }
        
        // spellCast is raised by tryCharge while charging, so the tutorial moves from step 6 to 7
        // during the cast that follows.
        if((Player.spellCast==true) && (Tutorial.step==6)){
        	Tutorial.step=7;
        	Player.spellCast=false;
        }
      }
      return;
    case 19:
      updateCrouch();
      if (tryFall())
        return;
      return;
    case 18:
      this.stateTicks += 1;
      if (!tryFall())
      {
        // Attacking from a crawl switches to crouch action 19 with animation 97.
        if ((Input.isPressed(16384)) || (Input.isHeld(16384)))
        {
          Game.onInput();
          fightStarted = true;
          setAction(19);
          setAnimation(97);
        }
        else
        {
          int crawlAnim = ActionTable.anims[9][3];
          int crouchIdleAnim = ActionTable.anims[9][0];

          // Mirrors the walking case with the crawl and crouch-idle animations, and tryStandUp
          // takes the place of the jump check.
          if (this.animId == crawlAnim)
          {
            if (Input.isHeld(walkKey(true)))
              tryStandUp();
            else if (this.stateTicks > 8)
            {
              this.stateTicks = 0;
              setAnimation(crouchIdleAnim);
            } else {
              handleAction(19, -1, true);
            }
          }
          else if (this.animId == crouchIdleAnim) {
            if (!tryTurn())
            {
              if (super.sprite.hasFlag(4))
                handleAction(19, -1, true);
            }
            else handleAction(19, -1, true);
          }

        }

      }

      return;
    case 20:
      if (super.sprite.hasFlag(4))
        handleAction(19, -1, true);
      return;
    case 3:
      if ((!tryFall()) && (!tryShield()))
      {
        if ((Input.isPressed(16384)) || (Input.isHeld(16384)))
        {
          // A follow-up press counts only after 30% of the current attack animation: with 10
          // frames, sequenceIndex must be 3 or more. comboStage below 2 caps the chain at three
          // hits.
          if (super.sprite.sequenceIndex >= super.sprite.actionFrameCount(this.animId) * 3 / 10)
          {
            if ((this.comboStage < 2) && (!this.inSafeZone))
              this.comboQueued = true;
          }
          // Clearing keys keeps one press from being seen again on the next frame.
          Input.clearKeys();
        }

        if (super.sprite.hasFlag(4))
        {
          if (this.comboQueued)
          {
            this.comboStage += 1;
            if(this.comboStage==1){
            	Player.stageOne=true;
            }
            else if(this.comboStage==2){
            	Player.stageTwo=true;
            }
            // Stages 1 and 2 play animations 19 and 20 plus 5 × heroClass, after the opening 18 +
            // 5 × heroClass.
            setAnimation(18 + heroClass * 5 + this.comboStage);

            if((Player.fightStarted==true) && (Player.stageOne==true) && (Player.stageTwo==true) && (Tutorial.step==3)){
            	Player.fightStarted=false;
            	Player.stageOne=false;
            	Player.stageTwo=false;
            	Tutorial.step=4;
            }          
            this.comboQueued = false;
          } else {
            handleAction(0, -1, true);
            // Clears the flag bits that attackNearby sets on the player when a hit lands.
            clearFlag(1073807360);
            this.comboStage = 0;
          }
        }

        // Hits are checked on every frame of the attack; isHitFrame inside attackNearby, or the
        // check here, limits them to the sprite's hit frames.
        if ((heroClass >= 6) && (heroClass <= 8))
        {
          if (isHitFrame())
          {
            getHitBox(2, Actor.hitBox);
            Effects.spawnEffect(Actor.hitBox[0] << 8, Actor.hitBox[1] << 8, getCode(), getDirection(), this.stats[4]);
          }
        }
        else {
          attackNearby();
        }
      }
      return;
    case 11:
      return;
    case 15:
      return;
    case 16:
      return;
    case 14:
      // Action 14 chains animations: anims[14][0] ends in switchWeaponSet to the other slot, (0 +
      // 1) % 2 = 1 or (1 + 1) % 2 = 0, which plays anims[15][0] or anims[9][0]; anims[9][0] leads
      // to anims[9][1], and those end in idle. tryStandUp also enters this chain through
      // anims[9][1].
      MapView.visible = true;
      Boss.paused = false;
      boolean animFinished = super.sprite.hasFlag(4);
      if (this.animId == ActionTable.anims[14][0])
      {
        if (animFinished)
          switchWeaponSet((this.vitals[37] + 1) % 2, true);
      }
      else if (this.animId == ActionTable.anims[15][0]) {
        if(animFinished){
        	handleAction(0, -1, true);
        }
      }
      else if (this.animId == ActionTable.anims[9][0]) {
        if (animFinished)
          setAnimation(ActionTable.anims[9][1]);
      }
      else if (this.animId == ActionTable.anims[9][1])
        if (animFinished)
          handleAction(0, -1, true);

      return;
    case 7:
      return;
    }
  }

  private void steerPlayer()
  {
    tryTurn();
    // Free movement: speeds are reset each frame, and each held direction sets a speed of 1280,
    // five pixels in fixed point; down overrides up and right overrides left.
    this.velX = (this.velY = 0);
    if (Input.isHeld(1)) {
      this.velY = -1280;
    }
    if (Input.isHeld(2)) {
      this.velY = 1280;
    }
    if (Input.isHeld(4)) {
      this.velX = -1280;
    }
    if (Input.isHeld(8))
      this.velX = 1280;
  }

  private boolean tryWalk()
  {
    if ((Input.isHeld(walkKey(true))) || (Input.isPressed(walkKey(true))))
    {
      // walkKey(false) is 8 only when facing left, so a forward walk then goes left; the tutorial
      // needs both directions before it moves from step 0 to 1.
      if ((walkKey(false) == 8) && (Tutorial.step == 0)) {
        this.walkedLeft = true;                                       
      }else if((walkKey(false) == 4) && (Tutorial.step == 0)){
    	this.walkedRight = true;
      }
      if((this.walkedLeft==true) && (this.walkedRight==true)){
    	  Tutorial.step=1;
    	  this.walkedLeft=false;
    	  this.walkedRight=false;
      }
      
      handleAction(2, -1, true);
      return true;
    }
    return false;
  }

  private boolean tryTurn()
  {
    if ((Input.isHeld(walkKey(false))) || (Input.isPressed(walkKey(false))))
    {
      turnAround();
      return true;
    }
    return false;
  }

  private void handleJump()
  {
    // Key 1 is a straight jump with the jump animation. The diagonal keys use anims[6][3], and the
    // backward diagonal turns the player first.
    if ((Input.isPressed(1)) || (Input.isHeld(1))) {
      this.jumped = true;
      handleAction(6, -1, true);
      return;
    }
    else if ((Input.isPressed(jumpKey(true))) || (Input.isHeld(jumpKey(true)))) {
      if (jumpKey(true) == 32) {
    	  this.jumpedLeft = true;
      }else {
    	  this.jumpedRight = true;
      }
      handleAction(6, -1, false);
      setAnimation(ActionTable.anims[6][3]);
    }
    else if ((Input.isPressed(jumpKey(false))) || (Input.isHeld(jumpKey(false))))
    {
      if (jumpKey(false) == 32) {
    	  this.jumpedLeft = true;
      }else {
    	  this.jumpedRight = true;
      }

      turnAround();
      handleAction(6, -1, false);
      setAnimation(ActionTable.anims[6][3]);
    }
    // Step 2 advances only after both diagonal directions have been jumped.
    if((this.jumpedRight==true)&&(this.jumpedLeft==true)&&(Tutorial.step==2)){
    	Tutorial.step=3;
    	this.jumpedRight = false;
    	this.jumpedLeft = false;
    }
  }
  
  private boolean tryCrouch(){
	  if (Input.isPressed(2)||Input.isHeld(2)){
		  Player.crouched=true;
		  handleAction(9, -1, true);
		  return true;
	  }
	  return false;
  }

  private boolean tryFall()
  {
    // Leaving the ground from any grounded state switches to the falling animation of the airborne
    // action.
    if (!this.onGround)
    {
      this.airborne = true;
      setAction(6);
      setAnimation(ActionTable.anims[6][2]);
      return true;
    }
    // The tile is sampled one pixel below the feet, in 16-pixel tiles.
    int tileX = (this.posX >> 8) / 16;
    int tileY = ((this.posY >> 8) + 1) / 16;
    // drop down through a tile of type 17
    if (((this.action == 19) || (this.action == 9)) && 
      (MapView.map.getTile(tileX, tileY) == 17))
    {
      if (Input.isPressed(2))
      {
        this.climbing = false;
        // Pressing down while crouched or crawling on a tile of type 17 moves the player 16
        // pixels, 4096 in fixed point, into it and starts a fall.
        this.posY += 4096;

        this.airborne = true;
        setAction(6);
        setAnimation(ActionTable.anims[6][2]);

        return true;
      }
    }

    return false;
  }

  private boolean tryShield()
  {
    if (Input.isPressed(256))
    {
      Game.keyHandled = true;
      Player.shieldActive=true;
      handleAction(12, -1, true);
      // The flag is set just above, so when step 5 is current the tutorial always advances on the
      // first shield.
      if((Player.shieldActive==true) && (Tutorial.step==5)){
    	  Tutorial.step=6;
    	  Player.shieldActive=false;
      }      
      return true;
    }
    return false;
  }

  private boolean tryCharge()
  {
    if (this.inSafeZone) {
      return false;
    }
    // Cost grows by 2 per upgrade level above 1: level 1 costs 30 and level 4 costs 30 + 3 × 2 =
    // 36. The shift binds after the subtraction.
    int mpCost = 30 + (Inventory.equipped[0].upgradeLevel - 1 << 1);
    if (Input.isHeld(512))
    {
      Game.onInput();
      Game.keyHandled = true;

      if (this.stats[2] < mpCost)
      {
        showMessage(0, "Low MP", (byte)0);
        return false;
      }

      // The charge animation is started once, and charging is raised with it.
      if (this.animId != 21 + heroClass * 5)
      {
        setAnimation(21 + heroClass * 5);
        charging = true;
      }

      // The pre-increment makes the 16th held frame cast: the tick counter resets, action 13 and
      // the cast animation start, and MP is deducted from stats only.
      if (++mpChargeTicks > 15)
      {
        mpChargeTicks = 0;
        setAction(13);
        setAnimation(22 + heroClass * 5);
        this.stats[2] -= mpCost;

        charging = false;
      }

      Player.spellCast=true;
      return true;
    }
    // Releasing the key mid-charge returns to action 0 with animation 3, and the counter resets so
    // the next charge starts from zero.
    if (this.animId == 21 + heroClass * 5)
    {
      setAction(0);
      setAnimation(3);
    }

    mpChargeTicks = 0;
    charging = false;
    return false;
  }

  private boolean tryStandUp()
  {
    if (Input.isPressed(1))
    {
      Player.stoodUp=true;

      setAnimation(ActionTable.anims[0][0]);
      // The stand-up hit box is probed against the ceiling; if blockedAbove is set the player
      // stays crouched in action 19, otherwise action 14 plays the stand-up animation.
      getHitBox(1, Actor.hitBox);
      probeCeiling(Actor.hitBox, getDirection());

      if (this.blockedAbove) {
        handleAction(19, -1, true);
      }
      else {
        handleAction(14, -1, true);
      }

        if((Player.stoodUp==true) && (Player.crouched==true) && (Tutorial.step==4)){
        	Player.stoodUp=false;
        	Player.crouched=false;
        	Tutorial.step=5;
      }
        // Clearing keys keeps the same up press from also triggering a jump on the next frame.
        Input.clearKeys();
        
      return true;
    }
    return false;
  }

  private void updateCrouch()
  {
    int crouchIdleAnim = ActionTable.anims[9][0];
    int standUpAnim = ActionTable.anims[9][1];
    int crouchDownAnim = ActionTable.anims[9][2];
    int crawlAnim = ActionTable.anims[9][3];
    int crouchHurtAnim = ActionTable.anims[9][4];
    int crouchAttackAnim = ActionTable.anims[9][5];

    // Falling beats standing up; after that the current crouch animation decides what input is
    // read.
    if (tryFall()) {
      return;
    }

    if (tryStandUp()) {
      return;
    }
    if (this.animId == crouchDownAnim)
    {
      if (super.sprite.hasFlag(4)) {
        setAnimation(crouchIdleAnim);
      }
    }
    else if (this.animId == standUpAnim)
    {
      if (super.sprite.hasFlag(4)) {
        handleAction(0, -1, true);
      }
    }
    else if (this.animId == crouchIdleAnim)
    {
      // An attack press starts the crouch attack; walk keys then turn the crouch into a crawl,
      // action 18, turning first when the key points backward.
      if (Input.isPressed(16384))
      {
        Game.onInput();
        setAnimation(crouchAttackAnim);
      }

      if (!tryStandUp())
      {
        if ((Input.isPressed(walkKey(true))) || (Input.isHeld(walkKey(true))))
        {
          handleAction(18, -1, true);
          return;
        }
        if ((Input.isPressed(walkKey(false))) || (Input.isHeld(walkKey(false))))
        {
          turnAround();
          handleAction(18, -1, true);
          return;
        }
      }
    }
    else {
      // Crawling is handled by case 18 of updateBehavior, so nothing happens here.
      if (this.animId == crawlAnim) {
        return;
      }
      if (this.animId == crouchHurtAnim)
      {
        if (super.sprite.hasFlag(4))
          setAnimation(crouchIdleAnim);
      }
      else if ((this.animId == crouchAttackAnim) || (this.animId == crouchAttackAnim + 1) || (this.animId == crouchAttackAnim + 2))
      {
        if (super.sprite.hasFlag(4)) {
          setAnimation(crouchIdleAnim);
        }
        // In weapon slot 0 the middle crouch-attack animation deals no damage; the other two call
        // attackNearby.
        if ((this.vitals[37] == 0) && (this.animId == crouchAttackAnim + 1)) {
          return;
        }
        attackNearby();
      }
    }
  }

  private boolean tryAttack()
  {
    if ((Input.isPressed(16384)) || (Input.isHeld(16384)))
    {
      Game.onInput();
      fightStarted = true;
      setAction(3);

      // In a safe zone an attack press plays animation 123 instead of the class combo.
      if (this.inSafeZone)
        setAnimation(123);
      else {
        setAnimation(18 + heroClass * 5);
      }
      return true;
    }

    return false;
  }

  private boolean isUnarmed()
  {
    if (this.vitals[37] == 0)
    {
      return true;
    }
    return false;
  }

  private void updateAirborne()
  {
    int jumpAnim = ActionTable.anims[6][1];
    int fallAnim = ActionTable.anims[6][2];
    int sideJumpAnim = ActionTable.anims[6][3];
    int meleeAttack = ActionTable.anims[6][6];
    int sideFallAnim = ActionTable.anims[6][4];
    int judo = ActionTable.anims[6][5];
    int airHurtAnim = ActionTable.anims[6][9];

    boolean landed = false;

    if (this.airborne)
    {
      if (tryLand())
        landed = true;
      else
      {

        boolean airAttacked = false;


        // Starts the class air attack 83 + heroClass unless an air attack in 83..95 is already
        // playing.
        if ((!this.inSafeZone) && (
          (this.animId < 83) || (this.animId > 95)) && (
          Input.isPressed(16384)))
        {
          Game.onInput();
          this.clearFlag(1077936128);
          this.setAnimation(83 + heroClass);
          airAttacked = true;
        }

        if (!airAttacked)
        {

          // airMoveUsed allows only one unarmed air move per jump. tryLand releases it on
          // landing.
          if ((Input.isPressed(1)) && (this.isUnarmed()) && (!airMoveUsed))
          {
            airMoveUsed = true;
            upAirMoveDone = true;
            this.handleAction(6, -1, false);
            this.setAnimation(ActionTable.anims[6][6]);

            // Each unarmed air move spawns the actor named by parameter 16399 at the player's
            // position and sets it to animation 14.
            Actor effect = Actor.spawnActor(this.getParam(16399), this.posX, this.posY, true);
            effect.setAnimation(14);

            // The tutorial moves from step 1 to 2 only after a ground jump followed by this upward
            // air move.
            if((this.jumped==true) && (Player.upAirMoveDone==true) && (Tutorial.step==1)){
            	Tutorial.step=2;
            	this.jumped = false;
            	Player.upAirMoveDone = false;
            }
          }
          else
          {
            if (!airMoveUsed)
            {
              if ((this.airborne) && 
                (Input.isPressed(this.jumpKey(true))) && 
                (this.isUnarmed()))
              {
                airMoveUsed = true;
                this.handleAction(6, -1, false);
                this.setAnimation(ActionTable.anims[6][5]);

                Actor effect = Actor.spawnActor(this.getParam(16399), this.posX, this.posY, true);
                effect.setAnimation(14);
              }

              else if ((this.airborne) && 
                (Input.isPressed(this.jumpKey(false))) && 
                (this.isUnarmed()))
              {
                airMoveUsed = true;
                this.handleAction(6, -1, false);
                this.setAnimation(ActionTable.anims[6][5]);

                Actor effect = Actor.spawnActor(this.getParam(16399), this.posX, this.posY, true);
                effect.setAnimation(14);
                this.turnAround();
              }

            }

          }


          // Turning mid-air is blocked while animation anims[3][3] plays.
          int moveAction = ActionTable.anims[3][3];
          if ((Input.isPressed(this.walkKey(false))) && 
            (this.animId != moveAction)) {
            this.turnAround();
          }

          if ((Input.isPressed(this.walkKey(true))) || (Input.isHeld(this.walkKey(true)))) {
            // Holding forward sets the horizontal speed to the direction shifted by 11, so a
            // direction of 1 gives 2048, eight pixels per frame.
            this.velX = (this.getDirection() << 11);
          }


          if (this.velY > 0) {
            // While falling, fallAccel grows by 256 per frame up to 768, so from 0 it goes 256,
            // 512, 768 and then holds.
            this.fallAccel = (this.fallAccel == 768 ? 768 : this.fallAccel + 256);
          }

          // Variable jump height: during the first 4 × default-delay frames of a rise, holding the
          // jump input adds 256 of upward speed each frame, and letting go applies half of
          // fallAccel instead.
          if ((this.velY <= 0) && (this.stateTicks < 4 * SpriteBase.getDefaultDelay()))
          {
            if (this.animId == ActionTable.anims[6][1]) {
              if (Input.isHeld(1))
                this.velY -= 256;
              else
                this.velY += (this.fallAccel >> 1);
            }
            else if (this.animId == ActionTable.anims[6][3]) {
              if ((Input.isHeld(this.jumpKey(true))) || 
                ((Input.isHeld(this.walkKey(true))) && (Input.isHeld(1))))
                this.velY -= 256;
              else {
                this.velY += (this.fallAccel >> 1);
              }
            }

          }

        }

        // A ceiling stops any upward speed.
        if (this.velY <= 0) if (this.blockedAbove) this.velY = 0;

        landed = false;
      }
    }

    if (landed) {
      return;
    }

    // When the rise ends (velY reaches 0 or more), the jump animations switch to their falling
    // counterparts and clear the attack flag bits.
    if (this.animId == jumpAnim) {
      if (this.animId != ActionTable.anims[6][0]) {
        this.airborne = true;
      }
      if (this.velY >= 0)
      {
        clearFlag(1077936128);
        setAnimation(fallAnim);
        return;
      }
    }
    else if ((this.animId == sideJumpAnim) || (this.animId == meleeAttack) || (this.animId == judo))
    {
      if (this.animId != ActionTable.anims[6][0]) {
        this.airborne = true;
      }
      if (this.velY >= 0)
      {
        clearFlag(1077936128);
        super.sprite.setFlag(8);
        setAnimation(sideFallAnim);
        return;
      }
    }
    else if ((this.animId >= 83) && (this.animId <= 95)) {
      // During an air attack, horizontal movement and the fall acceleration are frozen; at the end
      // of the animation the player falls and endAttack runs.
      this.fallAccel = 0;
      this.velX = 0;
      this.momentum = 0;

      if ((heroClass >= 6) && (heroClass <= 8))
      {
        if (isHitFrame())
        {
          getHitBox(2, Actor.hitBox);
          Effects.spawnEffect(Actor.hitBox[0] << 8, Actor.hitBox[1] << 8, getCode(), getDirection(), this.stats[4]);
        }
      }
      else {
        attackNearby();
      }

      if (super.sprite.hasFlag(4))
      {
        clearFlag(1077936128);
        setAnimation(fallAnim);
        endAttack();
      }

    }
    else if (this.animId == airHurtAnim)
    {
      // velX is cleared before and after applyMovement, so the air-hurt reaction never drifts
      // sideways.
      this.velX = 0;

      applyMovement();
      this.velX = 0;

      if (super.sprite.hasFlag(4)) {
        tryFall();
      }
      tryLand();
    }
  }

  private boolean tryLand()
  {
    if (this.onGround)
    {
      // Landing re-enables the one-per-jump air move.
      this.airMoveUsed = false;
      this.airborne = false;

      // Landing faster than 11776, 46 pixels per frame in fixed point, goes into the heavy landing
      // action 10.
      if (this.velY > 11776)
        handleAction(10, -1, true);
      else {
        handleAction(0, -1, true);
      }

      return true;
    }

    return false;
  }

  private void attackNearby()
  {
    getHitBox(2, Actor.hitBox);

    // Outside safe zones a hit box of zero width or zero height means there is no attack reach.
    if ((!inSafeZone) && ((Actor.hitBox[0] == Actor.hitBox[2]) || (Actor.hitBox[1] == Actor.hitBox[3])))
    {
      return;
    }

    if (!isHitFrame())
    {
      return;
    }

    Object target = null;

    for (int i = Game.firstActor; i != -1; i = Game.nextActor[i])
    {
      target = Game.actors[i];

      // Actors of kinds 9, 503, 507 and 508 in animation 0 only get the HIT flag; kinds 503 and
      // 508 also spawn a spark at the centre of the hit box.
      if (((Assets.kinds[((Actor)target).kindId] == 9) || (Assets.kinds[((Actor)target).kindId] == 503) || (Assets.kinds[((Actor)target).kindId] == 507) || (Assets.kinds[((Actor)target).kindId] == 508)) && (((Actor)target).animId == 0) && (overlaps((Actor)target)))
      {
        if ((Assets.kinds[((Actor)target).kindId] == 503) || (Assets.kinds[((Actor)target).kindId] == 508))
        {
          Actor effect = null;

          // (x0 + x2) << 7 is the centre in fixed point: with x0 100 and x2 120, 220 << 7 = 28160,
          // which is 110 << 8.
          effect = Actor.spawnActor(getParam(16399), Actor.hitBox[0] + Actor.hitBox[2] << 7, Actor.hitBox[3] + Actor.hitBox[1] << 7, false);
          effect.setAnimation(GameUtils.random(0, 6));
        }

        ((Actor)target).setFlag(HIT);
      }

      // Only actors whose kind has bit 0 set in Assets.objectFlags can be damaged; dead,
      // invincible, unhittable or non-overlapping actors are skipped.
      if ((Assets.objectFlags[((Actor)target).kindId] & 0x1) == 0)
        continue;
      if ((((Actor)target).vitals[0] <= 0) || (((Actor)target).invincibleTicks > 0) || 
        (!((Actor)target).hasFlag(HITTABLE)) || 
        (!overlaps((Actor)target))) continue;
      // The player takes the hit-landed flag bits and recoils, and the target is flagged before
      // receiveHit runs.
      setFlag(1073807360);
      recoil();

      ((Actor)target).setFlag(1082130432);

      boolean mercy = ((Actor)target).receiveHit(this);

      ((Actor)target).getHitBox(1, Actor.hitBox);

      Actor effect = null;

      if (getParam(16399) >= 0) {
        effect = Actor.spawnActor(getParam(16399), Actor.hitBox[0] + Actor.hitBox[2] << 7, Actor.hitBox[3] + Actor.hitBox[1] << 7, false);
      }

      if (effect != null) {
        effect.lifeTicks = 100;
        // receiveHit's result picks the spark: random(0, 6) normally, random(8, 9) when it returns
        // true.
        if (!mercy)
          effect.setAnimation(GameUtils.random(0, 6));
        else
          effect.setAnimation(GameUtils.random(8, 9));
      }
    }
  }

  public final void updateAttackers()
  {
    // Only actors flagged 32 are considered. pushSpeed is added to velX before each check and
    // taken off again after a contact is resolved.
    for (int i = Game.firstActor; i != -1; i = Game.nextActor[i])
    {
      Actor actor = Game.actors[i];
      if (!actor.hasFlag(32))
        continue;
      if (pushSpeed != 0) {
        this.velX += pushSpeed;
      }
      if ((actor != this) && (updateContact(actor))) {
        resolveCollision();

        if (pushSpeed != 0)
          this.velX -= pushSpeed;
      }
    }
  }

  public final boolean updateContact(Actor actor)
  {
    // Contacts are sticky: once held, the contact actor is kept until the two boxes stop
    // overlapping. A new contact needs touchSides, with a mask per kind, to report the side bits
    // that kind requires.
    switch (Assets.kinds[actor.kindId])
    {
    default:
      break;
    case 500:
    case 502:
    case 504:
    case 505:
    case 213:
    case 214:
      if ((contact == actor) && (this.contact != null)) {
        this.contact.getHitBox(1, Actor.hitBox);
        getHitBox(1, Actor.targetBox);
        if ((this.contact == actor) && (!GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox))) {
          contactSides = 0;
          this.contact = null;

          return false;
        }
      } else {
    	  int directions;
    	  // Kinds 500, 502, 504, 505, 213 and 214 accept contact only on side bit 2, probing with
    	  // mask 2.
    	  if (((directions = touchSides(actor, 2)) & 0x2)!=0){
    		  contactSides=directions;
          this.contact = actor;

          return true;
        }
      }
      break;
    case 400:
    case 99:
    case 107:
      if ((contact == actor) && (contact != null)) {
        contact.getHitBox(1, Actor.hitBox);
        getHitBox(1, Actor.targetBox);
        if ((this.contact == actor) && (!GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)))
        {
          contactSides = 0;
          this.contact = null;

          return false;
        }
      } else {
    	  int directions;
    	  // Kinds 400, 99 and 107 probe with mask 15 and accept side bits 4 or 8.
    	  if (((directions = touchSides(actor, 15)) & 0xC)!=0){
    		  contactSides=directions;
          this.contact = actor;

          return true;
        }
      }
      break;
    case 501:
      if ((contact == actor) && (contact != null)) {
        contact.getHitBox(1, Actor.hitBox);
        getHitBox(1, Actor.targetBox);
        if (!GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox))
        {
          contactSides = 0;
          this.contact = null;

          return false;
        }
      } else {
    	  int directions;
    	  // Kind 501 probes with mask 14; kind 9 below probes with mask 15; both accept any of the
    	  // four side bits.
    	  if (((directions = touchSides(actor, 14)) & 0xF)!=0){
    		  contactSides=directions;
          this.contact = actor;

          return true;
        }
      }
      break;
    case 9:
      if ((contact == actor) && (contact != null)) {
        contact.getHitBox(1, Actor.hitBox);
        getHitBox(1, Actor.targetBox);
        if (!GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox))
        {
          contactSides = 0;
          this.contact = null;

          return false;
        }
      } else {
    	  int directions;
    	  if (((directions = touchSides(actor, 15)) & 0xF)!=0){
    		  contactSides=directions;
          this.contact = actor;

          return true;
        }
      }
      break;
    }return true;
  }

  public final boolean think()
  {
    // Per-frame flags are reset before the base update so that this frame's states can raise them
    // again.
    deathPending = false;

    MapView.visible = true;
    Boss.paused = false;

    if (super.think())
    {
      // Being killed switches once to the death action with animation 106; the action check keeps
      // it from restarting every frame.
      if ((this.killed) && (this.action != 4)) {
        handleAction(4, -1, true);
        setAnimation(106);
      }

      if (Actor.checkLevelUp())
      {
        // Stats are snapshotted before and after the level rise for the level-up screen.
        // Experience is then reset, and HP and MP are refilled to their new maxima.
        MenuScreen.readStats(MenuScreen.prevStats);

        setLevel(this.vitals[19] + 1);
        Game.player.refreshStats();

        MenuScreen.readStats(MenuScreen.newStats);

        Game.changeState(20);
        MenuScreen.setScreen(21);
        this.stats[35] = 0;

        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
      }

      // Hit reactions depend on the current state: death at 0 HP, the air-hurt animation while
      // airborne, crouch-hurt action 20 from any crouch state, and the hurt action otherwise, with
      // silentHurt skipping its animation.
      if (this.hasFlag(HIT)) {
        Game.onInput();

        if (this.stats[0] <= 0)
        {
          this.setAction(4);
          this.setAnimation(ActionTable.anims[4][0]);
        }
        else if (this.action == 6) {
          this.setAnimation(ActionTable.anims[6][9]);
        }
        else if ((this.action == 9) || (this.action == 19) || (this.action == 18))
        {
          this.setAction(20);
        }
        else {
          this.setAction(5);
          if (!this.silentHurt)
            this.setAnimation(ActionTable.anims[5][0]);
        }
        this.clearFlag(HIT);
        this.silentHurt = false;
      }

      updateBehavior();
      // On screens 2 and 23 movement is skipped and think returns false.
      if ((Game.screen == 2) || (Game.screen == 23)) {
        return false;
      }
      applyMovement();

      if (Camera.scene != null) {
        moveTo(Camera.scene);
      }
    }

    // While quest 15 is in progress, a level of 10 or more on buff "4097" lifts progress to 99,
    // and dropping below 10 sets it back to 98.
    if ((QuestBook.progress[15] > 0) && (QuestBook.progress[15] < 100))
    {
      short buffLevel = 0;

      Item buff = (Item)this.buffsById.get("4097");
      if (buff != null) {
        buffLevel = buff.data[2];
      }
      if ((buffLevel >= 10) && (QuestBook.progress[15] < 99))
        QuestBook.progress[15] = 99;
      else if ((buffLevel < 10) && (QuestBook.progress[15] == 99))
        QuestBook.progress[15] = 98;
    }

    return true;
  }

  public final void paint(Graphics g)
  {
    if (super.sprite == null) {
      return;
    }

    // The overlay is drawn 48 pixels above the player's screen position.
    drawOverlay(g, (this.posX >> 8) - Camera.camX, 
      (this.posY >> 8) - Camera.camY - 12 * 4);

    drawEffects(g);
    super.sprite.moveTo(this.posX >> 8, this.posY >> 8);
    super.sprite.drawCameraRelative(g, this.suitInfo);
  }

  public static boolean addGold(int points)
  {
    // Static and applied to Game.player; a negative amount lowers the gold.
    Game.player.gold += points;

    return true;
  }

  private boolean equipItem(Item item)
  {
    if (item == null) {
      return false;
    }

    // The level requirement and bonuses come from the stored object in equipsById for this id, not
    // from the argument.
    short equipID = item.data[3];
    Item equip = (Item)this.equipsById.get(String.valueOf(equipID));
    // An item whose required level, get(2), is above the hero level in vitals[19] is refused with
    // a console message.
    if (this.vitals[19] < equip.get(2))
    {
      System.out.println(new StringBuffer().append("putOnEquip()->equipID=")
        .append(equipID).append(", heroLevel=").append(
        this.vitals[19]).append(", equipLevel=").append(equip.get(2)).append(",等级不够！无法穿").toString());
      return false;
    }

    int slotField = -1;

    // Slots 0 to 4 map to vitals[20] to vitals[24]; a weapon, slot 0, also sets vitals[34] from
    // its subtype, with 1 and 2 swapped.
    switch (equip.getSlot()) {
    case 0:
      slotField = 20;

      short bulletSub;
      if ((bulletSub = equip.data[1]) == 0)
        this.vitals[34] = 0;
      else if (bulletSub == 1)
        this.vitals[34] = 2;
      else if (bulletSub == 2)
        this.vitals[34] = 1;
      break;
    case 1:
      slotField = 21;
      break;
    case 2:
      slotField = 22;
      break;
    case 3:
      slotField = 23;
      break;
    case 4:
      slotField = 24;
      break;
    }

    // Whatever occupies the slot is unequipped first, so its bonuses are removed before the new
    // ones are added.
    if (this.vitals[slotField] != -1) {
      this.unequipItem(this.vitals[slotField]);
    }

    this.vitals[slotField] = equipID;

    short[] bonuses = equip.getBonuses();

    // Bonus index i adds to vitals[i]; the cast keeps the result a short.
    for (int stat = 0; stat < bonuses.length; stat++) {
      if (bonuses[stat] != 0) {
        this.vitals[stat] = ((short)(this.vitals[stat] + bonuses[stat]));
      }

    }

    this.recalcStats();

    if (slotField == 20)
    {
      String powerStr = null;
      // The power string comes from the melee, ranged or special weapon table, chosen by data[0]
      // and indexed by data[1].
      switch (equip.data[0]) {
      case 0:
        powerStr = Tables.meleeWeapons[equip.data[1]][2];
        break;
      case 1:
        powerStr = Tables.rangedWeapons[equip.data[1]][2];
        break;
      case 2:
        powerStr = Tables.specialWeapons[equip.data[1]][2];
        break;
      default:
        powerStr = "null";
      }

      String powerText = powerStr;
      if ((powerText != null) && (powerText.length() > 0))
      {
        // The number packs two values: 12034 gives multi 12 and single 34.
        int powerNum = Integer.parseInt(powerText);

        int multi = powerNum / 1000;

        int single = powerNum - multi * 1000;

        // The parts written depend on the weapon set: slot 1 writes parts 3 and 4; in slot 0 the
        // two named guns write only part 4, and other weapons write parts 5 and 6.
        if (this.vitals[37] != 0) {
          this.setSuitValue(3, multi, 0);
          this.setSuitValue(4, single, 0);
        }
        else if ((equip.getName().equals("doublebarrel")) || 
          (equip.getName().equals("sniper rifle"))) {
          this.setSuitValue(4, multi, 0);
        } else {
          this.setSuitValue(5, multi, 0);
          this.setSuitValue(6, single, 0);
        }
      }

    }

    return true;
  }

  public final boolean isItemInSuit(Item item)
  {
    int i = 0;
    boolean found = false;

    short itemType = item.data[1];
    // The suit list is chosen by the hero row of the active slot, vitals[37], and matched against
    // the item's data[1].
    short suitId = Tables.heroes[this.vitals[37]][0];

    for (i = 0; i < Tables.suits[suitId].length; i++)
    {
      if (itemType != Tables.suits[suitId][i])
        continue;
      found = true;
      break;
    }

    return found;
  }

  public final boolean isEquippedItem(Item equip)
  {
    // Compares the item id with the weapon, slot 21, slot 24 and the spare weapon.
    if ((equip.data[3] == this.vitals[20]) || (equip.data[3] == this.vitals[21]) || 
      (equip.data[3] == this.vitals[24]) || (equip.data[3] == EquipState.spareWeapon))
    {
      return true;
    }
    return false;
  }

  private boolean unequipItem(int equipID)
  {
    Item equip;
    // An unknown id returns false without touching vitals.
    if ((equip = (Item)this.equipsById.get(String.valueOf(equipID))) == null) {
      return false;
    }
    int slotField = -1;

    switch (equip.getSlot()) {
    case 0:
      slotField = 20;
      break;
    case 1:
      slotField = 21;
      break;
    case 2:
      slotField = 22;
      break;
    case 3:
      slotField = 23;
      break;
    case 4:
      slotField = 24;
    }
    this.vitals[slotField] = -1;
    short[] bonuses = equip.getBonuses();
    for (int stat = 0; stat < bonuses.length; stat++) {
      if (bonuses[stat] != 0) {
        // Subtracts exactly what equipItem added, so equipping and then unequipping restores
        // vitals.
        this.vitals[stat] -= bonuses[stat];
      }
    }
    recalcStats();

    // Taking off a weapon zeroes the suit parts equipItem may have written for the active slot.
    if (slotField == 20)
      if (this.vitals[37] != 0) {
        setSuitValue(3, 0, 0);
        setSuitValue(4, 0, 0);
      } else {
        setSuitValue(5, 0, 0);
        setSuitValue(6, 0, 0);
        setSuitValue(4, 0, 0);
      }
    return true;
  }

  public static int countItem(int itemId, int count)
  {
    int i = 0;
    int id = 0;
    int total = 0;

    // The result is the level of the last bag entry whose typeIndex matches, or 0 when none does.
    for (i = 0; i < Inventory.bagItems.size(); i++) {
      InventoryItem item;
      id = (item = (InventoryItem)Inventory.bagItems.elementAt(i)).typeIndex;
      if (id != itemId)
        continue;
      total = item.level;
    }
    return total;
  }

  public final void handleTouch(int x, int y)
  {
    int centerX = 0;
    int centerY = 0;

    if (Game.screen == 4)
    {
      // On screen 4, fixed screen rectangles given as two corners act as buttons and each send a
      // key code.
      if (GameUtils.inRect(x, y, new short[] { 0, 320, 0x1A, 360 }))
      {
        this.game.keyPressed(6);
        return;
      }if (GameUtils.inRect(x, y, new short[] { 0x140, 320, 360, 360 }))
      {
        this.game.keyPressed(7);
        return;
      }

      if (GameUtils.inRect(x, y, new short[] { 115, 335, 140, 360 }))
      {
        this.game.keyPressed(48);
        return;
      }

      // The touch spell skips the charge and casts at once.
      if (GameUtils.inRect(x, y, new short[] { 88, 335, 112, 360 }))
      {
        // The cost matches tryCharge. MP comes off both vitals and stats here, unlike the key
        // path, which takes it from stats only.
        int mpCost = 30 + (Inventory.equipped[0].upgradeLevel - 1 << 1);
        if (this.stats[2] < mpCost)
        {
          showMessage(0, "魔力不足", (byte)0);
          return;
        }
        setAction(13);
        setAnimation(22 + heroClass * 5);

        // The deduction here reaches vitals as well, so refreshStats keeps the lower value.
        this.vitals[2] = ((short)(this.vitals[2] - mpCost));
        this.stats[2] -= mpCost;
        return;
      }
      if (GameUtils.inRect(x, y, new short[] { 146, 335, 168, 360 }))
      {
        this.game.keyPressed(55);
      }
      else if (GameUtils.inRect(x, y, new short[] { 55, 335, 80, 360 }))
      {
        this.game.keyPressed(35);
      }
      else if (GameUtils.inRect(x, y, new short[] { 30, 335, 54, 360 }))
        this.game.keyPressed(42);

      // translate the touch into world coordinates and map it to a direction key
      x += Camera.camX;
      y += Camera.camY;

      getHitBox(1, Actor.hitBox);
      centerX = (Actor.hitBox[0] + Actor.hitBox[2]) / 2;
      centerY = (Actor.hitBox[1] + Actor.hitBox[3]) / 2;

      // A tap on the player sends key 5. A tap level with the player sends 4 or 3 by side, one
      // within 10 pixels horizontally sends 50 or 56 by height, and a tap above and to one side
      // sends 51 or 49. Taps at world x 20 or less fall through unless they hit the player.
      if (GameUtils.contains(Actor.hitBox, x, y))
      {
        this.game.keyPressed(5);

        return;
      }
      if ((y > Actor.hitBox[1]) && (y < Actor.hitBox[3]) && (x > 20))
      {
        this.game.keyPressed(x > centerX ? 4 : 3);
        return;
      }if ((x > Actor.hitBox[0] - 10) && (x < Actor.hitBox[2] + 10) && (x > 20))
      {
        this.game.keyPressed(y < centerY ? 50 : 56);
        return;
      }

      if ((x > centerX) && (x > 20) && (y < centerY)) {
        this.game.keyPressed(51);
        return;
      }
      if ((x < centerX) && (x > 20) && (y < centerY)) {
        this.game.keyPressed(49);
      }
    }
    else if (Game.screen == 18)
    {
      // On screen 18 the first tap on a row selects it and a second tap confirms with key 5.
      if (GameUtils.inRect(x, y, new short[] { 28, 142, 109, 159 }))
      {
        if (Game.selection == 0)
          this.game.keyPressed(5);
        else
          Game.selection = 0;
      }
      else if (GameUtils.inRect(x, y, new short[] { 28, 162, 109, 178 }))
        if (Game.selection == 1)
          this.game.keyPressed(5);
        else
          Game.selection = 1;
    }
    else
    {
      // Outside screens 4 and 18, any tap acts as key 5.
      this.game.keyPressed(5); }
  }

  private void setSuitValue(int part, int value, int slot)
  {
    // suitInfo is fetched lazily when a sprite model exists. Values are stored shifted by 8, so 34
    // becomes 8704.
    if ((this.suitInfo == null) && (this.spriteIndex != -1)) {
      this.suitInfo = super.sprite.model.getFrameOrder();
    }
    if (this.suitInfo == null) {
      if (Debug.trace)
        System.out.println("setSuit() -> suitInfo = null!!");
    }
    else
      this.suitInfo[part] = (short)(value << 8);
  }

  public final void swapSprites()
  {
    // Rotates the two slots: the old slot 0 takes over the current animation, frame, position and
    // direction and moves to slot 1, while the old slot 1 becomes slot 0.
    this.savedSprite = this.spriteSlots[0];
    this.spriteSlots[0] = this.spriteSlots[1];
    this.savedSprite.setAction(this.animId);
    this.savedSprite.sequenceIndex = super.sprite.sequenceIndex;
    this.savedSprite.moveTo(this.posX >> 8, this.posY >> 8);
    this.savedSprite.direction = super.sprite.direction;
    this.spriteSlots[1] = this.savedSprite;
  }

  static
  {
    // Static state shared by all players, set once when the class loads.
    spriteSlots = new Sprite[2];

    paused = false;

    mpChargeTicks = 0;
    charging = false;
  }
}
