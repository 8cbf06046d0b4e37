/*
 * Loads bundled asset typefaces into a static cache on the first non-default request and returns
 * them by index.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFontsLoader {
	public static final int NUM_OF_CUSTOM_FONTS = 2;
	private static boolean fontsLoaded = false;
	private static Typeface[] fonts = new Typeface[NUM_OF_CUSTOM_FONTS];
	// fontPath[i - 1] belongs to font identifier i; identifier 0 is the default font
	private static String[] fontPath = {
			"fonts/ampir_deco.ttf" };

	/**
	 * Returns null for identifier 0; with these array sizes only 1 maps to a loaded font, and 2 or
	 * more falls outside the fonts array.
	 */
	public static Typeface getTypeface(Context context, int fontIdentifier) {
		if (fontIdentifier == 0) {
			return null;
		} else {
			if (!fontsLoaded) {
				loadFonts(context);
			}
			return fonts[fontIdentifier];
		}
	}

	private static void loadFonts(Context context) {
		for (int i = 1; i < NUM_OF_CUSTOM_FONTS; i++) {
			fonts[i] = Typeface.createFromAsset(context.getAssets(),
					fontPath[i - 1]);
		}
		fontsLoaded = true;
	}
}
