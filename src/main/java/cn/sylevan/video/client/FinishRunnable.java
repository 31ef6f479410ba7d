/*
 * Finishes the CyberPlayerActivity whenever it runs.
 */
package cn.sylevan.video.client;

class FinishRunnable implements Runnable {

    final CyberPlayerActivity owner;

    FinishRunnable(CyberPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.finish();
    }
}
