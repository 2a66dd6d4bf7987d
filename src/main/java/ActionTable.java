/**
 * Action ids of the player's animation per player state: anims[state][n] is the n-th action that
 * state plays.
 */
public interface ActionTable {
  int[][] anims = {
    { 44 }, {}, { 45, 46 }, { 47, 48, 49, 50 }, { 51 }, { 52 },
    { 53, 54, 55, 56, 57, 58, 59, 60, 61, 62 }, {}, {},
    { 63, 64, 65, 66, 67, 68 }, { 69, 70 }, { 71 }, { 72 }, { 73 }, { 74 }, { 75 } };
}
