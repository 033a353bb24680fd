/*
 * Checks two groups of text utilities against fixed examples: Greek numerals built from integers,
 * and accent handling in both capitalised and monotonic output.
 */
package gr.dorvomex.athonitetime.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void greekNumerals() {
        assertEquals("ΣΤ", Utilities.toGreekNumeral(6));
        assertEquals("ΙΕ", Utilities.toGreekNumeral(15));
        assertEquals("Κ", Utilities.toGreekNumeral(20));
        // 99 uses koppa Ϟ for 90 plus Θ for 9.
        assertEquals("ϞΘ", Utilities.toGreekNumeral(99));
        // Thousands carry the lower-left keraia: ͵Α is 1000, then Ω 800, Κ 20 and Α 1, giving
        // 1821.
        assertEquals("͵ΑΩΚΑ", Utilities.toGreekNumeral(1821));
    }

    @Test
    public void accentStripping() {
        assertEquals("ΓΕΩΡΓΙΟΣ", Utilities.unaccentToUpper("Γεώργιος"));
        // Breathings on polytonic letters are removed as well as the tonos.
        assertEquals("ΑΘΑΝΑΣΙΟΣ Ο ΑΘΩΝΙΤΗΣ", Utilities.unaccentToUpper("Ἀθανάσιος ὁ Ἀθωνίτης"));
        // Polytonic to monotonic: one tonos, breathings and iota subscripts gone, monosyllables
        // unaccented except πώς, the diaeresis kept.
        assertEquals("Εν αρχή ην ο λόγος", Utilities.poly2mono("Ἐν ἀρχῇ ἦν ὁ λόγος"));
        assertEquals("πώς του Ησαΐου", Utilities.poly2mono("πῶς τοῦ Ἠσαΐου"));
    }
}
