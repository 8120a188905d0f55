/*
 * Full-screen MIDP canvas that owns the resources and top-level key and touch input of a plane
 * shooting game, while the GameCore instance it builds draws each frame and handles touches during
 * play. The constructor loads images, digit strips, four MIDI players and the "highscore" record
 * store, then reads the stored best score. The shared static GameState.state selects the current
 * screen: key presses, touches and hideNotify move it between menu, pause and play codes, and the
 * reset methods restore the many tuning fields before a round starts again. run loops forever,
 * requesting a repaint about every millisecond, and paint clears to black and hands the Graphics
 * to GameCore.draw. Static helpers scale and rotate images pixel by pixel and test whether a point
 * lies inside a rectangle.
 */
package pack;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so a thread can drive repainting through run. Most game values are
 * package-visible fields, so other classes in the package can reach them through the canvas
 * reference passed to their constructors.
 */
public final class PlaneGameCanvas extends Canvas implements Runnable {
    private MIDlet midlet;
    /**
     * Stays null if the GameCore constructor throws; paint checks for this and then draws only the
     * black background.
     */
    GameCore game = null;
    /**
     * Opened by the constructor with create set to true; readHighScore and saveScore both use it
     * and swallow its exceptions.
     */
    private RecordStore recordStore = null;
    int screenWidth;
    int screenHeight;
    float screenHeightF;
    int touchChoice = 0;
    int lives = 3;
    int shotCount = 0;
    int highScore;
    int level = 0;
    /**
     * Index of the highlighted menu entry. The range depends on the screen: 1 to 2 in states 8 and
     * 11, 1 to 6 in state 20 when paused and 2 to 6 otherwise, 1 to 5 in state 3. 0 means no
     * entry, as after a touch outside every band or a key release in state 19.
     */
    int menuItem = 1;
    Image[] upArrowImages;
    Image[] downArrowImages;
    Image[] pointerImages;
    Image[] planeImages;
    Image[] cloudImages;
    Image[] controlImages;
    Image[] planeBlastImages;
    Image[] blastImages;
    Image[] oppPlaneImages;
    Image[] crashImages;
    Image pauseButtonImage;
    int bombCount;
    int planeCount;
    Image rightImage;
    Image lifeImage;
    Image countingTextImage;
    Image slashImage;
    /**
     * Set by the left and right keys in state 19 and cleared together by keyReleased.
     */
    boolean leftHeld;
    boolean rightHeld;
    /**
     * Holds a start time in milliseconds while running; a pause replaces it with the elapsed time
     * (now minus start), and a resume applies the same subtraction again. Example: start 1000,
     * pause at 4000 stores 3000; resume at 9000 stores 6000, so at 9000 the elapsed time is again
     * 3000.
     */
    private long startTime;
    /**
     * Decides whether the pause menu offers entry 1 and whether showNotify converts startTime.
     */
    boolean paused;
    private Holder[] cloudSprites;
    private Holder[] planeSprites;
    private Holder[] balloonSprites;
    private Holder[] blastSprites;
    private Holder[] explosionSprites;
    private Holder[] oppPlaneSprites;
    private Holder[] missileSprites;
    private Holder[] bombSprites;
    private Holder[] islandSprites;
    private Holder[] crashSprites;
    private Holder[] tankSprites;
    private Holder[] boatSprites;
    private Holder[] groundSprites;
    /**
     * Both pools hold 30 Shaker objects, created in loadImages; initLevel gives each friendly one
     * fixed values and each enemy one random values.
     */
    private Shaker[] friendlyBullets;
    private Shaker[] enemyBullets;
    private Image[] timeBoxImages;
    Image[] largeDigitImages;
    Image[] smallDigitImages;
    Image[] levelImages;
    Image[] retryImages;
    Image[] menuImages;
    private Image barImage;
    /**
     * Forty-two copies of the bar image at widths from 0.75 to 31.5 times the original, built in
     * loadImages.
     */
    private Image[] barImages;
    Image soundOffImage;
    Image soundOnImage;
    /**
     * Each player stays null if its resource could not be turned into a player; the start and stop
     * methods then end in their catch blocks without sound.
     */
    private Player bgMusicPlayer;
    private Player goMusicPlayer;
    private Player winMusicPlayer;
    private Player collideMusicPlayer;
    Image logoImage;
    Image splashImage;
    Image highScoreTextImage;
    Image backButtonImage;
    Image levelFailedImage;
    Image congratulationsImage;
    Image scoreBoardImage;
    int maxMissiles;
    int startLevel;
    int startScore;
    /**
     * 1 after resetCounters. The retry key uses it to choose which resets to run, and the fire key
     * arms a missile only when it is not 1.
     */
    int stage;
    float planeDropSpeed;
    float bombSpeed;
    int tick;
    int pointsDisplay;
    int groundLevel;
    int shakeOffset;
    int planeStartY;
    int planeStartX;
    int planeTargetY;
    float planeSpeed;
    int pendingKills;
    int pendingHits;
    float planeAngle;
    float planeDriftX;
    float planeRecoil;
    float planeDriftAmplitude;
    float planeGravity;
    float planeWobble;
    float cloudDriftX;
    float cloudDriftY;
    float bombDriftX;
    float bombDriftY;
    float balloonDriftY;
    float windSpeed;
    float windX;
    float windY;
    float tankSpeed;
    float boatSpeed;
    float oppSpeed;
    float oppDropY;
    float oppDriftX;
    float oppScale;
    float oppScaleLimit;
    float timerE;
    float timerF;
    float timerG;
    float timerH;
    float timerI;
    float timerJ;
    float timerC;
    float timerD;
    float deltaA;
    float deltaB;
    float deltaC;
    float deltaD;
    float deltaE;
    float deltaF;
    float timerA;
    float timerB;
    float gunX;
    float gunY;
    float gunZ;
    float gunVelX;
    float gunVelY;
    float gunVelZ;
    float planeEnergy;
    float missileSpeed;
    float missileDriftX;
    float shotAngle;
    float shotAngleStep;
    float shotPower;
    boolean flagOne;
    boolean flagTwo;
    boolean flagThree;
    boolean flagFour;
    boolean flagFive;
    boolean flagSix;
    boolean flagSeven;
    boolean flagEight;
    boolean flagNine;
    boolean flagTen;
    boolean flagEleven;
    int hitCountA;
    int hitCountB;
    int hitCountC;
    int hitCountD;
    int hitCountE;
    int hitCountF;
    /**
     * Set by the fire key in state 19 only when stage is not 1 and missilesLeft is above zero;
     * resetMissileState clears it.
     */
    boolean missileArmed;
    int missilesLeft;
    int lastMissile;
    Image[] missileButtonImages;
    Image[] missileVisibilityImages;
    Image[] missileImages;
    Image[] balloonImages;
    Image[] islandBlastImages;
    Image[] hideImages;
    Image[] waveImages;
    int oppTimer;
    int planeTimer;
    int blastTimer;
    int balloonTimer;
    int cloudTimer;
    int islandTimer;
    int boatTimer;
    int scoreTimer;
    Image[] arrowImages;
    int difficulty;
    boolean roundOver;
    boolean levelOver;
    int pauseTimer;

    /**
     * Sets the starting tuning values, enters full-screen mode and then loads every resource. Any
     * exception during loading is swallowed, so the canvas may exist with game null or with some
     * images, players or the record store missing.
     */
    public PlaneGameCanvas(MIDlet midlet) {
        this.startTime = System.currentTimeMillis();
        this.paused = false;
        stage = 1;
        planeDropSpeed = 0.0F;
        bombSpeed = 0.0F;
        tick = 0;
        pointsDisplay = 0;
        groundLevel = 85;
        shakeOffset = 0;
        planeStartY = -35;
        planeStartX = 128;
        planeTargetY = -35;
        planeSpeed = 0.3F;
        planeAngle = 0.0F;
        planeDriftX = 0.3F;
        planeRecoil = -0.4F;
        planeDriftAmplitude = 0.4F;
        planeGravity = 0.4F;
        planeWobble = -0.3F;
        cloudDriftX = 0.3F;
        cloudDriftY = 0.3F;
        bombDriftX = 0.3F;
        bombDriftY = 0.3F;
        balloonDriftY = 0.3F;
        windSpeed = 0.0F;
        windX = 0.3F;
        windY = -0.3F;
        tankSpeed = 0.3F;
        boatSpeed = -0.3F;
        oppSpeed = -0.0F;
        oppDropY = -0.4F;
        oppDriftX = 0.3F;
        oppScale = 1.15F;
        oppScaleLimit = 0.8F;
        gunX = -0.7F;
        gunY = 0.8F;
        gunZ = 0.0F;
        gunVelX = 0.7F;
        gunVelY = 0.7F;
        gunVelZ = 0.8F;
        missileSpeed = 0.0F;
        missileDriftX = -0.6F;
        shotAngle = 0.0F;
        shotAngleStep = 0.0F;
        difficulty = 1;
        this.midlet = midlet;
        // Full-screen mode is set before the size is read so getWidth and getHeight cover the
        // whole display rather than the area left by a title or command bar.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        screenHeightF = screenHeight;
        GameState.state = 0;
        try {
            // GameCore must exist before loadImages, because the bullet pools built there receive
            // the game reference; in the other order they would get null.
            game = new GameCore(this);
            loadImages();
            loadLargeDigits();
            loadSmallDigits();

            // The inner try keeps a media failure from skipping the record store; players not yet
            // created when it fails stay null.
            try {
                bgMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                goMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/go.mid"), "audio/midi");
                winMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gw.mid"), "audio/midi");
                collideMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/collide.mid"),
                        "audio/midi");
            } catch (MediaException e) {
            } catch (IOException e) {
            }
            // Creating the store when absent means the first run reads no records and
            // readHighScore returns 0.
            recordStore = RecordStore.openRecordStore("highscore", true);
            readHighScore();
            highScore = readHighScore();
        } catch (Exception e) {
        }
    }

    /**
     * Loads each image by resource name through loadImage, which yields null for a missing file,
     * so entries may be null without any error here. Then builds the sprite holders, one per kind,
     * and the two bullet pools.
     */
    private void loadImages() {
        waveImages = new Image[10];
        waveImages[0] = loadImage("wave_board.png");
        waveImages[1] = loadImage("wave1.png");
        waveImages[2] = loadImage("wave2.png");
        waveImages[3] = loadImage("wave3.png");
        waveImages[4] = loadImage("wave4.png");
        waveImages[5] = loadImage("wave5.png");
        waveImages[6] = loadImage("wave6.png");
        waveImages[7] = loadImage("wave7.png");
        waveImages[8] = loadImage("wave8.png");
        waveImages[9] = loadImage("wave9.png");
        arrowImages = new Image[2];
        arrowImages[0] = loadImage("left_arrow.png");
        arrowImages[1] = loadImage("right_arrow.png");
        hideImages = new Image[2];
        hideImages[0] = loadImage("hide.png");
        hideImages[1] = loadImage("hide1.png");
        pointerImages = new Image[2];
        pointerImages[0] = loadImage("pointer.png");
        pointerImages[1] = loadImage("penal.png");
        controlImages = new Image[4];
        controlImages[0] = loadImage("con0.png");
        controlImages[1] = loadImage("con1.png");
        controlImages[2] = loadImage("con2.png");
        controlImages[3] = loadImage("con3.png");
        oppPlaneImages = new Image[1];
        oppPlaneImages[0] = loadImage("oppplane.png");
        balloonImages = new Image[1];
        balloonImages[0] = loadImage("balloon.png");
        cloudImages = new Image[3];
        cloudImages[0] = loadImage("cloud0.png");
        cloudImages[1] = loadImage("cloud1.png");
        cloudImages[2] = loadImage("cloud2.png");
        planeImages = new Image[6];
        planeImages[0] = loadImage("plane0.png");
        planeImages[1] = loadImage("plane1.png");
        planeImages[2] = loadImage("plane2.png");
        planeImages[3] = loadImage("plane3.png");
        planeImages[4] = loadImage("plane4.png");
        planeImages[5] = loadImage("plane5.png");
        planeBlastImages = new Image[4];
        planeBlastImages[0] = loadImage("pblast0.png");
        planeBlastImages[1] = loadImage("pblast1.png");
        planeBlastImages[2] = loadImage("pblast2.png");
        planeBlastImages[3] = loadImage("pblast3.png");
        crashImages = new Image[3];
        crashImages[0] = loadImage("opp_plane_crash1.png");
        crashImages[1] = loadImage("opp_plane_crash2.png");
        crashImages[2] = loadImage("opp_plane_crash3.png");
        blastImages = new Image[5];
        blastImages[0] = loadImage("blast/blast0.png");
        blastImages[1] = loadImage("blast/blast1.png");
        blastImages[2] = loadImage("blast/blast2.png");
        blastImages[3] = loadImage("blast/blast3.png");
        blastImages[4] = loadImage("blast/blast4.png");
        islandBlastImages = new Image[1];
        islandBlastImages[0] = loadImage("iland/iland_blast0.png");
        missileImages = new Image[1];
        missileImages[0] = loadImage("missiles.png");
        missileButtonImages = new Image[1];
        missileButtonImages[0] = loadImage("missilebutton.png");
        missileVisibilityImages = new Image[2];
        missileVisibilityImages[0] = loadImage("missilevisible.png");
        missileVisibilityImages[1] = loadImage("missileunvisible.png");
        upArrowImages = new Image[2];
        upArrowImages[0] = loadImage("up_arrow.png");
        // Index 1 of both arrow arrays holds the time box image rather than a second arrow.
        upArrowImages[1] = loadImage("timebox.png");
        downArrowImages = new Image[2];
        downArrowImages[0] = loadImage("dwon_arrow.png");
        downArrowImages[1] = loadImage("timebox.png");
        pauseButtonImage = loadImage("pause_button.png");
        logoImage = loadImage("logo.png");
        barImage = loadImage("bar.png");
        loadImage("greenbar.png");
        // Each copy keeps the height and widens by 0.75 per step: i = 0 gives 0.75 times, i = 41
        // gives 0.75 + 41 * 0.75 = 31.5 times. bar.png must load here, since scaleImage reads its
        // size and a null image throws, ending loading in the constructor's catch.
        barImages = new Image[42];
        for (int i = 0; i < barImages.length; i++) {
            barImages[i] = scaleImage(barImage, 0.75D + i * 0.75F, 1.0D);
        }
        soundOffImage = loadImage("sondoff.png");
        soundOnImage = loadImage("soundon0.png");
        splashImage = loadImage("splash.jpg");
        rightImage = loadImage("right.png");
        lifeImage = loadImage("life.png");
        countingTextImage = loadImage("counting_text.png");
        slashImage = loadImage("slash.png");
        highScoreTextImage = loadImage("highscore_txt.png");
        backButtonImage = loadImage("backbutton.png");
        levelFailedImage = loadImage("levelfailed.png");
        scoreBoardImage = loadImage("score-board.png");
        congratulationsImage = loadImage("congratulations.png");
        loadImage("slash.png");
        levelImages = new Image[4];
        levelImages[0] = loadImage("level4.png");
        levelImages[1] = loadImage("level4.png");
        levelImages[2] = loadImage("level4.png");
        levelImages[3] = loadImage("level4.png");
        retryImages = new Image[2];
        retryImages[0] = loadImage("retry2.png");
        retryImages[1] = loadImage("retry0.png");
        menuImages = new Image[2];
        menuImages[0] = loadImage("menu2.png");
        menuImages[1] = loadImage("menu0.png");
        timeBoxImages = new Image[1];
        timeBoxImages[0] = loadImage("timebox.png");
        // Every Holder array has a single entry built with this canvas.
        cloudSprites = new Holder[1];
        for (int i = 0; i < cloudSprites.length; i++) {
            cloudSprites[i] = new Holder(this);
        }
        missileSprites = new Holder[1];
        for (int i = 0; i < missileSprites.length; i++) {
            missileSprites[i] = new Holder(this);
        }
        planeSprites = new Holder[1];
        for (int i = 0; i < planeSprites.length; i++) {
            planeSprites[i] = new Holder(this);
        }
        bombSprites = new Holder[1];
        for (int i = 0; i < bombSprites.length; i++) {
            bombSprites[i] = new Holder(this);
        }
        tankSprites = new Holder[1];
        for (int i = 0; i < tankSprites.length; i++) {
            tankSprites[i] = new Holder(this);
        }
        islandSprites = new Holder[1];
        for (int i = 0; i < islandSprites.length; i++) {
            islandSprites[i] = new Holder(this);
        }
        boatSprites = new Holder[1];
        for (int i = 0; i < boatSprites.length; i++) {
            boatSprites[i] = new Holder(this);
        }
        groundSprites = new Holder[1];
        for (int i = 0; i < groundSprites.length; i++) {
            groundSprites[i] = new Holder(this);
        }
        crashSprites = new Holder[1];
        for (int i = 0; i < crashSprites.length; i++) {
            crashSprites[i] = new Holder(this);
        }
        balloonSprites = new Holder[1];
        for (int i = 0; i < balloonSprites.length; i++) {
            balloonSprites[i] = new Holder(this);
        }
        blastSprites = new Holder[1];
        for (int i = 0; i < blastSprites.length; i++) {
            blastSprites[i] = new Holder(this);
        }
        oppPlaneSprites = new Holder[1];
        for (int i = 0; i < oppPlaneSprites.length; i++) {
            oppPlaneSprites[i] = new Holder(this);
        }
        explosionSprites = new Holder[1];
        for (int i = 0; i < explosionSprites.length; i++) {
            explosionSprites[i] = new Holder(this);
        }
        // Both pools pass the GameCore reference, which is why game is assigned before this method
        // runs.
        friendlyBullets = new Shaker[30];
        for (int i = 0; i < friendlyBullets.length; i++) {
            friendlyBullets[i] = new Shaker(game);
        }
        enemyBullets = new Shaker[30];
        for (int i = 0; i < enemyBullets.length; i++) {
            enemyBullets[i] = new Shaker(game);
        }
    }

    /**
     * Cuts a horizontal strip into ten equal frames, frame i starting at i * width / 10 and being
     * width / 10 wide, all at full height. Example: a 200-pixel strip gives 20-pixel frames
     * starting at 0, 20, up to 180. Multiplying before dividing keeps each start from drifting
     * when the width is not a multiple of ten.
     */
    private void loadLargeDigits() {
        largeDigitImages = new Image[10];
        Image image = loadImage("fontstrip100.png");
        for (int i = 0; i < largeDigitImages.length; i++) {
            largeDigitImages[i] = Image.createImage(image, i * image.getWidth() / largeDigitImages.length, 0,
                    image.getWidth() / largeDigitImages.length, image.getHeight(), Sprite.TRANS_NONE);
        }
    }

    /**
     * Same ten-frame cut as loadLargeDigits, applied to the small digit strip.
     */
    private void loadSmallDigits() {
        smallDigitImages = new Image[10];
        Image image = loadImage("fontstrip10.png");
        for (int i = 0; i < smallDigitImages.length; i++) {
            smallDigitImages[i] = Image.createImage(image, i * image.getWidth() / smallDigitImages.length, 0,
                    image.getWidth() / smallDigitImages.length, image.getHeight(), Sprite.TRANS_NONE);
        }
    }

    /**
     * Plays the background music only while sound is on. A player is PREFETCHED after it stops or
     * finishes. Such a player is closed and rebuilt from the resource so it plays again from the
     * start. A player already STARTED is not started twice.
     */
    public final void startBgMusic() {
        try {
            if (GameState.soundOn) {
                if ((bgMusicPlayer != null) && (bgMusicPlayer.getState() == Player.PREFETCHED)) {
                    bgMusicPlayer.deallocate();
                    bgMusicPlayer.close();
                    bgMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                }
                // A player that was never created is null here, so getState throws and the outer
                // catch ends the call with no sound.
                if (bgMusicPlayer.getState() != Player.STARTED) {
                    bgMusicPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stopping a started player returns it to PREFETCHED, which is the state that makes
     * startBgMusic rebuild it so the next start plays from the beginning.
     */
    public final void stopBgMusic() {
        try {
            bgMusicPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as startBgMusic for go.mid: plays only with sound on, rebuilds a PREFETCHED
     * player and does not restart one already STARTED.
     */
    public final void startGoMusic() {
        try {
            if (GameState.soundOn) {
                if ((goMusicPlayer != null) && (goMusicPlayer.getState() == Player.PREFETCHED)) {
                    goMusicPlayer.deallocate();
                    goMusicPlayer.close();
                    goMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/go.mid"), "audio/midi");
                }
                if (goMusicPlayer.getState() != Player.STARTED) {
                    goMusicPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null player or a stop failure is ignored by the catch.
     */
    public final void stopGoMusic() {
        try {
            goMusicPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as startBgMusic for gw.mid.
     */
    public final void startWinMusic() {
        try {
            if (GameState.soundOn) {
                if ((winMusicPlayer != null) && (winMusicPlayer.getState() == Player.PREFETCHED)) {
                    winMusicPlayer.deallocate();
                    winMusicPlayer.close();
                    winMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gw.mid"), "audio/midi");
                }
                if (winMusicPlayer.getState() != Player.STARTED) {
                    winMusicPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null player or a stop failure is ignored by the catch.
     */
    public final void stopWinMusic() {
        try {
            winMusicPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as startBgMusic for collide.mid.
     */
    public final void startCollideMusic() {
        try {
            if (GameState.soundOn) {
                if ((collideMusicPlayer != null) && (collideMusicPlayer.getState() == Player.PREFETCHED)) {
                    collideMusicPlayer.deallocate();
                    collideMusicPlayer.close();
                    collideMusicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/collide.mid"),
                            "audio/midi");
                }
                if (collideMusicPlayer.getState() != Player.STARTED) {
                    collideMusicPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null player or a stop failure is ignored by the catch.
     */
    public final void stopCollideMusic() {
        try {
            collideMusicPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the round and level end flags and restores the opponent motion values and two timers;
     * the retry key runs it for stages 2 to 10.
     */
    final void resetRoundState() {
        roundOver = false;
        levelOver = false;
        timerA = 0.0F;
        timerC = 0.0F;
        oppSpeed = -0.0F;
        oppTimer = 0;
        oppDropY = -0.4F;
        oppDriftX = 0.3F;
        oppScale = 1.15F;
        planeDropSpeed = 0.0F;
    }

    /**
     * Returns to stage 1 and restores per-stage timers, their increments, the plane and drift
     * values, all eleven flags and the spawn timers. The retry key runs it at stage 1 and the
     * pause menu's second entry runs it before a restart.
     */
    final void resetCounters() {
        deltaA = 0.02F;
        planeAngle = 0.0F;
        planeSpeed = 0.3F;
        timerE = 0.0F;
        stage = 1;
        deltaB = 0.004F;
        planeWobble = -0.2F;
        cloudDriftX = 0.3F;
        timerF = 0.0F;
        deltaC = 0.004F;
        planeDriftX = 0.3F;
        cloudDriftY = 0.3F;
        timerG = 0.0F;
        deltaD = 0.004F;
        planeRecoil = -0.0F;
        bombDriftX = 0.3F;
        timerH = 0.0F;
        deltaE = 0.004F;
        planeDriftAmplitude = 0.4F;
        bombDriftY = 0.3F;
        timerI = 0.0F;
        planeGravity = 0.4F;
        balloonDriftY = 0.3F;
        deltaF = 0.004F;
        timerJ = 0.0F;
        shotCount = 0;
        flagOne = false;
        flagTwo = false;
        flagThree = false;
        flagFour = false;
        flagFive = false;
        flagSix = false;
        flagSeven = false;
        flagEight = false;
        flagNine = false;
        flagTen = false;
        flagEleven = false;
        planeTimer = 0;
        blastTimer = 0;
        balloonTimer = 0;
        cloudTimer = 0;
        islandTimer = 0;
        boatTimer = 0;
    }

    /**
     * Five missiles, no energy and nothing armed; initLevel calls it for every new game or retry.
     */
    final void resetMissileState() {
        planeEnergy = 0.0F;
        missilesLeft = 5;
        missileArmed = false;
    }

    /**
     * Resets per-game values such as lives to 3, the gun values, the hit counters and the
     * missiles, then prepares both bullet pools and records the start time. It leaves
     * GameState.state at 5, so callers that want another state must set it afterwards.
     */
    final void initLevel() {
        startScore = 0;
        startLevel = 1;
        maxMissiles = 5;
        rightHeld = leftHeld = false;
        resetMissileState();
        tick = 0;
        gunX = -0.7F;
        gunY = 0.8F;
        gunZ = 0.0F;
        gunVelX = 0.7F;
        gunVelY = 0.7F;
        gunVelZ = 0.8F;
        lives = 3;
        shotCount = 0;
        pendingHits = pendingKills = 0;
        planeCount = bombCount = 0;
        hitCountA = hitCountB = hitCountC = hitCountD = hitCountE = hitCountF = 0;
        rightHeld = leftHeld = false;
        GameState.state = 5;
        GameState.state = 5;
        for (int i = 0; i < friendlyBullets.length; i++) {
            friendlyBullets[i].shake(-110.0F, -100.0F, 0.0F, 0.0F, 0);
        }
        // Level 0 becomes 1 by falling into the case for 10; every listed level leaves the state
        // at 5 and no other level value changes anything.
        switch (level) {
            case 0:
            case 1:
                level = 1;
            case 10:
                GameState.state = 5;
                break;
            case 2:
                GameState.state = 5;
                break;
            case 3:
                GameState.state = 5;
                break;
            case 4:
                GameState.state = 5;
                break;
            case 5:
                GameState.state = 5;
                break;
            case 6:
                GameState.state = 5;
                break;
            case 7:
                GameState.state = 5;
                break;
            case 8:
                GameState.state = 5;
                break;
            case 9:
                GameState.state = 5;
        }
        for (int i = 0; i < enemyBullets.length; i++) {
            // First value: a random float in [0, 1) with a random sign, then % 0.8 keeps its size
            // below 0.8, e.g. -0.93 % 0.8 = -0.13. Second: (0..19 + 30) / 100, so 0.30 to 0.49.
            // Last: an integer 0 to 3.
            enemyBullets[i].shake((GameCore.randomBoolean() ? GameState.random.nextFloat() : -GameState.random.nextFloat()) % 0.8F, (GameState.random.nextInt(20) + 30) / 100.0F, 0.0F, 0.0F, GameState.random.nextInt(4));
        }
        // Elapsed time is measured from here, after all resets.
        startTime = System.currentTimeMillis();
    }

    /**
     * Touch phases are 0 for press, 1 for drag and 2 for release. The main menu in state 3 is
     * handled here; every other state goes to GameCore.
     */
    public final void pointerPressed(int x, int y) {
        if (GameState.state == 3) {
            handleMenuTouch(0, x, y);
            return;
        }
        game.handleTouch(0, x, y);
    }

    /**
     * Drags on the main menu move the highlight without choosing an entry.
     */
    protected final void pointerDragged(int x, int y) {
        if (GameState.state == 3) {
            handleMenuTouch(1, x, y);
            return;
        }
        game.handleTouch(1, x, y);
    }

    /**
     * Only a release on the main menu chooses an entry.
     */
    public final void pointerReleased(int x, int y) {
        if (GameState.state == 3) {
            handleMenuTouch(2, x, y);
            return;
        }
        game.handleTouch(2, x, y);
    }

    /**
     * First switch: raw key codes. -7 and -6 are the usual soft keys, -5 fire, -3 and -4 left and
     * right, then the number keys 4, 5 and 6. Second switch: portable game actions UP, DOWN and
     * FIRE.
     */
    protected final void keyPressed(int keyCode) {
        // The game action is read once from the key code; the second switch uses it against the
        // state as the first switch left it.
        int action = getGameAction(keyCode);
        switch (keyCode) {
            // Right soft key: from play (5) it pauses into the main menu; from states 7, 13, 15
            // and 16 it returns to the main menu; from 19 it pauses into the pause menu; from 23,
            // 25 and 27 it returns to the pause menu.
            case -7:
                switch (GameState.state) {
                    case 5:
                        GameState.state = 3;
                        paused = true;
                        // Converts the start time into elapsed time for the pause, as described on
                        // the startTime field.
                        startTime = (System.currentTimeMillis() - startTime);
                        break;
                    case 7:
                    case 13:
                    case 15:
                    case 16:
                        GameState.state = 3;
                        break;
                    case 19:
                        paused = true;
                        startTime = (System.currentTimeMillis() - startTime);
                        // paused was just set to true, so this always picks entry 1 here.
                        if (paused) menuItem = 1;
                        else
                            menuItem = 2;
                        GameState.state = 20;
                        break;
                    case 23:
                    case 25:
                    case 27:
                        GameState.state = 20;
                }

                // State 28 returns to the main menu on this key.
                if (GameState.state == 28) {
                    GameState.state = 3;
                }
                // Whatever the key did, the highlight restarts at 1 when paused, where Resume is
                // offered, and at 2 otherwise, the first entry of the unpaused pause menu.
                if (paused) menuItem = 1;
                else {
                    menuItem = 2;
                }
                break;
            // Left soft key: toggles sound during play states 5 and 19, and in state 28 retries
            // the current stage.
            case -6:
                if ((GameState.state == 5) || (GameState.state == 19)) {
                    GameState.soundOn = (!GameState.soundOn);
                }
                if (GameState.state == 28) {
                    // initLevel sets the state to 5, so state 19 is assigned only after all the
                    // resets below.
                    initLevel();
                    // Stage 1 gets a full counter reset; stages 2 to 4 reset only the round;
                    // stages 5 to 10 run initLevel again and then reset the round.
                    if (stage == 1) resetCounters();
                    if (stage == 2) resetRoundState();
                    if (stage == 3) resetRoundState();
                    if (stage == 4) resetRoundState();
                    if (stage == 5) {
                        initLevel();
                        resetRoundState();
                    }
                    if (stage == 6) {
                        initLevel();
                        resetRoundState();
                    }
                    if (stage == 7) {
                        initLevel();
                        resetRoundState();
                    }
                    if (stage == 8) {
                        initLevel();
                        resetRoundState();
                    }
                    if (stage == 9) {
                        initLevel();
                        resetRoundState();
                    }
                    if (stage == 10) {
                        initLevel();
                        resetRoundState();
                    }
                    GameState.state = 19;
                }
                break;
            // Fire key: state 16 enters play at 19 first, so the same press can then arm a missile
            // when past stage 1 with missiles left.
            case -5:
                if (GameState.state == 16) {
                    GameState.state = 19;
                }
                if ((GameState.state == 19) && (stage != 1) && (missilesLeft > 0)) {
                    missileArmed = true;
                }
                break;
            // Right direction key: in state 19 it holds right and highlights entry 2.
            case -4:
                if (GameState.state == 19) {
                    rightHeld = true;
                    menuItem = 2;
                }
                break;
            // Left direction key: in state 19 it holds left and highlights entry 1.
            case -3:
                if (GameState.state == 19) {
                    leftHeld = true;
                    menuItem = 1;
                }
                break;
            // Number 4 acts as the left key.
            case KEY_NUM4:
                if (GameState.state == 19) {
                    leftHeld = true;
                    menuItem = 1;
                }
                break;
            // Number 5 acts as the fire key.
            case KEY_NUM5:
                if (GameState.state == 16) {
                    GameState.state = 19;
                }
                if ((GameState.state == 19) && (stage != 1) && (missilesLeft > 0)) {
                    missileArmed = true;
                }
                break;
            // Number 6 acts as the right key.
            case KEY_NUM6:
                if (GameState.state == 19) {
                    rightHeld = true;
                    menuItem = 2;
                }
                break;
            default:
        }

        // Game action handling, using the state as the key code switch may have changed it.
        switch (GameState.state) {
            case 5:
                // In state 5 any key places the player at normalized position (0, -0.9), converted
                // to screen coordinates by GameCore, and clears its movement tick count.
                game.playerX = game.toScreenX(0.0F);
                game.playerY = game.toScreenY(-0.9F);

                game.moveTicks = 0;
                break;
            // Two-entry menu for states 8 and 11. UP from 1 wraps to 2 and DOWN from 2 wraps to 1;
            // each wrap returns at once.
            case 11:
            case 8:
                int previousEndItem = menuItem;
                switch (action) {
                    case UP:
                        menuItem -= 1;
                        // A changed highlight restarts GameCore's selection tick count.
                        if (previousEndItem != menuItem) game.selectionTicks = 0;
                        if (menuItem <= 0) {
                            menuItem = 2;
                            return;
                        }
                        break;

                    case DOWN:
                        menuItem += 1;
                        if (previousEndItem != menuItem) game.selectionTicks = 0;
                        if (menuItem <= 2) break;
                        menuItem = 1;
                        return;
                    // Entry 2 goes to the main menu. Entry 1 in state 8 replays the level; in
                    // state 11 it advances the level, up to at most 10, and initLevel then sets
                    // state 5.
                    case FIRE:
                        switch (menuItem) {
                            case 2:
                                GameState.state = 3;
                                break;
                            case 1:
                                if (GameState.state == 8) {
                                    initLevel();
                                    GameState.state = 5;
                                } else {
                                    if (level < 10) {
                                        level += 1;
                                    }
                                    initLevel();
                                }

                        }

                        return;
                }

                break;
            // Pause menu with up to six entries. When not paused entry 1 is skipped: from 2, UP
            // gives 1, which is below 2 and wraps to 6; DOWN past 6 wraps to 2 instead of 1.
            case 20:
                int previousGameItem = menuItem;
                switch (action) {
                    case UP:
                        menuItem -= 1;
                        if (previousGameItem != menuItem) game.selectionTicks = 0;
                        if (paused) {
                            if (menuItem <= 0) {
                                menuItem = 6;
                                return;
                            }
                        } else if (menuItem < 2) {
                            menuItem = 6;
                            return;
                        }

                        break;
                    case DOWN:
                        menuItem += 1;
                        if (previousGameItem != menuItem) game.selectionTicks = 0;
                        if (paused) {
                            if (menuItem <= 6) break;
                            menuItem = 1;
                            return;

                        } else if (menuItem > 6) {
                            menuItem = 2;
                            return;
                        }

                        break;
                    // 1 resumes play in state 19, 2 restarts from stage 1 and level 1 through
                    // state 16, 3, 4 and 6 open states 23, 27 and 25, and 5 ends the MIDlet.
                    case FIRE:
                        switch (menuItem) {
                            case 1:
                                paused = false;
                                // Turns the stored elapsed time back into a start time shifted by
                                // the length of the pause.
                                startTime = (System.currentTimeMillis() - startTime);
                                GameState.state = 19;
                                break;
                            case 2:
                                scoreTimer = 0;
                                shotCount = 0;
                                stage = 1;
                                resetCounters();
                                level = 1;
                                initLevel();
                                GameState.state = 16;
                                break;
                            case 5:
                                exitGame();
                                break;
                            case 4:
                                GameState.state = 27;
                                break;
                            case 6:
                                GameState.state = 25;
                                break;
                            case 3:
                                GameState.state = 23;
                        }

                        return;
                }

                break;
            // Main menu with five entries wrapping between 1 and 5; FIRE uses the same
            // entry-to-state mapping as handleMenuTouch.
            case 3:
                int previousMainItem = menuItem;
                switch (action) {
                    case UP:
                        menuItem -= 1;
                        if (previousMainItem != menuItem) game.selectionTicks = 0;
                        if (menuItem <= 0) {
                            menuItem = 5;
                            return;
                        }
                        break;
                    case DOWN:
                        menuItem += 1;
                        if (previousMainItem != menuItem) game.selectionTicks = 0;
                        if (menuItem <= 5) break;
                        menuItem = 1;
                        return;
                    case FIRE:
                        switch (menuItem) {
                            case 3:
                                GameState.state = 7;
                                break;
                            case 2:
                                GameState.state = 13;
                                break;
                            case 5:
                                GameState.state = 15;
                                break;
                            // A new game always begins at level 1 in state 16, which the fire key
                            // turns into play.
                            case 1:
                                level = 1;
                                initLevel();
                                GameState.state = 16;
                                break;
                            case 4:
                                exitGame();
                        }

                        return;
                }

                break;
        }
    }

    /**
     * In play state 19 releasing any key clears both directions and the highlight, so releasing
     * one key also stops a direction held by another.
     */
    protected final void keyReleased(int keyCode) {
        if (GameState.state == 19) {
            menuItem = 0;
            leftHeld = false;
            rightHeld = false;
        }
    }

    /**
     * Clears the whole canvas to black before GameCore draws, then asks for garbage collection
     * after each frame.
     */
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (game != null) {
            game.draw(g);
        }

        Runtime.getRuntime().gc();
    }

    /**
     * Requests a repaint about every millisecond; the platform may merge requests, so the frame
     * rate depends on paint time. The loop ends only when the thread is interrupted.
     */
    public final void run() {
        try {
            for (; ; ) {
                Thread.sleep(1L);
                repaint();

                Runtime.getRuntime().gc();
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Prepends "/" so names resolve from the root of the jar, e.g. "blast/blast0.png" becomes
     * "/blast/blast0.png". Any failure yields null instead of an exception.
     */
    private static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(name).toString());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Tests the touch against five stacked bands, each spanning the middle half of the width and a
     * twelfth of the height. Tops are at height / 8, / 4, / 2.6, / 1.9 and / 1.5; for a 240 by 320
     * screen that gives 40, 80, 123, 168 and 213, each 26 tall. Press and drag only highlight; a
     * release chooses the entry and then clears the highlight. It returns true in every case.
     */
    private boolean handleMenuTouch(int phase, int x, int y) {
        menuItem = 0;
        // A point in no band leaves menuItem at 0, and a release there chooses nothing.
        if (isInsideRect((int) (screenWidth / 4.0D), screenHeight / 8, screenWidth / 2, screenHeight / 12, x, y)) {
            menuItem = 1;
        }
        if (isInsideRect((int) (screenWidth / 4.0F), screenHeight / 4, screenWidth / 2, screenHeight / 12, x, y)) {
            menuItem = 2;
        }
        if (isInsideRect((int) (screenWidth / 4.0D), (int) (screenHeight / 2.6F), screenWidth / 2, screenHeight / 12, x, y)) {
            menuItem = 3;
        }
        if (isInsideRect((int) (screenWidth / 4.0F), (int) (screenHeight / 1.9F), screenWidth / 2, screenHeight / 12, x, y)) {
            menuItem = 4;
        }
        if (isInsideRect((int) (screenWidth / 4.0F), (int) (screenHeight / 1.5F), screenWidth / 2, screenHeight / 12, x, y)) {
            menuItem = 5;
        }
        // Release maps entries to states exactly as the keyboard main menu does.
        if (phase == 2) {
            switch (menuItem) {
                case 3:
                    GameState.state = 7;
                    break;
                case 2:
                    GameState.state = 13;
                    break;
                case 5:
                    GameState.state = 15;
                    break;
                case 1:
                    level = 1;
                    initLevel();
                    GameState.state = 16;
                    // Clearing the choice here means a new game does not start with a stale touch
                    // selection.
                    touchChoice = 0;
                    break;
                case 4:
                    exitGame();
            }

            menuItem = 0;
        }
        return true;
    }

    /**
     * notifyDestroyed tells the platform the MIDlet has ended; it does not call destroyApp.
     */
    final void exitGame() {
        midlet.notifyDestroyed();
    }

    /**
     * Nearest-neighbour scale done with integer steps and error terms. Each output pixel advances
     * the source by width / newWidth pixels, plus one extra each time the remainder builds up past
     * newWidth. Rows step the same way. Example: 100 pixels scaled by 0.75 gives 75. The step is 1 with
     * remainder 25, so every third pixel skips one extra source pixel. The alpha channel is kept.
     */
    public static Image scaleImage(Image image, double scaleX, double scaleY) {
        // Both scale factors must give at least one pixel in each direction, or the divisions
        // below throw ArithmeticException.
        int width = image.getWidth();
        int height = image.getHeight();
        int newWidth = (int) (scaleX * width);
        int newHeight = (int) (scaleY * height);
        int[] pixels = new int[height * width];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int[] scaled = new int[newWidth * newHeight];
        // One output row advances the source index by exactly width, since step * newWidth plus
        // the extra pixels equals width. rowSkip adds the rest of the whole rows skipped per
        // output row. When enlarging vertically, height / newHeight is 0, so rowSkip is -width and
        // the same source row is read again until rowError carries over.
        int rowSkip = height / newHeight * width - width;
        int rowRemainder = height % newHeight;
        int step = width / newWidth;
        int remainder = width % newWidth;
        int out = 0;
        int in = 0;
        int rowError = 0;
        for (int rowsLeft = newHeight; rowsLeft > 0; rowsLeft--) {
            int error = 0;
            for (int columnsLeft = newWidth; columnsLeft > 0; columnsLeft--) {
                // Example enlarging 10 pixels to 20: step 0 and remainder 10, so the error reaches
                // 20 on every second column and each source pixel is written twice.
                scaled[out++] = pixels[in];
                in += step;
                error += remainder;
                // The extra step keeps columns evenly spread, and the error always ends a row back
                // at zero.
                if (error >= newWidth) {
                    error -= newWidth;
                    in++;
                }
            }
            in += rowSkip;
            rowError += rowRemainder;
            if (rowError >= newHeight) {
                rowError -= newHeight;
                in += width;
            }
        }
        // Passing true keeps the alpha values read by getRGB, so transparent areas stay
        // transparent.
        return Image.createRGBImage(scaled, newWidth, newHeight, true);
    }

    /**
     * Rotates about the image centre into an image of the same size. Each output pixel reads the
     * source at its position rotated back, using sine and cosine in 8.8 fixed point, with
     * positions outside the source clamped to the nearest edge, so corners repeat edge pixels.
     * Example at 90 degrees: sin gives 256 and cos rounds to 0, so output offset (5, 0) reads
     * source offset (0, -5).
     */
    public static Image rotateImage(Image image, float degrees) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int[] rotated = new int[width * height];

        double radians = degrees * Math.PI / 180.0D;
        float sin = (float) Math.sin(radians);
        float cos = (float) Math.cos(radians);
        int sinFixed = (int) (256.0F * sin);
        int cosFixed = (int) (256.0F * cos);
        int dy = -(height >> 1);
        for (int row = 0; row < height; row++) {
            int dx = -(width >> 1);
            for (int column = 0; column < width; column++) {
                // The shift applies to the whole sum because >> binds more loosely than + and *,
                // and it divides by 256, rounding toward negative infinity.
                int rx = dx * cosFixed + dy * sinFixed >> 8;
                int ry = -dx * sinFixed + dy * cosFixed >> 8;
                int srcX = rx + (width >> 1);
                int srcY = ry + (height >> 1);
                if (srcX < 0) {
                    srcX = 0;
                }
                if (srcY < 0) {
                    srcY = 0;
                }
                if (srcX > width - 1) {
                    srcX = width - 1;
                }
                if (srcY > height - 1) {
                    srcY = height - 1;
                }
                rotated[column + row * width] = pixels[srcX + srcY * width];
                dx++;
            }
            dy++;
        }
        return Image.createRGBImage(rotated, width, height, true);
    }

    /**
     * Reads records 1 to getNumRecords in order, parsing each as decimal text, so the last record
     * read gives the result. The buffer grows for any record longer than five bytes. Any
     * exception, such as a parse failure or a missing record id, stops the loop and returns the
     * last value parsed, or 0 if none was.
     */
    private int readHighScore() {
        int score = 0;
        try {
            byte[] buffer = new byte[5];
            for (int recordId = 1; recordId <= recordStore.getNumRecords(); recordId++) {
                if (recordStore.getRecordSize(recordId) > buffer.length) {
                    buffer = new byte[recordStore.getRecordSize(recordId)];
                }
                int length = recordStore.getRecord(recordId, buffer, 0);
                score = Integer.parseInt(new String(buffer, 0, length));
            }
        } catch (Exception e) {
        }
        return score;
    }

    /**
     * Adds the score as a new record when it beats the stored one, so readHighScore, which keeps
     * the last record, reads it back.
     */
    public final void saveScore(String score) {
        // A score that is not a decimal integer throws NumberFormatException to the caller, since
        // this parse is outside the try.
        int value = Integer.parseInt(score);
        if (value > readHighScore()) {
            // Rebuilding the text from the parsed value drops leading zeros before storing.
            score = new StringBuffer().append(value).toString();
            try {
                // Digits and a minus sign encode as one byte each, so the string length equals the
                // byte count.
                recordStore.addRecord(score.getBytes(), 0, score.length());
                highScore = value;
            } catch (Exception e) {
            }
        }
    }

    /**
     * When the canvas is hidden during play state 5, the game pauses into the main menu with entry
     * 1 highlighted and startTime converted to elapsed time.
     */
    protected final void hideNotify() {
        if (GameState.state == 5) {
            GameState.state = 3;
            paused = true;
            startTime = (System.currentTimeMillis() - startTime);
            menuItem = 1;
        }
    }

    /**
     * Applies the same startTime subtraction when the canvas reappears on the main menu while
     * paused.
     */
    protected final void showNotify() {
        if ((GameState.state == 3) && (paused)) startTime = (System.currentTimeMillis() - startTime);
    }

    /**
     * Edges are excluded: with left 60 and width 120, only x from 61 to 179 count, and the
     * vertical test works the same way.
     */
    static boolean isInsideRect(int left, int top, int width, int height, int x, int y) {
        if ((x > left) && (x < left + width) && (y > top) && (y < top + height))
            return true;
        return false;
    }
}
