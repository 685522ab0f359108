/*
 * Runs the title and main menu as a state machine on state. State 0 loads resources one step per
 * tick, states 1 and 2 play the title and fade-in animations, and state 3 is the option menu.
 * States 4 to 8 are the save slot list, the volume screen, two scrolling text pages and the link
 * prompt, each drawn over the menu inside a sliding panel. render dispatches drawing by state,
 * while onKeyPress and onPointerPress dispatch input, and pointer taps become the matching key
 * codes. Every change goes through setState, which resets frame and slideStep, the counters that
 * the animations and loading steps rely on. A visible dialog widget is painted last and takes all
 * input, and load confirmations come back through onResult.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveMenuScreen extends UiState implements ResultListener {

    private Graphics graphics;
    private Image scrollImage;      // scrolling title image
    private Image background;       // generic background canvas
    private Image menuImage;
    private Image confirmImage;
    private Image arrowImage;
    private Image overlayImage;     // dialog frame pieces
    private Image frameImage;       // small frame used for confirmation
    private Image header;
    private Image sideImage;
    private Image topImage;
    private int scrollX;
    /**
     * Pixels the title image moves right on each frame.
     */
    private int scrollSpeed = 3;
    private Widget dialog;
    private int textY; // scroll offset for text dialogs
    private SpriteLayer[] sprites = new SpriteLayer[7];
    private Animation[] effects = new Animation[7];
    private int activeLayers; // number of sprite layers currently drawn
    private int nextLayerIndex; // next timeline row whose effect is due
    private int doneEffects; // processed animation index
    private int startedEffects; // spawned animation count
    /**
     * Each row is one title element. Its sprite appears once frame reaches the last column, and
     * its effect starts three frames later.
     */
    private int[][] timeline = {
        // spriteX, spriteY, -, -, effectX, effectY, startFrame
        {124, 173, 80, 159, 186, 49, 10},
        {187, 248, 130, 233, 37, 98, 30},
        {55, 174, 13, 159, 130, 49, 40},
        {95, 246, 48, 233, 165, 133, 60},
        {175, 174, 126, 159, 18, 41, 70},
        {59, 247, 14, 233, 154, 209, 80},
        {70, 174, 13, 159, 95, 214, 100}
    };
    /**
     * Every entry carries the same alpha, and fadeBuffer reads it from the first pixel only.
     */
    private int[] pixels; // framebuffer for fade effect
    /**
     * Row of the menu label image currently shown. It wraps within 6 options, or 7 when
     * hasDesktopLink is set.
     */
    private int menuIndex;
    private int[] layerIds = new int[]{3, 5, 1, 1, 1, 1, 5};
    /**
     * Starts at 1 because the slot list only shows indices from 1 upward.
     */
    private int selectedSlot = 1; // selected load slot index
    private int state;
    private String[] textLines;
    private WalkingSprite[] particles;
    private boolean showUpArrow;
    private boolean showDownArrow;


    /**
     * Per-state counter: the loading step in state 0, the title clock in state 1 and the
     * transition mode in state 2. setState resets it to 0.
     */
    private int frame;
    private Animation upArrowEffect;
    private Animation downArrowEffect;
    /**
     * Rises by 2 on each drawn frame of a panel screen, and the panel counts as fully open once it
     * reaches 10.
     */
    private int slideStep;
    /**
     * When set, the menu gains a seventh option and the link prompt opens that link instead of
     * stopping the game.
     */
    private boolean hasDesktopLink = false;

    public SaveMenuScreen() {
        // not used
        int[] frameIds = {22, 25, 125, 24, 126, 124, 23};
        // Shown during state 0, because render paints a visible dialog even though state 0 draws
        // nothing else. loadResources clears it when loading ends.
        dialog = new LoadingScreen();
    }

    private void confirmLoadSlot() {
        // An empty slot opens a warning page. A stored one opens a yes/no dialog that reports to
        // onResult with this screen as listener.
        if (GameGlobals.game.saves.saveNames[selectedSlot] == null) {
            TextPage warn = new TextPage();
            warn.setText("没有存档");
            dialog = warn;
            return;
        }
        YesNoDialog confirm = new YesNoDialog("是否读取这个存档", this);
        confirm.highlighted = true;
        dialog = confirm;
    }

    // Draw scrolling text dialog (help or info)
    private void drawTextScroll() {
        drawMenuScreen();
        if (!animateDialogIn()) {
            return;
        }
        // Text is clipped to the panel body, y 80 to 213. Lines starting above y 90, or at or
        // below the panel bottom, are skipped.
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, 80, 240, 133);
        for (int i = 0; i < textLines.length; i++) {
            int y = textY + i * BitmapFont.getLineHeight();
            if (y >= 80 + 133 || y < 80 + 10) {
                continue;
            }
            GameGlobals.font.drawAligned(graphics, textLines[i], 5, y, Graphics.TOP | Graphics.LEFT);
        }
        // Scrolls up 2 pixels per frame. Once textY falls to 80 minus the block height, the last
        // line has passed above the panel top, and the text restarts at y 146.
        textY -= 2;
        if (textY <= 80 - textLines.length * BitmapFont.getLineHeight()) {
            textY = 80 + 66;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawTitleScroll() {
        // Centres the image vertically on the 320-pixel screen.
        int y = 160 - (scrollImage.getHeight() >> 1);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(scrollImage, scrollX, y, 0);
        scrollX += scrollSpeed;
        // When scrollX is above 0, the gap on the left is filled with the image's rightmost
        // scrollX columns, so the image appears to wrap. For example, scrollX 30 draws the last 30
        // columns at x 0.
        if (scrollX > 0) {
            DrawUtil.drawImageClipped(graphics, scrollImage, 0, y,
                    scrollImage.getWidth() - scrollX, 0, scrollX, scrollImage.getHeight());
            graphics.drawImage(scrollImage, scrollX, 160 - (scrollImage.getHeight() >> 1), 0);
        }
        // Resetting at the 240-pixel screen width keeps scrollX below 240 after each frame.
        if (scrollX >= 240) {
            scrollX = 0;
        }
    }

    private void updateTimeline() {
        // Advances the title clock one frame. At most one sprite is revealed and at most one
        // effect started per frame, as their start frames pass.
        frame++;

        if (activeLayers < timeline.length
                && frame >= timeline[activeLayers][timeline[activeLayers].length - 1]) {
            activeLayers++;
        }

        // Effects trail their sprites by three frames. For example, the first row's sprite shows
        // at frame 10 and its effect starts at frame 13.
        if (nextLayerIndex < timeline.length
                && frame >= timeline[nextLayerIndex][timeline[nextLayerIndex].length - 1] + 3) {
            nextLayerIndex++;
            startedEffects++;
        }

        for (int i = 0; i < activeLayers; i++) {
            sprites[i].drawFadeIn(graphics, layerIds[i], 0,
                    timeline[i][0], timeline[i][1]);
        }

        // Only effects from doneEffects up to startedEffects are drawn and advanced, and each
        // advance that returns true raises doneEffects.
        for (int i = doneEffects; i < startedEffects; i++) {
            effects[i].drawAt(graphics, timeline[i][4], timeline[i][5]);
            if (effects[i].advance()) {
                doneEffects++;
            }
        }

        // Both counters reach the row count only after every row's effect has started and
        // finished, and then the fade-in state follows.
        if (doneEffects == startedEffects && startedEffects == timeline.length) {
            setState(2);
        }
    }

    private void renderTitleScene() {
        drawTitleScroll();
        updateTimeline();
    }

    public final void render(Graphics g) {
        // The helper methods all draw through this field, so it must be set before any of them
        // run.
        graphics = g;
        switch (state) {
            case 1:
                renderTitleScene();
                break;
            case 2:
                drawFadeIn();
                break;
            case 3:
                drawMenuScreen();
                break;
            case 4:
                drawSlotList();
                break;
            case 5:
                drawSoundVolume();
                break;
            case 6:
            case 7:
                drawTextScroll();
                break;
            case 8:
                drawLinkPrompt();
                break;
        }
        // Painted after the state's content so the dialog appears on top.
        if (dialog != null && dialog.visible) {
            dialog.paint(g);
        }
    }

    public final void tick() {
        // Only the loading state works per tick. Every other state advances inside render.
        switch (state) {
            case 0:
                loadResources();
                break;
        }
    }

    private void fadeBuffer(int step) {
        // Lowers the shared overlay alpha by 5 + 2*step, so alpha goes 255, 250, 243, 234 over
        // steps 0, 1 and 2. Once the remaining alpha no longer exceeds the decrement, the menu
        // state takes over.
        int alpha = (pixels[0] >> 24) & 0xFF;
        if (alpha > 5 + step * 2) {
            alpha -= 5 + step * 2;
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (pixels[i] & 0xFFFFFF) | (alpha << 24);
            }
        } else {
            setState(3);
        }
    }

    private void drawFadeIn() {
        // frame is the transition mode and rises by one per drawn frame.
        drawTransition(frame);
        frame++;
    }

    private void drawTransition(int mode) {
        // Modes 0 to 7 flash the header, the side image, and full white and black screens. From
        // mode 8 the menu is shown under the fading overlay, with fade step mode - 8.
        if (mode == 0 || mode == 3 || mode == 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(header, 70, 0, 0);
        } else if (mode == 1 || mode == 5) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(sideImage, 30, 0, 0);
        } else if (mode == 2 || mode == 6) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 240, 320);
        } else if (mode == 7) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        } else if (mode >= 8) {
            fadeBuffer(mode - 8);
            graphics.drawImage(background, 0, 0, 0);
            graphics.drawImage(topImage, 240 / 2, 0, Graphics.HCENTER | Graphics.TOP);
            // Drawn with alpha processing, so the black overlay hides the background less on each
            // frame.
            graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
        }
    }

    private void drawMenuScreen() {
        int w = menuImage.getWidth();
        int opts = 6;
        if (hasDesktopLink) {
            opts++;
        }
        // menuImage holds every option label stacked vertically. For example, with height 210 and
        // 7 options each row is 30 pixels tall, and menuIndex 2 shows source rows 60 to 89.
        int itemH = menuImage.getHeight() / opts;

        graphics.drawImage(background, 0, 0, 0);
        drawParticles();

        graphics.drawImage(confirmImage, 79, 263, 0);
        DrawUtil.drawImageClipped(graphics, menuImage, 84, 266,
                0, itemH * menuIndex, w, itemH);
        // The arrow image is drawn plainly at x 55 and transformed at x 164, and handleMenuPointer
        // hit-tests these same positions.
        graphics.drawImage(arrowImage, 55, 267, 0);
        DrawUtil.drawTransformedRegion(graphics, arrowImage,
                0, 0, arrowImage.getWidth(), arrowImage.getHeight(),
                2, 164, 267, 0);
        drawArrows();
    }

    private void drawArrows() {
        // Each arrow effect plays once after its key press, and its flag clears when advance
        // reports the end.
        if (showUpArrow) {
            upArrowEffect.drawAt(graphics, 66, 286);
            if (upArrowEffect.advance()) {
                showUpArrow = false;
            }
        }
        if (showDownArrow) {
            downArrowEffect.drawAt(graphics, 169, 286);
            if (downArrowEffect.advance()) {
                showDownArrow = false;
            }
        }
    }

    private void drawParticles() {
        for (int i = 0; i < particles.length; i++) {
            particles[i].draw(graphics);
        }
    }

    private void drawSlotList() {
        drawMenuScreen();
        if (!animateDialogIn()) {
            return;
        }
        // Slot 0 is never listed. Row i sits at y 91 + 26*i, so slots 1 and 2 are at 117 and 143,
        // matching handleSlotPointer.
        for (int i = 1; i < GameGlobals.game.saves.saveNames.length; i++) {
            if (selectedSlot == i) {
                graphics.setColor(14345886);
                graphics.fillRect(33, 91 + i * 26 - 1, 175, 25);
                graphics.setColor(12549704);
                graphics.fillRect(34, 91 + i * 26, 173, 23);
                graphics.setColor(14345884);
            } else {
                graphics.setColor(4269327);
                graphics.fillRect(34, 91 + i * 26, 173, 23);
                graphics.setColor(7764631);
            }
            if (GameGlobals.game.saves.saveNames[i] != null) {
                GameGlobals.font.drawAligned(graphics, i + " 存档", 120, 91 + i * 26 + 6,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                GameGlobals.font.drawAligned(graphics, i + " 空档", 120, 91 + i * 26 + 6,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
        graphics.setColor(6842482);
        graphics.fillRect(34, 169, 173, 43);
        graphics.setColor(0xFFFFFF);
        // The lower box shows the stored save name of the selected slot, wrapped to 163 pixels.
        if (GameGlobals.game.saves.saveNames[selectedSlot] != null) {
            GameGlobals.font.drawWrapped(graphics, GameGlobals.game.saves.saveNames[selectedSlot], 39, 170, 163);
        }
    }

    private void drawSoundVolume() {
        drawMenuScreen();
        if (!animateDialogIn()) {
            return;
        }
        graphics.setColor(14345910);
        GameGlobals.font.drawAligned(graphics, "声音：", 40, 160,
                Graphics.LEFT | Graphics.BOTTOM);
        // Draws one bar per volume level, each 13 pixels further right and taller. For bars 0 to 4
        // the top and height shift together so every bottom lands at y 155: bar 0 spans 145 to 155
        // and bar 4 spans 133 to 155.
        for (int i = 0; i < MusicPlayer.getInstance().volume; i++) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(100 + i * 13, 130 + 3 * (5 - i), 10, 10 + i * 16 / 5);
            graphics.setColor(14345910);
            graphics.fillRect(100 + i * 13 + 1, 130 + 3 * (5 - i) + 1, 8, 10 + i * 16 / 5 - 2);
        }
    }

    private void handleTextKey(int key) {
        // Both soft keys return to the menu, so the OK and back buttons act alike on the text
        // pages.
        if (key == -6 || key == -7) {
            setState(3);
        }
    }

    private void handleSlotListKey(int key) {
        switch (key) {
            case -7:
                setState(3);
                return;
            case -6:
            case -5:
            case '5':
                confirmLoadSlot();
                return;
            case -2:
            case '8':
                // The selection stays between 1 and the last slot index and does not wrap.
                if (selectedSlot < GameGlobals.game.saves.saveNames.length - 1) {
                    selectedSlot++;
                }
                return;
            case -1:
            case '2':
                if (selectedSlot > 1) {
                    selectedSlot--;
                }
                return;
            default:
                return;
        }
    }

    private void handleVolumeKey(int key) {
        if (key == -7) {
            setState(3);
        } else if (key == -3 || key == '4') {
            MusicPlayer.getInstance().volumeDown();
        } else if (key == -4 || key == '6') {
            MusicPlayer.getInstance().volumeUp();
        }
        // Runs after every key, so music is enabled exactly when the volume is above zero.
        if (MusicPlayer.getInstance().volume == 0) {
            MusicPlayer.getInstance().enabled = false;
        } else {
            MusicPlayer.getInstance().enabled = true;
        }
    }

    private void handleOptionKey(int key) {
        int opts = 6;
        if (hasDesktopLink) {
            opts++;
        }
        switch (key) {
            case -3:
            case '4':
                // Wraps around, so index 0 moves to opts - 1 and the last index moves to 0.
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = opts - 1;
                }
                // Starts the left arrow's one-shot effect, which drawArrows plays out.
                showUpArrow = true;
                return;
            case -4:
            case '6':
                menuIndex++;
                if (menuIndex >= opts) {
                    menuIndex = 0;
                }
                showDownArrow = true;
                return;
            case -5:
            case '5':
                activateMenuItem();
                return;
            default:
        }
    }

    private void activateMenuItem() {
        switch (menuIndex) {
            case 0:
                // New game resets the caches and variables before the game scene starts with slot
                // 0.
                GameGlobals.animations.clearCache();
                GameGlobals.imageLoader.clearCache();
                GameGlobals.game.variables = new CounterMap();
                GameGlobals.canvas.screenManager.setScene(new GameScreen(true, 0));
                return;
            case 1:
                setState(4);
                return;
            case 2:
                setState(5);
                return;
            case 3:
                setState(6);
                return;
            case 4:
                setState(7);
                return;
            case 5:
                if (hasDesktopLink) {
                    setState(8);
                } else {
                    // Without a desktop link, this option stops the game when there is no link
                    // URL, including the literal text null, and otherwise shows the link prompt.
                    String link = LogoInfo.getInstance().getLinkUrl();
                    if (link == null || link.equals("null")) {
                        GameGlobals.canvas.stopRunning();
                    } else {
                        setState(8);
                    }
                }
                return;
            case 6:
                // Reachable only when hasDesktopLink adds the seventh option.
                GameGlobals.canvas.stopRunning();
                return;
            default:
        }
    }

    private void setState(int newState) {
        // Prepares the text for screens 6 to 8 before the switch.
        switch (newState) {
            case 6:
                // 146 lies near the middle of the panel body, which spans y 80 to 213.
                textY = 80 + 66;
                textLines = DrawUtil.splitByWidth("游戏规则：根据任务提示进行任务；进行合理的武器、装备强化和镶嵌，通过每一个地图和BOSS关卡。&操作方法：&方向键右、6键：向上&方向键左、4键：向下&方向键上、2键：向左&方向键下、8键：向右&中间键、确定键、5键：攻击&3键：特殊攻击&左软键：调出系统菜单&右软键：商店/返回&0键、#键、*键切换三种对应的技能状态。&技能的升级在系统菜单中进行；在设置中可控制音乐开关。&任务菜单中，9键、7键：控制任务描述上下翻页。&计费提示中，方向键右键、左键：控制计费提示上下翻页。&技能的升级在系统菜单中进行；在设置中可控制音乐开关。", 230);
                break;
            case 7:
                textY = 80 + 66;
                // The info text comes from InfoConfig and is split with '|' as the separator
                // character and the same 230-pixel width.
                textLines = DrawUtil.splitByChar(
                        InfoConfig.getInstance().infoText, 230, '|');
                break;
            case 8:
                textY = 80 + 66;
                textLines = DrawUtil.splitByWidth("是否登录“" + LogoInfo.getInstance().getLogoUrl()
                        + "”？会自动打开网络链接，是否确定？", 230);
                break;
            default:
                break;
        }
        // Every switch restarts slideStep and frame, so the panel opens again and per-state
        // counters start from zero.
        slideStep = 0;
        state = newState;
        frame = 0;
    }

    private void loadResources() {
        // A default hero is created if none exists yet.
        if (GameGlobals.game.hero == null) {
            MusicPlayer.getInstance().stopPlayback();
            GameGlobals.game.hero = new Config();
            GameGlobals.game.hero.setName("文清槐");
        }
        // Spreads loading over ticks, with frame picking one step per call. Steps 1 and 10 to 16
        // load images, effects, saves and settings, and at frame 25 the menu opens.
        if (frame == 1) {
            MusicPlayer.getInstance().stopPlayback();
            background = GameGlobals.imageLoader.getImage(225);
        } else if (frame == 2) {
            // nothing to load at this step
        } else if (frame == 10) {
            upArrowEffect = GameGlobals.animations.createAnimation(239, 0);
            downArrowEffect = GameGlobals.animations.createAnimation(239, 1);
            overlayImage = GameGlobals.imageLoader.getImage(230);
        } else if (frame == 11) {
            // Overlay buffer for the fade, holding one opaque black pixel per screen pixel at 240
            // by 320.
            pixels = new int[240 * 320];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xFF000000;
            }
        } else if (frame == 12) {
            confirmImage = GameGlobals.imageLoader.getImage(227);
            arrowImage = GameGlobals.imageLoader.getImage(229);
            GameGlobals.game.saves.restoreAll();
            MusicPlayer.getInstance().playLooped("main.mid", "audio/midi", -1);
        } else if (frame == 13) {
            frameImage = GameGlobals.imageLoader.getImage(231);
            menuImage = GameGlobals.imageLoader.getImage(284);
            GameGlobals.imageLoader.getImage(380);
        } else if (frame == 14) {
            SmsDialog.getInstance().init();
            SaveManager.readSmsSettings();
        } else if (frame == 15) {
            particles = new WalkingSprite[50];
            for (int i = 0; i < particles.length; i++) {
                particles[i] = new WalkingSprite(GameGlobals.imageLoader.getImage(380));
            }
        } else if (frame == 16) {
            hasDesktopLink = SmsDialog.getInstance().cost.isDesktopLink();
        }
        frame++;
        // Playback starts and the loading dialog is dropped, then state 3 is entered directly, so
        // this path passes over states 1 and 2.
        if (frame >= 25) {
            MusicPlayer.getInstance().startPlayback();
            dialog = null;
            setState(3);
            MainCanvas.audioReady = false;
        }
    }

    // animate borders and return true when expanded
    private boolean animateDialogIn() {
        // The panel opens over four frames. slideStep values 2, 4, 6 and 8 draw a band
        // slideStep*10 tall centred on y 160, with the overlay's top and bottom halves at its
        // edges; step 4 spans y 140 to 180. From step 10 the full panel covers y 80 to 213.
        int halfH = overlayImage.getHeight() >> 1;
        int w = overlayImage.getWidth();
        slideStep += 2;
        if (slideStep < 10) {
            graphics.setColor(66071);
            graphics.fillRect(0, 160 - slideStep * 5, 240, slideStep * 10);
            DrawUtil.drawImageClipped(graphics, overlayImage, 0, 160 - slideStep * 5,
                    0, 0, w, halfH);
            DrawUtil.drawImageClipped(graphics, overlayImage, 0, 160 + slideStep * 5,
                    0, halfH, w, halfH);
            return false;
        }
        graphics.setColor(66071);
        graphics.fillRect(0, 80, 240, 133);
        DrawUtil.drawImageClipped(graphics, overlayImage, 0, 80, 0, 0, w, halfH);
        DrawUtil.drawImageClipped(graphics, overlayImage, 0, 213, 0, halfH, w, halfH);
        // With a dialog open the buttons are left out, but true is still returned so callers draw
        // their content.
        if (dialog != null && dialog.visible) {
            return true;
        }
        // The volume screen gets only the back button.
        if (state == 5) {
            drawDialogButtons(false, true);
        } else {
            drawDialogButtons(true, true);
        }
        return true;
    }

    private void drawDialogButtons(boolean ok, boolean cancel) {
        // frameImage holds two button halves side by side. The right half is the OK button at
        // (206, 197) and the transformed left half is the back button at (206, 80), the same
        // rectangles handleConfirmPointer tests.
        int w = frameImage.getWidth() >> 1;
        int h = frameImage.getHeight();
        if (ok) {
            DrawUtil.drawImageClipped(graphics, frameImage, 206, 197, w, 0, w, h);
            graphics.setColor(0);
            graphics.fillRect(206 + 8, 197 + 8, 23, 14);
            graphics.setColor(15653229);
            GameGlobals.font.drawAligned(graphics, "确", 206 + 8 + 1, 197 + 8 + 1,
                    Graphics.TOP | Graphics.LEFT);
            GameGlobals.font.drawAligned(graphics, "定", 206 + 8 + 12, 197 + 8 + 1,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (cancel) {
            DrawUtil.drawTransformedRegion(graphics, frameImage, 0, 0, w, h,
                    3, 206, 80, 0);
            graphics.setColor(0);
            graphics.fillRect(206 + 8, 80 + 2, 23, 14);
            graphics.setColor(15653229);
            GameGlobals.font.drawAligned(graphics, "返", 206 + 8 + 1, 80 + 2 + 1,
                    Graphics.TOP | Graphics.LEFT);
            GameGlobals.font.drawAligned(graphics, "回", 206 + 8 + 12, 80 + 2 + 1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void onKeyPress(int key) {
        // An open dialog takes every key, so the screen's own handlers never see it.
        if (dialog != null && dialog.visible) {
            dialog.onKey(key);
            return;
        }
        switch (state) {
            case 1:
            case 2:
                // Any nonzero key skips the title animation and goes straight to the menu.
                if (key != 0) {
                    setState(3);
                }
                return;
            case 3:
                handleOptionKey(key);
                return;
            case 4:
                handleSlotListKey(key);
                return;
            case 5:
                handleVolumeKey(key);
                return;
            case 6:
            case 7:
                handleTextKey(key);
                return;
            case 8:
                handleLinkKey(key);
                return;
            default:
        }
    }

    public final void onPointerPress(int x, int y) {
        if (dialog != null && dialog.visible) {
            dialog.onPointer(x, y);
            return;
        }
        switch (state) {
            case 3:
                handleMenuPointer(x, y);
                return;
            case 4:
                // Falls through, so a tap on the slot list is also tested against the OK and back
                // buttons.
                handleSlotPointer(x, y);
            case 5:
            case 6:
            case 7:
            case 8:
                handleConfirmPointer(x, y);
                return;
            default:
        }
    }

    private void handleConfirmPointer(int x, int y) {
        int w = frameImage.getWidth() >> 1;
        int h = frameImage.getHeight();
        // Taps become soft key codes, so each screen's key handler decides what the buttons do.
        if (GameData.isInside(x, y, 206, 197, w, h)) {
            onKeyPress(-6);
        } else if (GameData.isInside(x, y, 206, 80, w, h)) {
            onKeyPress(-7);
        }
    }

    private void handleMenuPointer(int x, int y) {
        // The confirm image maps to key -5 and the two arrows to keys -3 and -4, the codes
        // handleOptionKey uses.
        if (GameData.isInside(x, y, 79, 263, confirmImage.getWidth(), confirmImage.getHeight())) {
            onKeyPress(-5);
        } else if (GameData.isInside(x, y, 55, 267, arrowImage.getWidth(), arrowImage.getHeight())) {
            onKeyPress(-3);
        } else if (GameData.isInside(x, y, 164, 267, arrowImage.getWidth(),
                arrowImage.getHeight())) {
            onKeyPress(-4);
        }
    }

    private void handleSlotPointer(int x, int y) {
        // Only slots 1 and 2 are hit-tested. Tapping the selected row confirms it, and tapping the
        // other row only selects it.
        int slot = -1;
        if (GameData.isInside(x, y, 34, 117, 173, 23)) {
            slot = 1;
        } else if (GameData.isInside(x, y, 34, 143, 173, 23)) {
            slot = 2;
        }
        if (slot == -1) {
            return;
        }
        if (selectedSlot == slot) {
            onKeyPress(-5);
            return;
        }
        selectedSlot = slot;
    }

    public final void onResult(int reason, int code, Object extra) {
        // Acts only on reason 10 while the slot list entry is selected, then resets caches and
        // variables and starts the game from selectedSlot.
        if (reason != 10) {
            return;
        }
        if (menuIndex == 1) {
            GameGlobals.imageLoader.clearCache();
            GameGlobals.animations.clearCache();
            GameGlobals.game.variables = new CounterMap();
            GameGlobals.canvas.screenManager.setScene(new GameScreen(false, selectedSlot));
        }
    }

    private void drawLinkPrompt() {
        drawMenuScreen();
        if (!animateDialogIn()) {
            return;
        }
        graphics.setColor(0xFFFFFF);
        // Lines are drawn unclipped from textY, which setState placed at 146, and this prompt does
        // not scroll.
        for (int i = 0; i < textLines.length; i++) {
            int y = textY + i * BitmapFont.getLineHeight();
            GameGlobals.font.drawAligned(graphics, textLines[i], 5, y,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (!hasDesktopLink) {
            graphics.setColor(0);
            graphics.fillRect(206 + 7, 197 + 9, 24, 13);
            graphics.setColor(15653229);
            GameGlobals.font.drawAligned(graphics, "取", 206 + 7 + 1, 197 + 9, 0);
            GameGlobals.font.drawAligned(graphics, "消", 206 + 7 + 13, 197 + 9, 0);
        }
    }

    private void handleLinkKey(int key) {
        // OK opens the desktop link if there is one. Otherwise the canvas is stopped and the logo
        // link URL is requested.
        if (key == -6) {
            try {
                if (hasDesktopLink) {
                    GameGlobals.midlet.platformRequest(SmsDialog.getInstance().cost.desktopLink());
                } else {
                    GameGlobals.canvas.stopRunning();
                    GameGlobals.midlet.platformRequest(LogoInfo.getInstance().getLinkUrl());
                }
            } catch (Exception e) {
            }
        } else if (key == -7) {
            // Back returns to the menu only with a desktop link, and without one it stops the
            // canvas.
            if (hasDesktopLink) {
                setState(3);
            } else {
                GameGlobals.canvas.stopRunning();
            }
        }
    }

}
