/*
 * Drives the title menu by key presses and by taps at the positions where its buttons are drawn,
 * checking its private state field and dialog texts. onTheMenu closes a leftover dialog and
 * presses RIGHT_SOFT when the state is not 3, the value these tests treat as the main menu, so
 * each test starts there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.toTitleMenu();
    }

    /** Each test starts on the title menu, with no box open. */
    @Before
    public void onTheMenu() throws Exception {
        SaveMenuScreen menu = (SaveMenuScreen) Phone.scene();
        Widget dialog = (Widget) Phone.get(menu, "dialog");
        if (dialog != null && dialog.visible) {
            Phone.press(Phone.FIRE);
        }
        if (((Integer) Phone.get(menu, "state")).intValue() != 3) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void theDrawnButtonsOfTheLoadListAnswerATap() throws Exception {
        SaveMenuScreen menu = (SaveMenuScreen) Phone.scene();
        Phone.chooseOnTitleMenu(1);
        GameGlobals.screenManager.pointerPressed(215, 205);  // 确定, drawn at the bottom right
        Widget page = (Widget) Phone.get(menu, "dialog");
        assertEquals("没有存档", Phone.shown(page));
        // FIRE closes the 没有存档 box before 返回 is tapped.
        Phone.press(Phone.FIRE);
        GameGlobals.screenManager.pointerPressed(215, 90);   // 返回, drawn at the top right
        // The tap on 返回 brings the state back to 3.
        assertEquals(3, ((Integer) Phone.get(menu, "state")).intValue());
    }

    @Test
    public void theDrawnYesOfTheMusicPromptTurnsTheMusicOn() throws Exception {
        MusicPlayer.getInstance().enabled = false;
        // The prompt screen is set directly; afterwards the test returns to the title menu so the
        // next test's setup finds a SaveMenuScreen.
        GameGlobals.screenManager.setScene(new SoundPromptScreen());
        GameGlobals.screenManager.pointerPressed(238, 318);  // 是, drawn in the bottom right corner
        assertTrue(MusicPlayer.getInstance().enabled);
        Phone.toTitleMenu();
    }

    @Test
    public void theAboutEntryShowsTheTextOfInfoFs() throws Exception {
        SaveMenuScreen menu = (SaveMenuScreen) Phone.scene();
        Phone.chooseOnTitleMenu(4);
        // Entry 4 switches to state 7, the text page, and RIGHT_SOFT returns to 3.
        assertEquals(7, ((Integer) Phone.get(menu, "state")).intValue());
        String[] lines = (String[]) Phone.get(menu, "textLines");
        assertEquals("秦时明月 动作角色扮演游戏", lines[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, ((Integer) Phone.get(menu, "state")).intValue());
    }

    @Test
    public void loadingAnEmptySlotSaysThereIsNoSave() throws Exception {
        SaveMenuScreen menu = (SaveMenuScreen) Phone.scene();
        Phone.chooseOnTitleMenu(1);
        // With no save written, FIRE on the load list opens the 没有存档 page.
        Phone.press(Phone.FIRE);
        TextPage page = (TextPage) Phone.get(menu, "dialog");
        assertTrue(page.visible);
        assertEquals("没有存档", new String(page.text));
    }
}
