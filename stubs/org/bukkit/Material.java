// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit;

/**
 * Only the item types that IxroRix's editor shows.
 */
public enum Material { NAME_TAG, OAK_SIGN, BOOK }
