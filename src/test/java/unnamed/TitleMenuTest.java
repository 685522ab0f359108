package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.toTitleMenu();
    }

    @Test
    public void theAboutEntryShowsTheTextOfInfoFs() throws Exception {
        SaveMenuScreen menu = (SaveMenuScreen) Phone.scene();
        Phone.chooseOnTitleMenu(4);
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
        Phone.press(Phone.FIRE);
        TextPage page = (TextPage) Phone.get(menu, "dialog");
        assertTrue(page.visible);
        assertEquals("没有存档", new String(page.text));
    }
}
