/*
 * Each test builds a game with start, moves it frame by frame with frames and press, and reads its
 * private fields through read and number. assertShows checks the screen by painting drawBuffer
 * into an off-screen image. settings, choose and play chain from the title to the first frame of a
 * song, in that order. During play the tests set startTime through dropNote, so notes fall only
 * when a test asks for them. startHost runs once before any test, because each game needs the
 * emulator host it starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * One test for each of the game's jobs: each drives a new O2Jam9 as GameMidlet does, setting the
 * key bits and calling updateState frame by frame, on MicroEmulator's default device with no
 * window.
 */
public class JobsTest {

    /**
     * These match the bits that GameMidlet's key mapping makes; the lanes are written as raw
     * values below, such as 0x100 for lane 1, 0x200 for lane 3 and 0x900 for lanes 1 and 5
     * together.
     */
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 0x10, BACK = 0x20000;

    @BeforeClass
    public static void startHost() {
        Headless.main(new String[0]);
    }

    /**
     * Like the host, this loads O2Jam9 in a class loader of its own, so its static state starts
     * afresh.
     */
    private static GameMidlet start() throws Exception {
        // The parent is the test's own loader, so only O2Jam9 is defined here while GameMidlet
        // comes from the parent; that shared type is what lets the cast in start succeed.
        ClassLoader fresh = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()},
                JobsTest.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("O2Jam9")) {
                    return super.loadClass(name, resolve);
                }

                // A loader may define a name only once, so a class it has already defined is
                // returned rather than defined again.
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        };

        // The context is set on this thread before the instance is made, and the new game is made
        // the current MIDlet only after that.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        GameMidlet game = (GameMidlet) fresh.loadClass("O2Jam9").newInstance();
        MIDletBridge.setCurrentMIDlet(game);
        return game;
    }

    /**
     * Each call is one frame with no new key bits, since press leaves pressedKeys at 0.
     */
    private static void frames(GameMidlet game, int count) {
        for (int i = 0; i < count; i++) {
            game.updateState();
        }
    }

    /**
     * Acts as one frame of the run loop: the bits count as pressed for this frame only, while key
     * keeps them until the game clears it; heldKeys is left alone, so no key is seen as held.
     */
    private static void press(GameMidlet game, int bits) {
        game.pressedKeys = bits;
        game.key = bits;
        game.updateState();
        game.pressedKeys = 0;
    }

    /**
     * getClass gives O2Jam9, so this finds only fields declared there; GameMidlet's own fields are
     * used directly instead.
     */
    private static Object read(GameMidlet game, String name) throws Exception {
        Field field = game.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    /**
     * The field must be an int, which Field.get returns boxed; a field of any other type fails the
     * cast.
     */
    private static int number(GameMidlet game, String name) throws Exception {
        return ((Integer) read(game, name)).intValue();
    }

    /**
     * Each placeholder is one flat colour, so the screen shows it at x, y when the pixel there has
     * its colour.
     */
    private static void assertShows(GameMidlet game, String image, int x, int y) throws Exception {
        // The size is that of the screen the game draws for, so every coordinate used in the tests
        // falls inside it.
        Image screen = Image.createImage(176, 176);
        game.drawBuffer(screen.getGraphics());

        // Slot 0 takes the screen pixel and slot 1 the placeholder's top-left pixel, so the
        // assertion compares the two.
        int[] pixels = new int[2];
        screen.getRGB(pixels, 0, 1, x, y, 1, 1);
        Image.createImage("/" + image + ".png").getRGB(pixels, 1, 1, 0, 0, 1, 1);
        assertEquals(image + " at " + x + ", " + y, pixels[1], pixels[0]);
    }

    /**
     * From a new game to the settings screen, with the rows moved by the keys given for each.
     */
    private static GameMidlet settings(int people, int music, int scene, int difficulty) throws Exception {
        GameMidlet game = start();
        // Thirty-three frames pass the splash, and fire on the first menu item opens the settings
        // screen at row 0.
        frames(game, 33);
        press(game, FIRE);
        choose(game, people, music, scene, difficulty);
        return game;
    }

    /**
     * On the settings screen at row 0, moves each of the first four rows by the key given for it,
     * ending on row 4.
     */
    private static void choose(GameMidlet game, int people, int music, int scene, int difficulty) {
        // A move of 0 leaves that row as it is; for example, choose(game, 0, RIGHT, 0, 0) presses
        // DOWN, RIGHT, DOWN, DOWN, DOWN.
        int[] moves = {people, music, scene, difficulty};
        for (int row = 0; row < 4; row++) {
            if (moves[row] != 0) {
                press(game, moves[row]);
            }

            press(game, DOWN);
        }
    }

    /**
     * Starts the game from the settings screen: down from row 4 to row 5, fire, the load, and the
     * first frame of play, which starts the song and drops the first note.
     */
    private static void play(GameMidlet game) {
        press(game, DOWN);
        press(game, FIRE);
        game.updateState();
        dropNote(game);
    }

    /**
     * Lets the next note of the chart fall in this frame, and holds back the one after it.
     */
    private static void dropNote(GameMidlet game) {
        // Putting startTime 10 seconds back makes the next note due in this frame; putting it
        // 1,000,000 ms ahead keeps the one after it from falling until dropNote is called again.
        game.startTime = System.currentTimeMillis() - 10000;
        game.updateState();
        game.startTime = System.currentTimeMillis() + 1000000;
    }

    private static void fallTo(GameMidlet game, int y) throws Exception {
        int[] notes = (int[]) read(game, "activeNotes");

        // There is no frame limit, so if element 2 never reaches y this never returns.
        while (notes[2] < y) {
            game.updateState();
        }
    }

    /**
     * Polls every 10 ms for up to 5 seconds and returns without failing on timeout, so callers
     * assert the condition themselves afterwards.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;

        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * True while any thread is inside GameMidlet.run, which includes a game loop left running by
     * another test.
     */
    private static boolean looping() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("GameMidlet") && stack[i].getMethodName().equals("run")) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void endSong(GameMidlet game) throws Exception {
        // This sends the end-of-song event straight to the listener, and the two frames let the
        // game act on musicEnded.
        game.playerUpdate((Player) read(game, "player"), PlayerListener.END_OF_MEDIA, null);
        frames(game, 2);
    }

    @Test
    public void splashShowsForThirtyFramesThenTheTitle() throws Exception {
        GameMidlet game = start();
        // After 31 frames the splash is still up; two more reach state 2, the title.
        frames(game, 31);
        assertEquals(1, number(game, "state"));
        assertShows(game, "logo3", 28, 44);
        assertShows(game, "logo4", 33, 110);

        frames(game, 2);
        assertEquals(2, number(game, "state"));
        assertShows(game, "title", 0, 0);
    }

    @Test
    public void titleMenuWrapsBothWays() throws Exception {
        GameMidlet game = start();
        frames(game, 33);
        assertShows(game, "start", 74, 116);

        // Right steps from start through help, about and exit, and then wraps to start; left from
        // start wraps back to exit.
        String[] items = {"help", "about", "exit", "start"};
        for (int i = 0; i < items.length; i++) {
            press(game, RIGHT);
            assertShows(game, items[i], 74, 116);
        }

        press(game, LEFT);
        assertShows(game, "exit", 74, 116);
    }

    private static void opensAndCloses(int item, String screen) throws Exception {
        GameMidlet game = start();
        frames(game, 33);
        for (int i = 0; i < item; i++) {
            press(game, RIGHT);
        }

        int[] closers = {FIRE, BACK};
        for (int i = 0; i < closers.length; i++) {
            press(game, FIRE);
            assertShows(game, screen, 0, 0);

            press(game, closers[i]);
            assertShows(game, "title", 0, 0);
        }

        // The game cleared key after each press that closed the screen.
        assertEquals(0, game.key);
    }

    @Test
    public void helpShowsHowUntilFireOrBack() throws Exception {
        opensAndCloses(1, "how");
    }

    @Test
    public void aboutShowsAbout0UntilFireOrBack() throws Exception {
        opensAndCloses(2, "about0");
    }

    @Test
    public void exitEndsTheMidletAndStopsTheLoop() throws Exception {
        GameMidlet game = start();
        // startApp runs the real loop thread, so these key codes pass through the canvas's key
        // mapping rather than press.
        game.startApp();
        await(() -> number(game, "state") == 2);
        Canvas canvas = (Canvas) Display.getDisplay(game).getCurrent();
        DisplayAccess keys = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        // Left wraps from start to exit, and fire chooses it.
        keys.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        keys.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        // Exiting removes the MIDlet's context, and the run loop stops because destroyApp has
        // cleared loop.
        await(() -> MIDletBridge.getMIDletContext(game) == null && !looping());
        assertNull(MIDletBridge.getMIDletContext(game));
        assertFalse(looping());
    }

    @Test
    public void settingsRowsWrapAndChooseTheGame() throws Exception {
        GameMidlet game = start();
        frames(game, 33);
        press(game, FIRE);
        assertShows(game, "option", 0, 0);
        // Up from row 0 wraps to row 5, and down from there wraps back to 0.
        press(game, UP);
        assertEquals(5, number(game, "menuIndex"));
        press(game, DOWN);
        assertEquals(0, number(game, "menuIndex"));

        String[] rows = {"selectedPeople", "selectedMusic", "selectedScene", "selectedDifficulty"};
        for (int row = 0; row < rows.length; row++) {
            press(game, LEFT);
            assertEquals(row == 3 ? 1 : 2, number(game, rows[row]));
            press(game, RIGHT);
            press(game, RIGHT);
            assertEquals(1, number(game, rows[row]));
            press(game, DOWN);
        }

        assertShows(game, "part1", 58, 5);
        assertShows(game, "music1", 58, 38);
        assertShows(game, "scene1", 58, 72);
        assertShows(game, "easy1", 59, 108);

        // Back returns to the title; fire reopens settings at row 0, up wraps to the start row,
        // and fire there moves on to state 4.
        press(game, BACK);
        assertShows(game, "title", 0, 0);
        press(game, FIRE);
        press(game, UP);
        press(game, FIRE);
        assertEquals(4, number(game, "state"));
    }

    @Test
    public void playJudgesEachLaneAndBackStopsTheSong() throws Exception {
        // The chosen people, music and scene show up in the images tested below.
        GameMidlet game = settings(LEFT, RIGHT, LEFT, 0);
        play(game);
        assertEquals(Player.STARTED, ((Player) read(game, "player")).getState());
        assertEquals(115, number(game, "noteCount"));
        assertShows(game, "bg2", 170, 5);
        assertShows(game, "people2_0", 110, 65);
        assertShows(game, "music1_0", 110, 100);

        // The first note, in lane 3, passes a press in lane 1 and is missed; the score stays at 0.
        fallTo(game, 140);
        press(game, 0x100);
        fallTo(game, 144);
        assertEquals(1, number(game, "missCount"));
        assertEquals(0, number(game, "score"));

        dropNote(game);
        fallTo(game, 140);
        // A lane-3 press as the note reaches y 140 counts as cool, while one at y 132 counts as
        // good; together they give combo 2 and score 300.
        press(game, 0x200);
        assertEquals(1, number(game, "coolCount"));

        dropNote(game);
        fallTo(game, 132);
        press(game, 0x200);
        assertEquals(1, number(game, "goodCount"));
        assertEquals(2, number(game, "combo"));
        assertEquals(300, number(game, "score"));

        // Two notes that fall side by side, in lanes 1 and 5, are both hit and then never missed;
        // the next two, in lanes 1 and 2, pass the miss line together and count one miss each.
        for (int pair = 0; pair < 2; pair++) {
            // Brings frameCounter to an even value before each pair drops, so both pairs start on
            // the same frame parity.
            if (number(game, "frameCounter") % 2 != 0) {
                game.updateState();
            }

            dropNote(game);
            dropNote(game);
            fallTo(game, 140);
            // 0x900 presses lanes 1 and 5 at once; the second pair gets no press, and the four
            // frames carry it past the miss line.
            press(game, pair == 0 ? 0x900 : 0);
            frames(game, 4);
        }

        // Counting the earlier notes too: three cools, which are the lane-3 note and the first
        // pair, and three misses, which are the first note and the second pair.
        assertEquals(3, number(game, "coolCount"));
        assertEquals(3, number(game, "missCount"));
        assertEquals(0, number(game, "activeNoteCount"));

        press(game, BACK);
        // The player is released only on the frame after back.
        game.updateState();
        assertNull(read(game, "player"));
        assertShows(game, "title", 0, 0);
    }

    @Test
    public void musicAnimationStartsAgainForTheNextMusic() throws Exception {
        GameMidlet game = settings(0, 0, 0, 0);
        play(game);
        // Waits until the music animation has moved on to frame 4 before leaving, so the next
        // song's first frame shows whether it began again at music1_0.
        while (number(game, "musicFrame") != 4) {
            game.updateState();
        }

        press(game, BACK);
        press(game, FIRE);
        choose(game, 0, RIGHT, 0, 0);
        play(game);
        assertShows(game, "music1_0", 110, 100);
    }

    @Test
    public void hardChartDropsAllItsNotes() throws Exception {
        // Right on the difficulty row picks the hard chart; play drops one note and the loop drops
        // 239 more, three frames apart.
        GameMidlet game = settings(0, 0, 0, RIGHT);
        play(game);
        for (int i = 1; i < 240; i++) {
            frames(game, 3);
            dropNote(game);
        }

        // Eighty frames let every note still falling pass the miss line.
        frames(game, 80);
        assertEquals(240, number(game, "missCount"));
        assertEquals(0, number(game, "activeNoteCount"));
    }

    @Test
    public void resultsShowTheCountsAndPlayAgainOrExit() throws Exception {
        GameMidlet game = settings(0, 0, 0, 0);
        play(game);
        fallTo(game, 140);
        press(game, 0x200);
        endSong(game);

        assertShows(game, "cartoon", 0, 140);
        // Each entry gives the digit image expected and its x and y on the results screen.
        int[][] digits = {{1, 150, 10}, {0, 150, 35}, {0, 150, 60}, {1, 150, 85}, {2, 132, 110}};
        for (int i = 0; i < digits.length; i++) {
            assertShows(game, "0" + digits[i][0], digits[i][1], digits[i][2]);
        }

        // Right then left returns to the first choice, and fire starts the same song again with
        // the counts reset.
        press(game, RIGHT);
        press(game, LEFT);
        press(game, FIRE);
        frames(game, 2);
        assertEquals(5, number(game, "state"));
        assertEquals(0, number(game, "coolCount"));
        assertEquals(Player.STARTED, ((Player) read(game, "player")).getState());

        endSong(game);
        // Right moves to the other choice, and fire there returns to the title.
        press(game, RIGHT);
        press(game, FIRE);
        assertShows(game, "title", 0, 0);
    }
}
