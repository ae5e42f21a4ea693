/*
 * Animated sprite cell on a puzzle board. It stores a position, a value that picks the sprite row,
 * a given flag, and a frame animation that advances one step per call. animate sets the frame
 * range and direction, update advances it by looping, bouncing once or stopping at the end frame,
 * and draw blits the current frame through a clip. save and the stream constructor handle the same
 * thirteen fields in the same order, but the image and frame size are not stored, so a loaded cell
 * needs setImage before draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite drawn from a sheet. The column is frame shifted by frameCount, and the row is value or
 * randomRow.
 */
public class Cell {

    public short x;
    public short y;
    public boolean given;
    public byte value = -1;
    Image image;
    int frameWidth;
    int frameHeight;
    byte frame;
    int randomRow, randomStop;
    byte startStep;
    byte step;
    boolean looping;
    byte startFrame;
    byte endFrame;
    byte bounceFrame;
    byte frameCount = 0;
    boolean bouncing;
    boolean finished = false;
    boolean randomized = false;
    int randomOffset = 0;


    public Cell(int px, int py, Image img, int width, int height) {
        x = (short) px;
        y = (short) py;
        image = img;
        frameWidth = width;
        frameHeight = height;

    }


    /**
     * If a read fails partway, the remaining fields keep their defaults, the stack trace is
     * printed and no exception escapes.
     */
    public Cell(DataInputStream dis) {
        try {
            x = dis.readShort();
            y = dis.readShort();
            given = dis.readBoolean();
            value = dis.readByte();
            frameCount = dis.readByte();
            frame = dis.readByte();
            step = dis.readByte();
            looping = dis.readBoolean();
            startFrame = dis.readByte();
            endFrame = dis.readByte();
            bounceFrame = dis.readByte();
            bouncing = dis.readBoolean();
            finished = dis.readBoolean();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void reset() {
        given = false;
        value = -1;
        // Frame -1 makes draw skip this cell until a new animation starts.
        frame = -1;
        randomStop = -1;
        randomRow = -1;
        startStep = 0;
        step = 0;
        looping = false;
        startFrame = 0;
        endFrame = 0;
        bounceFrame = 0;
        bouncing = false;
        finished = false;
        randomized = false;
    }

    public final void setImage(Image img, int width, int height) {
        image = img;
        frameWidth = width;
        frameHeight = height;
    }

    public final void save(DataOutputStream dos) {
        try {
            dos.writeShort(x);
            dos.writeShort(y);
            dos.writeBoolean(given);
            dos.writeByte(value);
            dos.writeByte(frameCount);
            dos.writeByte(frame);
            dos.writeByte(step);
            dos.writeBoolean(looping);
            dos.writeByte(startFrame);
            dos.writeByte(endFrame);
            dos.writeByte(bounceFrame);
            dos.writeBoolean(bouncing);
            dos.writeBoolean(finished);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void resetAnimation() {
        finished = false;
        frame = startFrame;
    }

    public final void randomize(Random rnd) {
        // Picks a row from 0 to tileRows - 2 and a bounce frame from 0 to 5, then animate(6, 6,
        // stop) runs backward to the stop frame and forward again. With a stop of 3 the frames are
        // 6, 5, 4, 3, 4, 5, 6, and reaching 6 clears randomized, so draw returns to the value row.
        randomRow = Math.abs(rnd.nextInt()) % (PuzzleCanvas.tileRows - 1);
        randomStop = Math.abs(rnd.nextInt()) % 6;
        startStep = -1;
        randomized = true;
        frame = 7;
        animate(frame - 1, frame - 1, randomStop, false);
    }

    public final void animate(int from, int to, int bounce, boolean loop) {
        // A bounce frame sets the direction toward it rather than toward to. For animate(2, 0, 5,
        // false) the step is +1, the frames rise to 5 and then fall to 0.
        if (bounce >= 0) {
            if (from < bounce) {
                step = 1;
            } else {
                step = -1;
            }
            bouncing = true;
        } else {
            if (from < to) {
                step = 1;
            } else
                step = -1;
        }
        startFrame = (byte) from;
        endFrame = (byte) to;
        bounceFrame = (byte) bounce;
        looping = loop;
        frame = startFrame;
    }

    public final boolean isLocked() {
        return given;
    }

    public final void update(long time) {
        if (!finished) {
            // Each call moves one step, and every stop test checks equality, so the target frame
            // must lie in the step's direction.
            frame += step;
            if (looping) {
                // In a loop the end frame is never drawn: animate(0, 7, -1, true) shows frames 0
                // to 6, and each wrap sets randomOffset to 0 or 1.
                if (frame == endFrame) {
                    frame = startFrame;
                    randomOffset = Math.abs(PuzzleCanvas.random.nextInt() % 2);
                }
            } else if (bouncing) {
                if (frame == bounceFrame) {
                    step = (byte) (-step);
                    bouncing = false;
                }
            } else if (frame == endFrame) {
                // Ending on frame 8 switches to -1, so nothing is drawn once the animation
                // finishes.
                if (frame == 8) {
                    frame = -1;
                }
                finished = true;
                if (randomized) {
                    randomized = false;
                    frame = startFrame;
                }
            }
        }
    }

    public final void draw(Graphics graphics, int drawx, int drawy) {
        int activeRow = value;
        if (randomized) {
            activeRow = randomRow;
        }

        if (frame >= 0) {
            // frameCount moves the column forward for given cells and backward for others. A
            // resulting column of 8 or more, or below 0, draws nothing.
            int tileX = frame;
            if (given) {
                tileX += frameCount;
            } else {
                tileX -= frameCount;
            }

            if (tileX >= 8)
                tileX = -1;
            if (tileX >= 0) {
                // Example: frame 2, frameCount 0, frameWidth 20, row 3 and frameHeight 20 draw the
                // sheet at (drawx - 40, drawy - 60), and the clip shows exactly that frame. The
                // clip stays set after return.
                tileX *= frameWidth;
                int tileY = activeRow * frameHeight;
                graphics.setClip(drawx, drawy, frameWidth, frameHeight);
                graphics.drawImage(image, (drawx - tileX), (drawy - tileY), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
