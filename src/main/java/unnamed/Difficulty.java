/*
 * The level delay starts at 35000 ms and drops 5000 per level down to 5000. Level 3 gives 25000,
 * and level 7 or higher gives 5000.
 */
package unnamed;

public final class Difficulty {
    
    public static long getLevelDelay(int level) {
        long min = 5000;
        long levelDelay = 35000 - ((level-1) * min);
        return levelDelay > min ? levelDelay : min;
    }

    public static int getStartRows(int level) {
      return 3;
    }

    public static int getDropStep() {
        return Bubble.cellHeight;
    }

}
