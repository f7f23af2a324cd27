/*
 * Legacy data layouts; LegacyMigration.detectVersion returns VERSION_5 when old files remain.
 */
package net.melberen.karaokeanywhere.robot.Services;

public enum DatabaseVersion {

  VERSION_5
}
