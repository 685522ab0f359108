/*
 * The constructor replaces the shared static archive; openArchive just wraps the name in a new
 * Script without using that archive.
 */
package unnamed;

// 剧情脚本归档 (scene.idx / scene.pkg)
public final class ArchiveHolder {
    public static ResourceArchive archive = null;

    public ArchiveHolder() {
        archive = new ResourceArchive("/scene.idx", "/scene.pkg");
    }

    // 打开一个剧情脚本
    public static Script openArchive(String name) {
        return new Script(name);
    }
}
