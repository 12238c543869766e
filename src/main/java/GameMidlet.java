import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * This is the base of the game. It shows a canvas that paints the game's back buffer, turns key
 * presses into the key bits the game reads, and runs the loop that calls updateState once every
 * 50 ms.
 */
public abstract class GameMidlet extends MIDlet implements PlayerListener, Runnable {

    // The key bits are 1 up, 2 down, 4 left, 8 right, 0x10 fire, 0x20000 back (either soft key),
    // and for the lanes 1 to 5, left to right, 0x100, 0x80, 0x200, 0x400 and 0x800.
    private static final int[] LANE_BITS = {0x100, 0x80, 0x200, 0x400, 0x800};

    // pressedKeys holds the bits pressed since the last frame, heldKeys the bits held down now,
    // and key the bit of the last key pressed, kept until the game clears it.
    protected int pressedKeys = 0;
    protected int heldKeys = 0;
    protected int key = 0;
    protected boolean musicEnded = false;
    protected long startTime = 0;

    private int newKeys = 0;
    private volatile Thread loop;

    private Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            drawBuffer(g);
        }

        protected void keyPressed(int keyCode) {
            int bits = keyBits(keyCode);

            // The key handlers run on the event thread while run copies newKeys on the loop
            // thread. The shared lock keeps a press from landing between the copy and the reset.
            synchronized (GameMidlet.this) {
                newKeys |= bits;
                heldKeys |= bits;
                // An unmapped key gives 0 bits, so it also clears key.
                key = bits;
            }
        }

        protected void keyReleased(int keyCode) {
            int bits = keyBits(keyCode);

            synchronized (GameMidlet.this) {
                heldKeys &= ~bits;
            }
        }
    };

    public abstract int updateState();

    public abstract void drawBuffer(Graphics g);

    private int keyBits(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return 0x20000;
        }

        int bits = 0;

        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM5) {
            // KEY_NUM1 to KEY_NUM5 are consecutive, so KEY_NUM3 gives index 2 and bit 0x200.
            bits = LANE_BITS[keyCode - Canvas.KEY_NUM1];
        }

        // A number key that also has a game action keeps its lane bit and gains the direction bit,
        // and its release clears both.
        switch (canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                return bits | 1;
            case Canvas.DOWN:
                return bits | 2;
            case Canvas.LEFT:
                return bits | 4;
            case Canvas.RIGHT:
                return bits | 8;
            case Canvas.FIRE:
                return bits | 0x10;
        }

        return bits;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);

        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    /**
     * Each frame takes the keys pressed since the last one, advances the game and shows the back
     * buffer. The loop ends once pauseApp or destroyApp has cleared loop. On exit the game calls
     * destroyApp within updateState, just before notifyDestroyed, and its screen is gone then.
     */
    public void run() {
        Thread current = Thread.currentThread();

        // Comparing with this thread ends an old loop once pauseApp clears loop or startApp
        // replaces it. loop is volatile so the loop thread sees the change.
        while (loop == current) {
            synchronized (this) {
                pressedKeys = newKeys;
                newKeys = 0;
            }

            updateState();

            // updateState may have ended the midlet, and its screen is gone then, so there is no
            // repaint.
            if (loop != current) {
                break;
            }

            canvas.repaint();
            canvas.serviceRepaints();

            try {
                // The pause follows the work, so a frame lasts 50 ms plus the time to update and
                // paint.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                System.out.println("GameMidlet Error!" + e);
            }
        }
    }

    /**
     * The song's end moves play on to the results.
     */
    public synchronized void playerUpdate(Player player, String event, Object eventData) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            musicEnded = true;
        }
    }
}
