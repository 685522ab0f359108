/*
 * Runs a bytecode script whose data starts with a command count; each command is a size short, a
 * type byte and a payload. runCommands executes commands in order until one sets stopped through
 * setBlockingState, and clearBlockingState lets a later call continue. position counts commands,
 * not bytes.
 */
package unnamed;

public final class Script {
   public boolean stopped = false;
   public ByteReader bytecode;
   public int length;
   public int position = 0;
   public String path;
   public int commandType;
   public ScriptEvent currentCommand;
   private boolean jumped;

   public final void reset() {
      this.stopped = false;
      this.position = 0;
      // Rewinds the reader and rereads the count, because the first short is the command count.
      if(this.bytecode != null) {
         this.bytecode.reset();
         this.length = this.bytecode.readShort();
      }

   }

   public final void jumpToEnd() {
      // One past length, so isFinished reports true.
      this.position = this.length + 1;
   }

   public Script() {
   }

   public Script(String scriptPath) {
      this.loadScript(scriptPath);
   }

   private void loadScript(String scriptPath) {
      this.path = scriptPath;

      try {
         if(scriptPath.indexOf("/scene/") != -1) {
            // Drops the first seven characters, the length of "/scene/", before the archive
            // lookup.
            scriptPath = scriptPath.substring(7);
         }

         byte[] data = ArchiveHolder.archive.getBytes(scriptPath);
         this.bytecode = new ByteReader();
         this.bytecode.setData(data);
         this.length = this.bytecode.readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void setBlockingState() {
      // When the variable is 1, only command types 8, 42, 27 and 33 block. When it is 0, every
      // command blocks; any other value blocks none.
      if(GameGlobals.game.variables.get("不阻挡脚本") == 1 && (this.currentCommand.type == 8 || this.currentCommand.type == 42 || this.currentCommand.type == 27 || this.currentCommand.type == 33)) {
         this.stopped = true;
      } else if(GameGlobals.game.variables.get("不阻挡脚本") == 0) {
         this.stopped = true;
      }

   }

   public final void clearBlockingState() {
      if(GameGlobals.game.variables.get("不阻挡脚本") == 1 && (this.commandType == 8 || this.commandType == 42 || this.commandType == 27 || this.commandType == 33)) {
         this.stopped = false;
      } else if(GameGlobals.game.variables.get("不阻挡脚本") == 0) {
         this.stopped = false;
      }

   }

   public final void runCommands() {
      if(!this.stopped && !this.isFinished()) {
         while(this.position < this.length) {
            int next = this.bytecode.offset;
            try {
               // The size covers the type byte and payload, so next is the start of the following
               // command. On failure the reader jumps there and the bad command is skipped.
               next += 2 + this.bytecode.readShort();
               this.currentCommand = ScriptEvent.create(this.bytecode.readByte());
               this.currentCommand.resource = this;
               this.currentCommand.read(this.bytecode);
               this.currentCommand.execute();
               ++this.position;
               if(this.stopped) {
                  return;
               }
            } catch (Exception e) {
               e.printStackTrace();
               this.bytecode.offset = next;
               ++this.position;
            }
         }

      }
   }

   public final boolean isFinished() {
      boolean finished;
      if(finished = this.position >= this.length && !this.stopped) {
         // Called on every check that finds the script done, not only the first.
         GameGlobals.game.hero.onScriptFinished();
      }

      return finished;
   }

   public final void jumpToTarget() {
      this.seekTo(this.bytecode.readShort());
      this.jumped = true;
   }

   // Skips length-prefixed commands until the target command index is reached
   public final void seekTo(int target) {
      while(true) {
         ++this.position;
         // Stops one short of target because runCommands increments position after execute. From
         // position 3 with target 6, it skips commands 4 and 5 and leaves position at 5.
         if(this.position == target || this.position >= this.length) {
            --this.position;
            return;
         }

         short size = this.bytecode.readShort();
         this.bytecode.skip(size);
      }
   }
}
