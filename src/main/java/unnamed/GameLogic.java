/*
 * Runs the board of a bubble shooter. The board is a 13×13 grid of Bubble pieces whose odd rows
 * sit half a cell to the left, placed in pixels from originX and originY. A level starts by
 * clearing the grid and filling its top rows with random kinds. Each step, attachPiece tests
 * whether a moving piece should stick, and fixPiece commits it: it finds a same-kind group of
 * three or more, marks that group and any pieces no longer hanging from row 0, removes them and
 * scores them. tick lowers the whole board on a timer, and after both tick and fixPiece the board
 * is checked for emptiness (next level) or for rows past dangerRow (pieces popped, game over).
 * Grid cells and boardView must stay in step: every piece put in the grid is inserted into
 * boardView, and removePiece drops it from both.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

/** Grid-based bubble game logic: board storage, positioning, and col/row helpers. */
public final class GameLogic {

  /**
   * Never assigned in this class, so a caller must set it before startLevel or tick call setY
   * and scrollBy on it.
   */
  public Ceiling ceiling;
  public Bubble[][] grid;
  public SpriteLayer boardView;
  public SoundSettings options;
  /**
   * originX stays at 6; originY is the pixel top of row 0, reset to ceilingRow at each level start
   * and increased by tick as the board sinks.
   */
  public int originX, originY;
  /**
   * Pixel y that isNearDanger compares against the cellY of the lowest occupied row; it is set
   * from outside this class.
   */
  public int dangerRow;
  /**
   * Time of the last board drop in ms; tick only acts while it is positive, and addTime pushes it
   * forward.
   */
  public long lastDropTime;
  /**
   * levelStartScore carries the running total: fixPiece adds each pop's points to it and copies
   * the result into score.
   */
  public int level, score, levelStartScore;
  public int ceilingRow;
  public boolean chainHappened; // chain pop occurred in current fixPiece call

  /**
   * Both are 13 and size the grid in the constructor; every loop and bounds check reads them.
   */
  private int rows = 13;
  private int cols = 13;

  private Random random = null;
  private GameCanvas screen;
  private Difficulty levelTable;
  /**
   * Output flag of markConnected; markUnattached clears it before each search.
   */
  private boolean reachedTop;

  /**
   * Only their width and height are used, when randomPiece builds a Bubble of the matching kind.
   */
  public Image blueImage,redImage,yellowImage,greenImage;

  // Match scanner tracking fields
  public boolean matchFound;
  /**
   * Same-kind neighbours of the placed cell found by checkMatches; two or more already make a
   * group of three.
   */
  public int matchCount;
  /**
   * lastRow and lastCol hold the cell just fixed and stay fixed during recursion; checkMatches
   * uses them to tell the origin call from a neighbour call and to avoid stepping back onto the
   * origin.
   */
  private int lastRow;
  private int lastCol;
  /**
   * Pieces removed by dropDetached during the current fixPiece, which drives the score.
   */
  public int poppedCount;

  public GameLogic(SpriteLayer boardView,GameCanvas screen,SoundSettings options) {
    random = new Random();
    grid=new Bubble[rows][cols];
    this.boardView = boardView;
    this.screen=screen;
    level=1;
    originX=6;
    this.options=options;
    levelTable=new Difficulty();
    loadImages();
  }

  /**
   * Goes through removePiece so each piece leaves boardView as well as the grid.
   */
  private void removeAll(){
	    for (int i = 0; i < rows; i++) {
	    	for (int j = 0; j < cols; j++) {
	    		if (grid[i][j] != null) {
	    			removePiece(i,j); 
	    		}
	    	}        	
	    } 
  }
  
  /**
   * originY must be reset before fillRows, because layoutPieces positions pieces from it. The
   * value from Difficulty.getStartRows is used as the number of rows to fill, so it must not
   * exceed rows (13). lastDropTime restarts so the first drop comes a full delay after the level
   * begins.
   */
  public final void startLevel(){
	screen.updateHud(level, levelStartScore);
    originY=ceilingRow;
    ceiling.setY(ceilingRow);
    removeAll();
    fillRows(Difficulty.getStartRows(level));
    lastDropTime = System.currentTimeMillis();
  }
  
  private void loadImages(){
	  ImageManager.getInstance();
	  yellowImage=ImageManager.getImage("BurbujaAmarilla");
	  blueImage=ImageManager.getImage("BurbujaAzul");
	  redImage=ImageManager.getImage("BurbujaRoja");
	  greenImage=ImageManager.getImage("BurbujaVerde");
  }

  public final Bubble randomPiece() {
    // nextInt() % 4 lies in -3..3 and abs folds it to 0..3; for example -2 gives kind 2.
    int num = Math.abs(random.nextInt() % 4);
    Image image = null;

    switch (num) {
      case 0:
        image = yellowImage;
        break;
      case 1:
        image = blueImage;
        break;
      case 2:
        image = redImage;
        break;
      case 3:
        image = greenImage;
        break;
    }

    // The Bubble gets the kind and the image's size; the image itself is not kept here.
    Bubble p = new Bubble(num, image.getWidth(), image.getHeight());
    return p;
  }

  /**
   * Fills rows 0 to howMany-1 completely and registers each piece with boardView, then positions
   * them all in one pass.
   */
  private void fillRows(int howMany) {
    for (int i = 0; i < howMany; i++)
      for (int j = 0; j < cols; j++) {
        grid[i][j] = randomPiece();
        boardView.insertSorted(grid[i][j]);
      }
    layoutPieces();
  }
  
  
  /* recoloca cada burbuja en la posicion de su celda */
  private synchronized void layoutPieces() {
    // Shares this object's lock with attachPiece, so re-laying the board after a drop cannot
    // interleave with snapping a moving piece.
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++) {
        if (grid[i][j] != null) {
        grid[i][j].setPosition(cellX(i, j), cellY(i));
        }
      }
  }
  
  
  
  
  private void removePiece(int i, int j) {
	  if(grid[i][j] != null){
		  boardView.removeItem(grid[i][j]);
		  grid[i][j] = null;  
	  }
  }
  

/**
 * Adding half a cell width rounds x to the nearest column; odd rows are drawn half a cell to the
 * left, so they add another half. For example, with cellWidth 20 and originX 6, x 46 on an even row
 * gives (46-6+10)/20 = 2 and x 36 on an odd row gives (40+10)/20 = 2, both matching cellX for
 * column 2.
 */
private int columnAt(int x, int y) {
	 int xx = x - originX + (Bubble.cellWidth / 2);
	    int i;

	    if ((i = rowAt(y)) % 2 == 0) {
	      return xx / Bubble.cellWidth;
	    }
	    else {
	      return (xx + Bubble.cellWidth / 2) / Bubble.cellWidth;
	    } 
}

/**
 * Integer division truncates toward zero, so any y up to one row height above originY still maps
 * to row 0; higher values give negative rows, which attachPiece's range checks filter out.
 */
private int rowAt(int y) {
	  return (y - originY) / Bubble.cellHeight;
}



/**
 * Even rows start at originX and odd rows half a cell further left; the neighbour offsets in
 * checkMatches, popGroup and markConnected assume this layout.
 */
private int cellX(int i, int j) {
	 int x = j * (Bubble.cellWidth);
	    return (i % 2 == 0) ? x + originX : x + originX - Bubble.cellWidth / 2;
	    }

	  private int cellY(int i) {
		return i * Bubble.cellHeight + originY;
	}
  
  
  /**
   * Rerolls until the kind equals the current shot's or still exists on the board, so a queued
   * piece is never a kind absent from the board unless it matches the current one;
   * screen.currentBubble must be set.
   */
  public final Bubble nextPiece() {
    Bubble piece = null;
    do {
      piece = randomPiece();
      piece.visible = true;
    }
    while (piece.kind != screen.currentBubble.kind && !hasColor(piece.kind));
    return piece;
  }

  /**
   * A visible random piece for a new game, when there is no current shot and no board to reroll
   * against.
   */
  public final Bubble createBubble() {
    Bubble piece = randomPiece();
    piece.visible = true;
    return piece;
  }

  private boolean hasColor(int kind) {
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        if (grid[i][j] != null && grid[i][j].kind == kind) {
          return true;
        }
    return false;
  }

  /**
   * Records row and column on the piece and snaps it to that cell's pixels; null is ignored, which
   * lets attachPiece pass empty neighbour cells.
   */
  private void placePiece(Bubble piece, int i, int j) {
    if (piece != null) {
      piece.row = i;
      piece.column = j;
      piece.setX(cellX(i, j));
      piece.setY(cellY(i));
    }
  }

  /**
   * Returns true after snapping the piece into a cell, or false when it keeps flying. It compares
   * the current cell (i1, j1) with the cell of the next position (i2, j2) and tries rules in
   * order: off the bottom, current cell taken, edge column under a piece, next cell taken, row 0,
   * overlap with a piece in the row above, and overlap with a side neighbour.
   */
  public final synchronized boolean attachPiece(Bubble piece) {
    int i1, i2, j1, j2;
    i1 = rowAt(piece.y);
    j1 = columnAt(piece.x, piece.y);
    Point p = piece.nextPosition();
    i2 = rowAt(p.y);
    j2 = columnAt(p.x, p.y);

    // Below the last row there is no cell to hold the piece.
    if (i1 >= rows)
      return false;

    if (i1 >= 0 && i1 < rows && j1 >= 0 && j1 < cols) {
      if (grid[i1][j1] != null) {
        // The cell under the piece is already filled, so the piece goes one row lower.
        placePiece(piece, i1 + 1, j1);
        return true;
      }
    }

    // In the first or last column, the piece sticks as soon as the cell directly above it is
    // filled.
    if ( ( ( j1 == cols - 1) || (j1 == 0)) && i1 > 0 && i1 < rows) {
      if (grid[i1 - 1][j1] != null) {
        placePiece(piece, i1, j1);
        return true;
      }
    }

    // The piece sticks now, before the next step would carry it into a filled cell.
    if (i2 >= 0 && i2 < rows && j2 >= 0 && j2 < cols) {
      if (grid[i2][j2] != null) {
        if (i1 >= 0 && i1 < rows && j1 >= 0 && j1 < cols) {
          placePiece(piece, i1, j1);
          return true;
        }
      }
    }

    // In row 0 the ceiling holds the piece: if the next step stays on the grid, it sticks only
    // once its top edge reaches originY; if the next step leaves the grid, it sticks at once.
    if (i1 == 0) {
      if (i2 >= 0 && i2 < rows && j2 >= 0 && j2 < cols) {
        if (piece.y - Bubble.cellHeight / 2 <= originY) {
          placePiece(piece, i1, j1);
          return true;
        }
      }
      else {
        placePiece(piece, i1, j1);
        return true;
      }
    }

    // Upper neighbours depend on parity: an even row touches (i-1, j) and (i-1, j+1), an odd row
    // (i-1, j-1) and (i-1, j). Each neighbour is re-snapped first, so overlaps compares against
    // its exact cell position.
    if (i1 > 0 && i1 <= rows) {
        if (i1 % 2 == 0) {

          if (j1 < cols) {
          placePiece(grid[i1 -1][j1], i1 - 1, j1);
          if (piece.overlaps(grid[i1 - 1][j1])) {
            placePiece(piece, i1, j1);
            return true;
          }
          }
          if (j1 < cols - 1) {
            placePiece(grid[i1 - 1][j1 + 1], i1 - 1, j1 + 1);
            if (piece.overlaps(grid[i1 - 1][j1 + 1])) {
              placePiece(piece, i1, j1);
              return true;
            }
          }

        }

        else {
          if (j1 > 0) {
          placePiece(grid[i1 - 1][j1 - 1], i1 - 1, j1 - 1);
          if (piece.overlaps(grid[i1 - 1][j1 - 1])) {
            placePiece(piece, i1, j1);
            return true;
          }
          }

          if (j1 < cols) {
          placePiece(grid[i1 - 1][j1], i1 - 1, j1);
          if (piece.overlaps(grid[i1 - 1][j1])) {
            placePiece(piece, i1, j1);
            return true;
          }
        }
      }
    }

    // Last rule: a filled left or right neighbour in the same row that overlaps the piece.
    if (i1 >= 0 && i1 < rows) {
        if (j1 > 0) {
          placePiece(grid[i1][j1 - 1], i1, j1 - 1);
          if (piece.overlaps(grid[i1][j1 - 1])) {
            placePiece(piece, i1, j1);
            return true;
          }
        }

        if (j1 < rows - 1) {
          placePiece(grid[i1][j1 + 1], i1, j1 + 1);
          if (piece.overlaps(grid[i1][j1 + 1])) {
            placePiece(piece, i1, j1);
            return true;
          }
        }
    }

    return false;
  }

  /**
   * The target cell must be empty or BubbleOverlapException is thrown. After storing the piece, it
   * resets the scanner fields and runs checkMatches; if a group popped, it marks unsupported
   * pieces, removes every marked piece and scores them, then checks for an empty board or danger.
   */
  public final void fixPiece(Bubble piece, int i, int j) throws BubbleOverlapException {
    if (grid[i][j] != null) {
      throw new BubbleOverlapException(i,j);
    }
    grid[i][j] = piece;
    grid[i][j].visible=false;
    grid[i][j].setPosition(cellX(i, j), cellY(i));
    // Initialize match scanner state for this fix
    matchFound = false;
    lastRow = i;
    lastCol = j;
    matchCount = 0;
    poppedCount = 0;
    chainHappened = false;
    boardView.requestRedraw();
    screen.repaint();
    // checkMatches recursively marks matching neighbors for explosion
    checkMatches(i, j);
        // Only a popped group can leave other pieces without support. markUnattached runs after
        // checkMatches has marked the group exploding, so markConnected does not route through it.
        if (chainHappened) {
          // Pieces already marked for explosion by checkMatches.
          markUnattached();
          boardView.requestRedraw();
          screen.repaint();
          // Brief pause before the marked pieces are removed
          try { Thread.sleep(80); } catch (InterruptedException e) {}
          dropDetached();
          score = levelStartScore;
          // The count covers both the group and the freed pieces: for example, a group of 3 plus 2
          // falling pieces gives poppedCount 5 and adds (5-2)*10 = 30.
          score += (poppedCount - 2) * 10;
          levelStartScore = score;
          screen.updateHud(level, score);
        }

    if(isEmpty()) {
      nextLevel();
    } else if(isNearDanger()) {
      triggerDanger();
    }
  }
  
  /**
   * Runs after both popGroup and markUnattached, so a single pass removes the matched group and
   * the freed pieces together.
   */
  private void dropDetached() {
    // Remove all pieces marked exploding and count them.
            for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++) {
        if (grid[i][j] != null && grid[i][j].exploding) {
          removePiece(i, j);
          poppedCount++;
        }
      }
  }

  /**
   * In the origin call (lastRow, lastCol), each same-kind neighbour raises matchCount and is
   * searched in turn. In a neighbour call, any other same-kind neighbour that is not the origin
   * sets matchFound. For example, fixing kind 2 at (2,3) next to kind 2 at (2,2) and (2,1): the
   * origin counts (2,2) and recurses, and there (2,1) sets matchFound. Odd rows use the left
   * diagonals and even rows the right ones, matching cellX.
   */
  private void checkMatches(int i, int j) {

    if (i % 2 != 0) {

      if (j > 0) {
        // The first test skips the origin cell, and matchFound stops the search once a group is
        // known.
        if ( (lastRow != i || lastCol != j - 1) && !matchFound &&
            grid[i][j - 1] != null) {
          if (grid[i][j].kind == grid[i][j - 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i, j - 1); //aqui se recorren todas las coincidencias
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (j + 1 < cols) {
        if ( (lastRow != i || lastCol != j + 1) && !matchFound &&
            grid[i][j + 1] != null) {
          if (grid[i][j].kind == grid[i][j + 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i, j + 1);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i > 0) {
        if ( (lastRow != i - 1 || lastCol != j) && !matchFound &&
            grid[i - 1][j] != null) {
          if (grid[i][j].kind == grid[i - 1][j].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i - 1, j);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i > 0 && j > 0) {
        if ( (lastRow != i - 1 || lastCol != j - 1) && !matchFound &&
            grid[i - 1][j - 1] != null) {
          if (grid[i][j].kind == grid[i - 1][j - 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i - 1, j - 1);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i + 1 < rows) {
        if ( (lastRow != i + 1 || lastCol != j) && !matchFound &&
            grid[i + 1][j] != null) {
          if (grid[i][j].kind == grid[i + 1][j].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i + 1, j);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i + 1 < rows && j > 0) {
        if ( (lastRow != i + 1 || lastCol != j - 1) && !matchFound &&
            grid[i + 1][j - 1] != null) {
          if (grid[i][j].kind == grid[i + 1][j - 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i + 1, j - 1);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
    } // if odd row

    if (i % 2 == 0) {

      if (j > 0) {
        if ( (lastRow != i || lastCol != j - 1) && !matchFound &&
            grid[i][j - 1] != null) {
          if (grid[i][j].kind == grid[i][j - 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i, j - 1);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (j + 1 < cols) {
        if ( (lastRow != i || lastCol != j + 1) && !matchFound &&
            grid[i][j + 1] != null) {
          if (grid[i][j].kind == grid[i][j + 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i, j + 1);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i > 0) {
        if ( (lastRow != i - 1 || lastCol != j) && !matchFound &&
            grid[i - 1][j] != null) {
          if (grid[i][j].kind == grid[i - 1][j].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i - 1, j);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i > 0 && j + 1 < cols) {
        if ( (lastRow != i - 1 || lastCol != j + 1) && !matchFound &&
            grid[i - 1][j + 1] != null) {
          if (grid[i][j].kind == grid[i - 1][j + 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i - 1, j + 1);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i + 1 < rows) {
        if ( (lastRow != i + 1 || lastCol != j) && !matchFound &&
            grid[i + 1][j] != null) {
          if (grid[i][j].kind == grid[i + 1][j].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i + 1, j);
            }
            else {
              matchFound = true;
            }
          }
        }
      }
      if (i + 1 < rows && j + 1 < cols) {
        if ( (lastRow != i + 1 || lastCol != j + 1) && !matchFound &&
            grid[i + 1][j + 1] != null) {
          if (grid[i][j].kind == grid[i + 1][j + 1].kind) {
            if (lastRow == i && lastCol == j) {
              matchCount++;
              checkMatches(i + 1, j + 1);
            }
            else {
              matchFound = true;
            }
          }
        }
      }

    } //if even row

    // Two same-kind neighbours of the origin already make three together, even if neither has
    // another match.
    if (matchCount > 1) {
      matchFound = true;
    }

    // When a match is found, mark the whole group recursively
    if (matchFound) {
      // popGroup always starts from the origin, so a call from any recursion level marks the same
      // group; pieces already exploding are not revisited.
      chainHappened = true;
      popGroup(lastRow, lastCol, grid[lastRow][lastCol].kind);
    }
  }

  /* pop group */
  private void popGroup(int i, int j, int kind) {
    // Flood fill over the six parity-dependent neighbours that marks each same-kind piece with
    // explode(). The exploding flag also serves as the visited mark, which ends the recursion; the
    // starting cell must be non-null.
    if (kind == grid[i][j].kind) {
            grid[i][j].explode();

    if (i % 2 != 0) {
			if (j > 0)
				if ((grid[i][j - 1] != null) && (kind == grid[i][j - 1].kind))
					if (!grid[i][j - 1].exploding)
						popGroup(i, j - 1, kind);
			if (j + 1 < cols)
				if ((grid[i][j + 1] != null) && (kind == grid[i][j + 1].kind))
					if (!grid[i][j + 1].exploding)
						popGroup(i, j + 1, kind);
			if (i > 0)
				if ((grid[i - 1][j] != null) && (kind == grid[i - 1][j].kind))
					if (!grid[i - 1][j].exploding)
						popGroup(i - 1, j, kind);
			if (i > 0 && j > 0)
				if ((grid[i - 1][j - 1] != null)
						&& (kind == grid[i - 1][j - 1].kind))
					if (!grid[i - 1][j - 1].exploding)
						popGroup(i - 1, j - 1, kind);
			if (i + 1 < rows)
				if ((grid[i + 1][j] != null) && (kind == grid[i + 1][j].kind))
					if (!grid[i + 1][j].exploding)
						popGroup(i + 1, j, kind);
			if (i + 1 < rows && j > 0)
				if ((grid[i + 1][j - 1] != null)
						&& (kind == grid[i + 1][j - 1].kind))
					if (!grid[i + 1][j - 1].exploding)
						popGroup(i + 1, j - 1, kind);
		}

		if (i % 2 == 0) {
			if (j > 0)
				if ((grid[i][j - 1] != null) && (kind == grid[i][j - 1].kind))
					if (!grid[i][j - 1].exploding)
						popGroup(i, j - 1, kind);
			if (j + 1 < cols)
				if ((grid[i][j + 1] != null) && (kind == grid[i][j + 1].kind))
					if (!grid[i][j + 1].exploding)
						popGroup(i, j + 1, kind);
			if (i > 0)
				if ((grid[i - 1][j] != null) && (kind == grid[i - 1][j].kind))
					if (!grid[i - 1][j].exploding)
						popGroup(i - 1, j, kind);
			if (i > 0 && j + 1 < cols)
				if ((grid[i - 1][j + 1] != null)
						&& (kind == grid[i - 1][j + 1].kind))
					if (!grid[i - 1][j + 1].exploding)
						popGroup(i - 1, j + 1, kind);
			if (i + 1 < rows)
				if ((grid[i + 1][j] != null) && (kind == grid[i + 1][j].kind))
					if (!grid[i + 1][j].exploding)
						popGroup(i + 1, j, kind);
			if (i + 1 < rows && j + 1 < cols)
				if ((grid[i + 1][j + 1] != null)
						&& (kind == grid[i + 1][j + 1].kind))
					if (!grid[i + 1][j + 1].exploding)
						popGroup(i + 1, j + 1, kind);
		}
    }

  }

  /* --------------- markConnected: marks bubbles reachable from (i, j), sets reachedTop if the top row is reached ---------------*/
  private int markConnected(int i, int j) {
    // Depth-first walk from (i, j) over non-exploding pieces that marks each one as
    // visited. It climbs to upper neighbours and sideways, never downward, and sets reachedTop on
    // visiting a row-0 piece, after which no further calls are made. The return value is always 1.
    grid[i][j].visited = true;

    if (i % 2 != 0) {
			if (i <= 0) {
				reachedTop = true;
				return 1;
			}
			if ((grid[i - 1][j] != null) && (!grid[i - 1][j].exploding)
					&& (!reachedTop) && (!grid[i - 1][j].visited))
				markConnected(i - 1, j);
			if (i > 0 && j > 0) {
				if ((grid[i - 1][j - 1] != null)
						&& (!grid[i - 1][j - 1].exploding) && (!reachedTop)
						&& (!grid[i - 1][j - 1].visited))
					markConnected(i - 1, j - 1);
			} else if (i <= 0) {
				reachedTop = true;
				return 1;
			}

			if (j > 0)
				if ((grid[i][j - 1] != null) && (!grid[i][j - 1].exploding)
						&& (!reachedTop) && (!grid[i][j - 1].visited))
					markConnected(i, j - 1);

			if (j + 1 < cols)
				if ((grid[i][j + 1] != null) && (!grid[i][j + 1].exploding)
						&& (!reachedTop) && (!grid[i][j + 1].visited))
					markConnected(i, j + 1);

		}

		if (i % 2 == 0) {
			if (i <= 0) {
				reachedTop = true;
				return 1;
			}
			if ((grid[i - 1][j] != null) && (!grid[i - 1][j].exploding)
					&& (!reachedTop) && (!grid[i - 1][j].visited))
				markConnected(i - 1, j);

			if (i > 0 && j + 1 < cols) {
				if ((grid[i - 1][j + 1] != null)
						&& (!grid[i - 1][j + 1].exploding) && (!reachedTop)
						&& (!grid[i - 1][j + 1].visited))
					markConnected(i - 1, j + 1);
			} else if (i <= 0) {
				reachedTop = true;
				return 1;
			}

			if (j > 0)
				if ((grid[i][j - 1] != null) && (!grid[i][j - 1].exploding)
						&& (!reachedTop) && (!grid[i][j - 1].visited))
					markConnected(i, j - 1);

			if (j + 1 < cols)
				if ((grid[i][j + 1] != null) && (!grid[i][j + 1].exploding)
						&& (!reachedTop) && (!grid[i][j + 1].visited))
					markConnected(i, j + 1);

		}

  return 1;

  }

  /* --------- markUnattached: explodes groups not connected to the top row ------------*/

  private void markUnattached() {
    // Clears the visited and stuck (attached) marks, then searches from every
    // non-exploding piece not yet known to be stuck, bottom row first.
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        if (grid[i][j] != null) {
          grid[i][j].visited = false;
          grid[i][j].stuck = false;
        }

    for (int i = rows - 1; i >= 0; i--)
      for (int j = cols - 1; j >= 0; j--) {
        if ( (grid[i][j] != null) && (!grid[i][j].exploding) &&
            (!grid[i][j].stuck)) {
          reachedTop = false;
          markConnected(i, j);
          // A search that never reached row 0 explodes every piece it visited, so they are removed
          // with the group; one that did marks them stuck so later starts skip them. visited is
          // cleared either way so the next search starts fresh.
          if (!reachedTop) { // falling
            for (int ii = 0; ii < rows; ii++)
              for (int jj = 0; jj < cols; jj++)
                if ( (grid[ii][jj] != null) && (grid[ii][jj].visited)) {
                  grid[ii][jj].explode();
                  grid[ii][jj].visited = false;
                }
          }
          else {
            for (int ii = 0; ii < rows; ii++)
              for (int jj = 0; jj < cols; jj++)
                if ( (grid[ii][jj] != null) && (grid[ii][jj].visited)) {
                  grid[ii][jj].stuck = true;
                  grid[ii][jj].visited = false;
                }
          }
       }
    }
  }

  /* time */
  public final void addTime(long diff){
     // Moving lastDropTime forward by diff ms delays the next drop by the same amount.
     lastDropTime+=diff;

 }

 /**
  * Returns true when the board was lowered. Once Difficulty.getLevelDelay(level) ms have passed
  * since lastDropTime, originY moves down by the Difficulty.getDropStep amount, the ceiling
  * scrolls with it, every piece is re-laid and the timer restarts. A zero lastDropTime turns
  * dropping off.
  */
 public final boolean tick(){
     if(lastDropTime > 0) {
       long now = System.currentTimeMillis();
       long delta = now - lastDropTime;
       if(Difficulty.getLevelDelay(level) <= delta) {
    	   
		// lower the ceiling one step
    	int dropStep = Difficulty.getDropStep();
         originY += dropStep;
         ceiling.scrollBy(dropStep);
		   layoutPieces();

		   lastDropTime = System.currentTimeMillis();
		   // A drop can push the lowest row past dangerRow without any shot, so danger is checked
		   // here as well.
		   if(isNearDanger()) {
		     triggerDanger();
		   }
		   return true;
       }
     }
     return false;
 }

  private boolean isNearDanger() {
    // On an empty board lowestRow gives 0, so the test then compares originY itself.
    int i = lowestRow();
    int y = cellY(i);
    if (y >= dangerRow) {
      return true;
    }
    return false;
  }

  private boolean isEmpty() {
      for (int i = 0; i < rows; i++) {
    	  for (int j = 0; j < cols; j++) {
    		  if (grid[i][j] != null) {
    			  return false;
    		  }
    	  }
      }
      return true;
  }

  /**
   * The screen is told the new level before startLevel clears and refills the board; startLevel
   * reports again with levelStartScore, which fixPiece keeps equal to score.
   */
  private void nextLevel() {
    level++;
    screen.updateHud(level, score);

    screen.resetDirection();
    screen.nextLevel();
    startLevel();
  }

  /**
   * Every piece gets pop() and the game ends; the pieces stay in the grid.
   */
  private void triggerDanger() {
	    for (int i = 0; i < rows; i++) {
	        for (int j = 0; j < cols; j++) {
	          if (grid[i][j] != null) {
	            grid[i][j].pop();
	          }
	      	}
	    }
     screen.endGame();
  }
  
  private int lowestRow() {
    // Scans from the bottom row up; an empty grid returns 0, the same as a board whose only pieces
    // are in row 0.
    for (int i = rows-1; i >=0; i--) {
    	for (int j = 0; j < cols; j++) {
    		if (grid[i][j] != null) {    			
    			return i;
    		}
    	}	    
    }
    return 0;
  }

}
