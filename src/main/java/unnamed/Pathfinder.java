/*
 * Moves the owning view toward a target one axis at a time, picking another direction when
 * blocked. Each update copies the view position, refreshes the target when following the hero,
 * counts down the cooldown, and recomputes the wanted x and y steps before deciding a move.
 * Directions are 0 up, 1 down, 2 left and 3 right, and 10 means none or idle. The state, prevStep
 * and retreating fields carry the chosen direction and any detour from one update to the next.
 */
package unnamed;

//实时选路 - 朝着目标直线运动，遇阻时改变方向，
public class Pathfinder extends MenuScreen2 {
    /**
     * The current movement direction; 10 makes decide choose afresh through decideIdle.
     */
    public int state=10;
    public int curX = 0;
    public int curY = 0;
    public int targetX = 0;
    public int targetY = 0;
    /**
     * Counts down once per update; at 0 canContinue finishes the task.
     */
    public int cooldown = 0;
    public boolean followPlayer;
    public int stepX=10;//10等于无效状态
    public int stepY=10;
    /**
     * The step values in force when the current direction was applied; decideStep compares them
     * with fresh steps to see whether the wanted direction changed.
     */
    public int prevStepX=10;
    public int prevStepY=10;
    public boolean retreating=false;//是否在脱离状态
    public int retryCount=0;

    public boolean moved=false;
    public boolean allowFallback=false;//是否允许移动失败后暂定

    public Pathfinder(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public Pathfinder(int targetX, int targetY, int duration) {
        this.targetX = targetX;
        this.targetY = targetY;
        // The duration is stored times 10, so a duration of 3 gives 30 updates of cooldown.
        this.cooldown = (duration * 10);
    }

    public Pathfinder(boolean followPlayer, int duration) {
        this.cooldown = (duration * 10);
        this.followPlayer = followPlayer;
        this.targetX = GameGlobals.game.hero.x;
        this.targetY = GameGlobals.game.hero.y;
    }

    //依次轮换方向：0→3→1→2→0
    private static int rotateDir(int dir) {
        switch (dir) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 0;
            case 3:
                return 1;
        }
        return 10;
    }

    /**
     * Both the direction and the current steps are recorded, and direction 10 switches the view to
     * the stopped animation instead of turning it.
     */
    private void applyMove(int dir) {//保存本次移动方向
        this.state =dir;
        this.prevStepX=this.stepX;
        this.prevStepY=this.stepY;
        if(dir==10)
        {
            this.view.setAnim( 2);//停止
            return;
        }
        this.view.setDirection(dir);
        this.view.setAnim( 1);
    }

    public final void update() {
        this.curX = this.view.x;
        this.curY = this.view.y;

        if (this.followPlayer) {
            this.targetX = GameGlobals.game.hero.x;
            // The target sits 70 units above the hero's y, so the follower stops short of the hero
            // rather than on it.
            this.targetY = GameGlobals.game.hero.y - 70;
        }

        if (this.cooldown > 0) {
            this.cooldown -= 1;
        }

        // The steps must be refreshed before decide, since decide compares them with the steps
        // saved when the direction was chosen.
        this.updateStepDirection();
        this.decide();
    }

    /**
     * Projects one speed step in the given direction and tests the map and other objects there.
     * moved is set to true only when the object check passes.
     */
    private boolean canMove(int dir) {
        moved=false;
        int offsetX = 0;
        int offsetY = 0;
        switch (dir) {
            case 0:
                offsetY = 0 - this.view.getSpeedY();
                break;
            case 1:
                offsetY = 0 + this.view.getSpeedY();
                break;
            case 2:
                offsetX = 0 - this.view.getSpeedX();
                break;
            case 3:
                offsetX = 0 + this.view.getSpeedX();
        }
        int nx = this.curX + offsetX;
        int ny = this.curY + offsetY;
        // A view with type id 1 is treated as a Monster; leaving its range ends the whole task,
        // not just this move.
        if(this.view.typeId==1 && !((Monster)this.view).inRange(nx,ny))
        {
            finish();
            return false;
        }
        // Views that ignore collision skip both the map and object checks, and moved stays false.
        if(this.view.ignoreCollision) return true;
        if (!GameGlobals.game.map.isPassable(dir, nx, ny)) {
            return false;
        }
        moved=GameGlobals.game.objects.isCellFree(this.view,nx,ny,this);
        return moved;
    }

    private void decide(){
        if(super.finished) return;
        if(state==10)
        {
            decideIdle();
            return;
        }
        // While detouring, the direction chosen by searchDirection is kept until it is blocked or
        // has been kept for three updates.
        if(retreating){
            countRetry();
            return;
        }
        decideStep();
    }

    /**
     * If the current direction came from the x step and that step is unchanged, it keeps moving
     * while possible and otherwise tries the y step. A changed x step goes straight to the y step,
     * and the y case mirrors this. A direction that matches neither saved step leaves the state
     * unchanged.
     */
    private void decideStep() {//确保第一坐标与第二坐标至少不重复一次
        if(state==prevStepX)
        {
            if(prevStepX==stepX){
                if(canMove(state)) return;
                tryStep(stepY);
            }
            else {
                tryStep(stepY);
            }
        }
        else if(state==prevStepY){
            if(prevStepY==stepY){
                if(canMove(state)) return;
                tryStep(stepX);
            }
            else {
                tryStep(stepX);
            }
        }
    }

    /**
     * A step of 10 means no move is wanted on that axis, so it falls straight through to the
     * four-way search.
     */
    private void tryStep(int stepWay){//尝试朝目标方向移动一步
        if(stepWay!=10){
            if(this.canMove(stepWay)){
                this.applyMove(stepWay);
                return;
            }
            if(moved&&allowFallback){
                state=10;
                this.applyMove(state);
                return;
            }
        }
        searchDirection();
    }

    /**
     * Starts from the next direction after the current one in rotation order, and marks the move
     * as a detour so countRetry limits how long it lasts. If all four are blocked, the state is
     * left unchanged.
     */
    private void searchDirection(){
        int lastDir = this.state;
        for (int i = 0; i < 4; i++) {
            int nextDir = rotateDir(lastDir);
            if (canMove(nextDir)) {
                retreating=true;
                applyMove(nextDir);
                return;
            }
            lastDir = nextDir;
        }
    }

    private void endRetreat(){
        retreating=false;
        retryCount=0;
        // The state is reset without calling applyMove, so the animation and saved steps stay as
        // they were until decideIdle picks a new move.
        state=10;
    }

    /**
     * Example: a free path on three updates in a row raises retryCount to 3 and ends the detour;
     * being blocked ends it at once.
     */
    private void countRetry(){
        if(!canMove(state)) {
            endRetreat();
        }
        else{
            retryCount++;
            if(retryCount>=3) endRetreat();
        }
    }

    private void decideIdle()
    {
        view.setAnim( 1);
        // If the view already faces one of the wanted steps, it only sets the walking animation
        // and keeps the idle state.
        if(stepX==view.direction || stepY==view.direction){
           return;
        }
        if(stepX!=10 && canMove(stepX))
        {
            applyMove(stepX);
            return;
        }
        if(stepY!=10 && canMove(stepY))
        {
            applyMove(stepY);
            return;
        }
        // Both steps at 10 means the target has been reached, so the task stops here rather than
        // wandering.
        if(stepX==10 && stepY==10){
            view.setAnim( 2);
            finish();
            return;
        }
        // As a last resort it takes the first free direction in order 0 to 3, even one leading
        // away from the target.
        for (int i = 0; i < 4; i++) {
            if(canMove(i))
            {
                applyMove(i);
                return;
            }
        }
        view.setAnim( 2);
        finish();
    }

    /**
     * Finishes once the cooldown is 0, which is immediate for the constructors that set no
     * duration, and returns true in every case.
     */
    final public boolean canContinue() {
        if (this.cooldown == 0) {
            this.view.setAnim( 2);
            finish();
        }
        return true;
    }

    public void updateStepDirection() {
        // Example with speed 4: curX 100 and target 90 differ by 10, and 100 ≥ 94 gives stepX 2
        // (left). At curX 92 the gap of 2 is under 4, so curX snaps to 90 and stepX becomes 10. At
        // curX 80 it is 3 (right). The y axis works the same way with 0 (up) and 1 (down).
        if (Math.abs(this.targetX - this.curX) < this.view.getSpeedX()) { //进入误差范围，设定为目标值
            this.curX = this.targetX;
        }
        if (Math.abs(this.targetY - this.curY) < this.view.getSpeedY()) {
            this.curY = this.targetY;
        }
        if (this.curX >= this.targetX + this.view.getSpeedX()) {
            this.stepX = 2;
        } else if (Math.abs(this.curX - this.targetX) < this.view.getSpeedX()) {
            this.stepX = 10;
        } else {
            this.stepX = 3;
        }
        if (this.curY >= this.targetY + this.view.getSpeedY()) {
            this.stepY = 0;
        } else if (Math.abs(this.curY - this.targetY) < this.view.getSpeedY()) {
            this.stepY = 10;
        } else {
            this.stepY = 1;
        }
        if(this.stepX==10 && this.stepY==10){//已到达目标
            this.view.setAnim( 2);
            finish();
        }
    }
}
