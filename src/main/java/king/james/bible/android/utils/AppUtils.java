/*
 * Static helpers for network state, bitmap down-sampling, unit conversion between dp, sp and
 * pixels, and marking search matches in text. The marking methods search case-insensitively by
 * lowering both text and query. They either wrap matches in HTML-style tags in a StringBuilder
 * copy or add StyleSpans to the given SpannableString. The Search variants find matches in a
 * normalized text and apply the same positions to the display text, falling back to searching the
 * display text itself when the normalized one has no match.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

  public static boolean isNetworkAvailable(final Context context) {
    boolean res = false;
    // A null ConnectivityManager, or any exception from it, leaves the result false.
    final ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conManager != null) {
      try {
        // True only when there is an active network that reports itself connected.
        if (conManager.getActiveNetworkInfo() != null && conManager.getActiveNetworkInfo().isConnected()) {
          res = true;
        } else {
          res = false;
        }
      } catch (Exception e) {
        Log.e(e.getMessage(),e.getMessage(),e);
      }
    }
    return res;
  }

  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    // Worked case: a 4000 by 3000 image requested at 1000 by 750 gives halves 2000 and 1500; after
    // one doubling 1500/2 is not above 750, so the result is 2. If neither side exceeds its
    // request the result stays 1.
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // half height and half width larger than the requested height and width.
      while (halfHeight / inSampleSize > reqHeight &&  halfWidth / inSampleSize > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  public static float convertDpToPixel(float dp, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // densityDpi divided by 160 is the pixels per dp, for example 10 dp at 480 dpi gives 30 px.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
  }

  public static float convertPixelsToDp(float px, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
    float dp = px / (metrics.densityDpi / 160f);
    return dp;
  }

  public static float pixelsToSp(Context context, float px) {
    // scaledDensity is the display density times the user's font scale, so the result follows the
    // font size setting.
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return px/scaledDensity;
  }
  public static float spToPixel(Context context, float sp) {
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return sp*scaledDensity;
  }

  public static int dpToPixel(Context context, int dp){
    float density = context.getResources().getDisplayMetrics().density;
    // The cast truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
    return (int) (dp * density);
  }

  /**
   * Wraps each case-insensitive match of replace in bold tags in inString, finding matches in
   * inNormalizedString. Positions from inNormalizedString are applied to inString, so both texts
   * are assumed to line up character for character.
   */
  public static String replaceOnBoldSearch(String inString,String inNormalizedString, String replace, String replaceNew){
    // Only the normalized text is searched in the main loop; out receives the tags and outLower is
    // tagged alongside it for the fallback search.
    StringBuilder source = new StringBuilder(inNormalizedString.toLowerCase());
    StringBuilder out = new StringBuilder(inString);
    StringBuilder outLower = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    // matchIndex starts at -1 so the first pre-increment makes the offset zero.
    int k = 0, matchIndex = -1;
    // Example: for source "a lord and lord" and replace "lord", matches at 2 and 11 are tagged at
    // output positions 2 and 18.
    while((k = source.indexOf(repl, k)) != -1){
      // Matches are found in the untagged source, so in the output each earlier match shifts this
      // one by the seven characters of one tag pair; matchIndex counts earlier matches.
      int outIndex = k + "<b></b>".length()*++matchIndex;
      out.replace(outIndex, repl.length()+outIndex, "<b>"+out.substring(outIndex, replace.length()+outIndex)+"</b>");
      outLower.replace(outIndex, repl.length()+outIndex, "<b>"+outLower.substring(outIndex, replace.length()+outIndex)+"</b>");
      // The search resumes past the match in the untagged source.
      k += repl.length();
    }
    // The loop only exits with k equal to -1, so this fallback runs only when no match was found
    // in inNormalizedString; it then searches inString itself.
    if(matchIndex == -1 && k == -1) {
      k = 0;
      matchIndex = -1;
      while((k = outLower.indexOf(repl, k)) != -1){
        // outLower is tagged in step with out, so k is already a position in the output.
        ++matchIndex;
        if(repl.length()+k <= out.length()) {
          out.replace(k, repl.length() + k, "<b>" + out.substring(k, replace.length() + k) + "</b>");
          outLower.replace(k, repl.length() + k, "<b>" + outLower.substring(k, replace.length() + k) + "</b>");
          // Here k moves by replaceNew's length from the match start in the tagged text; with a
          // four-character match a replaceNew of length 11 puts k just past the closing tag, since
          // 3 + 4 + 4 = 11.
          k += replaceNew.length();
          }
      }
    }
    outLower.setLength(0);
    outLower.trimToSize();
    return out.toString();
  }

  /**
   * Returns two strings: index 0 is inString with tags, index 1 is inNormalizedString with tags.
   */
  public static List<String> replaceOnBoldSearchList(String inString,String inNormalizedString, String replace, String replaceNew){
    // Unlike replaceOnBoldSearch, all four builders, the searched source included, get the same
    // tags at the same k, so positions stay aligned without offset arithmetic.
    StringBuilder source = new StringBuilder(inNormalizedString.toLowerCase());
    StringBuilder out = new StringBuilder(inString);
    StringBuilder outNormalized = new StringBuilder(inNormalizedString);
    StringBuilder outLower = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0, matchIndex = -1;
    List<String> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++matchIndex;
      out.replace(k, repl.length() + k, "<b>" + out.substring(k, replace.length() + k) + "</b>");
      outNormalized.replace(k, repl.length() + k, "<b>" + outNormalized.substring(k, replace.length() + k) + "</b>");
      outLower.replace(k, repl.length() + k, "<b>" + outLower.substring(k, replace.length() + k) + "</b>");
      source.replace(k, repl.length() + k, "<b>" + source.substring(k, replace.length() + k) + "</b>");
      // The search resumes replaceNew.length() characters after the match start in the tagged
      // source; to land past the closing tag this must be at least the match length plus 7.
      k += replaceNew.length();
    }
    // The loop exits only with k at -1, so this branch runs only when the normalized text had no
    // match; it then searches the lowered display text.
    if(matchIndex == -1 && k == -1) {
      k = 0;
      matchIndex = -1;
      while((k = outLower.indexOf(repl, k)) != -1){
        ++matchIndex;
        if(repl.length()+k <= out.length()) {
          out.replace(k, repl.length() + k, "<b>" + out.substring(k, replace.length() + k) + "</b>");
          outNormalized.replace(k, repl.length() + k, "<b>" + outNormalized.substring(k, replace.length() + k) + "</b>");
          outLower.replace(k, repl.length() + k, "<b>" + outLower.substring(k, replace.length() + k) + "</b>");
          source.replace(k, repl.length() + k, "<b>" + source.substring(k, replace.length() + k) + "</b>");
          k += replaceNew.length();
          }
      }
    }
    outLower.setLength(0);
    outLower.trimToSize();
    list.add(out.toString());
    list.add(outNormalized.toString());
    return list;
  }

  /**
   * Same steps as the String replaceOnBoldSearchList but with the bold-italic pair, which adds 14
   * characters per match; the list holds the tagged inString at index 0 and the tagged
   * inNormalizedString at index 1.
   */
  public static List<String> replaceOnBoldItalicSearchList(String inString,String inNormalizedString, String replace, String replaceNew){
    StringBuilder source = new StringBuilder(inNormalizedString.toLowerCase());
    StringBuilder out = new StringBuilder(inString);
    StringBuilder outNormalized = new StringBuilder(inNormalizedString);
    StringBuilder outLower = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0, matchIndex = -1;
    List<String> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++matchIndex;
      out.replace(k, repl.length() + k, "<b><i>" + out.substring(k, replace.length() + k) + "</i></b>");
      outNormalized.replace(k, repl.length() + k, "<b><i>" + outNormalized.substring(k, replace.length() + k) + "</i></b>");
      outLower.replace(k, repl.length() + k, "<b><i>" + outLower.substring(k, replace.length() + k) + "</i></b>");
      source.replace(k, repl.length() + k, "<b><i>" + source.substring(k, replace.length() + k) + "</i></b>");
      // k moves replaceNew.length() from the match start, so it passes the closing tag only if
      // that length is at least the match length plus 14.
      k += replaceNew.length();
    }
    // Fallback, reached only when the normalized text had no match.
    if(matchIndex == -1 && k == -1) {
      k = 0;
      matchIndex = -1;
      while((k = outLower.indexOf(repl, k)) != -1){
        ++matchIndex;
        if(repl.length()+k <= out.length()) {
          out.replace(k, repl.length() + k, "<b><i>" + out.substring(k, replace.length() + k) + "</i></b>");
          outNormalized.replace(k, repl.length() + k, "<b><i>" + outNormalized.substring(k, replace.length() + k) + "</i></b>");
          outLower.replace(k, repl.length() + k, "<b><i>" + outLower.substring(k, replace.length() + k) + "</i></b>");
          source.replace(k, repl.length() + k, "<b><i>" + source.substring(k, replace.length() + k) + "</i></b>");
          k += replaceNew.length();
          }
      }
    }
    outLower.setLength(0);
    outLower.trimToSize();
    list.add(out.toString());
    list.add(outNormalized.toString());
    return list;
  }

  /**
   * Wraps each case-insensitive match of replace in inString in bold tags; outLower is tagged in
   * step with out so indexes found in it stay valid in out.
   */
  public static String replaceOnBold(String inString, String replace, String replaceNew){
    StringBuilder out = new StringBuilder(inString);
    StringBuilder outLower = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outLower.indexOf(repl, k)) != -1){
      out.replace(k, repl.length() + k, "<b>" + out.substring(k, replace.length() + k) + "</b>");
      outLower.replace(k, repl.length() + k, "<b>" + outLower.substring(k, replace.length() + k) + "</b>");
      // The next search starts replaceNew.length() characters after the match start in the tagged
      // text, so 11 for a four-letter match lands just past its closing tag.
      k += replaceNew.length();
    }
    outLower.setLength(0);
    outLower.trimToSize();
    return out.toString();
  }

  //SPANABLE

  public static List<SpannableString> replaceOnBoldSearchList(SpannableString sString, SpannableString sNormalizedString, String replace){
    String source = sNormalizedString.toString().toLowerCase();
    SpannableString out = sString;
    SpannableString outNormalized = sNormalizedString;
    String outLower = sString.toString().toLowerCase();
    String repl = replace.toLowerCase();
    int k = 0, matchIndex = -1;
    List<SpannableString> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++matchIndex;
      // Positions found in sNormalizedString are used on sString too, so sString must be at least
      // as long as each match end or setSpan throws.
      out.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      outNormalized.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Spans add no characters, so advancing by the match length finds the next non-overlapping
      // match.
      k += repl.length();
    }
    // Reached only when the normalized text had no match.
    if(matchIndex == -1 && k == -1) {
      k = 0;
      matchIndex = -1;
      while((k = outLower.indexOf(repl, k)) != -1){
        ++matchIndex;
        if(repl.length()+k <= out.length()) {
          out.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          outNormalized.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          k += repl.length();
          }
      }
    }
    list.add(out);
    list.add(outNormalized);
    return list;
  }

  /**
   * Same as the SpannableString replaceOnBoldSearchList but with BOLD_ITALIC spans; the arguments
   * are changed in place and returned at indexes 0 and 1.
   */
  public static List<SpannableString> replaceOnBoldItalicSearchList(SpannableString sString,SpannableString sNormalizedString, String replace){
    String source = sNormalizedString.toString().toLowerCase();
    SpannableString out = sString;
    SpannableString outNormalized = sNormalizedString;
    String outLower = sString.toString().toLowerCase();
    String repl = replace.toLowerCase();
    int k = 0, matchIndex = -1;
    List<SpannableString> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++matchIndex;
      out.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      outNormalized.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      k += repl.length();
    }
    // Fallback to the display text, reached only when the normalized text had no match.
    if(matchIndex == -1 && k == -1) {
      k = 0;
      matchIndex = -1;
      while((k = outLower.indexOf(repl, k)) != -1){
        ++matchIndex;
        if(repl.length()+k <= out.length()) {
          out.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          outNormalized.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          k += repl.length();
          }
      }
    }
    list.add(out);
    list.add(outNormalized);
    return list;
  }

  /**
   * Marks every non-overlapping case-insensitive match in place and returns the same object; for
   * "aaaa" and "aa", spans cover 0 to 2 and 2 to 4.
   */
  public static SpannableString replaceOnBoldSp(SpannableString sString, String replace){
    String outLower = sString.toString().toLowerCase();
    SpannableString  out = sString;
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outLower.indexOf(repl, k)) != -1){
      out.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      k += repl.length();
    }
    return out;
  }

  /**
   * Like replaceOnBoldSp with BOLD_ITALIC spans, also changing the argument in place.
   */
  public static SpannableString replaceOnBoldItalicSp(SpannableString sString, String replace){
    String outLower = sString.toString().toLowerCase();
    SpannableString  out = sString;
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outLower.indexOf(repl, k)) != -1){
      out.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      k += repl.length();
    }
    return out;
  }

  //SPANABLE END

  public static String replaceOnItalic(String inString, String replace, String replaceNew){
    StringBuilder out = new StringBuilder(inString);
    StringBuilder outLower = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outLower.indexOf(repl, k)) != -1){
      out.replace(k, repl.length() + k, "<i>" + out.substring(k, replace.length() + k) + "</i>");
      outLower.replace(k, repl.length() + k, "<i>" + outLower.substring(k, replace.length() + k) + "</i>");
      k += replaceNew.length();
    }
    outLower.setLength(0);
    outLower.trimToSize();
    return out.toString();
  }

  /**
   * Italic-outside, bold-inside tags adding 14 characters per match, with the search resuming
   * replaceNew.length() after each match start.
   */
  public static String replaceOnItalicBold(String inString, String replace, String replaceNew){
    StringBuilder out = new StringBuilder(inString);
    StringBuilder outLower = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outLower.indexOf(repl, k)) != -1){
      out.replace(k, repl.length() + k, "<i><b>" + out.substring(k, replace.length() + k) + "</b></i>");
      outLower.replace(k, repl.length() + k, "<i><b>" + outLower.substring(k, replace.length() + k) + "</b></i>");
      k += replaceNew.length();
    }
    outLower.setLength(0);
    outLower.trimToSize();
    return out.toString();
  }

  /**
   * Like replaceOnBoldSearch with italic and bold tags, but it has no fallback: if the normalized
   * text has no match, inString comes back unchanged.
   */
  public static String replaceOnItalicBoldSearch(String inString,String inNormalizedString, String replace, String replaceNew){
    StringBuilder source = new StringBuilder(inNormalizedString.toLowerCase());
    StringBuilder out = new StringBuilder(inString);
    StringBuilder outLower = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0, matchIndex = -1;
    while((k = source.indexOf(repl, k)) != -1){
      // Each earlier match adds 14 characters of markup, which this offset adds to the position
      // in the output; the search resumes past the match in the untagged source.
      int outIndex = k + "<i><b></b></i>".length()*++matchIndex;
      out.replace(outIndex, repl.length()+outIndex, "<i><b>"+out.substring(outIndex, replace.length()+outIndex)+"</b></i>");
      outLower.replace(outIndex, repl.length()+outIndex, "<i><b>"+outLower.substring(outIndex, replace.length()+outIndex)+"</b></i>");
      k += repl.length();
    }
    outLower.setLength(0);
    outLower.trimToSize();
    return out.toString();
  }

}
