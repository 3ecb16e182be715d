/*
 * Holds shared constants, here the country code string "NG".
 */
package ng.slots.android.utils;

public interface Constants {
    String COUNTRY_NIGERIA = "NG";
}
