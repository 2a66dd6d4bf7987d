/**
 * Action ids of the player's animation per player state: anims[state][n] is the n-th action that
 * state plays. They agree with the ids Player names itself: 3 idle, 97 the crouch attack, 106
 * death; and keep clear of the others: 18-82 the hero classes' blocks of 5, 83-95 their air
 * attacks, 98 and 99 after the crouch attack, 123 the safe zone's attack.
 */
public interface ActionTable {
  /**
   * A state's row is indexed by n, so inserting an id shifts every later n. An empty row gives its
   * state no action.
   */
  int[][] anims = {
    { 3 }, {}, { 4, 5 }, { 7, 8, 9, 10 }, { 106 }, { 11 },
    { 107, 108, 109, 110, 111, 112, 113, 114, 115, 116 }, {}, {},
    { 117, 118, 119, 120, 121, 97 }, { 12, 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 96 } };
}
