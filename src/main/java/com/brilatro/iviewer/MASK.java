/*
 * Groups five package-private int fields, x, y, w, h and color, with no methods.
 */
package com.brilatro.iviewer;

class MASK
{
int x;
int y;
int w;
int h;
int color;
};
