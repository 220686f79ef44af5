/*
 * Enumerates three layout choices named One, Two and Four.
 */
package com.brilatro.iviewer;

enum LayoutMod {
	One,
	Two,
	Four
}
