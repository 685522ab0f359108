package unnamed;

import java.io.DataInputStream;

// a task read from a data stream; each subclass reads its own payload
// and implements execute() to perform its action

public abstract class Task3
{
	// name of the task
	public abstract String getName();
	// deserializes the task-specific payload from the stream
	public abstract void read(DataInputStream in);
	// performs the task's action
	public abstract void execute();
	
	public static Task3[] readAll(DataInputStream in)
	{
		try
		{
			// The count is read as unsigned 16-bit, giving 0..65535 entries.
			int length = in.readShort() & 0xFFFF;
			Task3[] arr = new Task3[length];
			for(int i = 0; i < length; i++)
			{
				// A task that fails to read leaves null in its slot; the array is still returned.
				arr[i] = readOne(in);
			}
			return arr;
		}
		catch(Exception ex)
		{
			// Since readOne catches its own errors, only a failure reading the count lands here.
			return null;
		}
	}
	
	private static Task3 readOne(DataInputStream in)
	{
		try
		{
			// reads the task's discriminator byte from the stream and constructs the correct subclass
			int kind = in.read() & 255;
			
			Task3 reward = null;
			switch(kind)
			{
				case 0:
					reward = new AttributeBonus();
					break;
				case 1:
					reward = new LevelEffect();
					break;
			}
			// An unknown kind leaves reward null, so this throws and readOne returns null.
			reward.read(in);
			return reward;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}
