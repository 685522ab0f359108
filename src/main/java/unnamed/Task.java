package unnamed;

import java.io.DataInputStream;

public abstract class Task {
    public int index;
    public String name;
    public String description;
    public boolean active;
    private Task3[] children;

    public String getKind() {
        return "进程";
    }

    public final boolean hasChildren() {
        if (this.children.length != 0) {
            return true;
        }
        return false;
    }

    public final String describe() {
        return new StringBuffer().append("说明：").append(this.description).toString();
    }

    public final String childrenSummary() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.children.length; i++) {
            buffer.append(this.children[i].getName());
            buffer.append(" ");
        }
        return buffer.toString();
    }

    public final void updateChildren() {
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].execute();
        }
    }

    public void readFrom(DataInputStream stream) {
        try {
            this.name = stream.readUTF();
            this.description = stream.readUTF();
            this.children = Task3.readAll(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean isActive();
}
