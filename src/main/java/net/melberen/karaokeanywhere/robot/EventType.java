/*
 * RECORDING is the only kind defined, so every comment belongs to a recording.
 */
package net.melberen.karaokeanywhere.robot;

/**
 * Kinds of object that comments are attached to.
 */
public enum EventType {

    RECORDING;
}
