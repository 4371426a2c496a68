/*
 * Checks that AgeCalculator reads the birth date inside an 18-character ID number, counts only
 * whole years up to today, and counts a person as an adult from the 18th birthday on. Any other
 * length, and null, is refused with IllegalArgumentException.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class AgeCalculatorTest {

    static String idBornOn(LocalDate birth) {
        // Builds an 18-character ID from a fixed six-digit prefix, the date as yyyyMMdd at
        // positions 6 to 13, and a fixed four-character tail. For example, 1 January 2000 gives
        // 110101200001010011. Other test classes reuse it.
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
    }

    @Test
    public void adultFromTheEighteenthBirthdayOn() {
        LocalDate eighteenToday = LocalDate.now().minusYears(18);
        assertEquals(18, AgeCalculator.calculateAge(idBornOn(eighteenToday)));
        assertTrue(AgeCalculator.isAdult(idBornOn(eighteenToday)));
        // Born one day later, the person's 18th birthday is tomorrow, so the age is 17.
        assertEquals(17, AgeCalculator.calculateAge(idBornOn(eighteenToday.plusDays(1))));
        assertFalse(AgeCalculator.isAdult(idBornOn(eighteenToday.plusDays(1))));
    }

    @Test
    public void onlyEighteenCharacterNumbersAreRead() {
        // 17 characters, one short.
        assertThrows(IllegalArgumentException.class, () -> AgeCalculator.calculateAge("11010120000101001"));
        assertThrows(IllegalArgumentException.class, () -> AgeCalculator.calculateAge(null));
    }
}
