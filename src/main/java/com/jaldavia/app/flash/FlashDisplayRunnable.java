package com.jaldavia.app.flash;

/**
 * Shows the flashes of a handled response.
 */
class FlashDisplayRunnable implements Runnable {
    final FlashResponseHandler handler;

    FlashDisplayRunnable(FlashResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Runs on the main thread after FlashResponseHandler posts it.
        handler.fragment.showFlashes(handler.response.flashes);
    }
};
