/*
 * Checks CodeGenerator against the alphabet in the app's pchar string, which loadConfiguration
 * must copy into CodeGenerator.alphabet. encodeCode must give one pinned 12-character code for an
 * 8-character input, give it again on repeat, change when one character changes, and return an
 * empty string for empty input. generateDeviceId must equal the product key the configuration
 * computed and must depend on versionName.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import com.gallatec.smashexams.post.utme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CodeGeneratorTest {
    private String alphabet;

    @Before
    public void load() {
        // configLoaded is reset so that loadConfiguration really runs again instead of keeping
        // static values from an earlier test.
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        alphabet = RuntimeEnvironment.getApplication().getString(R.string.pchar);
        assertEquals(alphabet, CodeGenerator.alphabet);
    }

    @Test
    public void sameInputGivesSameCodeOtherInputAnother() {
        String code = CodeGenerator.encodeCode("ABCDEFGH");
        assertEquals("69FJ8LN8CYQ7", code);
        assertEquals(code, CodeGenerator.encodeCode("ABCDEFGH"));
        assertNotEquals(code, CodeGenerator.encodeCode("ABCDEFGJ"));
        assertTrue(code.matches("[" + alphabet + "]{12}"));
        assertEquals("", CodeGenerator.encodeCode(""));
        // characters outside the alphabet count as its last character
        String last = CodeGenerator.encodeCode("99999999");
        assertEquals(last, CodeGenerator.encodeCode("abcdefgh"));
        assertEquals(last, CodeGenerator.encodeCode("!!!!!!!!"));
    }

    @Test
    public void shortAlphabetGivesARandomNumberPaddedWithZeros() {
        // With the alphabet cut to 28 characters, the output becomes seven digits followed by five
        // zeros. The shared static field is restored before the assertion, so a failed match does
        // not leak the short alphabet into other tests.
        CodeGenerator.alphabet = alphabet.substring(0, 28);
        String code = CodeGenerator.encodeCode("ABCDEFGH");
        CodeGenerator.alphabet = alphabet;
        assertTrue(code, code.matches("[0-9]{7}0{5}"));
    }

    @Test
    public void deviceIdFollowsItsSeedMaterials() {
        String id = CodeGenerator.generateDeviceId();
        assertEquals(AppConfig.productKey, id);
        assertEquals(id, CodeGenerator.generateDeviceId());
        assertTrue(id.matches("[" + alphabet + "]{12}"));
        String version = CodeGenerator.versionName;
        // Appending to versionName changes the id, which shows that the version is part of the
        // id's seed.
        CodeGenerator.versionName = version + "1";
        assertNotEquals(id, CodeGenerator.generateDeviceId());
        CodeGenerator.versionName = version;
    }
}
