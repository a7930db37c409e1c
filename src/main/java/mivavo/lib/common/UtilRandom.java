/*
 * Draws random ints from an inclusive range, and random indexes in a range that avoid up to three
 * excluded values, all from one shared Random. The index overloads all go through pick, which
 * builds the list of allowed values and falls back to a plain draw over the range when every value
 * is excluded.
 */
package mivavo.lib.common;

import java.util.ArrayList;
import java.util.Random;

/**
 * Random numbers and random list indexes.
 */
public class UtilRandom {
    private static final Random RANDOM = new Random();

    /**
     * A random int from min to max, both included.
     */
    public static int random(int min, int max) {
        // An empty or one-value range gives min without a draw.
        if (max <= min) {
            return min;
        }
        // nextInt takes the count of values, max - min + 1: for min 2 and max 5 that is 4, giving
        // 2 to 5.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * A random index from min to max that differs from except1 when the range has one; else a
     * random index of the range (for a one-item list, its only index).
     */
    public static int getRandomIndex(int except1, int min, int max) {
        return pick(min, max, except1);
    }

    public static int getRandomIndex(int except1, int except2, int min, int max) {
        return pick(min, max, except1, except2);
    }

    public static int getRandomIndex(int except1, int except2, int except3, int min, int max) {
        return pick(min, max, except1, except2, except3);
    }

    /**
     * Scans min..max and keeps each value absent from excepts; for example min 0, max 3 and
     * excepts {1, 3} leave the candidates [0, 2].
     */
    private static int pick(int min, int max, int... excepts) {
        ArrayList<Integer> candidates = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            boolean excluded = false;
            for (int e : excepts) {
                if (e == i) {
                    excluded = true;
                    break;
                }
            }
            if (!excluded) {
                candidates.add(i);
            }
        }
        // Every value was excluded, as for a one-item list whose index is excepted, so any index
        // of the range is returned.
        if (candidates.isEmpty()) {
            return random(min, max);
        }
        return candidates.get(RANDOM.nextInt(candidates.size()));
    }
}
