/*
 * Runs the profile and ranking menus as a numbered state machine and keeps three persisted data
 * sets: five profile-name slots, a five-entry high-score table, and a five-by-five table of scores
 * per profile. handleKey only picks nextState from the current state and option. tick applies it
 * after a short delay through changeState, which prepares that screen and updates state and
 * previousState. Each screen setup writes message and optionCount and resets the attached
 * GameScreen. The lists mark empty entries with the string "-1" and Integer -1, and each change is
 * copied to a RecordStorage store that is opened and closed around each batch of reads or writes.
 */
package unnamed;

import java.util.Vector;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class ProfileManager {
    
    public static String LABEL_PROFILE = "PROFILE";
    public static String LABEL_NEW_PROFILE = "NEW PROFILE";
    public static String LABEL_DELETE_PROFILE = "DELETE PROFILE";
    
    public static String DELETE_PREFIX = "DELETE ";
    public static String MSG_FULL_REGISTER = "FULL REGISTER!";
    public static String MSG_NOT_PROFILES = "\u00a1NOT PROFILES!";
    public static String MSG_ALREADY_TAKEN = "ALREADY TAKEN!";
    public static String MSG_FREE_LINE = "FREE LINE!";
    public static String LABEL_STATISTICS = "STATISTICS";

    public static String LABEL_POINTS = "POINTS";
    public static String LABEL_NAME = "NAME";
    public static String MSG_NOT_ON_RANKING = "THIS PROFILE IS NOT ON THE RANKING BOARD";

    /**
     * The option numbers handled in handleKey line up with 1-based positions in these arrays. For
     * example, YES_NO_OPTIONS gives 1 for NO and 2 for YES, and NEW_SELECT_DELETE_OPTIONS gives 1,
     * 2 and 3 as in case 5.
     */
    public static String[] PROFILE_RANKING_OPTIONS = {"PROFILE", "RANKING"};
    public static String[] ACCEPT_OPTIONS = {"ACCEPT"};
    public static String[] YES_NO_OPTIONS = {"NO", "YES"};

    public static String QUESTION_SOUND = "SOUND?";

    public static String[] NEW_SELECT_DELETE_OPTIONS = {"NEW", "SELECT", "DELETE"};
    public static String[] DELETE_SELECT_OPTIONS = {"DELETE PROFILE", "SELECT PROFILE"};

    public static String LABEL_BACK = "BACK",
                         LABEL_ACCEPT = "ACCEPT",
                         LABEL_MENU  = "MENU";

    /**
     * state is the screen on show, nextState is the one requested by handleKey and applied by
     * tick, and previousState is the screen that some screens go back to; the numbering is listed
     * at changeState.
     */
    public byte state,
                nextState,
                previousState;
    /**
     * Slot i of each five-entry list maps to record i + 1. The per-profile stores hold 25 records,
     * with row r, entry i at record r * 5 + i + 1, so row 2, entry 3 is record 14.
     */
    public RecordStorage profileRecords = new RecordStorage("BDPROFILES"),      // Almacena en un vector ordenado los nombres de los perfiles que se crean
                         rankingNames = new RecordStorage("BDRANKING_NAMES"),    // Almacena en un vector ordenado los nombres de los jugadores que mantienen un record
                         rankingPoints = new RecordStorage("BDRANKING_PTOS"),   // Almacena los mayores puntajes hechos por un cierto jugador
                         rankingNamesByProfile = new RecordStorage("BDRANKING_NAMES_BY_PROFILE"),     // Almacena en un matriz los nombres de los perfiles con sus mayores puntajes
                         rankingPointsByProfile = new RecordStorage("BDRANKING_PTOS_BY_PROFILE");    // Almacena los mayores puntajes hechos con cada perfil
    
    /**
     * pointsList and namesList are parallel five-entry lists for the global ranking. Each of the
     * five rows of pointsByProfile and namesByProfile holds five entries, and entry 0 of a names
     * row is the profile that owns the row. profileNames holds the five profile slots, with names
     * packed first and "-1" for free slots.
     */
    private Vector pointsList,
                   namesList,
                   pointsByProfile[] = new Vector[5],
                   namesByProfile[] = new Vector[5],
                   profileNames;
    /**
     * Every screen setup calls reset on it, so it must be set before any transition fires;
     * startGame and returnToMenu set it back to null.
     */
    public GameScreen view = null;
    /**
     * Cleared when the game or the main menu takes over, and set again by resume.
     */
    public boolean running = true;
    /**
     * Number of choices the current screen offers; each screen setup writes it.
     */
    public byte optionCount = 0;
    public String message = "";
    public BubbleCrash game = null;
    
    /**
     * selectedName and selectedIndex are never assigned in this class. Callers set them before the
     * keys that use them: the name is checked on creation and shown on delete and ranking, and the
     * index picks the slot cleared on delete.
     */
    public String selectedName;
    public byte selectedIndex = -1;
    public int selectedPoints = 0;
    
    /**
     * Result of the last showRanking lookup: whether selectedName owns a per-profile row, and that
     * row's index, or -1 if it owns none.
     */
    public boolean nameFound = false;
    public byte foundIndex = -1;
    
    /**
     * Bookkeeping for tick's delay: waiting becomes true once a deadline has been set for the
     * pending transition.
     */
    private boolean waiting;
    private long deadline;
    
    /**
     * Starts in state 0 with nextState 5, so the first ticks move to the profile menu after the
     * delay. Each data set loads in a fixed order. First the lists are filled with "-1" defaults,
     * then an empty store is seeded from those defaults, and then the stored records are read back
     * over them. Swapping the first two steps would seed the store from empty lists.
     */
    public ProfileManager(BubbleCrash juego) {
        super();
        waiting = false;
        
        game = juego;
        state = 0;
        nextState = 5;
        
        this.namesList = new Vector(5);
        this.pointsList = new Vector(5);
        this.profileNames = new Vector(5);
        
        for ( byte row = 0 ; row < 5 ; row++ ) {
            this.namesByProfile[row] = new Vector(5);
            this.pointsByProfile[row] = new Vector(5);
        }
        
        //Carga Ranking de máximos puntajes
        initRankingLists();
        initRankingStore();
        loadRankingEntries();
        
        //Carga perfiles de jugador
        initProfileNames();
        loadProfiles();
        loadProfileNames();
        
        // The per-profile vectors were created by the loop above; this fills all 25 entries before
        // the store is seeded from them.
        initProfileRankingLists();
        initProfileRankingStore();
        loadProfileRankings();
    }
    
    /**
     * Starts the view's rendering thread again; view must not be null here.
     */
    public final void redraw() {
        this.view.startThread();
    }

    public final void resume() {
        this.running = true;
    }

    /**
     * Handles a key stroke.
     * 
     * @param opcion Identifies the option selected.
     */
    public final void handleKey(byte opcion) {
        // Only nextState is chosen here, and the screen changes later when tick applies it. States
        // 0, 6, 12 and 13 have no case, and unmatched options leave nextState as it was.
        switch ( this.state ) {
            case 1:
                // A profile picked on the statistics path (previousState 11) opens that profile's
                // ranking (12); any other pick starts the game (6).
                if ( this.previousState == 11 ) {
                    this.nextState = 12;
                }
                else {
                    this.nextState = 6;
                }    
                break;
                
            case 2:
                switch ( opcion ) {
                    case 1:
                        // A name already present goes to the taken notice (9), and an empty name
                        // goes to the empty-name notice (10). Only a new, non-empty name is put in
                        // the first free slot, saved to the store and then used to start the game.
                        if ( containsProfile(this.selectedName) ){
                            this.nextState = 9;
                        }
                        else if ( this.selectedName.compareTo("") == 0 ) {
                            this.nextState = 10;
                        }
                        else {
                            addProfileName(this.selectedName);
                            saveProfiles();
                            this.nextState = 6;
                        }
                        break;
                }
                break;
            
            case 3:
                // Picking a profile on the delete screen always leads to the confirmation screen.
                this.nextState = 4;
                break;
            
            case 4:
                switch ( opcion ) {
                    case 1:
                        // Option 1 (no) goes back to the screen that led to the deletion.
                        this.nextState = this.previousState;
                        break;

                    case 2:
                        // Option 2 (yes) clears the slot in the store first, and the compaction
                        // then reloads from the store. Coming from the full-register notice
                        // (previousState 7) leads on to creating a profile; coming from the
                        // profile menu (5) returns there.
                        clearProfileSlot(this.selectedIndex);
                        compactProfiles();
                        if ( this.previousState == 7 ) {
                            this.nextState = 2;
                        }
                        else if ( this.previousState == 5 ) {
                            this.nextState = 5;
                        }
                        break;
                }
                break;

            case 5:
                switch ( opcion ) {
                    case 1:
                        // New needs a free slot; without one, the full-register notice (7) offers
                        // delete or select instead. Select and delete both need at least one
                        // profile; with none they lead to the no-profiles notice (8).
                        if ( hasFreeSlot() ) {
                            this.nextState = 2;
                        }
                        else {
                            this.nextState = 7;
                        }
                        break;

                    case 2:
                        if ( this.countProfiles() <= 0 ) {
                            this.nextState = 8;
                        }
                        else {
                            this.nextState = 1;
                        }
                        break;

                    case 3:
                        if ( this.countProfiles() <= 0 ) {
                            this.nextState = 8;
                        }
                        else {
                            this.nextState = 3;
                        }
                        break;
                }
                break;
                
            case 7:
                // On the full-register notice, option 1 opens delete and option 2 opens select.
                switch ( opcion ) {
                    case 1:
                        this.nextState = 3;
                        break;

                    case 2:
                        this.nextState = 1;
                        break;
                }
                break;
                
            case 8:
                switch ( opcion ) {
                    case 1:
                        // Going back from the no-profiles notice returns to previousState, which
                        // changeState records as 5 or 11 when state 8 is entered.
                        this.nextState = this.previousState;
                        break;
                }
                break;

            case 9:
            case 10:
                // Both name notices return to the new-profile screen for another try.
                this.nextState = 2;
                break;
            
            case 11:
                // On statistics, option 1 opens profile select, which case 1 then turns into a
                // ranking (12), and option 2 opens the ranking board.
                if ( opcion == 1 ) {
                    if ( this.countProfiles() <= 0 ) {
                        this.nextState = 8;
                    }
                    else {
                        this.nextState = 1;
                    }
                }
                else if ( opcion == 2 ) {
                    this.nextState = 13;
                }
                break;
        }
    }

    /**
     * Changes state of the user interface.
     * States: 0 main menu, 1 profile select, 2 new profile, 3 delete profile,
     * 4 delete confirmation, 5 profile menu, 6 game, 7 full register, 8 no profiles,
     * 9 name already taken, 10 empty name, 11 statistics, 12 profile ranking, 13 ranking board.
     * 
     * @param state The new state.
     */
    private void changeState(byte state) {
        // Each case runs the screen setup only when arriving from one of the listed states. From
        // any other state the setup is skipped, but state is still replaced further down. Targets
        // 6 and 0 hand control to the game and set view to null.
        switch( state ) {
            case 0:
                if ( this.state == 5
                     || this.state == 11 ) {
                    returnToMenu();
                }
                break;

            case 1:
                if ( this.state == 5
                     || this.state == 7
                     || this.state == 11 ) {
                    showProfileSelect();
                }
                break;

            case 2:
                if ( this.state == 5
                     || this.state == 4
                     || this.state == 9
                     || this.state == 10 ) {
                    showNewProfile();
                }
                break;

            case 3:
                if ( this.state == 7
                     || this.state == 5 ) {
                    showDeleteProfile();
                }
                break;

            case 4:
                if ( this.state == 3 ) {
                    showDeleteConfirm();
                }
                break;

            case 5:
                if ( this.state == 0
                     || this.state == 4
                     || this.state == 8
                     || this.state == 2 
                     || this.state == 7
                     || this.state == 1
                     || this.state == 3 ) {
                    showProfileMenu();
                }
                break;

            case 6:
                if ( this.state == 2
                     || this.state == 1 ) {
                    startGame();
                }
                break;

            case 7:
                if ( this.state == 5
                     || this.state == 4
                     || this.state == 3
                     || this.state == 1 ) {
                    showFullRegister();
                }
                break;

            case 8:
                if ( this.state == 5
                     || this.state == 11 ) {
                    showNotProfiles();
                }
                break;

            case 9:
                if ( this.state == 2 ) {
                    showAlreadyTaken();
                }
                break;

            case 10:
                if ( this.state == 2 ) {
                    showFreeLine();
                }
                break;
                
            case 11:
                if ( this.state == 0
                     || this.state == 1
                     || this.state == 12
                     || this.state == 13 
                     || this.state == 8 ) {
                    showStatistics();
                }  
                break;

            case 12:
                if ( this.state == 1 ) {
                    showRanking();
                }
                break;

            case 13:
                if ( this.state == 11 ) {
                    showRankingBoard();
                }
                break;
        }
        // previousState is recorded only for these source and target pairs, which are the
        // transitions whose screens later read it in handleKey (cases 1, 4 and 8).
        if ( ( (state == 3) && (this.state == 5) )
                || ( (state == 3) && (this.state == 7) )
                || ( (state == 1) && (this.state == 7) )
                || ( (state == 7) && (this.state == 5) ) 
                || ( (state == 1) && (this.state == 5) ) 
                || ( (state == 7) && (this.state == 4) ) 
                || ( (state == 7) && (this.state == 3) ) 
                || ( (state == 7) && (this.state == 1) )
                || ( (state == 12) && (this.state == 11) )
                || ( (state == 13) && (this.state == 11) )
                || ( (state == 8) && (this.state == 11) )
                || ( (state == 8) && (this.state == 5) )            
                || ( (state == 1) && (this.state == 11) ) ) {
            
            // Entering the full-register notice from the delete confirmation, delete or select
            // records 5 rather than the source state.
            if ( (state == 7 && this.state == 4) 
                    || (state == 7 && this.state == 3)
                    || (state == 7 && this.state == 1) ) {
                this.previousState = 5;
            }
            else {
                this.previousState = this.state;
            }
        }
        
        // The profile menu and statistics screens reset previousState to 0. For example, 11 then 1
        // records 11 so the pick shows a ranking, but returning to 5 clears it so a later pick
        // starts the game.
        if ( state == 11 || state == 5 ) {
            this.previousState = 0;
        }
        
        this.state = state;
        if ( this.view != null ) {
            // Each new screen starts with its first option highlighted.
            this.view.setSelected((byte) 1);
        }
    }
    
    /** Muestra el menu de perfil */
    private void showProfileMenu() {
        // Three options, matching case 5 of handleKey: 1 new, 2 select, 3 delete.
        this.message = ProfileManager.LABEL_PROFILE;
        this.view.reset();
        this.optionCount = 3;
        System.out.println("MENU INIT PROFILE");
    }
    
    /** Muestra el menú de creación de perfiles */
    private void showNewProfile() {
        this.message = ProfileManager.LABEL_NEW_PROFILE;
        this.view.reset();
        this.optionCount = 1;
    }

    /** Muestra el menú seleccion de perfiles */
    private void showProfileSelect() {
        this.message = ProfileManager.LABEL_PROFILE;
        // Offers at most three entries, so two profiles give 2 and five profiles give 3.
        if ( this.countProfiles() <= 3 ) {
            this.optionCount = this.countProfiles();
        }
        else {
            this.optionCount = 3;
        }
        this.view.reset();
    }

    /** Comienza el juego */
    private void startGame() {
        // Stops the view's thread before the game starts, then drops the reference, so a new view
        // must be attached before this manager draws again.
        this.view.stopThread();
        this.running = false;
        this.game.iniciarJuego();
        this.view = null;
    }

    /** Vuelve al menu principal */
    private void returnToMenu() {
        // Same hand-off as startGame, but to the game's general menu; here the game call runs
        // before the thread is stopped.
        this.running = false;
        this.game.menuGral();
        this.view.stopThread();
        this.view = null;
    }
    
    /** Muestra el menú de registro completo */
    private void showFullRegister() {
        this.message = ProfileManager.MSG_FULL_REGISTER;
        this.view.reset();
        // Two options, matching case 7 of handleKey: 1 delete, 2 select.
        this.optionCount = 2;
    }

    /** Muestra el perfil para borrar */
    private void showDeleteProfile() {
        this.message = ProfileManager.LABEL_DELETE_PROFILE;
        this.view.reset();
        // Same three-entry cap as profile select.
        if ( this.countProfiles() <= 3 ) {
            this.optionCount = this.countProfiles();
        }
        else {
            this.optionCount = 3;
        }
    }

    /** Muestra el menú de confirmación de borrado */
    private void showDeleteConfirm() {
        // Builds "DELETE <selectedName> ?" and offers two options, 1 no and 2 yes, as read in case
        // 4.
        this.message = new StringBuffer().append(ProfileManager.DELETE_PREFIX).append(this.selectedName).append(" ?").toString();
        this.view.reset();
        this.optionCount = 2;
    }
    
    /** Muestra el menú de no hay perfiles cargados en la BD */
    private void showNotProfiles() {
        // One option, which case 8 maps back to previousState.
        this.message = ProfileManager.MSG_NOT_PROFILES;
        this.view.reset();
        this.optionCount = 1;
    }
    
    /** Muestra el menú de nombre de perfil ya usado */
    private void showAlreadyTaken() {
        this.message = ProfileManager.MSG_ALREADY_TAKEN;
        this.view.reset();
        this.optionCount = 1;
    }

    /** Muestra el menú de nombre de perfil vacío */
    private void showFreeLine() {
        this.message = ProfileManager.MSG_FREE_LINE;
        this.view.reset();
        this.optionCount = 1;
    }
    
    /** Muestra el menú de estadísticas */
    private void showStatistics() {
        // Two options, matching case 11 of handleKey: 1 profile, 2 ranking.
        this.message = ProfileManager.LABEL_STATISTICS;
        this.view.reset();
        this.optionCount = 2;
    }
    
    /** Muestra el menú ranking */
    private void showRanking() {
        // Looks up selectedName by the owner of each per-profile row, not in profileNames. A
        // profile that has never scored therefore gets the not-on-ranking message and keeps the
        // previous selectedPoints.
        this.nameFound = false; 
        
        this.view.reset();
        /** Búsqueda de un determinado nombre de perfil en el vector de cargados */
        this.foundIndex = this.findProfileIndex(this.selectedName);
        
        if ( this.foundIndex != -1 ) {
            this.nameFound = true;
        }
        
        if ( this.nameFound ) {
            this.message = this.selectedName;
            
            /** Le habilita un vector con cada puntaje hecho, pero sólo muestra el mayor */
            this.selectedPoints = this.getBestPoints(this.selectedName);
                        
             this.view.updateBars();
        }
        else {
            this.message = ProfileManager.MSG_NOT_ON_RANKING;
        }
    }
      
    /** Muestra el menú ranking */
    private void showRankingBoard() {
        // Uses the second entry of PROFILE_RANKING_OPTIONS as the title.
        this.message = ProfileManager.PROFILE_RANKING_OPTIONS[1];
        this.view.reset();
    }
    
    /** Determina si un nombre de perfil ya se encuentra en la BD */
    private boolean containsProfile(String name) {
        /** Simplemente recorre el vector de perfiles y los compara para ver si existe */
        boolean found = false;
        String item;
        // Exact, case-sensitive comparison against each slot, stopping at the first match.
        byte i = 0, length = (byte)this.profileNames.size();
        while ( i < length ) {
            item = ((String)this.profileNames.elementAt(i));
           if ( item.compareTo( name ) == 0 ){
               found = true;
               break;
           }
           i++;
        }
        return found;
    }

    /** Determina si hay un perfil que no ha sido creado */
    private boolean hasFreeSlot() {
        /** Simplemente recorre el vector de perfiles y los compara para ver si es -1 */
        boolean found = false;
        String item;
        // True when any slot holds the "-1" marker, wherever it sits in the list.
        byte i = 0, length = (byte)this.profileNames.size();
        while ( i < length ) {
            item = ((String)this.profileNames.elementAt(i));
           if ( item.compareTo( "-1" ) == 0 ){
               found = true;
               break;
           }
           i++;
        }
        return found;
    }
    
    /** Gestiona el estado interno del menú de perfiles. */
    public final void tick() {
        // A pending transition waits 100 ms. The first call that sees state differ from nextState
        // sets a deadline, and a later call past it runs changeState and clears the flag. For
        // example, a request at time 1000 gives deadline 1100, so a tick at 1101 switches. Nothing
        // else applies nextState, so this must be called repeatedly.
        if ( this.state != this.nextState ) {

            if ( !this.waiting ) {
                this.deadline = System.currentTimeMillis() + 100;
                this.waiting  = true;
            }

            if ( System.currentTimeMillis() > this.deadline ) {
                this.changeState(this.nextState);
                this.waiting = false;
            }
        }
    }

    /** --- MANEJO DE PERFILES --- */
    
    /** Inicializa los perfiles disponibles */
    private void initProfileNames() {
        int values;

        // Five slots, each set to "-1", the free marker used throughout this class.
        for ( values = 0; values < 5; values++ ) {
            this.profileNames.insertElementAt("-1", values);
        }
    }
    
    /** Carga los perfiles de la BD */
    private void loadProfiles() {
        this.profileRecords.openStore(true);
        // A store with no records is seeded with one record per slot, so records 1 to 5 exist
        // before loadProfileNames reads them.
        if ( this.profileRecords.getRecordCount() == 0 ) {
            /** No existen. Se crean por defecto (-1 string entry) */
            for ( byte i = 0; i < this.profileNames.size(); i++ ) {
                String value = ((String)this.profileNames.elementAt(i));
                profileRecords.addRecord((byte)0, 0, 0, value, (byte)3);
            }
        }
        profileRecords.closeStore();    
    }
    
    /** Establece un perfil en especifico, tomando como referencia la posición en el vector de nombres de perfiles */
    private void addProfileName(String name) {
        // Writes only into the first "-1" slot, which keeps names packed at the front; when every
        // slot is taken the list stays unchanged.
        for ( byte index = 0; index < this.profileNames.size(); index++ ) {
            String item = ((String) this.profileNames.elementAt(index));
            if ( item.compareTo( "-1" ) == 0 ){
                this.profileNames.setElementAt(name, index);
                return;
            }
        }
    }
    
    /** Guarda un determinado perfil por alguna posición del vector */
    private void saveProfile(byte index) {
        // Overwrites record index + 1 with the slot's value; the store must already be open, as
        // saveProfiles arranges.
        if ( index != -1 ) {
            String value = ((String) this.profileNames.elementAt(index));
            profileRecords.setRecord((byte)0, 0, 0, value, index + 1, (byte)3);
        }
    }

    /** Guarda los registros del vector de perfiles a la BD*/
    private void saveProfiles() {
        profileRecords.openStore(true);

        for ( byte i = 0; i < this.profileNames.size(); i++ ) {
            saveProfile(i);
        }    
        profileRecords.closeStore();  
    }
    
    /** Carga en el vector profileNames los nombres de los perfiles actualmente cargados del RecordStore */
    private void loadProfileNames(){
        this.profileRecords.openStore(true);
        // Reads records 1 to 5 into the five slots only when the store has records; otherwise the
        // "-1" defaults stay.
        if ( profileRecords.getRecordCount() > 0 ) {
            int size = this.profileNames.size();
            for ( byte i = 0; i < size ; i++ ) {
                String name = profileRecords.getStringRecord((byte)(i + 1));
                this.profileNames.setElementAt(name, i);
            }
        }
        this.profileRecords.closeStore();    
    }
    
    /** Devuelve un determinado perfil por posición en el vector */
    public final String getProfileName(byte index) {
        // Returns the raw slot value, which is "-1" for a free slot.
        String value = ((String)this.profileNames.elementAt(index));
        return value;
    }
    
    /** Borra un perfil hecho por el usuario */
    private void clearProfileSlot(byte index) {
        // Marks the slot free only in the store, so the in-memory list keeps the old name until
        // compactProfiles reloads it. index must be 0 to 4, giving records 1 to 5.
        this.profileRecords.openStore(true);
        this.profileRecords.setRecord((byte)0, 0, 0, "-1", index + 1, (byte)3);
        this.profileRecords.closeStore();   
    }
    
    /**
     * Remueve huecos en blanco ocasionados por una eliminación en el vector de perfiles.
     * No debe ser llamado directamente por el usuario.
     */
    private void compactProfiles() {
        // The reload must come first so the slot just cleared in the store reads as "-1". Free
        // markers are then dropped, the list is padded back to five and all slots are written
        // back, so A, -1, C, D, -1 becomes A, C, D, -1, -1.
        loadProfileNames();
        removeEmptySlots();
        padProfileList();
        saveProfiles();    
    }
    
    private void removeEmptySlots() {
         String item;
         // Removing an entry shifts the later ones left, so size is reduced along with the list to
         // keep the bound in range.
         byte findIndex = 0, size = (byte)this.profileNames.size();
         
         while ( findIndex < size ) {
             item = (String)this.profileNames.elementAt(findIndex);
             if ( item.compareTo("-1") == 0 ) {
                 this.profileNames.removeElementAt(findIndex);
                 size--;
             }
             findIndex++;
         }    
    }

    private void padProfileList() {
        byte lengthAct = (byte)this.profileNames.size();
        // setSize(5) appends null entries after the remaining names, and the loop turns those into
        // "-1", leaving exactly five slots.
        this.profileNames.setSize(5);
        for ( byte index = lengthAct; index < 5; index++ ) {
            if ( this.profileNames.elementAt(index)==null ){
                this.profileNames.setElementAt("-1", index);
            }
        }
    }
    
    /**
     * Counts names from the front and stops at the first "-1", so it relies on names being packed
     * at the start, as addProfileName and compactProfiles keep them. For example, A, B, -1, -1, -1
     * gives 2.
     */
    public final byte countProfiles(){
        byte totalItems = 0;
        byte index = 0;
        String element;
        byte length = (byte) this.profileNames.size();
        
        while ( index < length ) {
            element = (String) this.profileNames.elementAt(index);
            if ( element.compareTo( "-1" ) != 0 ) {
                totalItems = (byte)(totalItems + 1);
            } 
            else {
                break;
            }    
            index = (byte)(index + 1);
        }
        return totalItems;
    }

    
    /**--- MANEJO DEL RANKING DE MAXIMOS PUNTAJES ---*/
    
    /** Inicializa los vectores namesList y pointsList */
    private void initRankingLists() {
        // Five empty entries, each name "-1" paired with points -1, so empty entries sort below
        // any score of 0 or more.
        int values = 0;
        Integer value;

        for ( values = 0; values < 5; values++ ) {
            this.namesList.insertElementAt("-1", values);
            value = new Integer(-1);
            this.pointsList.addElement(value);
        }
    }        
       
    /** Inicia el Record Store del rankingNames */
    private void initRankingStore() {
        this.rankingPoints.openStore(true);
        this.rankingNames.openStore(true);
        
        // Whether to seed is decided by the points store alone. Each store then gets five records:
        // points through the int argument with type 1, and names through the string argument with
        // type 3.
        if ( this.rankingPoints.getRecordCount() == 0 ) {
            for ( byte i = 0; i < this.pointsList.size(); i++ ) {
                Integer value = ((Integer)this.pointsList.elementAt(i));   
                this.rankingPoints.addRecord((byte)0, value.intValue(), 0, "", (byte)1);
            }
            for ( byte i = 0; i < this.namesList.size(); i++ ) {
                String value = ((String)this.namesList.elementAt(i));   
                this.rankingNames.addRecord((byte)0, 0, 0, value, (byte)3);
            }
        }
        this.rankingPoints.closeStore();
        this.rankingNames.closeStore();    
    }
    
    /** Carga para el ranking de mayores puntajes en los registros persistentes */
    private void loadRankingEntries() {
        this.rankingNames.openStore(true);
        this.rankingPoints.openStore(true);
        
        // Reads records 1 to 5 of both stores into matching positions, so names and points stay
        // paired.
        if ( rankingPoints.getRecordCount() > 0 ) {
            for ( byte i = 0; i < this.pointsList.size(); i++ ) {
                int points = rankingPoints.getIntRecord((byte)(i + 1));
                Integer value = new Integer(points);
                this.pointsList.setElementAt(value, i);
                String name = rankingNames.getStringRecord((byte)(i + 1));
                this.namesList.setElementAt(name, i);
            }
        }
        this.rankingNames.closeStore();
        this.rankingPoints.closeStore();    
    }
    
    /** Guarda para el ranking de mayores puntajes en los registros persistentes */
    private void saveRankingEntry(byte index) {
        // Both stores must already be open; saveRanking opens them around the loop.
        if ( index != -1 ) {
            Integer points = (Integer)this.pointsList.elementAt(index);
            String name = (String)this.namesList.elementAt(index);
            this.rankingPoints.setRecord((byte)0, points.intValue(), 0, "", index + 1, (byte)1);
            this.rankingNames.setRecord((byte)0, 0, 0, name, index + 1, (byte)3);    
        }
    }
    
    /** Guarda los registros del vector de ranking de máximos puntajes */
    public final void saveRanking() {
        // The in-memory lists are the source, so this has to run after addScore for a new score to
        // be kept.
        rankingNames.openStore(true);
        rankingPoints.openStore(true);

        for ( byte i = 0; i < pointsList.size(); i++ ) {
            saveRankingEntry(i);
        }

        rankingNames.closeStore();
        rankingPoints.closeStore();    
    }
    
    /** Inserta un nombre nuevo dentro del vector con su puntaje */
    public final void addScore(String name, int points) {
        String value;
        byte i = 0, length = (byte)this.namesList.size();
        byte index = -1;
        boolean inserted = false;
        Integer item;

        // Finds the first entry still named "-1"; while one exists, the new score is stored
        // whatever its value.
        while ( i < length ) {
            value = ((String)this.namesList.elementAt(i));
            if ( value.compareTo( "-1" ) != 0 ) {
                i++;
            } 
            else {
                index = i;
                break;
            }
        }
        if ( index != -1 ) {
            this.namesList.setElementAt(name, index);
             item = new Integer(points);
             this.pointsList.setElementAt(item, index);
             inserted  = true;
        }
        // Sorting before the comparison below puts the lowest score last.
        this.sortRanking(this.pointsList, this.namesList);
        
        /** Si no se ha insertado el puntaje y el nuevo puntaje es mejor al más bajo, lo coloca al final... */
        if ( !inserted && ((points) > ((Integer)this.pointsList.lastElement()).intValue()) ) {
            this.namesList.setElementAt(name, length - 1);
            item = new Integer(points);
            this.pointsList.setElementAt(item, length - 1);
            this.sortRanking(this.pointsList, this.namesList);
        }
    }
    
    public final String getRankingName(byte index) {
        String value = (String)this.namesList.elementAt(index);
        return value;
    }
    
    /**
     * Returns -1 for an entry not yet used.
     */
    public final int getRankingPoints(byte index) {
        Integer value = ((Integer)this.pointsList.elementAt(index));
        return value.intValue();
    }
    
    /** Ordena ambos vectores de mayor a menor puntaje (método de burbuja) */
    private static void sortRanking(Vector pointslist, Vector nameslist) {
      int ucItem;
      int ucPos = 0;

      String ucItemName;   
      int pointsOne, pointsTwo;
      Integer ucItemPoint;
      
      for (ucItem = (pointslist.size() - 1); ucItem > 0; ucItem--) {
         for (ucPos = 0; ucPos < ucItem; ucPos++) {
             ucItemPoint = (Integer)pointslist.elementAt(ucPos);
             Integer ucItemPointTwo;
             ucItemPointTwo = (Integer)pointslist.elementAt(ucPos + 1);
             
             pointsOne = ucItemPoint.intValue();
             pointsTwo = ucItemPointTwo.intValue();
             
             ucItemName = (String)nameslist.elementAt(ucPos);
             String ucItemNameTwo = (String)nameslist.elementAt(ucPos + 1);
             
          if (pointsOne < pointsTwo) {
                Integer ucItemPointAux = ucItemPoint;
                String ucItemNameAux = ucItemName;         
                pointslist.setElementAt(ucItemPointTwo, ucPos);
                nameslist.setElementAt(ucItemNameTwo, ucPos);
                pointslist.setElementAt(ucItemPointAux, ucPos + 1);
                nameslist.setElementAt(ucItemNameAux, ucPos + 1);
             }   
         }
      }
    }
    
    /** --- MANEJO DEL RANKING DE MAXIMOS PUNTAJES HECHOS CON UN DETERMINADO PERFIL ---*/
    
    /** Inicializa los vectores de puntajes y nombres por perfil */
    private void initProfileRankingLists() {
        // All 25 entries start as name "-1" and points -1; a row stays unused while its entry 0
        // name is "-1".
        int items = 0;
        Integer item;
        
        for ( byte row = 0; row < 5; row++ ) {
            for ( items = 0; items < 5; items++ ) {
                this.namesByProfile[row].insertElementAt("-1", items);
                item = new Integer(-1);
                this.pointsByProfile[row].addElement(item);
            }
        }
    }        
       
    /** Inicia el Record Store del rankingNamesByProfile */
    private void initProfileRankingStore() {
        rankingPointsByProfile.openStore(true);
        rankingNamesByProfile.openStore(true);
        
        // Seeding checks the names store. When it is empty, 25 records are appended to each store
        // in row order, which gives the r * 5 + i + 1 layout that the loaders read.
        if ( this.rankingNamesByProfile.getRecordCount() == 0 ) {
            for (byte row = 0; row < 5; row++ ) {
                for ( byte i = 0; i < 5; i++ ) {
                    Integer value = ((Integer)this.pointsByProfile[row].elementAt(i));   
                    this.rankingPointsByProfile.addRecord((byte)0, value.intValue(), 0, "", (byte)1);
                }
            }
            
            for (byte row = 0; row < 5; row++ ) {
                for ( byte i = 0; i < 5; i++ ) {
                    String value = ((String)this.namesByProfile[row].elementAt(i));   
                    this.rankingNamesByProfile.addRecord((byte)0, 0, 0, value, (byte)3);
                }
            }
        }
        
        rankingPointsByProfile.closeStore();
        rankingNamesByProfile.closeStore();    
    }
    
    /** Guarda para el ranking de mayores puntajes en los registros persistentes */
    private void saveProfileRankingEntry(byte row, byte index, byte rsPosition) {
        // Both stores must already be open; the caller computes rsPosition from row and entry.
        if ( index != -1 ) {
            Integer points = (Integer)this.pointsByProfile[row].elementAt(index);
            String name = (String)this.namesByProfile[row].elementAt(index);
            this.rankingPointsByProfile.setRecord((byte)0, points.intValue(), 0, "", rsPosition, (byte)1);
            this.rankingNamesByProfile.setRecord((byte)0, 0, 0, name, rsPosition, (byte)3);    
        }
    }
    
    /** Guarda los rankings hechos por cada perfil de usuario actual en sendos RMS */
    public final void saveProfileRankings() {
        // Writes all 25 entries to record row * 5 + i + 1, so row 4, entry 4 goes to record 25.
        // After closing, it runs flushProfileRankings.
        rankingNamesByProfile.openStore(true);
        rankingPointsByProfile.openStore(true);
        
        for ( byte row = 0; row < 5; row++ ) {
            for ( byte i = 0; i < 5; i++ ) {     
                saveProfileRankingEntry(row, i, (byte)(i + 1 + row * 5));    
            }
        }
        
        rankingNamesByProfile.closeStore();
        rankingPointsByProfile.closeStore();    
        this.flushProfileRankings();
        
    }
    
    private void loadProfileRankings() {
         rankingNamesByProfile.openStore(true);
         rankingPointsByProfile.openStore(true);

         // Runs only when the names store has records, and reads each record back into the same
         // row and entry it was saved from.
         if ( this.rankingNamesByProfile.getRecordCount() > 0 ) {
             for ( byte row = 0; row < 5; row++ ) {
                for ( byte i = 0; i < 5; i++ ) {
                    byte rsPosition = (byte)(i + 1 + row * 5);
                    String name = rankingNamesByProfile.getStringRecord(rsPosition);
                    int points = rankingPointsByProfile.getIntRecord(rsPosition);
                    Integer value = new Integer(points);
                    this.pointsByProfile[row].setElementAt(value, i);
                    this.namesByProfile[row].setElementAt(name, i);
                }
             }
         }
         rankingNamesByProfile.closeStore();
         rankingPointsByProfile.closeStore();   
         this.flushProfileRankings();
    }
    
    /** Lee una vez cada registro del ranking por perfil */
    private void flushProfileRankings() {
        // Opens both stores, reads records 1 to 25 from each into locals, and closes them again
        // without changing any list.
        rankingNamesByProfile.openStore(true);
        rankingPointsByProfile.openStore(true);
        String name;
        int points;
        for ( byte i = 0; i < 25; i++ ) {
            points = rankingPointsByProfile.getIntRecord((byte)(i + 1));
            name = rankingNamesByProfile.getStringRecord((byte)(i + 1));
        }
        rankingNamesByProfile.closeStore();
        rankingPointsByProfile.closeStore();  
    }
    
    /** Actualiza los puntajes hechos con un perfil... Se supone nombre y puntaje es siempre VALIDO */
    public final void updateProfileRanking(String name, int points) {
        String value;
        byte i = 0, length = 5;
        byte indexAlreadyHadRow = -1, indexUnusedRow = -1;
        boolean inserted = false;
        Integer item;

        while ( i < length ) {
            value = ((String)this.namesByProfile[i].elementAt(0));
            if ( (value.compareTo( "-1" ) == 0) || (value.compareTo(name) == 0 ) ) {
               if ( value.compareTo( "-1" ) == 0 ) {
                   indexUnusedRow = i;
               }   
               else if ( value.compareTo(name) == 0 ) {
                   indexAlreadyHadRow = i;
               }
               break;
            } 
            i++;
        }
        
        // A new owner takes entry 0 of the unused row, unless the score is -1, the empty marker.
        if ( indexUnusedRow != -1 && indexAlreadyHadRow == -1) {
            item = new Integer(points);
            if ( item.intValue() != -1 ) {
                this.namesByProfile[indexUnusedRow].setElementAt(name, 0);
                this.pointsByProfile[indexUnusedRow].setElementAt(item, 0);
            }
        }
        else if ( indexAlreadyHadRow != -1 ) {
            byte index = -1;
            
            /** Encuentra la fila de puntajes hechos con el perfil */
            for ( byte j = 0; j < 5; j++ ) {
                value = ((String)this.namesByProfile[j].elementAt(0));
               if ( value.compareTo(name) == 0 ) {
                   index = j;
                   break;
               }
            }
            
            byte findIndex = 0;
            length = 5;
            // Places the score in the first entry still named "-1".
            while ( findIndex < length) {
                value = ((String)this.namesByProfile[index].elementAt(findIndex));
                if ( value.compareTo( "-1" ) != 0 ) {
                    findIndex++;
                } 
                else {
                    this.namesByProfile[index].setElementAt(name, findIndex);
                    item = new Integer(points);
                    this.pointsByProfile[index].setElementAt(item, findIndex);
                    inserted  = true;
                    break;
                }
            }
            
            /** En caso de que no haya espacio en la fila para ubicar el registro, se corre la fila entera y coloca el nombre al final */
            if ( !inserted ) {
                // With all five entries used, entries 1 to 4 move down one place, dropping entry
                // 0, and the new score goes last. Entry 0 still holds the owner's name, because
                // every used entry in the row holds it. For example, 10, 20, 30, 40, 50 plus 60
                // becomes 20, 30, 40, 50, 60.
                for ( byte j = 1; j < 5; j++ ) {
                    String nameAt = ((String)this.namesByProfile[index].elementAt(j));
                    Integer pointsAt = ((Integer)this.pointsByProfile[index].elementAt(j));
                    this.namesByProfile[index].setElementAt(nameAt,  j - 1);
                    this.pointsByProfile[index].setElementAt(pointsAt,  j - 1);
                }
                
                this.namesByProfile[index].setElementAt(name, this.namesByProfile[index].size()- 1);
                item = new Integer(points);
                this.pointsByProfile[index].setElementAt(item, this.pointsByProfile[index].size() - 1);
            }
        }
    }
    
    public final int getProfileRankingPoints(byte row, byte index) {
        // Returns -1 for an unused entry.
        Integer value = ((Integer)this.pointsByProfile[row].elementAt(index));
        return value.intValue();
    }
    
    /**
     * Maximum over the five entries of the row owned by name, starting from -1. It returns -1 when
     * no row has that owner or the row holds only unused entries.
     */
    private int getBestPoints(String name) {
        int bestPoints = -1, tPoint = 0;
        Integer value;
        
        byte index = findProfileIndex(name);
        
        if ( index != -1 ) {
            for ( byte i = 0; i < 5; i++ ) {
                value = ((Integer)this.pointsByProfile[index].elementAt(i));
                tPoint = value.intValue();
                if ( tPoint > bestPoints ) {
                    bestPoints = tPoint;
                }
            }
        }
        return bestPoints;
    }
    
    /** Busca un determinado nombre en el vector de cargados y devuelve su fila */
    private byte findProfileIndex(String name) {
        /** Simplemente recorre el vector de perfiles y los compara para ver si existe */
        byte index = -1;
        String item;
        // Compares only entry 0 of each row, the owner name, and returns the first matching row,
        // or -1 if none matches.
        for ( byte i = 0; i < 5; i++ ) {
            item = ((String)this.namesByProfile[i].elementAt(0));
           if ( item.compareTo( name ) == 0 ){
               index = i;
               break;
           }
        }
        return index;
    }

    
}
