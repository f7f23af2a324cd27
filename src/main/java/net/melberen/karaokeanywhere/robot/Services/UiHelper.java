/*
 * Static helpers for the UI layer. They resolve drawable names to resource ids, check
 * connectivity, test a user's ad flags, rebind one visible list row, check whether an intent
 * action can be handled, and derive a string from text plus an embedded constant. The only state
 * they share is the drawable table, filled once when the class loads.
 */
package net.melberen.karaokeanywhere.robot.Services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.melberen.karaokeanywhere.robot.ApiClient;
import net.melberen.karaokeanywhere.robot.Application;
import net.melberen.karaokeanywhere.robot.R;

public final class UiHelper {

  /**
   * Maps 34 hyphenated asset names, without the .png extension, to resource ids.
   */
  private static final Map drawableIds = new HashMap();

  static {

    drawableIds.put("li-harwen-account", R.drawable.li_harwen_account);
    drawableIds.put("li-harwen-coin", R.drawable.li_harwen_coin);
    drawableIds.put("li-harwen-favorites", R.drawable.li_harwen_favorites);
    drawableIds.put("li-harwen-free", R.drawable.li_harwen_free);
    drawableIds.put("li-harwen-hot", R.drawable.li_harwen_hot);
    drawableIds.put("li-harwen-import", R.drawable.li_harwen_import);
    drawableIds.put("li-harwen-jsconnect", R.drawable.li_harwen_jsconnect);
    drawableIds.put("li-harwen-library", R.drawable.li_harwen_library);
    drawableIds.put("li-harwen-new", R.drawable.li_harwen_new);
    drawableIds.put("li-harwen-performances", R.drawable.li_harwen_performances);
    drawableIds.put("li-harwen-playlists", R.drawable.li_harwen_playlists);
    drawableIds.put("li-harwen-plugins", R.drawable.li_harwen_plugins);
    drawableIds.put("li-harwen-purchased", R.drawable.li_harwen_purchased);
    drawableIds.put("li-harwen-settings", R.drawable.li_harwen_settings);
    drawableIds.put("li-harwen-shop", R.drawable.li_harwen_shop);
    drawableIds.put("li-harwen-streaming", R.drawable.li_harwen_streaming);
    drawableIds.put("li-harwen-support", R.drawable.li_harwen_support);
    drawableIds.put("li-harwen2-account", R.drawable.li_harwen2_account);
    drawableIds.put("li-harwen2-coin", R.drawable.li_harwen2_coin);
    drawableIds.put("li-harwen2-favorites", R.drawable.li_harwen2_favorites);
    drawableIds.put("li-harwen2-free", R.drawable.li_harwen2_free);
    drawableIds.put("li-harwen2-hot", R.drawable.li_harwen2_hot);
    drawableIds.put("li-harwen2-import", R.drawable.li_harwen2_import);
    drawableIds.put("li-harwen2-jsconnect", R.drawable.li_harwen2_jsconnect);
    drawableIds.put("li-harwen2-library", R.drawable.li_harwen2_library);
    drawableIds.put("li-harwen2-new", R.drawable.li_harwen2_new);
    drawableIds.put("li-harwen2-performances", R.drawable.li_harwen2_performances);
    drawableIds.put("li-harwen2-playlists", R.drawable.li_harwen2_playlists);
    drawableIds.put("li-harwen2-plugins", R.drawable.li_harwen2_plugins);
    drawableIds.put("li-harwen2-purchased", R.drawable.li_harwen2_purchased);
    drawableIds.put("li-harwen2-settings", R.drawable.li_harwen2_settings);
    drawableIds.put("li-harwen2-shop", R.drawable.li_harwen2_shop);
    drawableIds.put("li-harwen2-streaming", R.drawable.li_harwen2_streaming);
    drawableIds.put("li-harwen2-support", R.drawable.li_harwen2_support);
  }

  public static Boolean isNetworkConnected() {
    ConnectivityManager connMgr = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

    // No active network yields null, which counts as disconnected; connecting also counts as
    // connected.
    if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {
      return true;
    } else {
      return false;
    }
  }

  public static Boolean hasFlag(AdSlot slot) {
    // Masks the user's flags with the slot's bit. For example, flags 5 (binary 101) gives true for
    // BANNER (1) and PRE_ROLL (4) but false for PLAYER_BANNER (2).
    return (ApiClient.getCurrentUser().flags & slot.flag) == slot.flag;
  }

  public static Integer resolveDrawable(String name, Integer defaultValue) {

    // Every .png occurrence is dropped, so li-harwen-shop.png and li-harwen-shop both resolve; a
    // null name throws.
    name = name.replace(".png", "");

    if (drawableIds.containsKey(name)) {
      return (Integer)drawableIds.get(name);
    }

    return defaultValue;
  }

  public static String scrambleText(String text) {

    String transposed = "";
    // The key begins with the input text, so the result is as long as the text plus the constant.
    StringBuilder key = new StringBuilder(text + "z~GzS4G<W<XL}{K45Iw\u007ffQr6Rw=s^xkgL=s|z}QpN8|8FNgFWFWwr=GP0_>~:qS[Ul{4tYMpfx]v\\~UnX\\;Rl[h;~_=g8>={h]~xixp6yu}OQt0HWzyVPGGh5P>~Lzx>4yZ4GjH<PjLq9|Ug}s|L}XxtWfvFkjv\u007fkYZZ44Y\u007frP[8:tyOmfru:~W[uZ<lO]g{h5>pFY5T]hY\\rz_n:[U>Npk5GIu[m<IGf|8Of[6PIfz:gJsh|NIFVFG");


    Random r = new Random();
    String l;
    String m;

    int i = 0;

    // Reads characters until the lower-cased string is the very same instance as the original.
    do {

      l = String.valueOf(text.charAt(i));

      m = l.toLowerCase();

      // v runs from 1 to 99; an even value keeps the character and an odd one lower-cases it. This
      // changes only the letters of transposed, never its length, so the result does not depend on
      // the random draw.
      Integer v = (r.nextInt(99) + 1);

      transposed += ((v % 2 == 0) ? l : m);

      i++;

    } while (m != l);

    int j = 0;
    // For text Ab, A changes on lower-casing and b does not, so two characters are read and the
    // shift is 1. Text that starts with a character lower-casing leaves alone, such as a or 7,
    // gives a shift of 0 and returns the key unchanged.
    int modifier = (transposed.length() - 1) * 3;

    // Every character is shifted down by one less than the number of characters read above.
    for (int x = 0; x < key.length(); x++) {
      // j / 2 always equals x, so each character is replaced in place from its own old value.
      key.setCharAt(j / 2, (char)(key.charAt(x) - (modifier / 3)));
      j += 2;
    }

    return key.toString();
  }

  public static void refreshItemView(ListView listView, Object item) {

    int index = listView.getFirstVisiblePosition();
    int lastindex = listView.getLastVisiblePosition();

    // Positions are adapter positions, while getChildAt takes an offset from the first visible
    // row. For example, first visible 10 and a match at 12 rebinds child 2. Items are matched by
    // identity.
    for (int i = index; i <= lastindex; i++) {

      if (listView.getItemAtPosition(i) == item) {
        View view = listView.getChildAt(i - index);
        // Passing the existing child as the convert view lets an adapter that reuses views rebind
        // that row in place; the returned view is ignored.
        listView.getAdapter().getView(i, view, listView);
      }
    }
  }

  public static boolean canHandleIntent(Context context, String action) {

    Intent intent = new Intent(action);

    // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as an implicit
    // startActivity needs.
    List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

    return (availableActivities.size() > 0);
  }
}
