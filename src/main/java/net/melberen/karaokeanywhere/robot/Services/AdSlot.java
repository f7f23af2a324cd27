/*
 * Ad placements, each a distinct power-of-two bit for UiHelper.hasFlag.
 */
package net.melberen.karaokeanywhere.robot.Services;

public enum AdSlot {

  BANNER(1),
  PLAYER_BANNER(2),
  PRE_ROLL(4),
  POST_ROLL(8);

  public int flag;

  private AdSlot(int flag) {
    this.flag = flag;
  }
}
