/*
 * Checks that an archive built from an index resource and a package resource finds names through
 * the index, and returns the same bytes for an entry both before and after loadData.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceArchiveTest {

    @Test
    public void readsAnEntryByItsIndexWhetherTheArchiveIsLoadedOrNot() {
        ResourceArchive images = new ResourceArchive("/image.idx", "/image.pkg");
        assertTrue(images.contains("logo.png"));
        assertFalse(images.contains("none.png"));
        byte[] read = images.getBytes("logo.png");
        // Only the first four bytes are compared, the start of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, new byte[] {read[0], read[1], read[2], read[3]});
        images.loadData();
        assertArrayEquals(read, images.getBytes("logo.png"));
    }
}
