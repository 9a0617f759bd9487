package org.telnerix.spigot;

import java.util.ArrayDeque;

/**
 * Scheduled by TelneRix on every server tick. Records when each of the recent ticks ran, so
 * getTPS can give the ticks per second measured over them.
 */
public class TPSRunnable implements Runnable {
    private static final int SAMPLES = 600;
    private static final ArrayDeque<Long> TICKS = new ArrayDeque<>();

    @Override
    public void run() {
        TICKS.addLast(System.nanoTime());
        if (TICKS.size() > SAMPLES) {
            TICKS.removeFirst();
        }
    }

    /**
     * Ticks per second over the recorded ticks, at most 20, the rate the server aims for.
     */
    public static double getTPS() {
        if (TICKS.size() < 2) return 20.0;
        double seconds = (TICKS.getLast() - TICKS.getFirst()) / 1_000_000_000.0;
        return Math.min(20.0, (TICKS.size() - 1) / seconds);
    }
}
