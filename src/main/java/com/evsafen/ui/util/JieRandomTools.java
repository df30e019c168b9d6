/*
 * Draws from one Random shared by all callers and created when the class loads.
 */
package com.evsafen.ui.util;

import java.util.Random;

/**
 * Random draws.
 */
public class JieRandomTools {
    private static final Random random = new Random();

    /**
     * true with a 50 % chance.
     */
    public static boolean getHalfProbability() {
        return random.nextBoolean();
    }

    /**
     * A random int from min to max, both included (min when max is below min).
     */
    public static int getRandomInt(int min, int max) {
        // The nextInt bound is the size of the range: min 3 and max 5 give 3 + nextInt(3), that is
        // 3, 4 or 5.
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }
}
