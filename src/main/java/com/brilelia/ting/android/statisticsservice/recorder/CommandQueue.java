package com.brilelia.ting.android.statisticsservice.recorder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Commands for the upload thread, taken in the order they were put.
 */
class CommandQueue {
    private final LinkedBlockingQueue<Integer> commands = new LinkedBlockingQueue<>();

    void put(int command) {
        commands.offer(command);
    }

    /**
     * Blocks until a command is there.
     */
    int take() throws InterruptedException {
        return commands.take();
    }
}
