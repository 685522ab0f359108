/*
 * A menu action that holds until a delay passes or the view's wait condition is ready. With a
 * nonzero delay, canContinue keeps the view's sprite active until the delay has elapsed, then sets
 * animation 2 and finishes. With no delay, a ready condition activates the sprite and sets
 * animation 2, while a missing or unready one deactivates it; both paths then finish at once.
 * chooseDirection turns the view along whichever axis separates it more from the hero.
 */
package unnamed;

// 等待动作 - 延迟执行的菜单动作
public final class WaitAction extends MenuScreen2 {
    // 延迟时间（秒）
    private int delaySeconds;

    // 开始时间
    private long startTime;

    public WaitAction(int delaySeconds) {
        // The delay counts from construction, not from the first update.
        this.startTime = System.currentTimeMillis();
        this.delaySeconds = delaySeconds;
    }

    // 每帧更新 - 检查等待条件和时间
    public final boolean canContinue() {
        // 检查等待条件和延迟时间
        if ((this.view.waitCondition == null || !this.view.waitCondition.isReady())
                || this.delaySeconds != 0) {
            if (this.delaySeconds != 0) {
                // 检查延迟时间是否已到
                if (System.currentTimeMillis() - this.startTime < this.delaySeconds * 1000) {
                    this.view.currentSprite.activate();
                    return true;
                }

                this.view.setAnim(2);
                this.finish();
            } else {
                // 隐藏指示器
                this.view.currentSprite.deactivate();
            }
        } else {
            // 显示指示器并进入下一步
            this.view.currentSprite.activate();
            this.view.setAnim(2);
        }

        // 如果动作已完成，立即返回
        if (this.finished) {
            return true;
        } else {
            this.finish();
            return true;
        }
    }

    // 根据视图与玩家的相对位置选择朝向
    public final void chooseDirection() {
        GameObject2 hero = GameGlobals.game.hero;
        int viewX = this.view.x;
        int viewY = this.view.y;
        int heroX = hero.x;
        int heroY = hero.y;

        // 确定水平方向
        int horizontalDir;
        // Code 2 when the view's x is greater than the hero's, otherwise 3.
        if (viewX > heroX) {
            horizontalDir = 2;
        } else {
            horizontalDir = 3;
        }

        // 确定垂直方向
        int verticalDir;
        // Code 0 when the view's y is greater than the hero's, otherwise 1.
        if (viewY > heroY) {
            verticalDir = 0;
        } else {
            verticalDir = 1;
        }

        // 选择距离较远的方向
        int horizontalDist = Math.abs(viewX - heroX);
        int verticalDist = Math.abs(viewY - heroY);

        int direction = verticalDir;
        // Ties go to the vertical code. Example: view (10, 5) and hero (2, 9) give distances 8 and
        // 4, so the horizontal code 2 is chosen.
        if (horizontalDist > verticalDist) {
            direction = horizontalDir;
        }

        this.view.setDirection(direction);
    }

    // 空实现
    public final void update() {
    }
}
