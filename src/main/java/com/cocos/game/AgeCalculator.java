/*
 * Works out a whole-year age from an 18-character ID string. It reads the birth date at fixed
 * character offsets and compares it with the device's current date, and isAdult builds on that
 * result.
 */
package com.cocos.game;

import java.util.Calendar;

public class AgeCalculator {
    /**
     * Only null and a length other than 18 are rejected here. Non-digit characters in the date
     * positions make parseInt throw NumberFormatException instead.
     */
    public static int calculateAge(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            throw new IllegalArgumentException("Invalid ID card number");
        }

        // Characters 6–9 give the year, 10–11 the month and 12–13 the day. For example, positions
        // 6–13 reading 20050315 give 2005, March, 15.
        String birthYear = idCard.substring(6, 10);
        String birthMonth = idCard.substring(10, 12);
        String birthDay = idCard.substring(12, 14);

        Calendar birthDate = Calendar.getInstance();
        birthDate.set(Calendar.YEAR, Integer.parseInt(birthYear));
        birthDate.set(Calendar.MONTH, Integer.parseInt(birthMonth) - 1); // Month is 0-based
        birthDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birthDay));

        Calendar today = Calendar.getInstance();

        // The year difference is taken first and reduced by one if this year's birthday is still
        // ahead. Born 15 March 2005, on 10 March 2023 this gives 18 - 1 = 17.
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        // Birthday not reached yet this year
        if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age;
    }

    public static boolean isAdult(String idCard) {
        // An age of exactly 18 counts as adult. Invalid input passes calculateAge's exceptions on
        // to the caller.
        return calculateAge(idCard) >= 18;
    }
}
