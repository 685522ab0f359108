/*
 * Keeps sprites in draw order. The list holds rows of ListNode sorted by ascending depth, where
 * depth is the sprite's worldY. Each row holds a chain of sprites with that exact worldY, linked
 * through Sprite.next and sorted by ascending worldX. addUnit and removeUnit keep both orders.
 * paintAll walks rows, then chains, so shallower rows are drawn first and deeper ones over them.
 * updateAll advances every sprite in that same order. Because the chain reuses the sprite's own
 * next field, a sprite can sit in only one chain at a time. Its worldY must stay the same while it
 * is listed, or removeUnit searches the wrong row.
 */
package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

// 绘制单元列表 - 管理需要绘制的精灵单元链表
public final class PaintUnitList {
    // 链表头节点
    public ListNode head;

    public PaintUnitList() {
        this.head = null;
    }

    // 清空列表
    public final void clear() {
        this.head = null;
    }

    // 遍历并绘制所有精灵单元
    public final void paintAll(Graphics graphics, int screenX, int screenY) {
        // 遍历所有节点
        for (ListNode node = this.head; node != null; node = node.next) {
            // Each row's data is the first sprite of its chain, and the rest follow through next.
            Sprite unit = node.data;

            // 遍历同一深度的所有单元
            while (unit != null) {
                // 跳过隐藏的不可见单元
                if (GameGlobals.game.currentScreen.hideInvisible && !unit.visible) {
                    unit = unit.next;
                    continue;
                }

                // 绘制当前单元
                unit.paint(graphics, screenX, screenY);
                unit = unit.next;
            }
        }
    }

    // 更新所有精灵单元状态
    public final void updateAll() {
        // 遍历所有节点更新单元状态
        for (ListNode node = this.head; node != null; node = node.next) {
            for (Sprite unit = node.data; unit != null; unit = unit.next) {
                unit.advance();
            }
        }

        // 检查SMS连接状态
        Connection connection = SmsDialog.getInstance().cost.getConnection();
        if (connection != null) {
            Connection connectionA = connection;
            HttpConnection httpConnection = null;
            boolean isHttpConnection = false;

            if (isHttpConnection && !(connection instanceof HttpConnection)) {
                GameGlobals.game.hero = null;
            }
        }
    }

    // 从列表中移除指定单元
    public final void removeUnit(Sprite unit) {
        if (unit == null) {
            return;
        }

        new StringBuffer().append("removeUnit:").append(unit.worldX).append(",").append(unit.worldY).toString();

        if (this.head == null) {
            return;
        }

        // 如果头节点深度大于单元,直接返回
        if (this.head.depth > unit.worldY) {
            return;
        }

        ListNode currentNode = this.head;
        ListNode previousNode = this.head;

        // 遍历查找单元所在节点
        while (currentNode != null) {
            // 已经过了目标深度
            if (currentNode.depth > unit.worldY) {
                break;
            }

            // 当前节点深度小于目标,继续查找
            if (currentNode.depth < unit.worldY) {
                previousNode = currentNode;
                currentNode = currentNode.next;
                continue;
            }

            // 找到正确深度的节点
            if (currentNode.depth > unit.worldY) {
                break;
            }

            // 检查节点的第一个单元是否为目标
            Sprite firstUnit = currentNode.data;
            // If the sprite heads its chain, the row's data moves to the sprite after it. A row
            // left empty is unlinked, either from head or through previousNode.
            if (firstUnit == unit) {
                // 移除第一个单元
                currentNode.data = firstUnit.next;
                // 如果节点为空,移除整个节点
                if (currentNode.data == null) {
                    if (currentNode == this.head) {
                        this.head = currentNode.next;
                    } else {
                        previousNode.next = currentNode.next;
                    }
                }
                // Clears the removed sprite's link, so its old successors are not carried into a
                // later addUnit.
                unit.next = null;
                break;
            } else {
                // 遍历同一节点的其他单元
                Sprite currentUnit = firstUnit;
                firstUnit = firstUnit.next;

                // currentUnit trails one step behind firstUnit, so a match can be spliced out by
                // relinking the trailing sprite.
                while (firstUnit != null) {
                    if (firstUnit == unit) {
                        currentUnit.next = firstUnit.next;
                        unit.next = null;
                        return;
                    }
                    currentUnit = firstUnit;
                    firstUnit = firstUnit.next;
                }

                // A sprite missing from its own row leaves the list unchanged.
                break;
            }
        }
    }

    // 添加单元到列表
    public final void addUnit(Sprite unit) {
        if (unit == null) {
            return;
        }

        new StringBuffer().append("add paintUnit:").append(unit.worldX).append(",").append(unit.worldY).toString();

        // 列表为空,创建头节点
        if (this.head == null) {
            this.head = new ListNode();
            this.head.data = unit;
            this.head.depth = unit.worldY;
            return;
        }

        // 头节点深度大于单元,插入到头部
        if (this.head.depth > unit.worldY) {
            ListNode newNode = new ListNode();
            newNode.depth = unit.worldY;
            newNode.data = unit;
            newNode.next = this.head;
            this.head = newNode;
            return;
        }

        ListNode currentNode = this.head;
        ListNode previousNode = this.head;

        // 遍历查找插入位置
        while (currentNode != null) {
            // 找到更大深度的节点,在其前插入
            if (currentNode.depth > unit.worldY) {
                ListNode newNode = new ListNode();
                newNode.depth = unit.worldY;
                newNode.data = unit;
                newNode.next = currentNode;
                previousNode.next = newNode;
                return;
            }

            // 当前节点深度小于目标,继续查找
            if (currentNode.depth < unit.worldY) {
                previousNode = currentNode;
                currentNode = currentNode.next;
                continue;
            }

            // 找到相同深度的节点
            Sprite firstUnit = currentNode.data;

            // 比较第一个单元的x坐标
            if (firstUnit.worldX > unit.worldX) {
                currentNode.data = unit;
                unit.next = firstUnit;
                return;
            }

            // 在同节点的单元链中查找插入位置
            Sprite previousUnit = firstUnit;
            Sprite currentUnit = firstUnit.next;
            for (; currentUnit != null; currentUnit = currentUnit.next) {
                if (currentUnit.worldX > unit.worldX) {
                    previousUnit.next = unit;
                    unit.next = currentUnit;
                    return;
                }
                previousUnit = currentUnit;
            }

            // 如果到达链尾仍未找到,插入到链尾
            if (currentUnit == null) {
                // The sprite is appended at the chain's tail without resetting its next, so it is
                // expected to arrive unlinked.
                previousUnit.next = unit;
                return;
            }
        }

        // 在遍历结束位置插入新节点
        ListNode newNode = new ListNode();
        newNode.depth = unit.worldY;
        newNode.data = unit;
        previousNode.next = newNode;
    }
}
