/*
 * Formats Naira amounts and reads res/raw text files. toCurrency is what ShippingMethodAdapter
 * uses for prices.
 */
package ng.slots.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class StringUtils {

    /**
     * Naira amount with thousands separators and kobo, e.g. 12500 gives "₦12,500.00".
     */
    public static String toCurrency(double amount) {
        // Locale.ENGLISH keeps the comma for grouping and the dot for decimals on any device
        // locale. ".2f" rounds, so 1234.567 gives "₦1,234.57".
        return String.format(Locale.ENGLISH, "\u20A6%,.2f", amount);
    }

    /**
     * The text of a res/raw file, each line trimmed.
     */
    public static String readTrimRawTextFile(Context context, int resId) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each trimmed line gets a newline. The final trim removes the last newline and
                // any blank lines at either end. After an IOException, whatever was read so far is
                // returned.
                text.append(line.trim()).append('\n');
            }
        } catch (IOException e) {
            AppLog.e(StringUtils.class.getSimpleName(), e.getMessage());
        }
        return text.toString().trim();
    }
}
