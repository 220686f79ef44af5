/*
 * Declares one boolean query, isSection, that implementing types answer.
 */
package com.brilatro.iviewer;

public interface Item {
   public boolean isSection();
}
