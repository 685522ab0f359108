/*
 * Base for a task whose completion a subclass decides in checkCompleted. readFrom fills the name,
 * description and rewards from a stream. The rewards can then be listed by name or all executed at
 * once.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class Task {
    public int index;
    public String name;
    public String description;
    public boolean active;
    private Task3[] rewards;

    public String getProgress() {
        return "进程";
    }

    public final boolean hasRewards() {
        if (this.rewards.length != 0) {
            return true;
        }
        return false;
    }

    public final String describe() {
        return new StringBuffer().append("说明：").append(this.description).toString();
    }

    /**
     * Adds a space after each name, including the last.
     */
    public final String rewardSummary() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.rewards.length; i++) {
            buffer.append(this.rewards[i].getName());
            buffer.append(" ");
        }
        return buffer.toString();
    }

    public final void grantRewards() {
        for (int i = 0; i < this.rewards.length; i++) {
            this.rewards[i].execute();
        }
    }

    /**
     * Reads the name, the description and then the rewards. On a failure the stack trace is
     * printed and the remaining fields keep their old values.
     */
    public void readFrom(DataInputStream stream) {
        try {
            this.name = stream.readUTF();
            this.description = stream.readUTF();
            this.rewards = Task3.readAll(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean checkCompleted();
}
