/*
 * Keeps the install's client token and UUID in static fields that mirror a shared-preferences
 * file. The first getInstance call opens the preferences and loads both values. If no UUID is
 * stored, it generates a random one and stores it. After that, setToken and setUuid update a field
 * and commit it to disk.
 */
package net.melberen.karaokeanywhere.robot.Services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import net.melberen.karaokeanywhere.robot.Application;

public final class ClientIdentity {

  private static ClientIdentity instance = null;

  private static SharedPreferences prefs;

  public static String token;

  public static String uuid;

  protected ClientIdentity() {

    // prefs is set only here, so getInstance must run before setToken or setUuid, as
    // LegacyMigration does.
    ClientIdentity.prefs = Application.getContext().getSharedPreferences("KaraokeAnywhere-IM", Context.MODE_MULTI_PROCESS);

    ClientIdentity.token = ClientIdentity.readPreference("token");
    ClientIdentity.uuid = ClientIdentity.readPreference("uuid");

    if (ClientIdentity.uuid == null) {
      ClientIdentity.setUuid(UUID.randomUUID().toString());
    }
  }

  public static ClientIdentity getInstance() {

    if (instance == null) {
      instance = new ClientIdentity();
    }

    return instance;
  }

  public static void setToken(String t) {

    ClientIdentity.token = t;

    ClientIdentity.savePreference("token", ClientIdentity.token);
  }

  private static void savePreference(String key, String value) {
    prefs.edit().putString(key, value).commit();
  }

  public static void setUuid(String u) {

    ClientIdentity.uuid = u;

    ClientIdentity.savePreference("uuid", ClientIdentity.uuid);
  }

  private static String readPreference(String key) {
    return prefs.getString(key, null);
  }
}
