/*
 * Loads a level on a background thread: start stamps the time and spawns the thread, and run waits
 * until at least 100 ms have passed, saves the stage, suspends the current screen, pulls three
 * resource sets into memory, loads the named level, then releases those resources, resumes the
 * screen and clears its loading flag.
 */
package unnamed;

// 游戏加载任务类，负责异步加载游戏资源并切换状态
public final class GameLoadTask implements Runnable {

    private String levelName; // 加载任务名称
    public long startTime; // 任务开始时间
    public ResultListener listener; // 结果监听器

    // 构造函数，指定任务名称
    public GameLoadTask(String name) {
        levelName = name;
    }

    // 启动任务，记录开始时间
    public final void start() {
        startTime = System.currentTimeMillis();
        new Thread(this).start();
    }

    // 运行加载逻辑，加载资源并切换游戏状态
    public final void run() {
        try {
            // 等待最小延迟
            while (System.currentTimeMillis() - startTime < 100L) {
                Thread.yield();
            }

            // 关闭对话框并暂停计时器
            GameGlobals.game.saves.saveStage();
            GameGlobals.game.currentScreen.suspended = true;

            Thread.sleep(50L);

            // 加载归档资源
            ArchiveHolder.archive.loadData();
            Thread.sleep(50L);

            // 加载图像和对象资源
            GameGlobals.imageLoader.packedImages.loadData();

            ObjectManager.resources.loadData();

            Thread.sleep(50L);

            // 切换到指定游戏状态
            GameGlobals.game.currentScreen.loadLevel(levelName);
            Thread.sleep(50L);

            // 恢复计时器，卸载所有资源
            GameGlobals.game.currentScreen.suspended = false;

            ArchiveHolder.archive.unloadData();
            GameGlobals.imageLoader.packedImages.unloadData();

            ObjectManager.resources.unloadData();

            // 标记加载完成
            GameGlobals.game.currentScreen.loading = false;
            Thread.sleep(50L);
        } catch (Exception ex) {
            ex.printStackTrace(); // 异常时打印堆栈
        }

        // 通知监听器任务结束
        listener.onResult(0, 0, this);
    }
}
