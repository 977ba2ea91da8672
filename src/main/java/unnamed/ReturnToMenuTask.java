/*
 * Timer task that, on the timer's thread, clears the game's InicioCanvas reference, requests
 * garbage collection, and then calls game.menuGral().
 */
package unnamed;

import java.util.TimerTask;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class ReturnToMenuTask extends TimerTask {
	 private BubbleCrash game;
	 
	 public ReturnToMenuTask(BubbleCrash game) {
		this.game = game;
	 }
	 
	 public final void run() {
		 game.InicioCanvas = null;
		 Runtime.getRuntime().gc();
		 game.menuGral();
	 }
}
