/*
 * Checks loadVerified on three resources. The first is a readable config that splits on ';' into
 * three fields, with the image name first. The second has a hash that does not match, and the
 * third does not exist; both of these must give null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EncryptedResourceLoaderTest {

    @Test
    public void readsTheLogoConfigAndItsFields() throws Exception {
        byte[] plain = new EncryptedResourceLoader().loadVerified("/logo.fs");
        String[] fields = EncryptedResourceLoader.splitString(new String(plain, "UTF-8"), ';');
        assertEquals(3, fields.length);
        assertEquals("logo.png", fields[0]);
        assertEquals("http://localhost/games", LogoInfo.getInstance().getLinkUrl());
    }

    @Test
    public void refusesAFileWhoseHashDoesNotMatch() {
        assertNull(new EncryptedResourceLoader().loadVerified("/tampered.fs"));
    }

    @Test
    public void refusesAMissingFile() {
        assertNull(new EncryptedResourceLoader().loadVerified("/none.fs"));
    }
}
