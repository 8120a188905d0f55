package pack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen and runs play one step for each frame drawn. It keeps only the canvas and
 * reads the canvas's own fields, images and music methods. A touch that does what a key does goes
 * through the canvas's keyPressed with that key's code, so both take one path.
 */
public final class GameCore {
    /**
     * Sixty frames, two seconds at FRAMES_PER_SECOND, before the main menu opens with its first
     * item chosen.
     */
    private static final int SPLASH_FRAMES = 60;
    /**
     * The climb of 0.2 in y is spread over these frames, so it ends on the play line exactly.
     */
    static final int TAKEOFF_FRAMES = 30;
    /**
     * Play frames a level lasts; the time left is shown in steps of FRAMES_PER_SECOND.
     */
    static final int TIME_LIMIT = 1800;
    private static final int FRAMES_PER_SECOND = 30;
    private static final int GUN_FRAMES = 6;
    private static final int SHAKE_FRAMES = 10;
    static final int PLAYER_STEP = 4;
    private static final int BULLET_SPEED = 8;
    private static final int MISSILE_SPEED = 6;
    /**
     * Frames a blast lasts: three for each of the five blast images.
     */
    private static final int BLAST_FRAMES = 15;
    private static final int POOL = 30;
    private static final int CENTRE = Graphics.HCENTER | Graphics.VCENTER;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    private static final String[] MAIN_ITEMS = {"Play", "Help", "High Score", "Exit", "About"};
    /**
     * Row tops are screen height / divisor: the main menu's are handleMenuTouch's own.
     */
    private static final float[] MAIN_ROWS = {8F, 4F, 2.6F, 1.9F, 1.5F};
    private static final String[] GAME_ITEMS = {"Resume", "Restart", "Help", "High Score", "Exit", "About"};
    private static final float[] GAME_ROWS = {8F, 4F, 8F / 3F, 2F, 1.6F, 8F / 6F};
    private static final String[] WON_ITEMS = {"Next", "Menu"};
    private static final float[] END_ROWS = {1.9F, 1.5F};
    private static final String[] HELP = {"4/6 or Left/Right: steer", "Your gun fires by itself",
            "5 or Fire: start, missile", "(missiles from level 2)", "Left soft key: sound",
            "Right soft key: pause", "Touch: arrows steer, icons", "for sound, pause, missile"};
    /**
     * Key codes for the play controls that controls() numbers 1 to 5: left and right arrows, sound
     * icon, pause button and missile button.
     */
    private static final int[] CONTROL_KEYS = {0, -3, -4, -6, -7, -5};

    /**
     * Static, so the shake is shared by every GameCore and isShaking needs no instance.
     */
    private static int shakeTicks;
    private final PlaneGameCanvas canvas;
    private int splashTicks;
    int playerX;
    int playerY;
    int moveTicks;
    int selectionTicks;
    // Fixed pools, as the canvas keeps its own: a slot is used while its flag is set, a blast
    // while its ticks are above 0.
    final int[] oppX = new int[POOL];
    final int[] oppY = new int[POOL];
    final boolean[] oppOn = new boolean[POOL];
    final int[] bulletX = new int[POOL];
    final int[] bulletY = new int[POOL];
    final boolean[] bulletOn = new boolean[POOL];
    final int[] blastX = new int[POOL];
    final int[] blastY = new int[POOL];
    final int[] blastTicks = new int[POOL];
    int missileX;
    int missileY;
    boolean missileOn;

    public GameCore(PlaneGameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * x from -1 to 1 spans the screen from left to right.
     */
    public int toScreenX(float x) {
        return (int) ((x + 1F) * canvas.screenWidth / 2F);
    }

    /**
     * y from -1 to 1 spans the screen from bottom to top.
     */
    public int toScreenY(float y) {
        return (int) ((1F - y) * canvas.screenHeightF / 2F);
    }

    public static boolean isShaking() {
        return shakeTicks > 0;
    }

    public static boolean randomBoolean() {
        return GameState.random.nextInt(2) == 0;
    }

    /**
     * One frame: the current state's step, then the picture and buttons of the state it leads to.
     */
    public void draw(Graphics g) {
        selectionTicks++;
        // The background music is decided again on every frame, so leaving play by any path stops
        // it.
        if ((GameState.state == 19) && GameState.soundOn) canvas.startBgMusic();
        else canvas.stopBgMusic();
        switch (GameState.state) {
            case 0:
                if (++splashTicks >= SPLASH_FRAMES) {
                    canvas.menuItem = 1;
                    GameState.state = 3;
                }
                break;
            case 5:
                // Climbs from the start point (0, -0.9) to the play line (0, -0.7).
                moveTicks++;
                playerX = toScreenX(0.0F);
                // Example: moveTicks 15 gives y = -0.9 + 0.1 = -0.8, halfway to the play line.
                playerY = toScreenY(-0.9F + 0.2F * moveTicks / TAKEOFF_FRAMES);
                if (moveTicks >= TAKEOFF_FRAMES) GameState.state = 16;
                break;
            case 16:
                playerX = toScreenX(0.0F);
                playerY = toScreenY(-0.7F);
                break;
            case 19:
                play();
        }
        picture(g);
        buttons(g, -1, -1);
    }

    /**
     * Phase 0 press, 1 drag, 2 release. In play the arrows steer while pressed or dragged on, and a
     * release stops the plane and works the icon under it. Elsewhere a release on a button is its
     * key, and a release anywhere on the level board is fire.
     */
    public void handleTouch(int phase, int x, int y) {
        // The hit is found in the layout of the state the touch arrived in, before any key changes
        // that state.
        int hit = buttons(null, x, y);
        if (GameState.state == 19) {
            if (phase == 2) {
                // Every release in play stops steering, whatever it was on, before an icon's key
                // is pressed.
                canvas.keyReleased(0);
                // Icons 3 to 5 act only on release, so sliding a finger over them does nothing
                // until it lifts.
                if (hit > 2) canvas.keyPressed(CONTROL_KEYS[hit]);
            } else if ((hit == 1) || (hit == 2)) {
                // Arrows act on both press and drag, so a finger dragged from one arrow onto the
                // other turns the plane.
                canvas.keyPressed(CONTROL_KEYS[hit]);
            }
            return;
        }
        if (phase != 2) return;
        switch (GameState.state) {
            case 16:
                // On the level board a release anywhere is fire and starts play.
                canvas.keyPressed(-5);
                break;
            case 28:
                // Button 1 (Retry) is the left soft key and 2 (Menu) is the right one.
                if (hit != 0) canvas.keyPressed(hit == 1 ? -6 : -7);
                break;
            case 8:
            case 11:
            case 20:
                // Resume can't be chosen unless paused, as with the keys.
                if ((hit == 0) || ((hit == 1) && (GameState.state == 20) && !canvas.paused)) break;
                // The key path then opens the item, so touch and keys share one selection rule.
                canvas.menuItem = hit;
                canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
                break;
            default:
                // The info screens' back button is the right soft key.
                if (hit != 0) canvas.keyPressed(-7);
        }
    }

    /**
     * One play step. The first frame of a level (tick 0, as initLevel leaves it) clears the field.
     */
    private void play() {
        PlaneGameCanvas c = canvas;
        int w = c.screenWidth;
        // The clearing runs only on the first frame, so after a pause resume the field is kept.
        if (c.tick == 0) {
            for (int i = 0; i < POOL; i++) {
                oppOn[i] = bulletOn[i] = false;
                blastTicks[i] = 0;
            }
            missileOn = false;
            // The fire that left the level board starts play; it launches nothing.
            c.missileArmed = false;
            shakeTicks = 0;
            // The stage is only copied here, so the missile button reflects the level being
            // played, not the next one.
            c.stage = c.level;
            c.stopWinMusic();
            c.stopGoMusic();
        }
        c.tick++;
        // The sign comes from shakeTicks before the decrement: 10, 9, 8 give 3, -3, 3. After
        // SHAKE_FRAMES frames the offset is 0.
        c.shakeOffset = isShaking() ? ((shakeTicks-- % 2 == 0) ? 3 : -3) : 0;
        Image plane = c.planeImages[0];
        Image opp = c.oppPlaneImages[0];
        Image missile = c.missileImages[0];
        if (c.leftHeld) playerX -= PLAYER_STEP;
        if (c.rightHeld) playerX += PLAYER_STEP;
        // This keeps the whole plane on screen. Example: width 240 and a 30 px plane give 15 to
        // 225.
        playerX = Math.max(plane.getWidth() / 2, Math.min(w - plane.getWidth() / 2, playerX));
        // One bullet every 6 frames, five a second. A shot is dropped when all POOL slots are in
        // flight.
        if (c.tick % GUN_FRAMES == 0) {
            int i = free(bulletOn);
            if (i >= 0) {
                bulletOn[i] = true;
                bulletX[i] = playerX;
                bulletY[i] = playerY - plane.getHeight() / 2;
            }
        }
        // Only one missile flies at a time. A fire while one is in flight stays armed and launches
        // as soon as that missile leaves.
        if (c.missileArmed && !missileOn) {
            c.missilesLeft--;
            c.missileArmed = false;
            missileOn = true;
            missileX = playerX;
            missileY = playerY - plane.getHeight() / 2;
        }
        // Opponents come more often and fly faster as the level rises.
        if (c.tick % (40 - 3 * c.level) == 0) {
            int i = free(oppOn);
            if (i >= 0) {
                oppOn[i] = true;
                // The spawn x keeps the whole opponent on screen. nextInt needs a positive bound,
                // so the screen must be wider than the opponent image.
                oppX[i] = opp.getWidth() / 2 + GameState.random.nextInt(w - opp.getWidth());
                // It starts with its bottom edge on the top of the screen.
                oppY[i] = -opp.getHeight() / 2;
            }
        }
        if (missileOn) {
            missileY -= MISSILE_SPEED;
            // The missile flies until it is wholly off the top.
            missileOn = missileY + missile.getHeight() / 2 > 0;
        }
        for (int i = 0; i < POOL; i++) {
            if (blastTicks[i] > 0) blastTicks[i]--;
            if (bulletOn[i]) {
                bulletY[i] -= BULLET_SPEED;
                bulletOn[i] = bulletY[i] > 0;
            }
        }
        for (int i = 0; i < POOL; i++) {
            if (!oppOn[i]) continue;
            // Speed per frame: levels 1 and 2 give 2, levels 3 and 4 give 3.
            oppY[i] += 1 + (c.level + 1) / 2;
            // The opponent is freed once its top edge passes the bottom of the screen.
            oppOn[i] = oppY[i] - opp.getHeight() / 2 < c.screenHeight;
            for (int j = 0; j < POOL; j++) {
                // oppOn[i] is rechecked for every bullet, so one opponent uses up only one bullet
                // and later bullets fly on.
                if (oppOn[i] && bulletOn[j] && meets(i, bulletX[j], bulletY[j], null)) {
                    bulletOn[j] = false;
                    destroy(i);
                    c.shotCount++;
                }
            }
            // A hit leaves the missile flying, so one missile can down several opponents.
            if (oppOn[i] && missileOn && meets(i, missileX, missileY, missile)) {
                destroy(i);
                c.shotCount++;
            }
            // The crash test comes after the shots, so an opponent shot down in this frame costs
            // no life.
            if (oppOn[i] && meets(i, playerX, playerY, plane)) {
                destroy(i);
                c.lives--;
                c.startCollideMusic();
                shakeTicks = SHAKE_FRAMES;
            }
        }
        // In one frame a win outranks a loss, and a loss outranks time up.
        if (c.shotCount >= target()) {
            end(11);
            c.startWinMusic();
        } else if (c.lives <= 0) {
            end(8);
            c.startGoMusic();
        } else if (c.tick >= TIME_LIMIT) {
            end(28);
            c.startGoMusic();
        }
    }

    /**
     * Planes to shoot down to win the level.
     */
    private int target() {
        // Level 1 needs 10, level 2 needs 15, level 3 needs 20.
        return 10 + 5 * (canvas.level - 1);
    }

    private void end(int state) {
        // Every ending offers its shot count. saveScore keeps only a better one.
        canvas.saveScore(String.valueOf(canvas.shotCount));
        canvas.stopBgMusic();
        // The end screen opens with its first button chosen.
        canvas.menuItem = 1;
        GameState.state = state;
    }

    /**
     * True when an image of the given size centred at x, y overlaps opponent i; a null image is a
     * point.
     */
    private boolean meets(int i, int x, int y, Image image) {
        Image opp = canvas.oppPlaneImages[0];
        // The opponent's box is widened by the other image's size so that testing a centre point
        // is the same as testing for overlap. Example: a 20 px opponent and a 6 px missile give a
        // 26 px box.
        int w = opp.getWidth() + (image == null ? 0 : image.getWidth());
        int h = opp.getHeight() + (image == null ? 0 : image.getHeight());
        return PlaneGameCanvas.isInsideRect(oppX[i] - w / 2, oppY[i] - h / 2, w, h, x, y);
    }

    /**
     * Removes opponent i and shows a blast where it was.
     */
    private void destroy(int i) {
        oppOn[i] = false;
        // When all blast slots are busy the opponent still goes, but without a blast.
        for (int j = 0; j < POOL; j++) {
            if (blastTicks[j] == 0) {
                blastTicks[j] = BLAST_FRAMES;
                blastX[j] = oppX[i];
                blastY[j] = oppY[i];
                return;
            }
        }
    }

    /**
     * Returns the first free slot, or -1 when the pool is full.
     */
    private static int free(boolean[] used) {
        for (int i = 0; i < used.length; i++) {
            if (!used[i]) return i;
        }
        return -1;
    }

    /**
     * Everything of the current screen but its buttons.
     */
    private void picture(Graphics g) {
        PlaneGameCanvas c = canvas;
        int w = c.screenWidth;
        int h = c.screenHeight;
        g.setColor(0xFFFFFF);
        switch (GameState.state) {
            case 0:
                g.drawImage(c.splashImage, w / 2, h / 2, CENTRE);
                g.drawImage(c.logoImage, w / 2, h / 3, CENTRE);
                break;
            case 13:
            case 23:
                for (int i = 0; i < HELP.length; i++) {
                    g.drawString(HELP[i], w / 2, h / 12 + i * Font.getDefaultFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 7:
            case 27:
                g.drawImage(c.highScoreTextImage, w / 2, h / 4, CENTRE);
                drawCentredNumber(g, c.largeDigitImages, c.highScore, w / 2, h / 2);
                break;
            case 15:
            case 25:
                g.drawImage(c.logoImage, w / 2, h / 4, CENTRE);
                g.drawString("Shoot down the planes in time", w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
                break;
            case 16:
                // This case falls through on purpose: the board is drawn and then the plane.
                g.drawImage(c.waveImages[0], w / 2, h / 3, CENTRE);
                drawCentredNumber(g, c.largeDigitImages, c.level, w / 2, h / 3);
                // and the plane, as in the take-off
            case 5:
                g.drawImage(c.planeImages[0], playerX, playerY, CENTRE);
                break;
            case 19:
                drawPlay(g);
                break;
            case 11:
                g.drawImage(c.congratulationsImage, w / 2, h / 6, CENTRE);
                drawCentredNumber(g, c.largeDigitImages, c.shotCount, w / 2, h / 3);
                break;
            case 8:
                g.drawImage(c.levelFailedImage, w / 2, h / 6, CENTRE);
                drawCentredNumber(g, c.largeDigitImages, c.shotCount, w / 2, h / 3);
                break;
            case 28:
                g.drawImage(c.scoreBoardImage, w / 2, h / 3, CENTRE);
                // The text sits with its bottom on the board's top edge.
                g.drawString("Time up", w / 2, h / 3 - c.scoreBoardImage.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                drawCentredNumber(g, c.largeDigitImages, c.shotCount, w / 2, h / 4);
                drawCentredNumber(g, c.largeDigitImages, c.highScore, w / 2, h / 3 + h / 12);
        }
    }

    /**
     * The field, shifted by shakeOffset while the screen shakes, and the counters.
     */
    private void drawPlay(Graphics g) {
        PlaneGameCanvas c = canvas;
        // The shift is undone at the end, so the buttons drawn after this are never shaken.
        g.translate(c.shakeOffset, 0);
        for (int i = 0; i < POOL; i++) {
            if (oppOn[i]) g.drawImage(c.oppPlaneImages[0], oppX[i], oppY[i], CENTRE);
            if (bulletOn[i]) {
                g.setColor(0xFFFF00);
                g.fillRect(bulletX[i] - 1, bulletY[i] - 3, 2, 6);
            }
        }
        if (missileOn) g.drawImage(c.missileImages[0], missileX, missileY, CENTRE);
        g.drawImage(c.planeImages[0], playerX, playerY, CENTRE);
        for (int i = 0; i < POOL; i++) {
            if (blastTicks[i] > 0) {
                // Ticks 15 to 13 show image 0, and ticks 3 to 1 show image 4.
                g.drawImage(c.blastImages[(BLAST_FRAMES - blastTicks[i]) / 3], blastX[i], blastY[i], CENTRE);
            }
        }
        for (int i = 0; i < c.lives; i++) {
            g.drawImage(c.lifeImage, 2 + i * (c.lifeImage.getWidth() + 2), 2, TOP_LEFT);
        }
        int x = drawNumber(g, c.smallDigitImages, c.shotCount, c.screenWidth / 2, 2);
        g.drawImage(c.slashImage, x, 2, TOP_LEFT);
        drawNumber(g, c.smallDigitImages, target(), x + c.slashImage.getWidth(), 2);
        int y = 4 + c.lifeImage.getHeight();
        g.drawImage(c.countingTextImage, 2, y, TOP_LEFT);
        // Seconds are rounded up. Tick 1 shows 60, tick 1771 shows 1, and tick 1800 shows 0.
        drawNumber(g, c.smallDigitImages, (TIME_LIMIT - c.tick + FRAMES_PER_SECOND - 1) / FRAMES_PER_SECOND,
                4 + c.countingTextImage.getWidth(), y);
        g.translate(-c.shakeOffset, 0);
    }

    /**
     * Draws the current screen's buttons when g is given, and returns the one (from 1) that holds x,
     * y, or 0: so drawing and touch share one layout.
     */
    private int buttons(Graphics g, int x, int y) {
        PlaneGameCanvas c = canvas;
        int w = c.screenWidth;
        int h = c.screenHeight;
        // Buttons are tested in order, so a later button wins where two overlap.
        int hit = 0;
        switch (GameState.state) {
            case 3:
                return menu(g, MAIN_ITEMS, MAIN_ROWS, x, y);
            case 20:
                return menu(g, GAME_ITEMS, GAME_ROWS, x, y);
            case 11:
                return menu(g, WON_ITEMS, END_ROWS, x, y);
            case 8:
                int left = (w - c.retryImages[0].getWidth()) / 2;
                // Image 0 is the lit form of each button.
                if (place(g, c.retryImages[lit(1) ? 0 : 1], left, (int) (h / END_ROWS[0]), x, y)) hit = 1;
                if (place(g, c.menuImages[lit(2) ? 0 : 1], left, (int) (h / END_ROWS[1]), x, y)) hit = 2;
                return hit;
            case 28:
                Font font = Font.getDefaultFont();
                int top = h - font.getHeight() - 2;
                if (label(g, "Retry", 2, top, x, y)) hit = 1;
                if (label(g, "Menu", w - font.stringWidth("Menu") - 2, top, x, y)) hit = 2;
                return hit;
            case 7:
            case 13:
            case 15:
            case 23:
            case 25:
            case 27:
                Image back = c.backButtonImage;
                return place(g, back, w - back.getWidth(), h - back.getHeight(), x, y) ? 1 : 0;
            case 19:
                return controls(g, x, y);
        }
        return 0;
    }

    /**
     * Play's touch controls: 1 and 2 the left and right arrows, 3 the sound icon over the left soft
     * key, 4 the pause button over the right one, 5 the missile button with the missiles left, from
     * stage 2.
     */
    private int controls(Graphics g, int x, int y) {
        PlaneGameCanvas c = canvas;
        int w = c.screenWidth;
        int h = c.screenHeight;
        int hit = 0;
        Image sound = GameState.soundOn ? c.soundOnImage : c.soundOffImage;
        Image pause = c.pauseButtonImage;
        Image[] arrows = c.arrowImages;
        // The arrows sit 4 px inside the sound and pause icons.
        if (place(g, arrows[0], sound.getWidth() + 4, h - arrows[0].getHeight(), x, y)) hit = 1;
        if (place(g, arrows[1], w - pause.getWidth() - 4 - arrows[1].getWidth(), h - arrows[1].getHeight(), x, y)) hit = 2;
        if (place(g, sound, 0, h - sound.getHeight(), x, y)) hit = 3;
        if (place(g, pause, w - pause.getWidth(), h - pause.getHeight(), x, y)) hit = 4;
        // This depends on stage, not level, so the button changes only when a level's first frame
        // sets stage.
        if (c.stage > 1) {
            Image missile = c.missileButtonImages[0];
            if (place(g, missile, (w - missile.getWidth()) / 2, h - missile.getHeight(), x, y)) hit = 5;
            // drawNumber needs a Graphics, so the count is drawn only when drawing, never for a
            // touch test.
            if (g != null) {
                drawNumber(g, c.smallDigitImages, c.missilesLeft, (w + missile.getWidth()) / 2 + 2, h - missile.getHeight());
            }
        }
        return hit;
    }

    /**
     * One row a label, half the screen wide from a quarter across and screen height / 12 tall, its
     * top at screen height / divisor. Resume is dimmed unless paused.
     */
    private int menu(Graphics g, String[] items, float[] divisors, int x, int y) {
        PlaneGameCanvas c = canvas;
        int left = c.screenWidth / 4;
        int width = c.screenWidth / 2;
        int height = c.screenHeight / 12;
        int hit = 0;
        for (int i = 0; i < items.length; i++) {
            // Example: height 320 with divisor 8 gives a row top of 40, and divisor 2.6 gives 123.
            int top = (int) (c.screenHeight / divisors[i]);
            if (g != null) {
                g.setColor(lit(i + 1) ? 0xE0A000 : 0x304878);
                g.fillRect(left, top, width, height);
                g.setColor(((i == 0) && (GameState.state == 20) && !c.paused) ? 0x808080 : 0xFFFFFF);
                g.drawString(items[i], left + width / 2, top + (height - Font.getDefaultFont().getHeight()) / 2,
                        Graphics.HCENTER | Graphics.TOP);
            }
            // The hit test runs whether or not g is given.
            if (PlaneGameCanvas.isInsideRect(left, top, width, height, x, y)) hit = i + 1;
        }
        return hit;
    }

    /**
     * The highlight is on the chosen item and blinks: 12 frames on, 4 off, on again at each change.
     */
    private boolean lit(int item) {
        return (canvas.menuItem == item) && (selectionTicks % 16 < 12);
    }

    private static boolean place(Graphics g, Image image, int left, int top, int x, int y) {
        if (g != null) g.drawImage(image, left, top, TOP_LEFT);
        return PlaneGameCanvas.isInsideRect(left, top, image.getWidth(), image.getHeight(), x, y);
    }

    private static boolean label(Graphics g, String text, int left, int top, int x, int y) {
        Font font = Font.getDefaultFont();
        if (g != null) {
            g.setColor(0xFFFFFF);
            g.drawString(text, left, top, TOP_LEFT);
        }
        return PlaneGameCanvas.isInsideRect(left, top, font.stringWidth(text), font.getHeight(), x, y);
    }

    /**
     * Draws value in digit images centred at x, y; the digit cells are all one size.
     */
    private static void drawCentredNumber(Graphics g, Image[] digits, int value, int x, int y) {
        // One digit cell per character of the value.
        int width = String.valueOf(value).length() * digits[0].getWidth();
        drawNumber(g, digits, value, x - width / 2, y - digits[0].getHeight() / 2);
    }

    /**
     * Draws value in digit images from its top left x, y and returns the x after its last digit.
     */
    private static int drawNumber(Graphics g, Image[] digits, int value, int x, int y) {
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            // The value must not be negative: '-' has no digit image.
            Image digit = digits[text.charAt(i) - '0'];
            g.drawImage(digit, x, y, TOP_LEFT);
            x += digit.getWidth();
        }
        return x;
    }
}
