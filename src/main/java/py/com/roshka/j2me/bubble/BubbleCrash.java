/*
 * Acts as the MIDlet that owns the game's screens and switches the display between them. Startup
 * shows a splash canvas and schedules a ReturnToMenuTask on a shared Timer two seconds later. The
 * menu calls back into opcionMenu, which dispatches on the menu's highlighted index to the
 * profile, instructions, ranking, about, resume, more-games or exit handlers. The stored sound
 * option is read once in the constructor into a SoundSettings object that is also handed to the
 * game canvas. Several handlers drop screen references and request garbage collection before
 * building a screen, and some retry when building throws.
 */
package py.com.roshka.j2me.bubble;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.InstructionsCanvas;
import unnamed.MenuScreen;
import unnamed.MoreGamesCanvas;
import unnamed.ProfileManager;
import unnamed.ReturnToMenuTask;
import unnamed.SoundSettings;
import unnamed.SoundStore;
import unnamed.SoundToggleCanvas;
import unnamed.SplashCanvas;
import unnamed.SplashScreen;

public class BubbleCrash extends MIDlet {
    
    /**
     * Passed to GameCanvas when it is created; getsonido and setsonido read and write this same
     * object.
     */
    private SoundSettings soundSettings;
    private SoundStore soundStore;
    /**
     * Starts as the stored sound flag, and is inverted each time iniciarPerfil, iniciarJuego or
     * continuar runs.
     */
    private boolean soundEnabled;

    /**
     * Menu index last dispatched by opcionMenu; menuGral highlights it again when no game is
     * running.
     */
    private int lastOption = 0;    
    public SplashCanvas InicioCanvas;
    private SoundToggleCanvas musicMenu;
    private MenuScreen mainMenu;
    private InstructionsCanvas instructionsScreen;
    private SplashScreen aboutScreen;
    private GameCanvas gameScreen;
    /**
     * iniciarPerfil rebuilds both on every call, while verRanking reuses an existing
     * ProfileManager and only rebuilds the screen.
     */
    private GameScreen profileScreen = null;
    private ProfileManager profileManager = null;
    private MoreGamesCanvas moreGamesScreen;
    /**
     * Used only by startApp to schedule the return from the splash.
     */
    private final Timer timer = new Timer();

    
       /**
        * MoreGamesCanvas draws WAP1 and WAP2 as two separate centered lines.
        */
       public static final String WAP = "http://wap.gamesportal.example";
	public static final String WAP1 = "http://";
	public static final String WAP2 = "wap.gamesportal.example";
	
    

    /**
     * Reads the stored sound option before any screen exists. A stored 0 means sound on, and
     * anything else means off, including the default of 1 that readSoundSetting returns when the
     * store has no record.
     */
    public BubbleCrash() {
        super();
		try {
            // Se obtiene el store.
            soundStore = new SoundStore();
            soundSettings = new SoundSettings();
            // El valor guardado posee el número de la opción del menu elegida.
            if (soundStore.readSoundSetting() == 0)
                {// Si la opción es encendido, se llama al setter y se enciende.
                soundSettings.setSoundOn(true);
            } else {
                soundSettings.setSoundOn(false);
                }
        // soundEnabled keeps the startup value; later setsonido calls change only soundSettings.
        soundEnabled = soundSettings.getSoundOn();

        } catch (IllegalArgumentException e) {
            // ignorar si el sonido no se puede activar.
        }
    }

    /**
     * Runs on every start or resume, so each call shows a new splash and schedules another
     * ReturnToMenuTask 2000 ms later.
     */
    public final void startApp() throws MIDletStateChangeException {

        SplashCanvas splash = new SplashCanvas();
        Display.getDisplay(this).setCurrent(splash);
        timer.schedule(new ReturnToMenuTask(this), 2000);
}
	/**
	 * Handles menu option 0. mainMenu must be non-null, because its images are released outside
	 * the try block.
	 */
	public void iniciarPerfil(){
	    
		mainMenu.releaseImages();

		try {
				Runtime.getRuntime().gc();
				
            if (soundEnabled==true){
              soundEnabled=false;
            } else {
              soundEnabled=true;
            }
// A new manager and screen are built on each call and linked by assigning the view before redraw
// runs.
profileManager = new ProfileManager(this);
                    profileScreen = new GameScreen(profileManager);
                    profileManager.view = profileScreen;
                    profileManager.redraw();
                    Display.getDisplay(this).setCurrent(profileScreen);

			
		} catch (Exception e) {
			// por si hay un memory out of, se libera memoria
			Runtime.getRuntime().gc();
		}
	}
    
	/**
	 * Creates the GameCanvas on first use; later games reuse the same canvas after releasing and
	 * reloading its resources. Any exception leaves the current display unchanged.
	 */
	public void iniciarJuego() {
		try {
			Runtime.getRuntime().gc();
				if (soundEnabled==true){
				soundEnabled=false; 
			} else {
				soundEnabled=true;
			}
    				if (gameScreen == null) {
                    gameScreen = new GameCanvas(this,soundSettings);
                } else {
                    gameScreen.releaseResources();
                    gameScreen.reloadResources();

                };
                // Runs after resources are loaded and before the canvas becomes current.
                gameScreen.startNewGame();
             Display.getDisplay(this).setCurrent(gameScreen);
        }
		catch (Exception e) {
		}
	}
    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    // Muestra el menu principal
    public void menuGral(){
// Builds a fresh MenuScreen each time and picks its highlighted entry. With a game still running
// the entry is 5 (resume); otherwise it is lastOption. When the game has ended, its resources are
// released and the entry is forced to 0. For example, leaving a running game opens the menu on 5,
// while finishing a game opens it on 0.
aboutScreen = null;
		if (musicMenu != null)
			musicMenu = null;
		try {
            mainMenu = null;
            mainMenu = new MenuScreen(this);
 			if ((gameScreen!=null))
                if (gameScreen.gameOver == false) {
                    mainMenu.selected = 5;
                } else {
                   mainMenu.selected = lastOption;
                }
 			else{
				mainMenu.selected= lastOption;
				}
 			if ( (gameScreen!=null) && (gameScreen.gameOver == true))//si termino el juego
 			{
 			//si termino el juego elegir el menu nuevo PLAY!
 				gameScreen.releaseResources();
 				// With this pause and the one below, returning after a finished game waits about
 				// 1000 ms before the menu is shown; otherwise the wait is 500 ms.
 				try{ Thread.sleep(500); } catch(Exception ex){}
 				System.gc(); Runtime.getRuntime().gc();//memoria
				mainMenu.selected= 0;
			}
		 
 			try{ Thread.sleep(500); } catch(Exception ex){}
 			System.gc(); Runtime.getRuntime().gc();
 			Display.getDisplay(this).setCurrent(mainMenu);
		} catch (Exception e) {
		}

    }

    /**
     * Reads the shared SoundSettings, so a change through setsonido is seen by any screen holding
     * the same object.
     */
    public boolean getsonido() {
        return soundSettings.getSoundOn();
    }
  public void setsonido(boolean sonido) {
 soundSettings.setSoundOn(sonido);
    }
	    /**
	     * Shows the instructions canvas, built once and then reused. If building or showing it
	     * throws, the menu, game and sound screens are dropped and collection is requested. The
	     * method then calls itself again if the canvas still does not exist, or repaints and shows
	     * the existing one.
	     */
	    public void verInstrucciones() {
        try {
            Runtime.getRuntime().gc();
            if (instructionsScreen == null){
                instructionsScreen = new InstructionsCanvas(this);
            }
		Display.getDisplay(this).setCurrent(instructionsScreen);
        } catch (Exception e) {
            mainMenu = null;
            gameScreen = null;
            musicMenu = null;
            Runtime.getRuntime().gc();
            if (instructionsScreen == null)
                verInstrucciones();
            else {
            	instructionsScreen.repaint();
            	Display.getDisplay(this).setCurrent(instructionsScreen);
            }
        }
    }
	
	/**
	 * Follows the same pattern as verInstrucciones for the about screen. menuGral clears
	 * aboutScreen, so it is rebuilt on the next visit.
	 */
	public void verAcerca() {
	try {	
            Runtime.getRuntime().gc();
		if(aboutScreen == null)  {
            		aboutScreen = new SplashScreen(this);
		}
		
		Display.getDisplay(this).setCurrent(aboutScreen);
        } catch (Exception e) {
                  mainMenu = null;
            gameScreen = null;
            musicMenu = null;
            Runtime.getRuntime().gc();
            if (aboutScreen == null)
                verAcerca();
            else {
            	aboutScreen.repaint();
            	Display.getDisplay(this).setCurrent(aboutScreen);
            }
	}
        }

	/**
	 * Builds a new MoreGamesCanvas on each call; a failure leaves the previous display in place.
	 */
	public void goToMoreGames(boolean cromo) {
		try {
            moreGamesScreen = new MoreGamesCanvas(this);
			
            Runtime.getRuntime().gc();
            Display.getDisplay(this).setCurrent(moreGamesScreen);
		}
		catch(Exception ex) {
		}
	}

        /**
         * Unlike iniciarPerfil, keeps an existing ProfileManager object and only forces state 0
         * with nextState 11 before resume and redraw.
         */
        public void verRanking() {
        if (profileManager == null)
            profileManager = new ProfileManager(this);
        profileScreen = new GameScreen(profileManager);
        profileManager.view = profileScreen;
        profileManager.state = 0;
        profileManager.nextState = 11;
        profileManager.resume();
        profileManager.redraw();
        Display.getDisplay(this).setCurrent(profileScreen);
    }

      // Verifica que el juego no haya terminado.
       public boolean isGameContinue(){
        // False when no game has been created or the current one is over.
        boolean gameContinue = false;
        if (gameScreen != null) {
            if (!gameScreen.gameOver)
                gameContinue = true;
            else
                gameContinue = false;
        }
        return gameContinue;
    }
    /**
     * Resumes a game that exists and is not over; otherwise nothing happens. If mainMenu is
     * non-null on the first failure, it frees the menu, instructions and sound screens and tries
     * again. Since mainMenu is then null, a second failure falls back to menuGral.
     */
    public void continuar(){
		try{
			if((gameScreen!=null)&&(gameScreen.gameOver==false)){
				
				if (soundEnabled==true){
				soundEnabled=false; 
			} else {
				soundEnabled=true;
			}
					// Menu images are released before the 500 ms pause and gc, so that memory is
					// already freed when resumeGame runs.
					if (mainMenu != null)
					mainMenu.releaseImages(); /*Se liberan imagenes de menu trasero que ya no se utilizaran!*/

				try{ Thread.sleep(500); } catch(Exception ex){}
				System.gc(); Runtime.getRuntime().gc();
				gameScreen.resumeGame();

	  Display.getDisplay(this).setCurrent(gameScreen);								
			}
        } catch (Exception e) {
            if (mainMenu == null) { // el reintento también falló: se vuelve al menú
                menuGral();
                return;
            }
            mainMenu = null;
            instructionsScreen = null;
            musicMenu = null;
            Runtime.getRuntime().gc();
            continuar();
        }
    }
    /**
     * Builds a new sound toggle screen on each call. On failure it drops the instructions and game
     * screens, requests collection and calls itself again.
     */
    public void switchMusica() {
		try{
		Runtime.getRuntime().gc();
		musicMenu = new SoundToggleCanvas(this);
		Display.getDisplay(this).setCurrent(musicMenu);
	} catch (Exception e) {
		instructionsScreen = null;
		gameScreen = null;
		Runtime.getRuntime().gc();
		switchMusica();
	}
    }


	/**
	 * Records the highlighted index in lastOption before dispatching, so menuGral can restore it.
	 * Indices with no case, such as 1, do nothing.
	 */
	public void opcionMenu() {
	     int command = mainMenu.selected;
          lastOption = command;
		 switch(command){
			case 0: {
				iniciarPerfil();
				break;
			}
			
			case 2:{ 
				verInstrucciones();
				break;
			}
					
			      				
			case 3: {
				verRanking();
                                break;
			}
                case 6: 
	                       			goToMoreGames(false);
				break;

	  	     case 4:	
                                 verAcerca();
                                break;       
                                
              case 5:
                                continuar();
                        break;


	  		  case 7:
				  salir();
				break;
	  	 }


    }
	
	/**
	 * Ends the MIDlet through notifyDestroyed; destroyApp is not invoked on this path.
	 */
	public void salir(){
			     try {		notifyDestroyed();
		} catch (Exception ex) {
            } 
	}
	
	public void commandAction(Command arg0, Displayable arg1) {

    }

	/**
	 * Adds the final score for the profile selected in ProfileManager to the global ranking and to
	 * that profile's own ranking, saving each one after updating it. gameScreen and profileManager
	 * must both be non-null.
	 */
	public void endOfGame(){
	    int points = gameScreen.getScore();
            String name = profileManager.selectedName;
            profileManager.addScore(name, points);
            profileManager.saveRanking();
            profileManager.updateProfileRanking(name, points);
            profileManager.saveProfileRankings();
	}
}
