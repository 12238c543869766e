/*
 * Runs a five-lane falling-note music game on a 176 by 176 back buffer as a state machine over the
 * static field state. State 0 loads splash logos, 1 shows them, 2 is the title menu, 3 the
 * settings screen, 4 loads a game, 5 plays it, 6 shows results, and 7 and 8 each show one image.
 * Each updateState call handles input for the current state, may switch state and swap which
 * images are loaded, and calls drawScreen to paint the back buffer; drawBuffer then copies that
 * buffer to whatever Graphics it is given. During play, updateState calls spawnNotes, moveNotes
 * and checkHits in that order each frame, and all of them share the activeNotes list with
 * drawScreen. Every field except the player and its stream is static, and the constructor must run
 * before any drawing because it creates the buffer and its Graphics.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class O2Jam9 extends GameMidlet {

    /**
     * Step of updateState's switch, 0 through 8. drawScreen switches on the same value, so a
     * change made earlier in an updateState call is what that call's drawScreen paints.
     */
    private static int state = 0;
    /**
     * Off-screen image painted by drawScreen and copied out by drawBuffer. It has to be mutable,
     * which Image.createImage(width, height) gives, because getGraphics only works on mutable
     * images.
     */
    private static Image backBuffer;
    /**
     * Graphics of backBuffer, used by every draw in drawScreen, drawCombo and drawScore.
     */
    private static Graphics backGraphics;

    /**
     * Copies the whole back buffer to g at (0, 0); anchor 20 is Graphics.TOP | Graphics.LEFT (16 |
     * 4). Nothing is drawn when g is null or before the constructor has made the buffer, and any
     * exception from the draw is printed and swallowed so the caller keeps running.
     */
    public final void drawBuffer(Graphics g)
    {
        try {
            if (g != null && backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, 20);
            }
        } catch (Exception e) {
            System.out.println("Draw_Synch Erroe!" + e);
        }
    }

    /**
     * Of the game fields, only state is reset here; static counters such as score or menuIndex
     * keep whatever value they last held. The buffer and its Graphics are created last.
     */
    public O2Jam9() {
        try {
            state = 0;
        } catch (Exception e) {
            System.out.println("O2Jam Error!" + e);
        }

        backBuffer = Image.createImage(176, 176);

        backGraphics = backBuffer.getGraphics();
    }

    /**
     * Advances the state machine by one frame. States 2, 3, 6, 7 and 8 act on pressedKeys bits,
     * states 3, 5, 7 and 8 also leave on key bit 0x20000, and those input states call drawScreen
     * after handling input, while state 5 draws first. Leaving a screen sets its image fields to
     * null and calls System.gc around loading the next set. Exceptions not caught by an inner try
     * are printed by the outer catch, and the method returns 0 on every path.
     */
    public int updateState()
    {
        try {
            switch (state) {
                // A failed load is only printed; state still advances, so state 1 runs even if a
                // logo is missing.
                case 0: // TASK_LoadLogo
                    try {
                        splashImage1 = Image.createImage("/logo3.png");
                        splashImage2 = Image.createImage("/logo4.png");
                    } catch (Exception e) {
                        System.out.println("TASK_LOAD Erroe!" + e);
                    }

                    state++;
                    break;
                case 1: // TASK_MakeLogo
                    // drawScreen runs before the counter moves, so it sees 0 through 30: the logos
                    // show for counter values 0 to 29 and the frame at 30 is plain white.
                    drawScreen();

                    frameCounter++;

                    // Trace: the 31st call of this case draws with counter 30, raises it to 31 and
                    // takes this branch, so the splash lasts 31 frames.
                    if (frameCounter > 30) {
                        // Dropping the splash references first lets the System.gc below reclaim
                        // them once the title set is loaded.
                        splashImage1 = null;
                        splashImage2 = null;

                        // The title screen never touches frameCounter, so this 0 is where the
                        // settings screen starts its blink count on a first visit.
                        frameCounter = 0;

                        try {
                            // These eight title images are the same set that states 3, 5 and 6
                            // reload on their way back to state 2.
                            titleImage = Image.createImage("/title.png");

                            arrowImage = Image.createImage("/arrow.png");
                            startImage = Image.createImage("/start.png");
                            helpImage = Image.createImage("/help.png");
                            exitImage = Image.createImage("/exit.png");
                            aboutImage = Image.createImage("/about.png");
                            star1Image = Image.createImage("/star1.png");
                            star2Image = Image.createImage("/star2.png");
                        } catch (Exception e) {
                            System.out.println("TASK_LOGO Error!" + e);
                        }

                        System.gc();

                        state++;
                    }

                    break;
                case 2: // TASK_LOGO
                    // Bit 4 moves menuIndex down and bit 8 moves it up, each wrapping within 0 to
                    // 3: bit 4 at 0 gives 3, and bit 8 at 3 gives 0.
                    if ((pressedKeys & 4) != 0) {
                        if (menuIndex > 0) {
                            menuIndex--;
                        } else {
                            menuIndex = 3;
                        }
                    }

                    if ((pressedKeys & 8) != 0) {
                        if (menuIndex < 3) {
                            menuIndex++;
                        } else {
                            menuIndex = 0;
                        }
                    }

                    // Bit 0x10 acts on the current item. The four tests are separate ifs, but only
                    // one can match because none of them changes menuIndex.
                    if ((pressedKeys & 0x10) != 0) {
                        // Start frees the title labels but keeps arrowImage and both star images,
                        // which the settings screen also draws. menuIndex stays 0, which puts the
                        // settings cursor on its first row.
                        if (menuIndex == 0) {
                            titleImage = null;
                            startImage = null;
                            helpImage = null;
                            exitImage = null;
                            aboutImage = null;

                            try {
                                optionImage = Image.createImage("/option.png");
                                frameImage = Image.createImage("/frame.png");

                                // Three icons each for the rows that state 3 steps through
                                // selectedPeople, selectedMusic and selectedScene, whose ranges
                                // are 0 to 2.
                                for (int i = 0; i < 3; i++) {
                                    partImages[i] = Image.createImage("/part" + i + ".png");
                                    musicIconImages[i] = Image.createImage("/music" + i + ".png");
                                    sceneImages[i] = Image.createImage("/scene" + i + ".png");
                                }

                                // Two difficulty images, indexed by selectedDifficulty (0 or 1) in
                                // drawScreen.
                                easyImages[0] = Image.createImage("/easy0.png");
                                easyImages[1] = Image.createImage("/easy1.png");
                                songImage = Image.createImage("/song0.png");
                            } catch (Exception e) {
                                System.out.println("TASK_LOGO Error!" + e);
                            }

                            System.gc();

                            state++;
                        }

                        // The page image is loaded outside an inner try, so a failed load jumps to
                        // the outer catch; state is then left at 2 and this frame's drawScreen is
                        // skipped.
                        if (menuIndex == 1) {
                            howImage = Image.createImage("/how.png");

                            // The title images stay loaded while this page shows, which is why
                            // states 7 and 8 can return to state 2 without reloading them.
                            state = 7;
                        }

                        if (menuIndex == 2) {
                            about0Image = Image.createImage("/about0.png");

                            state = 8;
                        }

                        // destroyApp(true) is called first because the MIDP runtime does not call
                        // destroyApp itself after notifyDestroyed.
                        if (menuIndex == 3) {
                            destroyApp(true);
                            notifyDestroyed();
                        }
                    }

                    // Drawn after input, so a move to state 3, 7 or 8 made in this call already
                    // paints the new screen.
                    drawScreen();

                    break;
                case 3: // TASK_SETTING
                    // Blink counter for the settings arrow: it counts 0 to 100 and then restarts
                    // at 0.
                    if (frameCounter < 100) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                    }

                    // On this screen bits 1 and 2 move between six rows, wrapping within 0 to 5,
                    // while bits 8 and 4 change the value on the row. Rows 0 to 3 step
                    // selectedPeople, selectedMusic, selectedScene and selectedDifficulty, row 4
                    // has no action here, and row 5 starts the game.
                    if ((pressedKeys & 1) != 0) {
                        if (menuIndex > 0) {
                            menuIndex--;
                        } else {
                            menuIndex = 5;
                        }
                    }

                    if ((pressedKeys & 2) != 0) {
                        if (menuIndex < 5) {
                            menuIndex++;
                        } else {
                            menuIndex = 0;
                        }
                    }

                    // Bit 8 steps the current row's value up and wraps: the three 0 to 2 values go
                    // from 2 to 0, and the difficulty goes from 1 to 0.
                    if ((pressedKeys & 8) != 0) {
                        if (menuIndex == 0) {
                            selectedPeople++;

                            if (selectedPeople > 2) {
                                selectedPeople = 0;
                            }
                        }

                        if (menuIndex == 1) {
                            selectedMusic++;

                            if (selectedMusic > 2) {
                                selectedMusic = 0;
                            }
                        }

                        if (menuIndex == 2) {
                            selectedScene++;

                            if (selectedScene > 2) {
                                selectedScene = 0;
                            }
                        }

                        if (menuIndex == 3) {
                            selectedDifficulty++;

                            if (selectedDifficulty > 1) {
                                selectedDifficulty = 0;
                            }
                        }
                    }

                    // Bit 4 steps down with the opposite wrap, so selectedMusic 0 becomes 2 and
                    // selectedDifficulty 0 becomes 1.
                    if ((pressedKeys & 4) != 0) {
                        if (menuIndex == 0) {
                            selectedPeople--;

                            if (selectedPeople < 0) {
                                selectedPeople = 2;
                            }
                        }

                        if (menuIndex == 1) {
                            selectedMusic--;

                            if (selectedMusic < 0) {
                                selectedMusic = 2;
                            }
                        }

                        if (menuIndex == 2) {
                            selectedScene--;

                            if (selectedScene < 0) {
                                selectedScene = 2;
                            }
                        }

                        if (menuIndex == 3) {
                            selectedDifficulty--;

                            if (selectedDifficulty < 0) {
                                selectedDifficulty = 1;
                            }
                        }
                    }

                    // Key bit 0x20000 returns to the title: all settings images are dropped and
                    // the title set is reloaded. Zeroing menuIndex here also keeps the 0x10 test
                    // below from starting a game in the same call, since that test needs row 5,
                    // and key is cleared so a screen that tests this bit does not act on it again.
                    if ((key & 0x20000) != 0) {
                        arrowImage = null;
                        star1Image = null;
                        star2Image = null;
                        optionImage = null;
                        frameImage = null;

                        for (int i = 0; i < 3; i++) {
                            partImages[i] = null;
                            musicIconImages[i] = null;
                            sceneImages[i] = null;
                        }

                        easyImages[0] = null;
                        easyImages[1] = null;
                        songImage = null;

                        System.gc();

                        try {
                            titleImage = Image.createImage("/title.png");

                            arrowImage = Image.createImage("/arrow.png");
                            startImage = Image.createImage("/start.png");
                            helpImage = Image.createImage("/help.png");
                            exitImage = Image.createImage("/exit.png");
                            aboutImage = Image.createImage("/about.png");
                            star1Image = Image.createImage("/star1.png");
                            star2Image = Image.createImage("/star2.png");
                        } catch (Exception e) {
                            System.out.println("TASK_LOGO Error!" + e);
                        }

                        System.gc();

                        menuIndex = 0;
                        frameCounter = 0;

                        state = 2;

                        key = 0;
                    }

                    // Bit 0x10 on row 5 frees the settings images, sets musicCount from
                    // selectedMusic and moves to state 4, which loads the game.
                    if ((pressedKeys & 0x10) != 0) {
                        if (menuIndex == 5) {
                            frameCounter = 0;
                            arrowImage = null;
                            star1Image = null;
                            star2Image = null;
                            optionImage = null;
                            frameImage = null;

                            for (int i = 0; i < 3; i++) {
                                partImages[i] = null;
                                musicIconImages[i] = null;
                                sceneImages[i] = null;
                            }

                            easyImages[0] = null;
                            easyImages[1] = null;
                            songImage = null;

                            System.gc();

                            // musicCount is the number of music animation frames state 4 loads and
                            // drawScreen cycles: 5 for choices 0 and 2, 4 for choice 1.
                            // musicAnimImages has 6 slots, so each of these fits.
                            if (selectedMusic == 0) {
                                musicCount = 5;
                            } else if (selectedMusic == 1) {
                                musicCount = 4;
                            } else if (selectedMusic == 2) {
                                musicCount = 5;
                            }

                            state++;

                            menuIndex = 0;
                            // Starting from 0 means the first gameplay frame counts 1, an odd
                            // value, so notes first move on the second gameplay frame.
                            frameCounter = 0;
                        }
                    }

                    // After a switch to state 2 this draws the title; after a switch to state 4 it
                    // draws nothing, since drawScreen has no case for 4.
                    drawScreen();

                    break;
                // Loads every image gameplay draws, with the background picked by selectedScene,
                // the person frames by selectedPeople and the music frames by selectedMusic. A
                // failed load is printed and the rest of this try, including the note table
                // choice, is skipped, but the sound setup and counter resets below still run and
                // state still moves to 5.
                case 4: // TASK_GAMELOAD
                    try {
                        whiteKeyImage = Image.createImage("/white.png");
                        blueKeyImage = Image.createImage("/blue.png");
                        yellowKeyImage = Image.createImage("/yellow.png");
                        whiteKeyUpImage = Image.createImage("/white_key.png");
                        whiteKeyDownImage = Image.createImage("/white_key2.png");
                        blueKeyLeftUpImage = Image.createImage("/blue_key_l.png");
                        blueKeyLeftDownImage = Image.createImage("/blue_key_l2.png");
                        blueKeyRightUpImage = Image.createImage("/blue_key_r.png");
                        blueKeyRightDownImage = Image.createImage("/blue_key_r2.png");
                        yellowKeyUpImage = Image.createImage("/yellow_key.png");
                        yellowKeyDownImage = Image.createImage("/yellow_key2.png");
                        bgImage = Image.createImage("/bg" + selectedScene + ".png");
                        frameLineImage = Image.createImage("/frame1.png");
                        frameBorderImage = Image.createImage("/frame2.png");
                        coolImage = Image.createImage("/cool.png");
                        goodImage = Image.createImage("/good.png");
                        missImage = Image.createImage("/miss.png");
                        barWhiteImage = Image.createImage("/bar_white.png");
                        barBlueImage = Image.createImage("/bar_blue.png");
                        barYellowImage = Image.createImage("/bar_yellow.png");

                        // File names join the choice and the frame index: selectedPeople 1 loads
                        // people1_0.png through people1_4.png for the five frames of peopleCount.
                        for (int i = 0; i < peopleCount; i++) {
                            peopleImages[i] = Image.createImage("/people" + selectedPeople + "_" + i + ".png");
                        }

                        // musicCount was set when the game was started from settings; a replay
                        // from the result screen reuses it together with the unchanged
                        // selectedMusic.
                        for (int i = 0; i < musicCount; i++) {
                            musicAnimImages[i] = Image.createImage("/music" + selectedMusic + "_" + i + ".png");
                        }

                        // Gameplay digits 0.png to 9.png, drawn by drawCombo; the result screen
                        // replaces them with 00.png to 09.png.
                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = Image.createImage("/" + i + ".png");
                        }

                        for (int i = 0; i < 2; i++) {
                            shineImages[i] = Image.createImage("/shine" + i + ".png");
                        }

                        comboImage = Image.createImage("/combo.png");

                        // Difficulty 1 reads 240 pairs from hardNoteData, otherwise 115 pairs from
                        // easyNoteData. noteCount bounds spawnNotes, which reads noteData at index
                        // * 2 and index * 2 + 1.
                        if (selectedDifficulty == 1) {
                            noteCount = 240;

                            noteData = hardNoteData;
                        } else {
                            noteCount = 115;

                            noteData = easyNoteData;
                        }
                    } catch (Exception e) {
                        System.out.println("TASK_GAMELOAD Error!" + e);
                    }

                    try {
                        // The MIDI resource is named without a leading slash, so it resolves
                        // against this class's package. This object is registered for player
                        // events, and prefetch is done here so the first gameplay frame only needs
                        // start; the stream is closed after prefetch.
                        musicStream = this.getClass().getResourceAsStream("0.mid");
                        player = Manager.createPlayer(musicStream, "audio/midi");
                        player.addPlayerListener(this);
                        player.deallocate();
                        player.prefetch();
                        musicStream.close();
                        System.gc();
                    } catch (Exception e) {
                        System.out.println("Sound BG!" + e);
                    }

                    // soundStarted false makes the next gameplay frame start the music and stamp
                    // startTime. The rest resets the note list and the game's counters;
                    // activeNotes is a fresh array of 100 ints, room for 33 whole triples.
                    soundStarted = false;
                    activeNotes = new int[100];
                    nextNoteIndex = 0;
                    activeNoteCount = 0;
                    maxCombo = 0;
                    coolTimer = 0;
                    goodTimer = 0;
                    missTimer = 0;
                    judgeEffect = 0;
                    musicFrame = 0;
                    combo = 0;
                    coolCount = 0;
                    goodCount = 0;
                    missCount = 0;
                    score = 0;

                    state++;

                    break;
                case 5: // TASK_GAMEPLAY
                    // The first gameplay frame starts playback and sets startTime, the base that
                    // spawnNotes measures from, so note timing begins with the music.
                    if (soundStarted == false) {
                        try {
                            player.start();
                        } catch (Exception e) {
                            System.out.println("Sound Play!" + e);
                        }

                        startTime = System.currentTimeMillis();

                        soundStarted = true;
                    }

                    // Drawing comes before the note updates, so each frame shows notes and judge
                    // timers as the previous frame left them.
                    drawScreen();

                    // Key bit 0x20000 stops and closes the player, drops the gameplay images,
                    // reloads the title set and sets state 2. The rest of this case still runs for
                    // this call, but state 4 rebuilds the note list and counters before any new
                    // game.
                    if ((key & 0x20000) != 0) {
                        key = 0;

                        try {
                            player.stop();
                            player.deallocate();
                            player.close();

                            player = null;
                        } catch (Exception e) {
                            System.out.println("Sound Stop!" + e);
                        }

                        whiteKeyImage = null;
                        blueKeyImage = null;
                        yellowKeyImage = null;
                        whiteKeyUpImage = null;
                        whiteKeyDownImage = null;
                        blueKeyLeftUpImage = null;
                        blueKeyLeftDownImage = null;
                        blueKeyRightUpImage = null;
                        blueKeyRightDownImage = null;
                        yellowKeyUpImage = null;
                        yellowKeyDownImage = null;
                        bgImage = null;
                        frameLineImage = null;
                        frameBorderImage = null;
                        barWhiteImage = null;
                        barBlueImage = null;
                        barYellowImage = null;
                        maxImage = null;
                        coolImage = null;
                        goodImage = null;
                        missImage = null;
                        comboImage = null;


                        for (int i = 0; i < peopleCount; i++) {
                            peopleImages[i] = null;
                        }

                        for (int i = 0; i < musicCount; i++) {
                            musicAnimImages[i] = null;
                        }

                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = null;
                        }

                        for (int i = 0; i < 2; i++) {
                            shineImages[i] = null;
                        }

                        System.gc();

                        state = 2;

                        try {
                            titleImage = Image.createImage("/title.png");

                            arrowImage = Image.createImage("/arrow.png");
                            startImage = Image.createImage("/start.png");
                            helpImage = Image.createImage("/help.png");
                            exitImage = Image.createImage("/exit.png");
                            aboutImage = Image.createImage("/about.png");
                            star1Image = Image.createImage("/star1.png");
                            star2Image = Image.createImage("/star2.png");
                        } catch (Exception e) {
                            System.out.println("TASK_LOGO Error!" + e);
                        }

                        coolTimer = 0;
                        goodTimer = 0;
                        missTimer = 0;
                        judgeEffect = 0;
                    }

                    // Counts 1 to 1000 and wraps to 1, not 0: 1000 is even and 1 is odd, so the
                    // even-frame rule below keeps alternating across the wrap, where a wrap to 0
                    // would give two even counts in a row.
                    if (frameCounter < 1000) {
                        frameCounter++;
                    } else {
                        frameCounter = 1;
                    }

                    // Order per frame is spawn, then move on even counts, then judge. A note
                    // spawned at y -4 reaches 140, the cool position, after 36 moves, about 72
                    // frames later.
                    spawnNotes();

                    if (frameCounter % 2 == 0) {
                        moveNotes();
                    }

                    checkHits();

                    // Each judge timer runs from 1, set by checkHits, up to 7 and then drops to 0.
                    // A judgment in frame N leaves the timer at 2 after this step, so drawScreen,
                    // which shows it at 2 or more, shows it in frames N+1 to N+5; in frame N+5 it
                    // goes from 6 to 7 and is reset at once.
                    if ((coolTimer >= 1) && (coolTimer < 7)) {
                        coolTimer++;
                    }

                    if (coolTimer >= 7) {
                        coolTimer = 0;
                    }

                    if ((goodTimer >= 1) && (goodTimer < 7)) {
                        goodTimer++;
                    }

                    if (goodTimer >= 7) {
                        goodTimer = 0;
                    }

                    if ((missTimer >= 1) && (missTimer < 7)) {
                        missTimer++;
                    }

                    if (missTimer >= 7) {
                        missTimer = 0;
                    }

                    // When musicEnded is set the game ends: the player is closed, gameplay images
                    // are freed, the result images are loaded and the flag is cleared so this
                    // block runs once. coolImage, goodImage and missImage stay loaded because the
                    // result screen draws them.
                    if (musicEnded) {
                        try {
                            player.stop();
                            player.deallocate();
                            player.close();

                            player = null;
                        } catch (Exception e) {
                            System.out.println("Sound Stop!" + e);
                        }

                        whiteKeyImage = null;
                        blueKeyImage = null;
                        yellowKeyImage = null;
                        whiteKeyUpImage = null;
                        whiteKeyDownImage = null;
                        blueKeyLeftUpImage = null;
                        blueKeyLeftDownImage = null;
                        blueKeyRightUpImage = null;
                        blueKeyRightDownImage = null;
                        yellowKeyUpImage = null;
                        yellowKeyDownImage = null;
                        bgImage = null;
                        frameLineImage = null;
                        frameBorderImage = null;
                        barWhiteImage = null;
                        barBlueImage = null;
                        barYellowImage = null;

                        for (int i = 0; i < peopleCount; i++) {
                            peopleImages[i] = null;
                        }

                        for (int i = 0; i < musicCount; i++) {
                            musicAnimImages[i] = null;
                        }

                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = null;
                        }

                        for (int i = 0; i < 2; i++) {
                            shineImages[i] = null;
                        }

                        comboImage = null;

                        System.gc();

                        cartoonImage = Image.createImage("/cartoon.png");
                        maxImage = Image.createImage("/max.png");
                        againImage = Image.createImage("/again.png");
                        scoreImage = Image.createImage("/score.png");
                        arrowImage = Image.createImage("/arrow.png");
                        exitImage = Image.createImage("/exit2.png");

                        // Result digits come from 00.png to 09.png, a separate set from the
                        // gameplay digits, and drawScore indexes them by digit value.
                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = Image.createImage("/0" + i + ".png");
                        }

                        musicEnded = false;

                        // frameCounter is not reset here. State 6 counts it up only while it is
                        // below 100 and otherwise sets it to 0, so a leftover gameplay count of
                        // 100 or more restarts at 0 on the first result frame.
                        state++;
                    }

                    break;
                case 6: // TASK_RESULT
                    if (frameCounter < 100) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                    }

                    // Either bit 4 or bit 8 flips menuIndex between 0 and 1, the two result
                    // choices.
                    if (((pressedKeys & 4) != 0) || ((pressedKeys & 8) != 0)) {
                        if (menuIndex == 0) {
                            menuIndex = 1;
                        } else {
                            menuIndex = 0;
                        }
                    }

                    // Bit 0x10 frees the result images, including the judge images kept from
                    // gameplay, then replays for menuIndex 0 or returns to the title for 1.
                    if ((pressedKeys & 0x10) != 0) {
                        maxImage = null;
                        coolImage = null;
                        goodImage = null;
                        missImage = null;
                        cartoonImage = null;
                        againImage = null;
                        exitImage = null;
                        arrowImage = null;

                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = null;
                        }

                        System.gc();

                        // A replay goes to state 4 with the same selections and musicCount; state
                        // 4 reloads every gameplay image and resets all the counters.
                        if (menuIndex == 0) {
                            state = 4;
                        } else {
                            state = 2;

                            try {
                                titleImage = Image.createImage("/title.png");

                                arrowImage = Image.createImage("/arrow.png");
                                startImage = Image.createImage("/start.png");
                                helpImage = Image.createImage("/help.png");
                                exitImage = Image.createImage("/exit.png");
                                aboutImage = Image.createImage("/about.png");
                                star1Image = Image.createImage("/star1.png");
                                star2Image = Image.createImage("/star2.png");
                            } catch (Exception e) {
                                System.out.println("TASK_LOGO Error!" + e);
                            }
                        }

                        menuIndex = 0;
                        frameCounter = 0;
                    }

                    drawScreen();

                    break;
                case 7: // TASK_HOW
                    // Bit 0x10 or key bit 0x20000 closes the page. Only the page image is freed,
                    // since the title set was kept while the page was open.
                    if (((pressedKeys & 0x10) != 0) || ((key & 0x20000) != 0)) {
                        howImage = null;

                        System.gc();

                        state = 2;

                        key = 0;
                    }

                    drawScreen();

                    break;
                case 8: // TASK_ABOUT
                    // Same exit as the help page, for the about image.
                    if (((pressedKeys & 0x10) != 0) || ((key & 0x20000) != 0)) {
                        about0Image = null;

                        System.gc();

                        state = 2;

                        key = 0;
                    }

                    drawScreen();

                    break;
            }
        } catch (Exception e) {
            System.out.println("Game_Synch Erroe!" + e);
        }

        return 0;
    }

    /**
     * Paints the back buffer for the current state; states 0 and 4 have no case and draw nothing.
     * Every draw uses anchor 20, Graphics.TOP | Graphics.LEFT, so all coordinates are top-left
     * corners. Any exception, such as the NullPointerException MIDP throws for a null image, is
     * printed and ends that frame's drawing at that point.
     */
    private void drawScreen() {
        try {
            switch (state) {
                case 1: // TASK_MakeLogo
                    backGraphics.setColor(255, 255, 255);
                    backGraphics.fillRect(0, 0, 176, 176);

                    // Logos show while frameCounter is 0 to 29; at 30 only the white fill is
                    // drawn.
                    if (frameCounter < 30) {
                        backGraphics.drawImage(splashImage1, 28, 44, 20);
                        backGraphics.drawImage(splashImage2, 33, 110, 20);
                    }
                    break;
                case 2: // TASK_LOGO
                    backGraphics.setColor(255, 255, 255);

                    backGraphics.fillRect(0, 0, 176, 176);

                    backGraphics.drawImage(titleImage, 0, 0, 20);
                    backGraphics.drawImage(star1Image, 64, 119, 20);
                    backGraphics.drawImage(star2Image, 109, 119, 20);

                    // One label, chosen by menuIndex, is drawn at the same spot between the two
                    // stars, so moving through the menu swaps the label in place.
                    if (menuIndex == 0) {
                        backGraphics.drawImage(startImage, 74, 116, 20);
                    } else if (menuIndex == 1) {
                        backGraphics.drawImage(helpImage, 74, 116, 20);
                    } else if (menuIndex == 2) {
                        backGraphics.drawImage(aboutImage, 74, 116, 20);
                    } else if (menuIndex == 3) {
                        backGraphics.drawImage(exitImage, 74, 116, 20);
                    }

                    break;
                case 3: // TASK_SETTING
                    backGraphics.drawImage(optionImage, 0, 0, 20);

                    // The row with focus shows all three choices plus the frame image around the
                    // chosen one, at x = 55 + choice * 39, that is 55, 94 or 133, three pixels
                    // left of the icons at 58, 97 and 136. A row without focus shows only its
                    // chosen icon at x 58.
                    if (menuIndex == 0) {
                        backGraphics.drawImage(partImages[0], 58, 5, 20);
                        backGraphics.drawImage(partImages[1], 97, 5, 20);
                        backGraphics.drawImage(partImages[2], 136, 5, 20);
                        backGraphics.drawImage(frameImage, 55 + selectedPeople * 39, 3, 20);
                    } else {
                        backGraphics.drawImage(partImages[selectedPeople], 58, 5, 20);
                    }

                    if (menuIndex == 1) {
                        backGraphics.drawImage(musicIconImages[0], 58, 38, 20);
                        backGraphics.drawImage(musicIconImages[1], 97, 38, 20);
                        backGraphics.drawImage(musicIconImages[2], 136, 38, 20);
                        backGraphics.drawImage(frameImage, 55 + selectedMusic * 39, 36, 20);
                    } else {
                        backGraphics.drawImage(musicIconImages[selectedMusic], 58, 38, 20);
                    }

                    if (menuIndex == 2) {
                        backGraphics.drawImage(sceneImages[0], 58, 72, 20);
                        backGraphics.drawImage(sceneImages[1], 97, 72, 20);
                        backGraphics.drawImage(sceneImages[2], 136, 72, 20);
                        backGraphics.drawImage(frameImage, 55 + selectedScene * 39, 70, 20);
                    } else {
                        backGraphics.drawImage(sceneImages[selectedScene], 58, 72, 20);
                    }

                    // The difficulty image is always drawn; the star images mark it only while row
                    // 3 has focus.
                    backGraphics.drawImage(easyImages[selectedDifficulty], 59, 108, 20);

                    if (menuIndex == 3) {
                        backGraphics.drawImage(star1Image, 51, 110, 20);
                        backGraphics.drawImage(star2Image, 87, 110, 20);
                    }

                    backGraphics.drawImage(songImage, 59, 141, 20);

                    // The arrow shows when frameCounter % 10 is 6 to 9, four frames in every ten.
                    // Rows 0 to 4 sit 32 pixels apart from y 12, so row 4 is at y 140; row 5 has
                    // its own spot at (115, 159).
                    if ((frameCounter % 10) > 5) {
                        if (menuIndex <= 4) {
                            backGraphics.drawImage(arrowImage, 3, 12 + menuIndex * 32, 20);
                        } else {
                            backGraphics.drawImage(arrowImage, 115, 159, 20);
                        }
                    }

                    break;
                case 5: // TASK_GAMEPLAY
                    backGraphics.setColor(0, 0, 0);

                    backGraphics.fillRect(0, 0, 176, 176);

                    // A lane bar lights while its bit is set in pressedKeys or heldKeys. Bits
                    // 0x100, 0x80, 0x200, 0x400 and 0x800 are lanes 1 to 5, the same mapping
                    // checkHits uses.
                    if (((pressedKeys & 0x100) != 0) || ((heldKeys & 0x100) != 0)) {
                        backGraphics.drawImage(barWhiteImage, 2, 71, 20);
                    }

                    if (((pressedKeys & 0x80) != 0) || ((heldKeys & 0x80) != 0)) {
                        backGraphics.drawImage(barBlueImage, 22, 71, 20);
                    }

                    if (((pressedKeys & 0x400) != 0) || ((heldKeys & 0x400) != 0)) {
                        backGraphics.drawImage(barBlueImage, 60, 71, 20);
                    }

                    if (((pressedKeys & 0x200) != 0) || ((heldKeys & 0x200) != 0)) {
                        backGraphics.drawImage(barYellowImage, 36, 71, 20);
                    }

                    if (((pressedKeys & 0x800) != 0) || ((heldKeys & 0x800) != 0)) {
                        backGraphics.drawImage(barWhiteImage, 74, 71, 20);
                    }

                    // Notes are drawn by lane at their y, skipping y of 0 or less, so a note
                    // spawned at -4 first shows at y 4 after two moves. Lanes 1 and 5 share the
                    // white note image, lanes 2 and 4 the blue one.
                    for (int i = 0; i < activeNoteCount; i++) {
                        if (activeNotes[i * 3 + 2] > 0) {
                            switch (activeNotes[i * 3]) {
                                case 1:
                                    backGraphics.drawImage(whiteKeyImage, 3, activeNotes[i * 3 + 2], 20);
                                    break;
                                case 2:
                                    backGraphics.drawImage(blueKeyImage, 22, activeNotes[i * 3 + 2], 20);
                                    break;
                                case 3:
                                    backGraphics.drawImage(yellowKeyImage, 37, activeNotes[i * 3 + 2], 20);
                                    break;
                                case 4:
                                    backGraphics.drawImage(blueKeyImage, 60, activeNotes[i * 3 + 2], 20);
                                    break;
                                case 5:
                                    backGraphics.drawImage(whiteKeyImage, 75, activeNotes[i * 3 + 2], 20);
                                    break;
                            }
                        }
                    }

                    // Key images at y 143 are drawn after the notes, so notes pass under the key
                    // row. Each key shows its down image while its bit is set in either mask.
                    if (((pressedKeys & 0x100) == 0) && ((heldKeys & 0x100) == 0)) {
                        backGraphics.drawImage(whiteKeyUpImage, 2, 143, 20);
                    } else {
                        backGraphics.drawImage(whiteKeyDownImage, 2, 143, 20);
                    }

                    if (((pressedKeys & 0x80) == 0) && ((heldKeys & 0x80) == 0)) {
                        backGraphics.drawImage(blueKeyLeftUpImage, 22, 143, 20);
                    } else {
                        backGraphics.drawImage(blueKeyLeftDownImage, 22, 143, 20);
                    }

                    if (((pressedKeys & 0x400) == 0) && ((heldKeys & 0x400) == 0)) {
                        backGraphics.drawImage(blueKeyRightUpImage, 48, 143, 20);
                    } else {
                        backGraphics.drawImage(blueKeyRightDownImage, 48, 143, 20);
                    }

                    if (((pressedKeys & 0x200) == 0) && ((heldKeys & 0x200) == 0)) {
                        backGraphics.drawImage(yellowKeyUpImage, 36, 143, 20);
                    } else {
                        backGraphics.drawImage(yellowKeyDownImage, 36, 143, 20);
                    }

                    if (((pressedKeys & 0x800) == 0) && ((heldKeys & 0x800) == 0)) {
                        backGraphics.drawImage(whiteKeyUpImage, 74, 143, 20);
                    } else {
                        backGraphics.drawImage(whiteKeyDownImage, 74, 143, 20);
                    }

                    // Judge text shows while its timer is 2 or more; the timer steps are in
                    // updateState's gameplay case.
                    if (coolTimer >= 2) {
                        backGraphics.drawImage(coolImage, 19, 80, 20);
                    }

                    if (goodTimer >= 2) {
                        backGraphics.drawImage(goodImage, 19, 80, 20);
                    }

                    if (missTimer >= 2) {
                        backGraphics.drawImage(missImage, 24, 80, 20);
                    }

                    drawCombo();

                    // The right side from x 96 holds the scene background and the person and music
                    // animations, whose offsets depend on selectedMusic.
                    backGraphics.drawImage(bgImage, 96, 0, 20);

                    if (selectedMusic == 0) {
                        backGraphics.drawImage(peopleImages[peopleFrame], 106, 60, 20);
                        backGraphics.drawImage(musicAnimImages[musicFrame], 106, 94, 20);
                    } else if (selectedMusic == 1) {
                        backGraphics.drawImage(peopleImages[peopleFrame], 106, 60, 20);
                        backGraphics.drawImage(musicAnimImages[musicFrame], 103, 94, 20);
                    } else if (selectedMusic == 2) {
                        backGraphics.drawImage(peopleImages[peopleFrame], 112, 60, 20);
                        backGraphics.drawImage(musicAnimImages[musicFrame], 98, 71, 20);
                    }

                    // Animations step on every third frame count. peopleFrame cycles 0 to
                    // peopleCount - 1 and musicFrame 0 to musicCount - 1, so with musicCount 4 the
                    // music frames run 0, 1, 2, 3, 0.
                    if ((frameCounter % 3) == 0) {
                        if (peopleFrame < (peopleCount - 1)) {
                            peopleFrame++;
                        } else {
                            peopleFrame = 0;
                        }

                        if (musicFrame < (musicCount - 1)) {
                            musicFrame++;
                        } else {
                            musicFrame = 0;
                        }
                    }

                    // Twenty-two tiles, 8 pixels apart from y 0 to 168, draw one column at x 0 and
                    // another at x 94 on each side of the lanes.
                    for (int i = 0; i < 22; i++) {
                        backGraphics.drawImage(frameLineImage, 0, i * 8, 20);
                        backGraphics.drawImage(frameLineImage, 94, i * 8, 20);
                    }

                    backGraphics.drawImage(frameBorderImage, 2, 141, 20);

                    // judgeEffect holds the lane, 1 to 5, of the last hit and picks where the
                    // shine goes. Each frame draws shineImages[judgeEffectFrame] and then steps
                    // it, so frames 0 and 1 are shown on two draws and the effect then clears
                    // itself.
                    if (judgeEffect > 0) {
                        switch (judgeEffect) {
                            case 1:
                                backGraphics.drawImage(shineImages[judgeEffectFrame], 0, 131, 20);
                                break;
                            case 2:
                                backGraphics.drawImage(shineImages[judgeEffectFrame], 17, 131, 20);
                                break;
                            case 3:
                                backGraphics.drawImage(shineImages[judgeEffectFrame], 36, 131, 20);
                                break;
                            case 4:
                                backGraphics.drawImage(shineImages[judgeEffectFrame], 55, 131, 20);
                                break;
                            case 5:
                                backGraphics.drawImage(shineImages[judgeEffectFrame], 72, 131, 20);
                                break;
                        }

                        judgeEffectFrame++;

                        if (judgeEffectFrame == 2) {
                            judgeEffect = 0;
                            judgeEffectFrame = 0;
                        }
                    }

                    break;
                case 6: // TASK_RESULT
                    backGraphics.setColor(0, 0, 0);
                    backGraphics.fillRect(0, 0, 176, 176);

                    // Label rows match the digit rows in drawScore: cool at y 10, good 35, miss
                    // 60, max 85 and score 110.
                    backGraphics.drawImage(maxImage, 20, 85, 20);
                    backGraphics.drawImage(coolImage, 10, 10, 20);
                    backGraphics.drawImage(goodImage, 9, 35, 20);
                    backGraphics.drawImage(missImage, 20, 60, 20);
                    backGraphics.drawImage(scoreImage, 45, 110, 20);
                    backGraphics.drawImage(cartoonImage, 0, 140, 20);
                    backGraphics.drawImage(againImage, 60, 160, 20);
                    backGraphics.drawImage(exitImage, 140, 160, 20);

                    // The arrow blinks when frameCounter % 10 is 6 to 9 and sits at x 45 for
                    // menuIndex 0 or x 125 for 1.
                    if ((frameCounter % 10) > 5) {
                        backGraphics.drawImage(arrowImage, 45 + menuIndex * 80, 160, 20);
                    }

                    drawScore();
                    break;
                case 7: // TASK_HOW
                    backGraphics.drawImage(howImage, 0, 0, 20);

                    break;
                case 8: // TASK_ABOUT
                    backGraphics.drawImage(about0Image, 0, 0, 20);

                    break;
            }
        } catch (Exception e) {
            System.out.println("Draw_Game Error!" + e);
        }
    }

    /**
     * Called once per gameplay frame from updateState, after drawing and before moveNotes; it
     * appends to the active list at index activeNoteCount.
     */
    private void spawnNotes() {
        // Each call spawns at most one note. Because startTime moves on to the due time after a
        // spawn, the second value of each noteData pair is a delay after the previous note is
        // due, not an absolute time. Two notes that are due in the same frame therefore come out
        // one frame apart, and a late note does not delay the notes after it.
        int elapsed = (int) (System.currentTimeMillis() - startTime);

        // Worked example from the easy table: the first pair (3, 0) spawns on the first frame,
        // since elapsed is at least 0, and leaves startTime unchanged. The next pair (3, 1900)
        // spawns once elapsed reaches 1900 and moves startTime 1900 ms on, so the third pair (3,
        // 1900) spawns 3800 ms after the start.
        if (nextNoteIndex < noteCount &&
                elapsed >= noteData[nextNoteIndex * 2 + 1]) {
            activeNotes[activeNoteCount * 3] = noteData[nextNoteIndex * 2];
            activeNotes[activeNoteCount * 3 + 1] = noteData[nextNoteIndex * 2 + 1];
            // New notes start at y -4, so with 4-pixel moves every y they take is a multiple of 4,
            // which is what lets checkHits test exact values such as 132, 136 and 140.
            activeNotes[activeNoteCount * 3 + 2] = -4;

            startTime += noteData[nextNoteIndex * 2 + 1];

            nextNoteIndex++;
            activeNoteCount++;
        }
    }

    /**
     * Moves every listed note 4 pixels down. updateState calls it only on even frame counts, so
     * note speed is tied to frames rather than time.
     */
    private void moveNotes() {
        for (int i = 0; i < activeNoteCount; i++) {
            activeNotes[i * 3 + 2] += 4;
        }
    }

    /**
     * This judges notes by their y position against the lane key pressed this frame. Judging sets
     * one of coolTimer, goodTimer or missTimer to 1, clears the other two, and updates combo, the
     * counts and the score. Each judged note is taken off the list at once.
     */
    private void checkHits() {
        for (int i = 0; i < activeNoteCount; i++) {
            // Snapshot of the judged total; the test at the end of the loop compares against it to
            // tell whether this pass judged the note at i.
            int judged = coolCount + goodCount + missCount;

            // Good window: y 132 or 136. Since each y lasts two frames, the good window is four
            // frames and the cool window at 140 two. Only pressedKeys is tested, so a key already
            // held from before does not score.
            if ((activeNotes[i * 3 + 2] == 136) || (activeNotes[i * 3 + 2] == 132)) {
                switch (activeNotes[i * 3]) {
                    case 1:
                        if ((pressedKeys & 0x100) != 0) {
                            goodTimer = 1;
                            coolTimer = 0;
                            missTimer = 0;
                            judgeEffect = 1;
                            combo++;
                            goodCount++;
                            // The bonus grows for every 20 in the combo, counted after the
                            // increment: combo 19 adds 100, combo 20 adds 150, combo 40 adds 200.
                            score += (100 + (combo / 20) * 50);
                        }
                        break;
                    case 2:
                        if ((pressedKeys & 0x80) != 0) {
                            goodTimer = 1;
                            coolTimer = 0;
                            missTimer = 0;
                            judgeEffect = 2;
                            combo++;
                            goodCount++;
                            score += (100 + (combo / 20) * 50);
                        }
                        break;
                    case 3:
                        if ((pressedKeys & 0x200) != 0) {
                            goodTimer = 1;
                            coolTimer = 0;
                            missTimer = 0;
                            judgeEffect = 3;
                            combo++;
                            goodCount++;
                            score += (100 + (combo / 20) * 50);
                        }
                        break;
                    case 4:
                        if ((pressedKeys & 0x400) != 0) {
                            goodTimer = 1;
                            coolTimer = 0;
                            missTimer = 0;
                            judgeEffect = 4;
                            combo++;
                            goodCount++;
                            score += (100 + (combo / 20) * 50);
                        }
                        break;
                    case 5:
                        if ((pressedKeys & 0x800) != 0) {
                            goodTimer = 1;
                            coolTimer = 0;
                            missTimer = 0;
                            judgeEffect = 5;
                            combo++;
                            goodCount++;
                            score += (100 + (combo / 20) * 50);
                        }
                        break;
                }
            }

            // Cool window: exactly y 140, reached after 36 moves from -4, with the same lane bits
            // as the good test above.
            if (activeNotes[i * 3 + 2] == 140) {
                switch (activeNotes[i * 3]) {
                    case 1:
                        if ((pressedKeys & 0x100) != 0) {
                            coolTimer = 1;
                            goodTimer = 0;
                            missTimer = 0;
                            judgeEffect = 1;
                            combo++;
                            coolCount++;
                            // Cool pays twice the good rate: combo 5 adds 200, combo 20 adds 300.
                            score += (200 + (combo / 20) * 100);
                        }
                        break;
                    case 2:
                        if ((pressedKeys & 0x80) != 0) {
                            coolTimer = 1;
                            goodTimer = 0;
                            missTimer = 0;
                            judgeEffect = 2;
                            combo++;
                            coolCount++;
                            score += (200 + (combo / 20) * 100);
                        }
                        break;
                    case 3:
                        if ((pressedKeys & 0x200) != 0) {
                            coolTimer = 1;
                            goodTimer = 0;
                            missTimer = 0;
                            judgeEffect = 3;
                            combo++;
                            coolCount++;
                            score += (200 + (combo / 20) * 100);
                        }
                        break;
                    case 4:
                        if ((pressedKeys & 0x400) != 0) {
                            coolTimer = 1;
                            goodTimer = 0;
                            missTimer = 0;
                            judgeEffect = 4;
                            combo++;
                            coolCount++;
                            score += (200 + (combo / 20) * 100);
                        }
                        break;
                    case 5:
                        if ((pressedKeys & 0x800) != 0) {
                            coolTimer = 1;
                            goodTimer = 0;
                            missTimer = 0;
                            judgeEffect = 5;
                            combo++;
                            coolCount++;
                            score += (200 + (combo / 20) * 100);
                        }
                        break;
                }
            }

            // maxCombo keeps the highest combo reached, which the result screen prints.
            if (combo > maxCombo) {
                maxCombo = combo;
            }

            // A note at y 144 or more counts as a miss. This test runs every frame while the note
            // stays on the list, so it relies on removeNote taking the note off in the same call.
            if (activeNotes[i * 3 + 2] >= 144) {
                missTimer = 1;
                coolTimer = 0;
                goodTimer = 0;

                // Each miss takes 100 off the score, but not below 0: 250 becomes 150, while 100
                // or 60 becomes 0.
                if ((score - 100) > 0) {
                    score -= 100;
                } else {
                    score = 0;
                }

                // A miss ends the combo, so the next hit's bonus starts again from combo 1.
                combo = 0;
                missCount++;
            }

            // A count that went up means this note was judged. It is removed, and the note that
            // moves into its slot is checked next.
            if ((coolCount + goodCount + missCount) != judged) {
                removeNote(i);
                i--;
            }
        }
    }

    /**
     * This shifts the triples (lane, delay, y) after the given index down by one slot to drop the
     * note at that index. It must only be called with an index below activeNoteCount.
     */
    private void removeNote(int index) {
        // Example with notes A, B and C and index 0: B moves to slot 0, C to slot 1 and the count
        // drops to 2. C's old triple stays in the array, but it lies past activeNoteCount, where
        // no loop reads.
        for (int i = index + 1; i < activeNoteCount; i++) {
            activeNotes[(i - 1) * 3] = activeNotes[i * 3];
            activeNotes[(i - 1) * 3 + 1] = activeNotes[i * 3 + 1];
            activeNotes[(i - 1) * 3 + 2] = activeNotes[i * 3 + 2];
        }

        activeNoteCount--;
    }

    /**
     * Draws the combo label and digits once combo is above 1, taking the digits from combo - 1.
     * Traced: combo 5 draws 4, combo 37 draws 3 and 6, combo 150 draws 1, 4 and 9. Up to 10 one
     * digit is drawn at x 40, up to 100 two digits at x 30 and 50, and above 100 three digits at x
     * 20, 40 and 60.
     */
    private void drawCombo() {
        if (combo > 1) {
            backGraphics.drawImage(comboImage, 31, 14, 20);

            if (combo <= 10) {
                backGraphics.drawImage(digitImages[combo - 1], 40, 30, 20);
            } else if (combo <= 100) {
                backGraphics.drawImage(digitImages[(combo - 1) / 10], 30, 30, 20);
                backGraphics.drawImage(digitImages[(combo - 1) % 10], 50, 30, 20);
            } else {
                backGraphics.drawImage(digitImages[(combo - 1) / 100], 20, 30, 20);
                backGraphics.drawImage(digitImages[((combo - 1) % 100) / 10], 40, 30, 20);
                backGraphics.drawImage(digitImages[(((combo - 1) % 100) % 10)], 60, 30, 20);
            }
        }
    }

    /**
     * Prints maxCombo and the cool, good, miss and score totals right-aligned: the last digit goes
     * at x 150 and each higher digit 9 pixels further left, peeled off with % 10 and / 10. For
     * example score 1250 draws 0 at 150, 5 at 141, 2 at 132 and 1 at 123.
     */
    private void drawScore() {
        int maxComboDigits = 0;
        int rest = maxCombo;

        // The max combo block has no single-digit branch, but below 10 the loop is skipped and the
        // line after it gives the same single digit at 150. For maxCombo 47 the loop draws 7 at
        // 150 and leaves 4, which is then drawn at 141.
        while (rest >= 10) {
            backGraphics.drawImage(digitImages[rest % 10], 150 - (maxComboDigits * 9), 85, 20);

            rest = rest / 10;

            maxComboDigits++;
        }

        backGraphics.drawImage(digitImages[rest % 10], 150 - (maxComboDigits * 9), 85, 20);

        int coolDigits = 0;
        rest = coolCount;

        // A single digit skips the loop and is drawn at x 150 straight from its value.
        if (rest >= 10) {
            while (rest >= 10) {
                backGraphics.drawImage(digitImages[rest % 10], 150 - (coolDigits * 9), 10, 20);

                rest = rest / 10;

                coolDigits++;
            }

            backGraphics.drawImage(digitImages[rest % 10], 150 - (coolDigits * 9), 10, 20);
        } else {
            backGraphics.drawImage(digitImages[rest], 150, 10, 20);
        }

        int goodDigits = 0;
        rest = goodCount;

        if (rest >= 10) {
            while (rest >= 10) {
                backGraphics.drawImage(digitImages[rest % 10], 150 - (goodDigits * 9), 35, 20);

                rest = rest / 10;

                goodDigits++;
            }

            backGraphics.drawImage(digitImages[rest % 10], 150 - (goodDigits * 9), 35, 20);
        } else {
            backGraphics.drawImage(digitImages[rest], 150, 35, 20);
        }


        int missDigits = 0;
        rest = missCount;

        if (rest >= 10) {
            while (rest >= 10) {
                backGraphics.drawImage(digitImages[rest % 10], 150 - (missDigits * 9), 60, 20);

                rest = rest / 10;

                missDigits++;
            }

            backGraphics.drawImage(digitImages[rest % 10], 150 - (missDigits * 9), 60, 20);
        } else {
            backGraphics.drawImage(digitImages[rest], 150, 60, 20);
        }

        int scoreDigits = 0;
        rest = score;

        if (rest >= 10) {
            while (rest >= 10) {
                backGraphics.drawImage(digitImages[rest % 10], 150 - (scoreDigits * 9), 110, 20);

                rest = rest / 10;

                scoreDigits++;
            }

            backGraphics.drawImage(digitImages[rest % 10], 150 - (scoreDigits * 9), 110, 20);
        } else {
            backGraphics.drawImage(digitImages[rest], 150, 110, 20);
        }
    }

    private static int noteSpeed = 100;
    private static Image splashImage1;
    private static Image splashImage2;
    private static Image titleImage;
    private static Image startImage;
    private static Image helpImage;
    private static Image exitImage;
    private static Image aboutImage;
    private static Image star1Image;
    private static Image star2Image;
    private static Image howImage;
    private static Image about0Image;
    private static Image optionImage;
    private static Image frameImage;
    /**
     * Settings icon rows, loaded on entering settings and indexed by the three 0 to 2 selections.
     */
    private static Image[] partImages = new Image[3];
    private static Image[] musicIconImages = new Image[3];
    private static Image[] sceneImages = new Image[3];
    private static Image[] easyImages = new Image[2];
    private static Image songImage;
    private static Image arrowImage;
    private static Image whiteKeyImage;
    private static Image blueKeyImage;
    private static Image yellowKeyImage;
    private static Image whiteKeyUpImage;
    private static Image whiteKeyDownImage;
    private static Image blueKeyLeftUpImage;
    private static Image blueKeyLeftDownImage;
    private static Image blueKeyRightUpImage;
    private static Image blueKeyRightDownImage;
    private static Image yellowKeyUpImage;
    private static Image yellowKeyDownImage;
    private static Image bgImage;
    private static Image frameLineImage;
    private static Image frameBorderImage;
    private static Image coolImage;
    private static Image goodImage;
    private static Image missImage;
    private static Image barWhiteImage;
    private static Image barBlueImage;
    private static Image barYellowImage;
    /**
     * One slot for each of the peopleCount (5) person frames.
     */
    private static Image[] peopleImages = new Image[5];
    /**
     * Six slots, of which a game uses musicCount, 4 or 5.
     */
    private static Image[] musicAnimImages = new Image[6];
    /**
     * Holds the gameplay digits during state 5 and the result digits during state 6; each switch
     * reloads all ten.
     */
    private static Image[] digitImages = new Image[10];
    private static Image[] shineImages = new Image[2];
    private static Image comboImage;
    private static Image cartoonImage;
    private static Image maxImage;
    private static Image againImage;
    private static Image scoreImage;
    /**
     * Meaning depends on the state: splash length in state 1, arrow blink in states 3 and 6 (0 to
     * 100), and in state 5 the 1 to 1000 count that paces note moves and animation.
     */
    private static int frameCounter = 0;
    /**
     * Cursor whose range depends on the state: 0 to 3 on the title, 0 to 5 on settings, 0 or 1 on
     * the result screen.
     */
    private static int menuIndex = 0;
    /**
     * Person animation frame, 0 to peopleCount - 1, stepped by drawScreen.
     */
    private static int peopleFrame = 0;
    private static int musicFrame = 0;
    /**
     * Fixed at 5; the load, draw and free loops for person frames all run to it.
     */
    private static int peopleCount = 5;
    /**
     * Set from selectedMusic when a game is started from settings; 0 until then.
     */
    private static int musicCount = 0;
    /**
     * False until the first gameplay frame starts the player and sets startTime.
     */
    private static boolean soundStarted = false;
    private static int pendingCount = 0;
    /**
     * The table of the current game, set in state 4 to hardNoteData or easyNoteData.
     */
    private static int[] noteData;
    // pairs of (lane, delay in ms since the previous note)
    private static int[] hardNoteData = {3, 0, 3, 1900, 3, 1900, 1, 4450, 2, 200, 3, 200, 4, 200, 5, 200, 4, 200, 3, 200, 2, 200,
            1, 1900, 2, 450, 2, 250, 3, 200, 4, 450, 5, 450, 2, 1900, 3, 450, 3, 250, 1, 450, 4, 450, 4, 200, 5, 1900,
            1, 450, 1, 250, 2, 200, 3, 450, 5, 450, 2, 650, 1, 650, 3, 200, 3, 750, 4, 1450, 4, 200, 4, 200, 4, 200, 5,
            200, 2, 350, 2, 250, 5, 450, 1, 450, 5, 200, 2, 450, 1, 650, 4, 450, 2, 200, 1, 450, 4, 650, 1, 200, 2, 200,
            3, 350, 1, 200, 3, 350, 4, 200, 4, 250, 5, 200, 1, 350, 3, 200, 4, 200, 1, 650, 5, 450, 1, 450, 2, 200, 5,
            450, 4, 650, 3, 450, 2, 200, 2, 450, 3, 450, 1, 450, 1, 1250, 4, 350, 2, 200, 3, 200, 5, 350, 3, 200, 2,
            350, 1, 350, 3, 450, 3, 1150, 2, 900, 3, 350, 4, 350, 1, 650, 5, 450, 1, 450, 5, 450, 1, 200, 5, 250, 1,
            450, 5, 450, 1, 450, 1, 250, 2, 250, 4, 450, 2, 450, 4, 450, 2, 200, 4, 250, 2, 450, 4, 450, 2, 450, 2, 250,
            4, 250, 1, 450, 4, 450, 1, 450, 4, 200, 1, 250, 4, 450, 1, 450, 4, 450, 4, 250, 5, 250, 2, 450, 5, 450, 2,
            450, 5, 200, 2, 250, 5, 450, 2, 450, 5, 450, 5, 250, 3, 250, 2, 450, 3, 450, 4, 450, 3, 200, 3, 250, 4, 450,
            2, 450, 3, 450, 3, 250, 1, 250, 1, 450, 2, 450, 4, 450, 4, 250, 5, 250, 5, 450, 4, 450, 2, 450, 2, 250, 1,
            250, 5, 450, 2, 450, 3, 450, 5, 200, 1, 250, 3, 450, 1, 450, 5, 450, 1, 200, 5, 250, 4, 450, 1, 450, 2, 450,
            3, 200, 5, 250, 4, 450, 1, 450, 3, 450, 2, 200, 3, 200, 3, 450, 3, 450, 3, 450, 2, 2350, 2, 450, 5, 450, 3,
            450, 5, 450, 1, 450, 4, 450, 5, 450, 5, 200, 1, 250, 1, 450, 1, 450, 2, 450, 4, 450, 5, 200, 3, 250, 2, 450,
            4, 450, 2, 450, 5, 450, 3, 450, 5, 450, 1, 450, 4, 450, 5, 450, 1, 450, 2, 200, 1, 250, 1, 450, 2, 450, 4,
            450, 5, 450, 4, 200, 3, 250, 2, 450, 3, 450, 1, 450, 2, 450, 4, 450, 5, 450, 3, 450, 2, 450, 2, 450, 5, 450,
            5, 200, 3, 250, 5, 450, 1, 450, 4, 450, 5, 450, 5, 200, 1, 250, 2, 450, 4, 450, 5, 450, 3, 450, 2, 450, 2,
            450, 5, 450, 3, 450, 5, 450, 1, 450, 4, 450, 5, 450, 1, 450, 2, 450, 1, 450, 2, 450, 4, 450, 5, 450, 3, 200,
            3, 300};
    /**
     * Same layout as the hard table, and both tables open with the same four pairs; the first
     * delay is 0, so the first note appears on a game's first frame.
     */
    private static int[] easyNoteData = {3, 0, 3, 1900, 3, 1900, 1, 4450, 5, 900, 1, 2700, 2, 450, 3, 450, 5, 900, 2, 1900, 3,
            450, 1, 700, 4, 650, 5, 1900, 1, 450, 3, 900, 5, 450, 2, 650, 1, 650, 3, 950, 4, 1450, 4, 450, 2, 900, 5,
            450, 5, 650, 1, 1100, 2, 650, 4, 1100, 1, 900, 5, 900, 4, 750, 1, 650, 1, 900, 5, 650, 4, 650, 2, 650, 3,
            900, 1, 450, 1, 1250, 5, 1100, 1, 900, 3, 450, 3, 1150, 2, 900, 4, 700, 1, 650, 1, 900, 5, 900, 5, 900, 2,
            900, 2, 900, 4, 900, 4, 900, 4, 900, 4, 900, 1, 900, 1, 900, 5, 900, 5, 900, 2, 900, 2, 900, 3, 900, 3, 900,
            3, 900, 2, 900, 1, 900, 2, 900, 5, 900, 4, 900, 1, 900, 2, 900, 1, 900, 1, 900, 5, 900, 1, 900, 5, 900, 1,
            900, 3, 900, 3, 900, 3, 450, 2, 2350, 5, 900, 5, 900, 4, 900, 1, 1350, 2, 900, 2, 1350, 2, 900, 3, 900, 1,
            900, 5, 900, 1, 1350, 4, 900, 2, 1350, 1, 900, 4, 900, 3, 900, 2, 900, 3, 900, 1, 900, 5, 900, 2, 900, 5,
            900, 2, 900, 5, 900, 3, 900, 5, 900, 1, 900, 4, 900, 5, 900, 1, 900, 2, 900, 1, 900, 4, 900, 3, 1000};
    /**
     * Number of pairs spawnNotes reads from noteData in this game.
     */
    private static int noteCount = 0;
    /**
     * Index of the next pair in noteData that spawnNotes will place.
     */
    private static int nextNoteIndex = 0;
    /**
     * Number of triples in use at the front of activeNotes; spawnNotes appends at this index and
     * removeNote lowers it.
     */
    private static int activeNoteCount = 0;
    // per active note: lane, delay, y position
    private static int[] activeNotes;
    /**
     * 0 means hidden; 1 to 6 while counting up; see the timer steps in updateState. goodTimer and
     * missTimer follow the same rule.
     */
    private static int coolTimer = 0;
    private static int goodTimer = 0;
    private static int missTimer = 0;
    /**
     * Hits in a row; raised on each cool or good, set to 0 on a miss, and used for the score bonus
     * and drawCombo.
     */
    private static int combo = 0;
    /**
     * Lane 1 to 5 of the last hit, for the shine effect, or 0 for none.
     */
    private static int judgeEffect = 0;
    /**
     * Shine frame, 0 or 1; reaching 2 clears the effect.
     */
    private static int judgeEffectFrame = 0;
    private static int maxCombo = 0;
    private static int coolCount = 0;
    private static int goodCount = 0;
    private static int missCount = 0;
    /**
     * Never below 0, since a miss that would go under 0 sets it to 0.
     */
    private static int score = 0;
    /**
     * Person choice, 0 to 2, kept between games; selectedMusic and selectedScene have the same
     * range.
     */
    private static int selectedPeople = 0;
    private static int selectedMusic = 0;
    private static int selectedScene = 0;
    /**
     * 0 or 1; 1 picks hardNoteData in state 4.
     */
    private static int selectedDifficulty = 0;
    private static int spareCounter = 0;


    /**
     * Stream for the MIDI resource, opened and closed in state 4.
     */
    private InputStream musicStream;
    /**
     * Created in state 4, started on the first gameplay frame, and stopped, deallocated, closed
     * and set to null when play ends or is left.
     */
    private Player player;

}
