/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves.
 * It is a MIDP 2.0 Canvas that shows itself full screen, so getWidth() and
 * getHeight() give the whole display; the game's canvases use nothing else of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
