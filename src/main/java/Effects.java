/**
 * Effects and projectiles: actors spawned from a record at a point, facing dir, with power as
 * their stat 4 (the damage they deal). A record's first param is its speed in pixels per tick.
 */
public class Effects {
  public static void spawnEffect(int x, int y, int id, int dir, int power) {
    Actor a = Actor.spawnActor(id, x, y, dir == -1);
    if (a != null) {
      a.vitals[4] = (short) power;
      // Multiplication binds before the shift: dir -1, speed 3 gives -768, that is -3 in 8.8 fixed
      // point.
      a.velX = dir * a.getParam(16399) << 8;
    }
  }
}
