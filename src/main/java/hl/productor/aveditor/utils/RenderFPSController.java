/*
 * Paces a render loop to a target frame rate: sync sleeps until one frame interval after the
 * previous sync finished, and desync wakes a waiting sync early.
 */
package hl.productor.aveditor.utils;

public class RenderFPSController {
    private int renderFPS= 60;
    private long lastRenderTime = 0;
    private Object signal = new Object();

    private void updateRenderTime() {
        lastRenderTime = System.currentTimeMillis();
    }

    //需要排除render时间的渲染输出帧率控制方法
    private long checkNextRenderTime() {
        long currentTime = System.currentTimeMillis();
        // Integer division: 60 fps gives 16 ms and 30 gives 33; fps must be nonzero or this throws
        // ArithmeticException.
        long nextRenderTime = lastRenderTime + 1000 / renderFPS;
        return nextRenderTime - currentTime;
    }

    public void setOutputFPS(int fps) {
        renderFPS = fps;
        // Resetting to 0 makes the next sync return without waiting.
        lastRenderTime = 0;
    }

    //渲染等待
    public void sync() {
        long waitMs = checkNextRenderTime();
        if(waitMs > 0) {
            synchronized (signal) {
                try {
                    // Waits until the next frame time for the requested fps;
                    // desync can wake it early.
                    signal.wait(waitMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        updateRenderTime();
    }

    //停止等待， 正常结束渲染后调用
    public void desync() {
        synchronized (signal) {
            signal.notify();
        }
    }
}
