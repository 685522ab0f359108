/*
 * Holds a definition record (name, description, rank, quality, skill requirement, script actions,
 * kind) read from a binary stream, and runs or cleans up its script actions as a group. readObject
 * reads a leading type byte to choose the subclass, then readFrom fills the fields in stream
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 游戏物体定义
 * 
 */
public class GameObjectDef {

	public String name;//名称
	public String description;//描述
	public int rank;//级别
	public boolean learned;//是否已学会
	public SkillRequirement requirement;//技能要求
	public ScriptAction[] entries;//脚本内容
	public int kind;//类别
	public int quality;//品质

	public GameObjectDef() {
	}

	public void updateEntries() {
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i].execute();
		}
	}

	public final void refreshEntries() {
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i].cleanup();
		}
	}

	public void readFrom(DataInputStream dataInputStream) {
		try {
			this.name = dataInputStream.readUTF();//名称
			this.description = dataInputStream.readUTF();//描述
			// The mask reads rank as an unsigned byte, 0 to 255; quality on the next line stays
			// signed.
			this.rank = dataInputStream.readByte() & 255;
			this.quality = dataInputStream.readByte();//品质
			this.requirement = SkillRequirement.read(dataInputStream);//技能
			// The count byte is signed, so a stored value above 127 gives a negative size; the
			// exception lands in the empty catch, leaving the fields read so far set.
			this.entries = new ScriptAction[dataInputStream.readByte()];//脚本
			for (int i = 0; i < this.entries.length; i++) {
				this.entries[i] = ScriptAction.read(dataInputStream);//读入脚本
			}
			// This short is read and dropped so that kind comes from the following short.
			dataInputStream.readShort();
			this.kind = dataInputStream.readShort();//类别
		} catch (Exception exception) {
		}
	}

	public static GameObjectDef readObject(DataInputStream dataInputStream) throws IOException {
		GameObjectDef gameObjectDef = null;
		switch (dataInputStream.readByte() & 255) {
		case 0:
			gameObjectDef = new SaveState();
			break;
		case 1:
			gameObjectDef = new EntityTemplate();
			break;
		}
		gameObjectDef.readFrom(dataInputStream);
		return gameObjectDef;
	}
}
