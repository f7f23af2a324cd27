package net.melberen.karaokeanywhere.robot;

/**
 * A generic entry of a browse list: a title, and the action it takes with its target.
 */
public final class GenericEntry {
	/** What the action opens: a list source, a catalogue target, a store context or a page */
	String target;
	
	/** 
	 * Title shown on the row
	 */
	String title;
	
	/** "catalog", "store", "help", "list" or "library" */
	String action;
}
