package net.melberen.karaokeanywhere.robot.service;

public enum SourceType {
	CDG, // straight up CDG file
	/**
	 * Has no branch of its own; startPlayback treats it like CDG.
	 */
	MP4,
	LOCKER, // player code that needs to poll locker endpoint for preparation
	LOCAL // zip file with mp3 and cdg inside
}
