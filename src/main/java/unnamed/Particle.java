/*
 * Burst of 100 points drawn as 2x2 squares in one colour. reset sets each position to zero and
 * gives each point a random direction at speed 5000 plus 1000 upward. render moves visible points
 * by the milliseconds since its last call, applies drag and gravity, and places them around the
 * screen centre offset by the origin. Values are fixed point: divided by 1000 per second and by
 * 100 for pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Particle {
    private long startTime, lastTime;
    private int[][] states = new int[100][];
    private int maxTime, minTime;
    private int centerX, centerY;
    private int color;

    public Particle() {
        // Slots 0 to 2 hold position and slots 3 to 5 hold velocity.
        for (int i = 0; i < states.length; ++i) {
            int[] st = {0, 0, 0, 0, 0, 0};
            states[i] = st;
        }
        minTime = 4000;
        maxTime = 6000;
    }

    private int isqrt(int x) {
        // Newton iteration starting at x / 2; it returns 0 for inputs 0 and 1.
        int b = x / 2;
        while (b * b > x)
            b = (b + (x / b)) / 2;
        return b;
    }

    public final void reset(int originX, int originY, int particleColor) {
        centerX = originX;
        centerY = originY;
        color = particleColor;
        for (int m = 0; m < states.length; m++) {
            int[] st = states[m];
            st[2] = 0;
            st[1] = 0;
            st[0] = 0;
            int x;
            int y;
            int z;
            int length;
            // Rejecting samples outside radius 1000 keeps directions uniform. For (600, 0, 800)
            // the length is 1000, giving velocity (3000, 1000, 4000).
            do {
                x = Math.abs(PuzzleCanvas.random.nextInt() % 2000) - 1000;
                y = Math.abs(PuzzleCanvas.random.nextInt() % 2000) - 1000;
                z = Math.abs(PuzzleCanvas.random.nextInt() % 2000) - 1000;
                length = isqrt(x * x + y * y + z * z);
            } while (length > 1000);
            st[3] = x * 5000 / length;
            st[4] = y * 5000 / length + 1000;
            st[5] = z * 5000 / length;
        }
        startTime = System.currentTimeMillis();
        lastTime = startTime;
    }

    public final void render(Graphics graphics, int width, int height) {
        long now = System.currentTimeMillis();
        int elapsed = (int) ((now - lastTime) * 1000L) / 1000;
        graphics.setColor(color);
        int fadeStep = (maxTime - minTime) / states.length;
        // With fadeStep = (6000 - 4000) / 100 = 20, one fewer particle is drawn every 20 ms after
        // 2000 ms. By 4000 ms none remain.
        long visible = Math.min(states.length, (minTime - (now - startTime)) / fadeStep);
        // Only the first visible indexes move, so hidden points stay frozen.
        for (int m = 0; m < visible; m++) {
            int[] st = states[m];
            st[0] += st[3] * elapsed / 1000;
            st[1] += st[4] * elapsed / 1000;
            st[2] += st[5] * elapsed / 1000;
            int drag = (st[3] * st[3] + st[4] * st[4] + st[5] * st[5]) / 10 / 1000 * elapsed / 1000;
            st[3] -= drag * st[3] / 1000;
            st[4] -= drag * st[4] / 1000;
            // Gravity of 50 is subtracted once per call, whatever the elapsed time.
            st[4] -= 50;
            st[5] -= drag * st[5] / 1000;
            int screenX = width / 2 + st[0] * 10 / 1000;
            int screenY = height / 2 - st[1] * 10 / 1000;
            graphics.fillRect(centerX + screenX, centerY + screenY, 2, 2);
        }
        lastTime = now;
    }
}
