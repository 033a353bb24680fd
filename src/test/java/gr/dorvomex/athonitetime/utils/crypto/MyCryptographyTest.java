/*
 * Checks MyCryptography's decryption against a fixed cipher text. With the matching password and
 * the salt and IV it was made with, decrypt returns the original HTML. With a different password,
 * or without setupDecrypt having been called, it returns null instead of throwing.
 */
package gr.dorvomex.athonitetime.utils.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MyCryptographyTest {

    // Made once with MyCryptography's own setupEncrypt and encrypt under the password below.
    private static final String PASSWORD = "κλειδί-δοκιμής";
    private static final String SALT = "E31DAFA35A1BBA9D";
    private static final String IV = "8367466A47F405E8BF47F34C318F6A7D";
    /**
     * The four constants only work together; changing any one of them breaks the expected round
     * trip.
     */
    private static final String CIPHER = "19i$nl$K4~l@b=!BJ2XHwh<><}2ZS|/qYtU3Ur3J~=3POF2mV!hx0hIt<}f";

    @Test
    public void aWrongKeyOrNoSetupGivesNull() throws Exception {
        MyCryptography right = new MyCryptography(PASSWORD);
        right.setupDecrypt(IV, SALT);
        assertEquals("<p>Κείμενο δοκιμής.</p>", right.decrypt(CIPHER));

        MyCryptography wrong = new MyCryptography("άλλο-κλειδί");
        wrong.setupDecrypt(IV, SALT);
        assertNull(wrong.decrypt(CIPHER));
        // No setupDecrypt call, so decrypt has no key to use and returns null.
        assertNull(new MyCryptography(PASSWORD).decrypt(CIPHER));
    }
}
