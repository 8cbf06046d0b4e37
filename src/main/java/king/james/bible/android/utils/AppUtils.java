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

  /**
   * Returns false when the connectivity service is missing, when there is no active network, or
   * when the query throws.
   */
  public static boolean isNetworkAvailable(final Context context) {
    boolean res = false;
    final ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conManager != null) {
      try {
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

  /**
   * Computes a power of two sample size so the decoded bitmap stays at least the requested size.
   * Example: 4000x3000 source, 1000x750 requested: halves are 2000x1500; the factor doubles to 2,
   * then stops at 2 because 1000/2 is not above 1000, giving 2.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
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
    // 160 dpi is the baseline density, so at 480 dpi, 10 dp becomes 30 px.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
  }

  public static float convertPixelsToDp(float px, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float dp = px / (metrics.densityDpi / 160f);
    return dp;
  }

  public static float pixelsToSp(Context context, float px) {
    // Uses scaledDensity, which includes the user's font scale, unlike the dp conversions above.
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return px/scaledDensity;
  }
  public static float spToPixel(Context context, float sp) {
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return sp*scaledDensity;
  }

  public static int dpToPixel(Context context, int dp){
    // Uses density rather than densityDpi; the fractional pixel result is truncated toward zero by
    // the int cast.
    float scaledDensity = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scaledDensity);
  }

  /**
   * Wraps each case-insensitive match of replace in bold tags in inString, finding matches in
   * inNString. Positions from inNString are applied to inString, so both texts are assumed to line
   * up character for character.
   */
  public static String replaceOnBoldSearch(String inString,String inNString, String replace, String replaceNew){
    StringBuilder source = new StringBuilder(inNString.toLowerCase());
    StringBuilder outJJ = new StringBuilder(inString);
    StringBuilder outJK = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0, p = -1;
    while((k = source.indexOf(repl, k)) != -1){
      // Matches are found in the untagged source, so in the output each earlier match shifts this
      // one by the seven characters of one tag pair; p counts earlier matches.
      int o = k + "<b></b>".length()*++p;
      outJJ.replace(o, repl.length()+o, "<b>"+outJJ.substring(o, replace.length()+o)+"</b>");
      outJK.replace(o, repl.length()+o, "<b>"+outJK.substring(o, replace.length()+o)+"</b>");
      // The search resumes past the match in the untagged source.
      k += repl.length();
    }
    // The loop only exits with k equal to -1, so this fallback runs only when no match was found
    // in inNString; it then searches inString itself.
    if(p == -1 && k == -1) {
      k = 0;
      p = -1;
      while((k = outJK.indexOf(repl, k)) != -1){
        // outJK is tagged in step with outJJ, so k is already a position in the output.
        ++p;
        if(repl.length()+k <= outJJ.length()) {
          outJJ.replace(k, repl.length() + k, "<b>" + outJJ.substring(k, replace.length() + k) + "</b>");
          outJK.replace(k, repl.length() + k, "<b>" + outJK.substring(k, replace.length() + k) + "</b>");
          k += replaceNew.length();
          }
      }
    }
    outJK.setLength(0);
    outJK.trimToSize();
    return outJJ.toString();
  }

  /**
   * Returns two strings: index 0 is inString with tags, index 1 is inNString with tags.
   */
  public static List<String> replaceOnBoldSearchList(String inString,String inNString, String replace, String replaceNew){
    StringBuilder source = new StringBuilder(inNString.toLowerCase());
    StringBuilder outJJ = new StringBuilder(inString);
    StringBuilder outJJN = new StringBuilder(inNString);
    StringBuilder outJK = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0, p = -1;
    List<String> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++p;
      outJJ.replace(k, repl.length() + k, "<b>" + outJJ.substring(k, replace.length() + k) + "</b>");
      outJJN.replace(k, repl.length() + k, "<b>" + outJJN.substring(k, replace.length() + k) + "</b>");
      outJK.replace(k, repl.length() + k, "<b>" + outJK.substring(k, replace.length() + k) + "</b>");
      // Tags are also written into source so later indexOf positions already include earlier
      // insertions and no offset correction is needed.
      source.replace(k, repl.length() + k, "<b>" + source.substring(k, replace.length() + k) + "</b>");
      // replaceNew's length must cover the inserted tags plus the match, or the next search finds
      // the same text again.
      k += replaceNew.length();
    }
    if(p == -1 && k == -1) {
      k = 0;
      p = -1;
      while((k = outJK.indexOf(repl, k)) != -1){
        ++p;
        if(repl.length()+k <= outJJ.length()) {
          outJJ.replace(k, repl.length() + k, "<b>" + outJJ.substring(k, replace.length() + k) + "</b>");
          outJJN.replace(k, repl.length() + k, "<b>" + outJJN.substring(k, replace.length() + k) + "</b>");
          outJK.replace(k, repl.length() + k, "<b>" + outJK.substring(k, replace.length() + k) + "</b>");
          source.replace(k, repl.length() + k, "<b>" + source.substring(k, replace.length() + k) + "</b>");
          k += replaceNew.length();
          }
      }
    }
    outJK.setLength(0);
    outJK.trimToSize();
    list.add(outJJ.toString());
    list.add(outJJN.toString());
    return list;
  }

  /**
   * Same as the bold list version, but each tag pair adds 15 characters of bold-italic markup.
   */
  public static List<String> replaceOnBoldItalicSearchList(String inString,String inNString, String replace, String replaceNew){
    StringBuilder source = new StringBuilder(inNString.toLowerCase());
    StringBuilder outJJ = new StringBuilder(inString);
    StringBuilder outJJN = new StringBuilder(inNString);
    StringBuilder outJK = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0, p = -1;
    List<String> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++p;
      outJJ.replace(k, repl.length() + k, "<b><i>" + outJJ.substring(k, replace.length() + k) + "</i></b>");
      outJJN.replace(k, repl.length() + k, "<b><i>" + outJJN.substring(k, replace.length() + k) + "</i></b>");
      outJK.replace(k, repl.length() + k, "<b><i>" + outJK.substring(k, replace.length() + k) + "</i></b>");
      source.replace(k, repl.length() + k, "<b><i>" + source.substring(k, replace.length() + k) + "</i></b>");
      k += replaceNew.length();
    }
    if(p == -1 && k == -1) {
      k = 0;
      p = -1;
      while((k = outJK.indexOf(repl, k)) != -1){
        ++p;
        if(repl.length()+k <= outJJ.length()) {
          outJJ.replace(k, repl.length() + k, "<b><i>" + outJJ.substring(k, replace.length() + k) + "</i></b>");
          outJJN.replace(k, repl.length() + k, "<b><i>" + outJJN.substring(k, replace.length() + k) + "</i></b>");
          outJK.replace(k, repl.length() + k, "<b><i>" + outJK.substring(k, replace.length() + k) + "</i></b>");
          source.replace(k, repl.length() + k, "<b><i>" + source.substring(k, replace.length() + k) + "</i></b>");
          k += replaceNew.length();
          }
      }
    }
    outJK.setLength(0);
    outJK.trimToSize();
    list.add(outJJ.toString());
    list.add(outJJN.toString());
    return list;
  }

  /**
   * Searches the lowercased copy, which is tagged in step with the output so positions stay
   * aligned.
   */
  public static String replaceOnBold(String inString, String replace, String replaceNew){
    StringBuilder outJJ = new StringBuilder(inString);
    StringBuilder outJK = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outJK.indexOf(repl, k)) != -1){
      outJJ.replace(k, repl.length() + k, "<b>" + outJJ.substring(k, replace.length() + k) + "</b>");
      outJK.replace(k, repl.length() + k, "<b>" + outJK.substring(k, replace.length() + k) + "</b>");
      k += replaceNew.length();
    }
    outJK.setLength(0);
    outJK.trimToSize();
    return outJJ.toString();
  }

  //SPANABLE

  public static List<SpannableString> replaceOnBoldSearchList(SpannableString sString, SpannableString sNString, String replace){
    String source = sNString.toString().toLowerCase();
    SpannableString outJJ = sString;
    SpannableString outJJN = sNString;
    String outJK = sString.toString().toLowerCase();
    String repl = replace.toLowerCase();
    int k = 0, p = -1;
    List<SpannableString> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++p;
      // Positions found in sNString are used on sString too, so sString must be at least as long
      // as each match end or setSpan throws.
      outJJ.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      outJJN.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      k += repl.length();
    }
    if(p == -1 && k == -1) {
      k = 0;
      p = -1;
      while((k = outJK.indexOf(repl, k)) != -1){
        ++p;
        if(repl.length()+k <= outJJ.length()) {
          outJJ.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          outJJN.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          k += repl.length();
          }
      }
    }
    list.add(outJJ);
    list.add(outJJN);
    return list;
  }

  public static List<SpannableString> replaceOnBoldItalicSearchList(SpannableString sString,SpannableString sNString, String replace){
    String source = sNString.toString().toLowerCase();
    SpannableString outJJ = sString;
    SpannableString outJJN = sNString;
    String outJK = sString.toString().toLowerCase();
    String repl = replace.toLowerCase();
    int k = 0, p = -1;
    List<SpannableString> list = new ArrayList<>();
    while((k = source.indexOf(repl, k)) != -1){
      ++p;
      outJJ.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      outJJN.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      k += repl.length();
    }
    if(p == -1 && k == -1) {
      k = 0;
      p = -1;
      while((k = outJK.indexOf(repl, k)) != -1){
        ++p;
        if(repl.length()+k <= outJJ.length()) {
          outJJ.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          outJJN.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          k += repl.length();
          }
      }
    }
    list.add(outJJ);
    list.add(outJJN);
    return list;
  }

  /**
   * Marks every case-insensitive match bold, changing the passed SpannableString and returning it.
   */
  public static SpannableString replaceOnBoldSp(SpannableString sString, String replace){
    String outJK = sString.toString().toLowerCase();
    SpannableString  outJJ = sString;
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outJK.indexOf(repl, k)) != -1){
      outJJ.setSpan(new StyleSpan(Typeface.BOLD),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      k += repl.length();
    }
    return outJJ;
  }

  public static SpannableString replaceOnBoldItalicSp(SpannableString sString, String replace){
    String outJK = sString.toString().toLowerCase();
    SpannableString  outJJ = sString;
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outJK.indexOf(repl, k)) != -1){
      outJJ.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),k, repl.length() + k,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      k += repl.length();
    }
    return outJJ;
  }

  //SPANABLE END

  public static String replaceOnItalic(String inString, String replace, String replaceNew){
    StringBuilder outJJ = new StringBuilder(inString);
    StringBuilder outJK = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outJK.indexOf(repl, k)) != -1){
      outJJ.replace(k, repl.length() + k, "<i>" + outJJ.substring(k, replace.length() + k) + "</i>");
      outJK.replace(k, repl.length() + k, "<i>" + outJK.substring(k, replace.length() + k) + "</i>");
      k += replaceNew.length();
    }
    outJK.setLength(0);
    outJK.trimToSize();
    return outJJ.toString();
  }

  public static String replaceOnItalicBold(String inString, String replace, String replaceNew){
    StringBuilder outJJ = new StringBuilder(inString);
    StringBuilder outJK = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0;
    while((k = outJK.indexOf(repl, k)) != -1){
      outJJ.replace(k, repl.length() + k, "<i><b>" + outJJ.substring(k, replace.length() + k) + "</b></i>");
      outJK.replace(k, repl.length() + k, "<i><b>" + outJK.substring(k, replace.length() + k) + "</b></i>");
      k += replaceNew.length();
    }
    outJK.setLength(0);
    outJK.trimToSize();
    return outJJ.toString();
  }

  public static String replaceOnItalicBoldSearch(String inString,String inNString, String replace, String replaceNew){
    StringBuilder source = new StringBuilder(inNString.toLowerCase());
    StringBuilder outJJ = new StringBuilder(inString);
    StringBuilder outJK = new StringBuilder(inString.toLowerCase());
    String repl = replace.toLowerCase();
    int k = 0, p = -1;
    while((k = source.indexOf(repl, k)) != -1){
      // Each earlier match adds 14 characters of markup, which this offset adds to the position
      // in the output; the search resumes past the match in the untagged source.
      int o = k + "<i><b></b></i>".length()*++p;
      outJJ.replace(o, repl.length()+o, "<i><b>"+outJJ.substring(o, replace.length()+o)+"</b></i>");
      outJK.replace(o, repl.length()+o, "<i><b>"+outJK.substring(o, replace.length()+o)+"</b></i>");
      k += repl.length();
    }
    outJK.setLength(0);
    outJK.trimToSize();
    return outJJ.toString();
  }

}
