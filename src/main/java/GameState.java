/*
 * Runs one puzzle level and the screens around it: a cursor moves over an 11 by 13 grid of
 * 20-pixel cells, picks up an atom or a cube and sends it sliding until a wall or another object
 * stops it, and a win is detected when the atoms match the level's molecule template. The state
 * field picks the mode (0 play, 1 menu popup, 2 molecule preview popup, 3 results, 4 level
 * select), and update and render each switch on it, with stateFlags carrying per-mode sub-steps
 * from one to the other. doWork prepares a mode first: loadLevel reads the level file, then
 * resetLevel or restoreState fills the grid. The grid arrays cellFlags and cellIndex mirror the
 * pixel positions in cubes and bondPositions, except that a carried object leaves the grid while
 * it slides. saveState and restoreState pack that grid and the cursor into extraData.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameState extends BaseScreen {

  /**
   * Mode that update and render switch on: 0 play, 1 menu popup, 2 molecule preview popup, 3
   * results, 4 level select.
   */
  private int state;
  /**
   * Per level, the index of its template in moleculeTemplates; the same value plus 57 picks the
   * level's name in texts.
   */
  private static final byte[] levelIconIndex;
  /**
   * Per-level time limit in the seconds that update counts, one second per 25 play updates.
   */
  private static final short[] levelTimeLimit;
  /**
   * levelGoalLow and levelGoalMid only feed the base score formula in startTask.
   */
  private static final short[] levelGoalLow;
  private static final short[] levelGoalMid;
  /**
   * Base score per level before the time and move penalties, filled in startTask.
   */
  private short[] levelScores = new short[30];
  /**
   * Level being played or shown in level select, 0..29; level select wraps it at both ends.
   */
  private int levelIndex;
  /**
   * Keeps counting past the limit, so the final score and best time use the real time taken while
   * the display stops at zero.
   */
  private int secondsElapsed;
  private int tickCounter;
  /**
   * Remaining time encoded by GlyphFont.encodeDecimal, seconds from offset 0 and minutes from
   * offset 3, for symbolFont.drawEncoded.
   */
  private byte[] timeDigits = new byte[6];
  /**
   * Capped at 999 by update.
   */
  private int moveCount;
  private byte[] moveDigits = new byte[4];
  private int levelScore;
  /**
   * Bit 1 redraws the time panel, bit 2 the moves panel, bit 4 the whole HUD; drawHud clears each
   * bit once drawn.
   */
  private int dirtyFlags;
  private SpriteList backdrop = new SpriteList(1, 240, 282);
  private TileMap tileRenderer = new TileMap();
  /**
   * Current tile of each of the 27 animated tile rows; drawHud copies one column of animFrames
   * into it and tileRenderer reads it through setTileSet.
   */
  private byte[] tileMap = new byte[27];
  private int animFrame;
  private static final byte[][] animFrames;
  private Image tilesetImage;
  private int tilesetIndex = -1;
  /**
   * Per playfield cell at index col + row * 11: bit 1 a wall, bits 2, 4, 8, 16 a direction cell
   * turning objects left, right, up or down, 0x20 a cube, 0x40 an atom.
   */
  private byte[] cellFlags;
  /**
   * Per cell, the index into cubes or bondPositions of the object on it, or -1.
   */
  private byte[] cellIndex;
  private static final byte[] transformTable;
  /**
   * One entry per direction cell: column, row and direction number 0..3.
   */
  private byte[][] staticCells;
  private Sprite[] staticSprites;
  private Image oneWayCellImage;
  /**
   * Start cell (column, row) of each cube, from the level file.
   */
  private byte[][] cubeSpots;
  /**
   * Per cube: x and y in playfield pixels, and an animation frame 0..9 where 0 means idle.
   */
  private short[][] cubes;
  private Image cubeImage;
  /**
   * Counts down to the next random chance that a cube starts its animation.
   */
  private int cubeSpawnTimer;
  /**
   * Per template: width and height in cells, then (atom image, column, row) triples ordered by row
   * and then column, so the first triple is the top-left atom.
   */
  private static final byte[][] moleculeTemplates;
  private Image atomsImage;
  /**
   * Number of 20-pixel atom images in one row of atomsImage.
   */
  private int atomsPerRow;
  /**
   * Start data of each atom; bytes 0 and 1 are its column and row.
   */
  private byte[][] bondSpots;
  /**
   * Pixel position of each atom; atom j is drawn with the image of template triple j and compared
   * as such in the completion test.
   */
  private short[][] bondPositions;
  private Image cursorImage;
  /**
   * Cursor animation frame 0..3, plus 4 while carrying.
   */
  private int cursorFrame;
  /**
   * Bits 0x1..0x8 the current move (left, right, up, down), 0x10 carrying a cube, 0x20 carrying an
   * atom, 0x40 inside a direction cell, 0x80 an edge wrap pending, 0x100 cursor frames counting
   * up, 0x200 and 0x400 a horizontal or vertical wrap this update, 0x800 and 0x1000 cursor corners
   * spreading or closing.
   */
  private int cursorMode;
  private int cursorX;
  private int cursorY;
  /**
   * How far, 0..4 pixels, each cursor corner is pushed out from the cell.
   */
  private int cursorShake;
  /**
   * Cursor start cell, column and row, from the level file.
   */
  private int startX;
  private int startY;
  /**
   * Index of the carried object in cubes or bondPositions, -1 when none.
   */
  private int selectedIndex;
  /**
   * Y of the total score text on the results screen.
   */
  private int panelY;
  /**
   * Values shown while the results count up: time, moves, score.
   */
  private int[] statsValues = new int[3];
  /**
   * 0 while the time counts up, 1 while the moves count up.
   */
  private int statsPhase;
  private Image levelPreviewImage;
  private Image[] levelArrowImages = new Image[2];
  private int arrowFrame;
  private Image backgroundTile;
  private Image[] statusIcons = new Image[4];
  /**
   * Level-select slide: slideOffset is the centre x of the outgoing template slideTemplate, slideX
   * the centre x of the incoming one; both move in 10-pixel steps.
   */
  private int slideOffset;
  private int slideX;
  private int slideTemplate;
  /**
   * Scratch buffer for intToChars.
   */
  private char[] digitBuffer = new char[16];

  public GameState(ScreenManager screenManager) throws IOException {
    super(screenManager);
  }

  /**
   * Going idle during play opens the menu popup, which stops the clock because it only runs in
   * state 0.
   */
  public final void onIdle() {
    super.onIdle();
    if(state == 0)
      setScreen(1, 0);
  }

  public final void startTask(int task, int flag) {
    palette[0] = 0x6f6f6f;
    palette[1] = 0xa04f6e;
    palette[2] = 0x88234a;

    // Base score is 1000 + 5 * (limit - goalLow) + 10 * goalMid. Example: level 0 gives 1000 + 5 *
    // (45 - 20) + 10 * 18 = 1305.
    for(int k = 30; k-- != 0;)
      levelScores[k] = (short)(1000 + 5 * (levelTimeLimit[k] - levelGoalLow[k]) + 10 * levelGoalMid[k]);

    showBanner(task, true);
  }

  /**
   * Advances the current mode by one step and returns true.
   */
  public final boolean update() {
    stateSwitch:
    switch(state) {
    case 0: {
      boolean moved = false;
      int value;
      // A selection ends this play step at once: 1 opens the menu popup, any other nonzero value
      // the molecule preview.
      if((value = pollKeySelection()) != 0) {
        setScreen(value == 1 ? 1 : 2, 0);
        break;
      }
      // Every 25 updates a second passes; the time digits are refreshed only up to the limit.
      // Example: a 45-second limit after 10 seconds shows 35 as 0 minutes and 35 seconds.
      if(--tickCounter == 0) {
        tickCounter = 25;
        secondsElapsed++;
        if(secondsElapsed <= levelTimeLimit[levelIndex]) {
          timeDigits[2] = timeDigits[5] = 0;
          GlyphFont.encodeDecimal((value = levelTimeLimit[levelIndex] - secondsElapsed) % 60, timeDigits, 0);
          GlyphFont.encodeDecimal(value / 60, timeDigits, 3);
          timeDigits[0] = 5;
          // At exactly zero the time-up banner starts and the device vibrates for 1000 ms if
          // settings[1] is set; play goes on afterwards.
          if(value == 0) {
            ticker.setText(texts[44]);
            stateFlags |= 1;
            if(settings[1] != 0)
              ScreenManager.midlet.iDisplay.vibrate(1000);
          }
          dirtyFlags |= 1;
        }
      }
      // Bit 1 keeps the banner drawn until ticker.advance reports it finished.
      if((stateFlags & 1) != 0 && ticker.advance())
        stateFlags &= ~1;
      // The timer runs from 25 down to 0 inclusive, so every 26 updates there is a 25 percent
      // chance that one random cube starts animating; a cube already animating is left alone.
      if(cubes.length != 0 && cubeSpawnTimer-- == 0) {
        cubeSpawnTimer = 25;
        if(randomInt(100) < 25) {
          value = randomInt(cubes.length);
          if(cubes[value][2] == 0)
            cubes[value][2] = 1;
        }
      }
      // Keys are read only when nothing is moving, so a key cannot change a move in progress. Key
      // bits 4, 8, 2 and 1 start a left, right, up or down move, checked in that order; otherwise
      // key bit 16 picks up or drops.
      if((cursorMode & 0xf) == 0) {
        if(consumeKey(4))
          cursorMode |= 1;
        else
        if(consumeKey(8))
          cursorMode |= 2;
        else
        if(consumeKey(2))
          cursorMode |= 4;
        else
        if(consumeKey(1))
          cursorMode |= 8;
        else
        if(consumeKey(16)) {
          // Picking up needs an atom or cube under the cursor; its kind decides between 0x20 and
          // 0x10, and the corners start closing.
          if((cursorMode & 0x30) == 0) {
            int flags;
            if(((flags = getCellFlags(cursorX, cursorY, true)) & 0x60) != 0) {
              selectedIndex = getCellFlags(cursorX, cursorY, false);
              cursorMode |= (flags & 0x40) != 0 ? 0x20 : 0x10;
              cursorMode &= ~0x800;
              cursorMode |= 0x1000;
              soundPlayer.play(1, 1);
            }
          } else {
            // Dropping in place leaves the object in its cell; only the carry bits and selection
            // are cleared and the corners spread again.
            cursorMode &= ~0x30;
            selectedIndex = -1;
            cursorMode &= ~0x1000;
            cursorMode |= 0x800;
            soundPlayer.play(2, 1);
          }
        }
        // A move just started: while carrying, the object leaves the grid so its own cell cannot
        // block it, and the move is counted unless it also ends in this update.
        if((cursorMode & 0xf) != 0) {
          cursorMode &= ~0x800;
          cursorMode |= 0x1000;
          if((cursorMode & 0x30) != 0) {
            // lift the carried object off its cell
            setCell(cursorX, cursorY, getCellFlags(cursorX, cursorY, true) & 0x1e, -1);
            moved = true;
          }
        }
      }
      // Runs one 6-pixel step of the current move per update.
      if((cursorMode & 0xf) != 0 && (cursorMode & 0x600) == 0) {
        int x = cursorX;
        int y = cursorY;
        // The loop repeats only after a direction cell turned the object, so the new direction's
        // step starts from the snapped cell within the same update.
        while(true) {
          switch(cursorMode & 0xf) {
          // cell is one more than the column of x, using +20 so x down to -20 stays non-negative;
          // a changed value after moving 6 pixels means the left edge entered another cell.
          // Example: x 40 gives cell 3 and x 34 gives 2, so a crossing is checked; a stop snaps x
          // back to 2 * 20 = 40.
          case 1: {
            int cell = (x + 20) / 20;
            x -= 6;
            if((x + 20) / 20 != cell) {
              // The bare cursor keeps moving only while the key is held, and stops at the field
              // edge.
              if((cursorMode & 0x30) == 0) {
                if((keyState & 4) == 0 || x < 0)
                  cursorMode &= ~1;
              } else
              if((cursorMode & 0x40) != 0) {
                // Leaving a direction cell: the object takes that cell's direction; if it is still
                // left the move just goes on.
                if(setDirectionFromTile(getCellFlags(x + 6, y, true)) == 1)
                  cursorMode &= ~0x40;
              } else {
                if((cursorMode & 0x80) != 0) {
                  // wrap around to the opposite edge
                  cursorMode &= ~0x80;
                  cursorMode |= 0x200;
                  x = 220;
                  break;
                }
                // At the left edge a wrap is allowed only if the last column of this row holds no
                // wall and no object; the wrap itself happens at a later crossing, placing the
                // object just off the right edge at 220.
                if(x < 0) {
                  if((getCellFlags(200, y, true) & 0x61) == 0)
                    cursorMode |= 0x80;
                  else
                    cursorMode &= ~1;
                } else {
                  int flags;
                  // Entering a wall or another object stops the move; entering a direction cell is
                  // allowed and marked with 0x40 so the turn happens on leaving it.
                  if((flags = getCellFlags(x, y, true)) != 0) {
                    if((flags & 0x61) != 0)
                      cursorMode &= ~1;
                    else
                      cursorMode |= 0x40;
                  }
                }
              }
              // A stop or a turn snaps x to the column the edge was leaving; a turn then restarts
              // the loop in the new direction from there.
              if((cursorMode & 1) == 0) {
                cell--;
                x = cell * 20;
                if((cursorMode & 0x40) != 0) {
                  cursorMode &= ~0x40;
                  continue;
                }
              }
            }
            break;
          }

          // The mirror of the left case, tested on the right edge x + 19; cell is floored by hand
          // because Java division rounds negative values toward zero. Example: x 40 gives cell 59
          // / 20 = 2, then 65 / 20 = 3, a crossing; a stop sets x to 40, otherwise x becomes 65 -
          // 19 = 46.
          case 2: {
            x += 19;
            int cell = x / 20;
            if(x < 0)
              cell--;
            x += 6;
            if(x / 20 != cell) {
              if((cursorMode & 0x30) == 0) {
                if((keyState & 8) == 0 || x >= 220)
                  cursorMode &= ~2;
              } else
              if((cursorMode & 0x40) != 0) {
                if(setDirectionFromTile(getCellFlags(x - 6, y, true)) == 2)
                  cursorMode &= ~0x40;
              } else {
                if((cursorMode & 0x80) != 0) {
                  cursorMode &= ~0x80;
                  cursorMode |= 0x200;
                  x = -20;
                  break;
                }
                // A wrap to the left side needs column 0 of this row free.
                if(x >= 220) {
                  if((getCellFlags(0, y, true) & 0x61) == 0)
                    cursorMode |= 0x80;
                  else
                    cursorMode &= ~2;
                } else {
                  int flags;
                  if((flags = getCellFlags(x, y, true)) != 0) {
                    if((flags & 0x61) != 0)
                      cursorMode &= ~2;
                    else
                      cursorMode |= 0x40;
                  }
                }
              }
              if((cursorMode & 2) == 0) {
                x = cell * 20;
                if((cursorMode & 0x40) != 0) {
                  cursorMode &= ~0x40;
                  continue;
                }
                break;
              }
              // Still moving: undo the +19 so x is the left edge again.
              x -= 19;
              break;
            }
            x -= 19;
            break;
          }

          // Like the left case over rows with a 260-pixel field, except that the direction cell is
          // checked first and the edge and cell checks run only if the object still moves up.
          case 4: {
            int cell = (y + 20) / 20;
            y -= 6;
            if((y + 20) / 20 != cell) {
              if((cursorMode & 0x30) == 0) {
                if((keyState & 2) == 0 || y < 0)
                  cursorMode &= ~4;
              } else {
                if((cursorMode & 0x40) != 0 && setDirectionFromTile(getCellFlags(x, y + 6, true)) == 4)
                  cursorMode &= ~0x40;
                if((cursorMode & 4) != 0) {
                  if((cursorMode & 0x80) != 0) {
                    cursorMode &= ~0x80;
                    cursorMode |= 0x400;
                    y = 260;
                    break;
                  }
                  if(y < 0) {
                    // Row 12 starts at y 240; that cell must be free before an upward wrap.
                    if((getCellFlags(x, 240, true) & 0x61) == 0)
                      cursorMode |= 0x80;
                    else
                      cursorMode &= ~4;
                  } else {
                    int flags;
                    if((flags = getCellFlags(x, y, true)) != 0) {
                      if((flags & 0x61) != 0)
                        cursorMode &= ~4;
                      else
                        cursorMode |= 0x40;
                    }
                  }
                }
              }
              if((cursorMode & 4) == 0) {
                cell--;
                y = cell * 20;
                if((cursorMode & 0x40) != 0) {
                  cursorMode &= ~0x40;
                  continue;
                }
              }
            }
            break;
          }

          // Like the right case, using the bottom edge y + 19.
          case 8: {
            y += 19;
            int cell = y / 20;
            if(y < 0)
              cell--;
            y += 6;
            if(y / 20 != cell) {
              if((cursorMode & 0x30) == 0) {
                if((keyState & 1) == 0 || y >= 260)
                  cursorMode &= ~8;
              } else {
                if((cursorMode & 0x40) != 0 && setDirectionFromTile(getCellFlags(x, y - 6, true)) == 8)
                  cursorMode &= ~0x40;
                if((cursorMode & 8) != 0) {
                  if((cursorMode & 0x80) != 0) {
                    cursorMode &= ~0x80;
                    cursorMode |= 0x400;
                    y = -20;
                    break;
                  }
                  if(y >= 260) {
                    if((getCellFlags(x, 0, true) & 0x61) == 0)
                      cursorMode |= 0x80;
                    else
                      cursorMode &= ~8;
                  } else {
                    int flags;
                    if((flags = getCellFlags(x, y, true)) != 0) {
                      if((flags & 0x61) != 0)
                        cursorMode &= ~8;
                      else
                        cursorMode |= 0x40;
                    }
                  }
                }
              }
              if((cursorMode & 8) == 0) {
                y = cell * 20;
                if((cursorMode & 0x40) != 0) {
                  cursorMode &= ~0x40;
                  continue;
                }
                break;
              }
              y -= 19;
              break;
            }
            y -= 19;
            break;
          }

          default:
            break;
          }
          // Cursor and carried object share one position.
          cursorX = x;
          cursorY = y;
          if((cursorMode & 0x30) != 0) {
            if((cursorMode & 0x20) != 0) {
              bondPositions[selectedIndex][0] = (short)x;
              bondPositions[selectedIndex][1] = (short)y;
            } else {
              cubes[selectedIndex][0] = (short)x;
              cubes[selectedIndex][1] = (short)y;
            }
            // The move has ended: the object goes back into the grid at the cursor's cell, keeping
            // that cell's wall and direction bits.
            if((cursorMode & 0xf) == 0) {
              setCell(cursorX, cursorY, getCellFlags(cursorX, cursorY, true) & 0x1e | ((cursorMode & 0x20) != 0 ? 64 : 32), selectedIndex);
              if((cursorMode & 0x20) != 0) {
                // find the top-left atom and compare the layout with the molecule template
                short minX = bondPositions[0][0];
                short minY = bondPositions[0][1];
                for(int k = 1; k < bondPositions.length; k++)
                  if(bondPositions[k][1] < minY || bondPositions[k][1] == minY && bondPositions[k][0] < minX) {
                    minX = bondPositions[k][0];
                    minY = bondPositions[k][1];
                  }

                // Each later triple must lie at the same offset from this anchor as from the first
                // triple, and the atom there must use the same image, so identical atoms may swap
                // places. Example: anchor at column 4, row 6, first triple at (1, 0) and another
                // at (2, 1) expects an atom at column 5, row 7.
                int baseCol = minX / 20;
                int baseRow = minY / 20;
                byte bytes1[] = moleculeTemplates[levelIconIndex[levelIndex]];
                int offset = 2;
                byte firstCol = bytes1[3];
                byte firstRow = bytes1[4];
                boolean complete = true;
                for(int k = 1; k < bondPositions.length;) {
                  offset += 3;
                  int col = baseCol + (bytes1[offset + 1] - firstCol);
                  int row = baseRow + (bytes1[offset + 2] - firstRow);
                  // bytes1[2 + cellIndex * 3] is the image of the triple assigned to the atom
                  // found in that cell.
                  if((getCellFlags(col * 20, row * 20, true) & 0x40) == 0 || bytes1[2 + getCellFlags(col * 20, row * 20, false) * 3] != bytes1[offset]) {
                    complete = false;
                    break;
                  }
                  k++;
                }

                // Completion ends play immediately; stateFlags bit 1 runs the result banner before
                // the results appear.
                if(complete) {
                  state = 3;
                  stateFlags = 1;
                  // Only a finish within the limit sets the level's status to 2.
                  if(secondsElapsed < levelTimeLimit[levelIndex]) {
                    if(scores[levelIndex][3] == 1) {
                      // unlock the next locked level
                      for(value = levelIndex + 1; value < 30; value++)
                        if(scores[value][3] == 0) {
                          scores[value][3] = 1;
                          break;
                        }
                    }
                    ticker.setText(texts[value >= 30 && scores[levelIndex][3] != 2 ? 47 : 45]);
                    scores[levelIndex][3] = 2;
                  } else {
                    // A late finish still reaches the results and best values, but leaves the
                    // status unchanged.
                    ticker.setText(texts[46]);
                  }
                  soundPlayer.play(0, 1);
                }
              }
              // A move that ends in the update it started is not counted.
              moved = false;
            }
            break;
          }
          // A bare cursor stopping on an object starts its corners spreading as a hover mark.
          if((cursorMode & 0xf) == 0 && (getCellFlags(cursorX, cursorY, true) & 0x60) != 0) {
            cursorMode &= ~0x1000;
            cursorMode |= 0x800;
          }
          break;
        }
      }
      // Spreading runs cursorShake up to 4 and closing back to 0, one pixel per update; spreading
      // is checked first.
      if((cursorMode & 0x800) != 0) {
        if(cursorShake == 4 || ++cursorShake == 4)
          cursorMode &= ~0x800;
      } else
      if((cursorMode & 0x1000) != 0 && (cursorShake == 0 || --cursorShake == 0))
        cursorMode &= ~0x1000;
      // Wrap markers last for one update only.
      cursorMode &= ~0x200;
      cursorMode &= ~0x400;
      // Example: moveCount 12 becomes 13 and is re-encoded, and bit 2 asks drawHud to redraw the
      // moves panel.
      if(moved) {
        if(moveCount < 999)
          moveCount++;
        moveDigits[2] = moveDigits[3] = 0;
        GlyphFont.encodeDecimal(moveCount, moveDigits, 0);
        moveDigits[0] = 3;
        dirtyFlags |= 2;
      }
      break;
    }

    case 1:
    case 2: {
      int selection = 0;
      // With no key and no selection, the menu only services the submenu or marks the popup for
      // drawing.
      if(state == 1) {
        if(!consumeKey(16) && (selection = pollKeySelection()) == 0) {
          if((stateFlags & 0x1000) != 0) {
            handleMenuInput();
            break;
          }
          if((stateFlags & 0x1e00) == 0 && menu.handleInput() == 1)
            popupFlags |= 1;
          break;
        }
        // With no confirmation open the selected row acts: 0 resumes play; 1, 2 and 4 open a
        // confirmation whose bit 0x200, 0x400 or 0x800 records which one; 3 opens a submenu marked
        // 0x1000. Bit 0x100 asks render to repaint the playfield under the popup.
        if((stateFlags & 0x1e00) == 0) {
          switch(menu.getSelectedRow()) {
          case 0:
            setSelection(0, 1);
            state = 0;
            break;

          case 1:
            messageBox.wrapText(texts[17], smallFont, 212);
            setPopup(-1, -1, 220, messageBox.getHeight() + 8, null, null);
            popupFlags |= 2;
            messageBox.setPosition(popupX + 4, popupY + 4, messageBox.getHeight());
            setSelection(4, 5);
            stateFlags |= 0x300;
            break;

          case 2:
            messageBox.wrapText(texts[18], smallFont, 212);
            setPopup(-1, -1, 220, messageBox.getHeight() + 8, null, null);
            popupFlags |= 2;
            messageBox.setPosition(popupX + 4, popupY + 4, messageBox.getHeight());
            setSelection(4, 5);
            stateFlags |= 0x500;
            break;

          case 3:
            buildMenu();
            setPopup(-1, -1, 220, popupTextOffset(menu.getLength(), true), texts[10], null);
            menu.originY = getPopupTextX();
            stateFlags |= 0x1100;
            break;

          case 4:
            messageBox.wrapText(texts[19], smallFont, 212);
            setPopup(-1, -1, 220, messageBox.getHeight() + 8, null, null);
            popupFlags |= 2;
            messageBox.setPosition(popupX + 4, popupY + 4, messageBox.getHeight());
            setSelection(4, 5);
            stateFlags |= 0x900;
            break;

          default:
            break;
          }
          break;
        }
        // A confirmation accepted with anything but selection 2: 0x200 restarts the level, 0x400
        // calls showBanner(1), 0x800 saves the game and leaves through the screen manager.
        if(selection != 2 && (stateFlags & 0x1000) == 0) {
          if((stateFlags & 0x200) != 0) {
            resetLevel();
            break;
          }
          if((stateFlags & 0x400) != 0) {
            showBanner(1, true);
            break;
          }
          if((stateFlags & 0x800) != 0) {
            saveState();
            ((ScreenManager)canvas).switchScreen(1, 0, 1);
          }
          break;
        }
        // Declining, or leaving the submenu, rebuilds the menu with the row that opened it
        // selected; the submenu comes back on row 3.
        int row = (stateFlags & 0x1000) == 0 ? menu.getSelectedRow() : 3;
        stateFlags &= ~0x1e00;
        stateFlags |= 0x100;
        setScreen(1, row);
        break;
      }
      // In the preview popup any key or selection returns to play.
      if(!consumeKey(16) && pollKeySelection() == 0)
        break;
      setSelection(0, 1);
      state = 0;
      break;
    }

    case 3:
      // The banner runs first; after an in-time finish bit 2 tells render to build the stats
      // panels, otherwise showBanner(1) is called.
      if((stateFlags & 1) != 0) {
        if(ticker.advance()) {
          if(secondsElapsed < levelTimeLimit[levelIndex]) {
            stateFlags &= ~1;
            stateFlags |= 2;
            setSelection(2, -1);
            break;
          }
          showBanner(1, true);
        }
        break;
      }
      // Each update the shown score falls by 5 per counted second, then 10 per counted move, never
      // below 0, so it ends at the earned score. Example: base 1305, 20 seconds and 18 moves end
      // at 1305 - 100 - 180 = 1025.
      if(!consumeKey(16) && pollKeySelection() == 0) {
        if((stateFlags & 4) != 0) {
          // count the results up step by step
          if(statsPhase == 0) {
            if((statsValues[2] -= 5) < 0)
              statsValues[2] = 0;
            if(++statsValues[0] == secondsElapsed)
              statsPhase = 1;
          } else
          if(statsPhase == 1) {
            if((statsValues[2] -= 10) < 0)
              statsValues[2] = 0;
            if(++statsValues[1] == moveCount) {
              stateFlags &= ~4;
              stateFlags |= 8;
            }
          }
          updateStatsText();
        }
        break;
      }
      // Any key or selection leaves the results through showBanner(1).
      showBanner(1, true);
      break;

    case 4: {
      // With the confirmation popup open, selection 1 leaves to screen 1 and selection 2 closes it
      // and asks for the info rows to be redrawn.
      if((stateFlags & 0x20) != 0) {
        int selection;
        if((selection = pollKeySelection()) == 1) {
          ((ScreenManager)canvas).switchScreen(1, 0, 1);
          break;
        }
        if(selection == 2) {
          stateFlags &= ~0x20;
          stateFlags |= 4;
          setSelection(10, 0);
        }
        break;
      }
      // The text in ticker restarts whenever it finishes.
      if(ticker.advance())
        ticker.reset();
      // Arrow frames run back and forth; from 0 the shown sequence is 1, 2, 1, 0, 1, 2, ..., so
      // frame 3 is never drawn.
      if((stateFlags & 0x10) != 0) {
        if(++arrowFrame == 3) {
          arrowFrame = 1;
          stateFlags &= ~0x10;
        }
      } else
      if(arrowFrame-- == 0) {
        arrowFrame = 1;
        stateFlags |= 0x10;
      }
      // While idle, a held right or left key starts a slide to the next or previous level,
      // wrapping between 29 and 0; the new template starts off-screen by half its width.
      while(true) {
        if((stateFlags & 3) == 0) {
          if((keyState & 8) != 0) {
            slideTemplate = levelIconIndex[levelIndex];
            slideOffset = 120;
            if(++levelIndex == 30)
              levelIndex = 0;
            slideX = 240 + moleculeTemplates[levelIconIndex[levelIndex]][0] * 20 / 2;
            stateFlags &= ~4;
            stateFlags |= 1;
          } else
          if((keyState & 4) != 0) {
            slideTemplate = levelIconIndex[levelIndex];
            slideOffset = 120;
            if(levelIndex-- == 0)
              levelIndex = 29;
            slideX = -(moleculeTemplates[levelIconIndex[levelIndex]][0] * 20) / 2;
            stateFlags &= ~4;
            stateFlags |= 2;
          }
        }
        if((stateFlags & 3) == 0)
          break;
        // Sliding left: both templates move 10 pixels per update until the new one is centred at
        // 120 and the old one's right edge reaches 0; the loop then may start another slide if the
        // key is still held. Example: both 3 cells wide, slideX 270 and slideOffset 120 finish
        // after 15 updates.
        if((stateFlags & 1) != 0) {
          slideOffset -= 10;
          if(slideX > 120 && (slideX -= 10) < 120)
            slideX = 120;
          if(slideX == 120 && slideOffset + (moleculeTemplates[slideTemplate][0] * 20 >> 1) <= 0) {
            stateFlags &= ~1;
            stateFlags |= 4;
            continue;
          }
          break stateSwitch;
        }
        // Sliding right mirrors this, ending when the old template's left edge reaches 240.
        slideOffset += 10;
        if(slideX < 120 && (slideX += 10) > 120)
          slideX = 120;
        if(slideX != 120 || slideOffset - (moleculeTemplates[slideTemplate][0] * 20 >> 1) < 240)
          break stateSwitch;
        stateFlags &= ~2;
        stateFlags |= 4;
      }
      // Key bit 16 or selection 1 enters the level unless its status is 0, which only vibrates;
      // selection 2 opens the confirmation popup.
      if(!consumeKey(16) && pollKeySelection() != 1) {
        if(pollKeySelection() == 2) {
          messageBox.wrapText(texts[19], smallFont, 212);
          setPopup(-1, -1, 220, messageBox.getHeight() + 8, null, null);
          popupFlags |= 2;
          messageBox.setPosition(popupX + 4, popupY + 4, messageBox.getHeight());
          setSelection(4, 5);
          stateFlags |= 0x20;
        }
        break;
      }
      // Entering drops the preview image and calls showBanner(0).
      if(scores[levelIndex][3] != 0) {
        levelPreviewImage = null;
        showBanner(0, true);
        break;
      }
      // level still locked
      if(settings[1] != 0)
        ScreenManager.midlet.iDisplay.vibrate(1000);
      break;
    }

    default:
      break;
    }
    return true;
  }

  /**
   * Paints the current mode after resetting the clip to the full 240 by 320 screen.
   */
  public final void render(Graphics g) {
    clipRect[1] = clipRect[0] = 0;
    clipRect[2] = 240;
    clipRect[3] = 320;
    g.setClip(0, 0, 240, 320);

    switch(state) {
    case 0:
      drawHud(g);
      break;

    case 1:
    case 2:
      // Menu and preview are painted only while popupFlags bit 0 is set.
      if((popupFlags & 1) != 0) {
        // Once after the popup opens, the playfield is repainted underneath: stateFlags bit 2
        // freezes drawHud's animations, dirty bit 4 forces the full HUD, and bottomBarDirty is
        // held off so the bottom bar is drawn after the popup.
        if((stateFlags & 0x100) != 0) {
          stateFlags |= 2;
          dirtyFlags |= 4;
          bottomBarDirty = false;
          drawHud(g);
          stateFlags &= ~0x102;
          bottomBarDirty = true;
        }
        drawPopup(g);
        if(state == 1) {
          if((stateFlags & 0xe00) == 0)
            menu.paint(g);
        } else {
          // The preview body is tiled below the 20-pixel title, with the molecule centred in it.
          int k = popupY + 20 + 1;
          tileImage(g, popupX + 1, k, popupWidth - 2, popupHeight - (k - popupY) - 1, backgroundTile, 40, 0, 20, 20);
          drawMolecule(g, levelIconIndex[levelIndex], 120, getPopupTextX() + moleculeTemplates[levelIconIndex[levelIndex]][1] * 20 / 2);
        }
        drawBottomBar(g);
      }
      break;

    case 4: {
      drawBottomBar(g);
      if((stateFlags & 0x20) != 0) {
        drawPopup(g);
        break;
      }
      int stripHeight = levelPreviewImage.getHeight();
      // During a slide or a pending info redraw, the preview strip is repainted and both templates
      // are drawn clipped to it.
      if((stateFlags & 7) != 0) {
        drawImageAt(levelPreviewImage, g, 0, 81);
        setClipRect(0, 81, 240, stripHeight);
        if((stateFlags & 3) != 0)
          drawMolecule(g, slideTemplate, slideOffset, 81 + stripHeight / 2);
        drawMolecule(g, levelIconIndex[levelIndex], slideX, 81 + stripHeight / 2);
        setClipRect(0, 0, 240, 320);
      }
      // Arrows sit at the strip's middle rounded down to a 20-pixel step. Example: height 220
      // gives 81 + 100 = 181.
      int arrowY = 81 + (stripHeight - 20) / 2 / 20 * 20;
      drawClippedImage(levelArrowImages[0], g, arrowFrame * 20, 0, 20, 20, 0, arrowY);
      drawClippedImage(levelArrowImages[1], g, arrowFrame * 20, 0, 20, 20, 220, arrowY);
      // Info rows are painted once after a slide ends while bit 4 is set; the status boxes show
      // statusIcons 0 or 1 for status 0 or not, and 2 or 3 for whether the status is 2.
      if((stateFlags & 3) == 0) {
        if((stateFlags & 4) != 0) {
          stateFlags &= ~4;
          fillTwoToneRect(g, 0, 27, 220, 27, 0x3d3d3d, 0x212121, 0x6f6f6f);
          fillTwoToneRect(g, 0, 54, 220, 27, 0x3d3d3d, 0x212121, 0x6f6f6f);
          short completion;
          int unlockIcon;
          if((completion = scores[levelIndex][3]) != 0) {
            fillTwoToneRect(g, 220, 27, 20, 27, 0x72a636, 0x598527, 0x6f6f6f);
            unlockIcon = 1;
          } else {
            fillTwoToneRect(g, 220, 27, 20, 27, 0xf64349, 0xee1c24, 0x6f6f6f);
            unlockIcon = 0;
          }
          Image unlockImage = statusIcons[unlockIcon];
          drawImageAt(unlockImage, g, 220 + (20 - unlockImage.getWidth()) / 2, 27 + (27 - unlockImage.getHeight()) / 2);
          int finishIcon;
          if(completion == 2) {
            fillTwoToneRect(g, 220, 54, 20, 27, 0x72a636, 0x598527, 0x6f6f6f);
            finishIcon = 3;
          } else {
            fillTwoToneRect(g, 220, 54, 20, 27, 0xf64349, 0xee1c24, 0x6f6f6f);
            finishIcon = 2;
          }
          Image finishImage = statusIcons[finishIcon];
          drawImageAt(finishImage, g, 220 + (20 - finishImage.getWidth()) / 2, 54 + (27 - finishImage.getHeight()) / 2);
          updateInfoText();
          int textY = 27 + (27 - smallFont.lineHeight) / 2;
          String s = texts[57 + levelIconIndex[levelIndex]];
          smallFont.drawText(g, 206 - smallFont.measureText(s), textY, s);
          s = texts[38];
          // Levels 1 to 9 get a leading zero, so index 4 shows as 05.
          if(levelIndex < 9)
            s = s + "0" + (levelIndex + 1);
          else
            s = s + (levelIndex + 1);
          largeFont.drawText(g, 14, textY, s);
          largeFont.drawText(g, 14, textY += 27, texts[39]);
          s = formatTime(levelTimeLimit[levelIndex]);
          smallFont.drawText(g, 206 - smallFont.measureText(s), textY, s);
        }
        // The top bar with the ticker text is repainted on every idle render.
        fillTwoToneRect(g, 0, 0, 240, 27, 0xff8400, 0xda7100, 0x6f6f6f);
        ticker.draw(g);
      }
      break;
    }

    case 3:
      // While the banner runs, the frozen playfield stays beneath it.
      if((stateFlags & 1) != 0)
        drawHud(g);
      else {
        drawBottomBar(g);
        // Built once: two stats panels and a total score panel.
        if((stateFlags & 2) != 0) {
          stateFlags &= ~2;
          stateFlags |= 4;
          int labelWidth = 0;
          // The label column is sized to the widest of texts 51 to 53.
          for(int k = 51; k <= 53; k++) {
            int width;
            if((width = smallFont.measureText(texts[k])) > labelWidth)
              labelWidth = width;
          }

          menu.init(2, 3, 34, 0, 172, 320, smallFont, 4);
          menu.setColumn(0, (86 - labelWidth) / 2, 86, 16);
          menu.setColumn(1, 86, 86, 20);
          menu.setBackground(smallFont.lineHeight, 0, 0, 0);
          menu.refresh();
          menu.setViewport(menu.getContentHeight(), true);
          for(int i = 0; i < 3; i++)
            menu.setCellText(0, i, texts[i + 51]);

          // The free height after 38 pixels of margin and the three panels is split into four
          // equal gaps. Example: panels 80, 80 and 30 high give (320 - 190 - 38) / 4 = 23.
          int panelHeight = popupTextOffset(smallFont.lineHeight * 3, true);
          int totalPanelHeight = popupTextOffset(smallFont.lineHeight, true);
          int gap = (320 - ((panelHeight << 1) + totalPanelHeight) - 38) / 4;

          setPopup(-1, gap + 19, 180, panelHeight, texts[48], null);
          drawPopup(g);
          int firstPanelY = getPopupTextX();

          setPopup(-1, gap + 19 + panelHeight + gap, 180, panelHeight, texts[49], null);
          drawPopup(g);

          // The second panel shows the previous bests, or dashes when the level has none; a best
          // time of 0 means no record.
          if(scores[levelIndex][0] != 0) {
            statsValues[0] = scores[levelIndex][0];
            statsValues[1] = scores[levelIndex][1];
            statsValues[2] = scores[levelIndex][2];
            updateStatsText();
          } else {
            menu.setCellText(1, 0, "--:--");
            menu.setCellText(1, 1, "-");
            menu.setCellText(1, 2, "-");
          }
          menu.originY = getPopupTextX();
          menu.paint(g);

          setPopup(-1, 19 + gap * 3 + panelHeight * 2, 180, totalPanelHeight, texts[50], null);
          panelY = getPopupTextX();
          drawPopup(g);

          // Earned score is the base minus 5 per second and 10 per move; the global total gains
          // only the improvement over the old best, so this must run before that best is
          // overwritten. Example: best 900 and earned 1025 add 125.
          levelScore = levelScores[levelIndex] - 5 * secondsElapsed - 10 * moveCount;
          if(levelScore > scores[levelIndex][2])
            saveHelper.score += levelScore - scores[levelIndex][2];
          int length = intToChars(saveHelper.score, digitBuffer, false, 16);
          String s = new String(digitBuffer, 0, length);
          smallFont.drawText(g, (240 - smallFont.measureText(s)) / 2, panelY, s);

          // Best time and best moves keep the lowest non-zero value, best score the highest.
          if(scores[levelIndex][0] == 0 || scores[levelIndex][0] > secondsElapsed)
            scores[levelIndex][0] = (short)secondsElapsed;
          if(scores[levelIndex][1] == 0 || scores[levelIndex][1] > moveCount)
            scores[levelIndex][1] = (short)moveCount;
          if(scores[levelIndex][2] < levelScore)
            scores[levelIndex][2] = (short)levelScore;

          // The menu is pointed back at the first panel, which then shows the count-up from zero.
          menu.originY = firstPanelY;
          statsValues[1] = statsValues[0] = 0;
          statsValues[2] = levelScores[levelIndex];
          statsPhase = 0;
          updateStatsText();
        }
        // When bit 0 of menu.changedFlags is set, the column area is cleared with popupColor and the
        // menu repainted.
        if((menu.changedFlags & 1) != 0) {
          g.setClip(0, 0, 240, 320);
          g.setColor(popupColor);
          g.fillRect(menu.originX, menu.originY, menu.width, menu.getLength());
          menu.paint(g);
        }
      }
      break;

    default:
      break;
    }
  }

  /**
   * Paints the playfield and its panels; dirtyFlags choose which panels redraw, and stateFlags bit
   * 2 stops tiles, sprites and cursor from advancing.
   */
  private void drawHud(Graphics g) {
    // Dirty bit 4 stands for both panels, so it stays set until the separator block clears it.
    if((dirtyFlags & 5) != 0) {
      dirtyFlags &= ~1;
      g.setColor(0x424242);
      g.fillRect(0, 0, 48, 9);
      g.setColor(0x131313);
      g.fillRect(0, 9, 48, 9);
      int i;
      if((i = levelTimeLimit[levelIndex] - secondsElapsed) < 0)
        i = 0;
      // width of the remaining-time bar
      int width;
      // Remaining time as a fraction in 1/128 steps scaled to 144 pixels. Example: a 45-second
      // limit with 30 left gives 3840 / 45 = 85, then 85 * 144 >> 7 = 95 pixels, and the other 49
      // pixels show the used part.
      if((width = (i << 7) / levelTimeLimit[levelIndex] * 144 >> 7) != 0) {
        g.setColor(0xa04f6e);
        g.fillRect(48, 0, width, 9);
        g.setColor(0x88234a);
        g.fillRect(48, 9, width, 9);
      }

      if(width != 144) {
        g.setColor(0xff9d33);
        g.fillRect(width + 48, 0, 144 - width, 9);
        g.setColor(0xff8400);
        g.fillRect(width + 48, 9, 144 - width, 9);
      }
      symbolFont.drawEncoded(g, 48 - symbolFont.measureEncoded(timeDigits) >> 1, 1, timeDigits);
    }
    if((dirtyFlags & 6) != 0) {
      dirtyFlags &= ~2;
      g.setClip(0, 0, 240, 320);
      g.setColor(0x424242);
      g.fillRect(192, 0, 48, 9);
      g.setColor(0x131313);
      g.fillRect(192, 9, 48, 9);
      symbolFont.drawEncoded(g, 192 + (48 - symbolFont.measureEncoded(moveDigits) >> 1), 1, moveDigits);
    }
    if((dirtyFlags & 4) != 0) {
      dirtyFlags &= ~4;
      g.setClip(0, 0, 240, 320);
      g.setColor(0x6f6f6f);
      g.drawLine(0, 18, 240, 18);
    }
    // The label is centred on the full text measured with largeFont; the number follows in
    // smallFont at the x returned by drawText.
    if(bottomBarDirty) {
      drawBottomBar(g);
      String s = texts[43] + (levelIndex + 1);
      int i = largeFont.drawText(g, (240 - largeFont.measureText(s)) / 2, 303, texts[43]);
      smallFont.drawText(g, i, 303, "" + (levelIndex + 1));
    }
    // Tile animation advances only when popupFlags bit 0 and the freeze bit are clear; all rows
    // of animFrames move to the same column, cycling 0 to 3.
    if((popupFlags & 1) == 0 && (stateFlags & 2) == 0) {
      int l = tileMap.length;
      if(++animFrame == animFrames[0].length)
        animFrame = 0;
      for(int i1 = animFrame; l-- != 0;)
        tileMap[l] = animFrames[l][i1];
    }
    // Field content is drawn offset by (10, 30) inside a 220 by 260 clip, the 11 by 13 cells.
    backdrop.drawAll(g, 0, 19);
    setClipRect(10, 30, 220, 260);
    int j = staticCells.length;
    // Direction-cell sprites keep field coordinates, so each is moved to screen position only
    // while painting.
    while(j-- != 0) {
      Sprite sprite = staticSprites[j];
      int x = sprite.getX();
      int y = sprite.getY();
      sprite.setPosition(x + 10, y + 30);
      sprite.paint(g);
      sprite.setPosition(x, y);
      if((stateFlags & 2) == 0)
        sprite.nextFrame();
    }
    j = cubes.length;
    // A cube's frame advances once per draw from 1 to 9 and returns to 0, where it rests until
    // update starts it again.
    while(j-- != 0) {
      int frame = cubes[j][2];
      drawImageClippedOffset(cubeImage, g, frame * 20, 0, 20, 20, cubes[j][0] + 10, cubes[j][1] + 30);
      if(frame != 0) {
        if(++frame == 10)
          frame = 0;
        cubes[j][2] = (short)frame;
      }
    }
    // Atom j is drawn with the image of template triple j, walking the triples from the last one
    // back.
    byte template[] = moleculeTemplates[levelIconIndex[levelIndex]];
    j = bondPositions.length;
    int triple = template.length - 3;
    while(j-- != 0) {
      byte atom = template[triple];
      triple -= 3;
      drawImageClippedOffset(atomsImage, g, atom % atomsPerRow * 20, atom / atomsPerRow * 20, 20, 20, bondPositions[j][0] + 10, bondPositions[j][1] + 30);
    }
    if(state != 3) {
      // Cursor frames run 1, 2, 3, 2, 1, 0, 1, ...; carrying adds 4 to use the other half of the
      // sheet.
      if((stateFlags & 2) == 0) {
        if((cursorMode & 0x100) != 0) {
          if(++cursorFrame == 4) {
            cursorFrame = 2;
            cursorMode &= ~0x100;
          }
        } else
        if(cursorFrame-- == 0) {
          cursorFrame = 1;
          cursorMode |= 0x100;
        }
      }
      int cornerFrame = cursorFrame;
      if((cursorMode & 0x30) != 0)
        cornerFrame += 4;
      // Each frame is a 28 by 7 strip of four 7-pixel corners, two frames per sheet row. Example:
      // frame 5 reads row 14 at x 28.
      int srcY = cornerFrame / 2 * 7;
      int srcX = cornerFrame % 2 * 28;
      // Corners at offsets 0 and 13 span the 20-pixel cell, and cursorShake pushes each one
      // diagonally outward.
      int left = cursorX + 10;
      int top = cursorY + 30;
      // four cursor corners
      drawImageClippedOffset(cursorImage, g, srcX, srcY, 7, 7, left - cursorShake, top - cursorShake);
      drawImageClippedOffset(cursorImage, g, srcX += 7, srcY, 7, 7, left + 13 + cursorShake, top - cursorShake);
      drawImageClippedOffset(cursorImage, g, srcX += 7, srcY, 7, 7, left - cursorShake, top + 13 + cursorShake);
      drawImageClippedOffset(cursorImage, g, srcX += 7, srcY, 7, 7, left + 13 + cursorShake, top + 13 + cursorShake);
    }
    clipRect[1] = clipRect[0] = 0;
    clipRect[2] = 240;
    clipRect[3] = 320;
    if((stateFlags & 1) != 0)
      ticker.draw(g);
  }

  /**
   * Writes statsValues into menu column 1: time through formatTime, moves and score as plain
   * numbers.
   */
  private void updateStatsText() {
    menu.setCellText(1, 0, formatTime(statsValues[0]));
    int i = intToChars(statsValues[1], digitBuffer, false, 16);
    String s = new String(digitBuffer, 0, i);
    menu.setCellText(1, 1, s);
    i = intToChars(statsValues[2], digitBuffer, false, 16);
    s = new String(digitBuffer, 0, i);
    menu.setCellText(1, 2, s);
  }

  /**
   * Draws template centred on (x, y): the origin moves back by half the template's size, then
   * each triple places its atom image at column and row times 20. Example: a 3 by 1 template
   * centred on (120, 100) starts at (90, 90).
   */
  private void drawMolecule(Graphics g, int template, int x, int y) {
    byte triples[] = moleculeTemplates[template];
    int offset = triples.length;
    x -= triples[0] * 20 / 2;
    y -= triples[1] * 20 / 2;
    do {
      offset -= 3;
      // Triples start at index 2, so the backward walk ends once offset drops below 2.
      if(offset < 2)
        break;
      byte atom = triples[offset];
      drawImageClippedOffset(atomsImage, g, atom % atomsPerRow * 20, atom / atomsPerRow * 20, 20, 20, x + triples[offset + 1] * 20, y + triples[offset + 2] * 20);
    } while(true);
  }

  /**
   * Loads what the mode in pendingCode needs: 0 a fresh level, 1 and 2 level select, 3 a saved
   * game; any failure is rethrown unchecked.
   */
  protected final void doWork() {
    try {
      // cursorImage is assigned inside this block, so the shared images load once and later calls
      // skip it.
      if(cursorImage == null) {
        backgroundTile = Image.createImage("/gfx_A/bckTl.png");
        for(int i = 0; i < statusIcons.length; i++)
          statusIcons[i] = loadPngFrame(18 + (i << 1), 18 + (i << 1) + 1, 0);

        atomsImage = Image.createImage("/gfx_A/atoms.png");
        // Example: a 200-pixel wide sheet holds 10 atom images per row.
        atomsPerRow = atomsImage.getWidth() / 20;
        cubeImage = Image.createImage("/gfx_A/cube.png");
        cursorImage = Image.createImage("/gfx_A/cursor.png");
        oneWayCellImage = Image.createImage("/gfx_A/oneWayCell.png");
        backdrop.add(tileRenderer);
        int i = tileMap.length;
        while(i-- != 0)
          tileMap[i] = animFrames[i][0];
        animFrame = 0;
      }
      switch(pendingCode) {
      case 0:
        loadLevel();
        resetLevel();
        break;

      case 1:
      case 2: {
        // The preview strip is prebuilt once per visit: a 20-pixel band from the first tile and
        // the rest from the second.
        levelPreviewImage = Image.createImage(240, 220);
        Graphics g = levelPreviewImage.getGraphics();
        tileImage(g, 0, 0, 240, 20, backgroundTile, 0, 0, 20, 20);
        tileImage(g, 0, 20, 240, levelPreviewImage.getHeight() - 20, backgroundTile, 20, 0, 20, 20);
        if(levelArrowImages[0] == null)
          for(int j = 0; j < 2; j++)
            levelArrowImages[j] = Image.createImage("/gfx_A/arrow" + j + ".png");

        arrowFrame = 0;
        ticker.setup(0, (26 - largeFont.lineHeight) / 2, 240, 3, smallFont);
        updateInfoText();
        slideX = 120;
        setSelection(10, 0);
        if(pendingCode == 2) {
          // start at the first unlocked, unfinished level
          levelIndex = 0;
          while(levelIndex < 30 && scores[levelIndex][3] != 1)
            levelIndex++;
          if(levelIndex == 30)
            levelIndex = 0;
        }
        // stateFlags 12 includes bit 4, so the first render paints the info rows.
        state = 4;
        stateFlags = 12;
        break;
      }

      case 3:
        restoreState();
        break;

      default:
        break;
      }
      playSoundGroup(1);
    } catch(Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds the info text for ticker: total score, then the level's best time, moves and score, with
   * dashes for missing records, parts separated by two spaces.
   */
  private void updateInfoText() {
    StringBuffer text = new StringBuffer(128);
    String separator = "  ";
    text.append(texts[50] + ": " + saveHelper.score + separator);
    text.append(texts[40] + (scores[levelIndex][0] != 0 ? formatTime(scores[levelIndex][0]) : "--:--") + separator);
    text.append(texts[41] + (scores[levelIndex][1] != 0 ? "" + scores[levelIndex][1] : "-") + separator);
    text.append(texts[42] + (scores[levelIndex][1] != 0 ? "" + scores[levelIndex][2] : "-"));
    ticker.setText(text.toString());
  }

  private void loadLevel() {
    try {
      // The file starts with one byte, then one short per level giving how far past that short the
      // level's record begins.
      DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/dat_A/dat" + levelIndex / 30 + ".dat"));
      datainputstream.skip(1 + (levelIndex % 30 << 1));
      datainputstream.skip(datainputstream.readShort());
      // Tileset number, two bytes not read here, then the start column and row.
      int i = datainputstream.read();
      datainputstream.skip(2L);
      // The tileset is replaced only when its number changes; the old image is released and
      // System.gc runs before the new one is created, so both need not be held at once.
      if(i != tilesetIndex) {
        tilesetImage = null;
        tileRenderer.tileImage = null;
        System.gc();
        tilesetIndex = i;
        tilesetImage = Image.createImage("/gfx_A/tlsB/tls" + i + ".png");
      }
      tileRenderer.setTileSet(tilesetImage, 20, 20, tileMap);
      startX = datainputstream.read();
      startY = datainputstream.read();
      // 13x15 tile map with a border around the 11x13 playfield
      i = 195;
      // Every cell starts as 28; playfield row r, column c lands at index (r + 1) * 13 + c + 1,
      // which is 14 for the first cell.
      byte bytes[] = new byte[195];
      while(i-- != 0)
        bytes[i] = 28;
      int k = 14;
      byte bytes1[] = new byte[11];
      for(int l = 0; l < 13; l++) {
        datainputstream.readFully(bytes1);
        System.arraycopy(bytes1, 0, bytes, k, 11);
        // The border cell right of each row gets 29 or 32 when this row's last cell is 27 or
        // below, depending on the row above, otherwise 33 when only the row above qualifies, else
        // stays 28.
        if(bytes[k + 11 - 1] <= 27)
          bytes[k + 11] = (byte)(27 + (l != 0 && bytes[k + 11 - 13 - 1] <= 27 ? 2 : 5));
        else
        if(l != 0 && bytes[k + 11 - 13 - 1] <= 27)
          bytes[k + 11] = 33;
        k += 13;
      }

      // Index 183 is row 14, column 1; the bottom border is set the same way from the cell above
      // and the one above-left.
      int i1 = 183;
      for(int j1 = 0; j1 < 12; j1++) {
        if(bytes[i1 - 13] <= 27)
          bytes[i1] = (byte)(27 + (j1 != 0 && bytes[i1 - 13 - 1] <= 27 ? 7 : 4));
        else
        if(j1 != 0 && bytes[i1 - 13 - 1] <= 27)
          bytes[i1] = 33;
        i1++;
      }

      // Wall bits must be taken before the tile values are rewritten below; a tile of 20 or less
      // is a wall. The walk runs from the last playfield cell at index 180 back to the first while
      // filling cellFlags from 142 down to 0.
      int j = 143;
      cellFlags = new byte[143];
      cellIndex = new byte[143];
      for(int k1 = 170; j != 0; k1 -= 13)
        for(int j1 = 11; j1-- != 0;) {
          j--;
          if(bytes[k1 + j1] <= 20)
            cellFlags[j] = 1;
        }

      // Tile values are rewritten for tileRenderer: 1..20 become -1..-20 and values above 27
      // become -(v - 7), so 28 becomes -21; 0 and 21..27 are kept.
      int k1 = 195;
      while(k1-- != 0) {
        byte byte0;
        if((byte0 = bytes[k1]) <= 20)
          bytes[k1] = (byte)-byte0;
        else
        if(byte0 > 27)
          bytes[k1] = (byte)-(byte0 - 7);
      }
      tileRenderer.setMap(13, 15, bytes);
      // Each direction cell sets bit 2 << d on its cell, so d = 0..3 gives 2, 4, 8 or 16, and gets
      // a sprite at its field position turned by transformTable[d].
      staticCells = new byte[datainputstream.read()][3];
      staticSprites = new Sprite[staticCells.length];
      for(int l1 = 0; l1 < staticCells.length; l1++) {
        datainputstream.readFully(staticCells[l1]);
        cellFlags[staticCells[l1][0] + staticCells[l1][1] * 11] |= 2 << staticCells[l1][2];
        staticSprites[l1] = new Sprite(oneWayCellImage, 20, 20);
        staticSprites[l1].setTransform(transformTable[staticCells[l1][2]]);
        staticSprites[l1].setPosition(staticCells[l1][0] * 20, staticCells[l1][1] * 20);
      }

      // cubes and bondPositions are sized here but filled by resetLevel or restoreState, so one of
      // those must follow.
      cubeSpots = new byte[datainputstream.read()][2];
      cubes = new short[cubeSpots.length][3];
      for(int i2 = 0; i2 < cubeSpots.length; i2++)
        datainputstream.readFully(cubeSpots[i2]);

      bondSpots = new byte[datainputstream.read()][4];
      bondPositions = new short[bondSpots.length][2];
      for(int j2 = 0; j2 < bondSpots.length; j2++)
        datainputstream.readFully(bondSpots[j2]);

      datainputstream.close();
      // Centres the banner in the playfield area below the 19-pixel top bar.
      ticker.setup(0, 19 + (282 - largeFont.lineHeight) / 2, 240, 3, largeFont);
    } catch(Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Opens the menu popup (screen 1) with selectedIndex as its row, or the molecule preview (screen
   * 2), and makes it the current mode.
   */
  private void setScreen(int screen, int selectedIndex) {
    int h;
    if(screen == 1) {
      menu.init(1, 5, 14, 0, 212, 243, smallFont, 6);
      menu.setColumnBounds(0, 0, 20);
      menu.setBackground(smallFont.lineHeight + menuGap, 0, 0xa04f6e, 0x88234a);
      menu.refresh();
      menu.select(selectedIndex, true);
      for(int j = 0; j < 5; j++)
        menu.setCellText(0, j, texts[j + 7]);

      // When the five rows do not fit, room is kept for a scroll icon above and below with 4
      // pixels of gap each, and the list starts below the upper one.
      if(menu.getContentHeight() > menu.getLength()) {
        int i = 2 * (arrowImages[0].getHeight() + 4);
        menu.setViewport(menu.getLength() - i, true);
        h = menu.getLength() + i;
      } else {
        h = menu.getContentHeight();
      }
    } else {
      // The preview is as tall as the template's rows at 20 pixels each.
      h = moleculeTemplates[levelIconIndex[levelIndex]][1] * 20;
    }

    setPopup(-1, -1, 220, popupTextOffset(h, true), texts[screen == 1 ? 12 : levelIconIndex[levelIndex] + 57], null);
    if(screen == 1) {
      menu.originY = getPopupTextX();
      if(menu.getContentHeight() > menu.getLength())
        menu.originY += arrowImages[0].getHeight() + 4;
      setSelection(2, -1);
    } else {
      popupColor = 0xbfbfbf;
      popupBorderColor = 0x818181;
      setSelection(-1, 11);
    }
    state = screen;
  }

  /**
   * Restarts the current level: cursor on the start cell, objects on their start cells, counters
   * at zero, mode set to play.
   */
  private void resetLevel() {
    cursorX = startX * 20;
    cursorY = startY * 20;
    cursorFrame = 0;
    cursorMode = 0;
    cursorShake = 0;
    int i = cellFlags.length;
    do {
      if(i-- == 0)
        break;
      // Keeps wall and direction bits and clears both object bits.
      cellFlags[i] = (byte)(cellFlags[i] & 0x1f);
      cellIndex[i] = -1;
    } while(true);
    i = cubeSpots.length;
    do {
      if(i-- == 0)
        break;
      byte col = cubeSpots[i][0];
      byte row = cubeSpots[i][1];
      // Each object goes into the grid and into its pixel position; moves and the completion test
      // rely on these matching.
      cellFlags[col + row * 11] |= 0x20;
      cellIndex[col + row * 11] = (byte)i;
      cubes[i][0] = (short)(col * 20);
      cubes[i][1] = (short)(row * 20);
    } while(true);
    for(int j = 0; j < bondSpots.length; j++) {
      byte col = bondSpots[j][0];
      byte row = bondSpots[j][1];
      cellFlags[col + row * 11] |= 0x40;
      cellIndex[col + row * 11] = (byte)j;
      bondPositions[j][0] = (short)(col * 20);
      bondPositions[j][1] = (short)(row * 20);
    }

    moveCount = 0;
    secondsElapsed = 0;
    // The first second passes after a full 25 updates.
    tickCounter = 25;
    timeDigits[2] = timeDigits[5] = 0;
    timeDigits[3] = 10;
    GlyphFont.encodeDecimal(levelTimeLimit[levelIndex] % 60, timeDigits, 0);
    GlyphFont.encodeDecimal(levelTimeLimit[levelIndex] / 60, timeDigits, 3);
    timeDigits[0] = 5;
    moveDigits[2] = moveDigits[3] = 0;
    GlyphFont.encodeDecimal(moveCount, moveDigits, 0);
    moveDigits[0] = 3;
    SpriteList.scrollX = 10;
    SpriteList.scrollY = 9;
    setSelection(0, 1);
    state = 0;
    stateFlags = 0;
    dirtyFlags |= 4;
  }

  /**
   * Maps a playfield pixel to its cell and returns its flags or object index. Anything outside
   * 0..219 by 0..259 reports 1, which the flag tests treat as a wall, so moves stop at the border
   * unless a wrap is set up. Example: (45, 30) is column 2, row 1, index 13.
   */
  private int getCellFlags(int i, int j, boolean flag) {
    if(i < 0 || i >= 220 || j < 0 || j >= 260)
      return 1;
    i = i / 20 + (j / 20) * 11;
    if(flag)
      return cellFlags[i];
    else
      return cellIndex[i];
  }

  /**
   * Writes flags and object index for the cell holding the pixel, with the same indexing as
   * getCellFlags.
   */
  private void setCell(int xpos, int ypos, int value, int index) {
    int i = xpos / 20 + (ypos / 20) * 11;
    cellFlags[i] = (byte)value;
    cellIndex[i] = (byte)index;
  }

  /**
   * Turns a direction cell's bit into the move: bits 2, 4, 8, 16 become 1, 2, 4, 8 (left, right,
   * up, down), and a cell with none yields 0, which stops the move. Returns the resulting
   * direction so callers see whether it changed. Example: flags 8 give 8 / 2 = 4, up.
   */
  private int setDirectionFromTile(int tile) {
    int direction = (tile & 0x1e) / 2;
    if(direction != (cursorMode & 0xf)) {
      cursorMode &= ~0xf;
      cursorMode |= direction;
    }
    return cursorMode & 0xf;
  }

  /**
   * Packs a game in play or in the menu into extraData: [0] level, time, moves and two SpriteList
   * values; [1] cursor mode, position and selection; [2] the column and row of each atom, then
   * each cube. Other modes save nothing.
   */
  public final void saveState() {
    if(state != 0 && state != 1)
      return;
    extraData = new byte[3][];
    byte data[] = new byte[11];
    extraData[0] = data;
    data[0] = (byte)levelIndex;
    writeInt(secondsElapsed, data, 1);
    writeShort((short)moveCount, data, 5);
    writeShort((short)SpriteList.scrollX, data, 7);
    writeShort((short)SpriteList.scrollY, data, 9);
    data = new byte[9];
    extraData[1] = data;
    writeInt(cursorMode, data, 0);
    writeShort((short)cursorX, data, 4);
    writeShort((short)cursorY, data, 6);
    data[8] = (byte)selectedIndex;
    data = new byte[(bondPositions.length + cubes.length) << 1];
    extraData[2] = data;
    int i = bondPositions.length << 1;
    for(int j = bondPositions.length; j-- != 0;) {
      i -= 2;
      // Positions are divided by 20, so an object caught mid-slide is saved at the cell its
      // coordinates truncate to.
      data[i] = (byte)(bondPositions[j][0] / 20);
      data[i + 1] = (byte)(bondPositions[j][1] / 20);
    }
    i = (bondPositions.length << 1) + (cubes.length << 1);
    for(int k = cubes.length; k-- != 0;) {
      i -= 2;
      data[i] = (byte)(cubes[k][0] / 20);
      data[i + 1] = (byte)(cubes[k][1] / 20);
    }
  }

  /**
   * Rebuilds a saved game from extraData and returns to play; loadLevel must run first because it
   * reallocates the grid and object arrays for the saved level.
   */
  private void restoreState() {
    byte data[] = extraData[0];
    levelIndex = extraData[0][0];
    loadLevel();
    secondsElapsed = readInt(data, 1);
    tickCounter = 25;
    moveCount = readShort(data, 5);
    SpriteList.scrollX = readShort(data, 7);
    SpriteList.scrollY = readShort(data, 9);
    data = extraData[1];
    cursorFrame = 0;
    cursorMode = readInt(data, 0);
    cursorX = readShort(data, 4);
    cursorY = readShort(data, 6);
    selectedIndex = data[8];
    // The grid is rebuilt from the saved cells as in resetLevel, atoms first, in the order
    // saveState wrote them.
    int i = cellFlags.length;
    do {
      if(i-- == 0)
        break;
      cellFlags[i] = (byte)(cellFlags[i] & 0x1f);
      cellIndex[i] = -1;
    } while(true);
    data = extraData[2];
    i = 0;
    int j = 0;
    do {
      if(j >= bondPositions.length)
        break;
      byte col = data[i];
      byte row = data[i + 1];
      cellFlags[col + row * 11] |= 0x40;
      cellIndex[col + row * 11] = (byte)j;
      bondPositions[j][0] = (short)(col * 20);
      bondPositions[j][1] = (short)(row * 20);
      j++;
      i += 2;
    } while(true);
    int k = 0;
    do {
      if(k >= cubes.length)
        break;
      byte col = data[i];
      byte row = data[i + 1];
      cellFlags[col + row * 11] |= 0x20;
      cellIndex[col + row * 11] = (byte)k;
      cubes[k][0] = (short)(col * 20);
      cubes[k][1] = (short)(row * 20);
      k++;
      i += 2;
    } while(true);
    if((cursorMode & 0x30) != 0) {
      // the carried object travels with the cursor
      if((cursorMode & 0x20) != 0) {
        // A sliding carried object is outside the grid during play, so the cell restored from its
        // saved position is cleared again; a carried object at rest keeps its cell.
        if((cursorMode & 0xf) != 0)
          setCell(bondPositions[selectedIndex][0], bondPositions[selectedIndex][1], getCellFlags(bondPositions[selectedIndex][0], bondPositions[selectedIndex][1], true) & 0x1e, -1);
        bondPositions[selectedIndex][0] = (short)cursorX;
        bondPositions[selectedIndex][1] = (short)cursorY;
      } else {
        if((cursorMode & 0xf) != 0)
          setCell(cubes[selectedIndex][0], cubes[selectedIndex][1], getCellFlags(cubes[selectedIndex][0], cubes[selectedIndex][1], true) & 0x1e, -1);
        cubes[selectedIndex][0] = (short)cursorX;
        cubes[selectedIndex][1] = (short)cursorY;
      }
    } else
    if((getCellFlags(cursorX, cursorY, true) & 0x60) != 0)
      cursorShake = 4;
    timeDigits[2] = timeDigits[5] = 0;
    timeDigits[3] = 10;
    GlyphFont.encodeDecimal((i = Math.max(levelTimeLimit[levelIndex] - secondsElapsed, 0)) % 60, timeDigits, 0);
    GlyphFont.encodeDecimal(i / 60, timeDigits, 3);
    timeDigits[0] = 5;
    moveDigits[2] = moveDigits[3] = 0;
    GlyphFont.encodeDecimal(moveCount, moveDigits, 0);
    moveDigits[0] = 3;
    setSelection(0, 1);
    state = 0;
    stateFlags = 0;
    // extraData is cleared so the saved data is not applied again.
    extraData = null;
    dirtyFlags |= 4;
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static {
    levelIconIndex = new byte[] {
      28, 0, 1, 29, 2, 3, 4, 5, 6, 7,
      8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
      18, 19, 20, 21, 22, 23, 24, 25, 26, 27
    };
    levelTimeLimit = new short[] {
      45, 45, 75, 150, 150, 150, 180, 180, 310, 180,
      360, 360, 300, 360, 210, 180, 240, 100, 270, 420,
      360, 540, 290, 620, 180, 340, 255, 540, 620, 760
    };
    levelGoalLow = new short[] {
      20, 20, 35, 75, 70, 75, 90, 90, 155, 90,
      180, 185, 145, 180, 100, 90, 120, 50, 135, 210,
      178, 267, 143, 310, 88, 170, 127, 270, 310, 380
    };
    levelGoalMid = new short[] {
      18, 18, 35, 49, 46, 46, 51, 49, 96, 59,
      71, 86, 42, 85, 68, 64, 61, 32, 61, 95,
      85, 94, 99, 172, 62, 74, 80, 112, 115, 120
    };
    // Row r holds the frames of animated tile r: column 0 is set at load, and drawHud steps all
    // rows through columns 0..3 together.
    animFrames = new byte[][] {
      {1, 35, 36, 37}, {2, 38, 39, 40}, {3, 41, 42, 43}, {4, 44, 45, 46},
      {5, 47, 48, 49}, {6, 50, 51, 52}, {7, 53, 54, 55}, {8, 56, 57, 58},
      {9, 59, 60, 61}, {10, 62, 63, 64}, {11, 65, 66, 67}, {12, 68, 69, 70},
      {13, 71, 72, 73}, {14, 74, 75, 76}, {15, 77, 78, 79}, {16, 80, 81, 82},
      {17, 83, 84, 85}, {18, 86, 87, 88}, {19, 89, 90, 91}, {20, 92, 93, 94},
      {28, 95, 96, 97}, {29, 98, 99, 100}, {30, 101, 102, 103}, {31, 104, 105, 106},
      {32, 107, 108, 109}, {33, 110, 111, 112}, {34, 113, 114, 115}
    };
    transformTable = new byte[] {
      Sprite.TRANS_MIRROR, Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT90
    };
    // A level's atom count must equal its template's triple count, since atom j takes triple j's
    // image and the completion test walks one triple per atom.
    moleculeTemplates = new byte[][] {
      {3, 1, 2, 0, 0, 10, 1, 0, 0, 2, 0},
      {3, 3, 4, 0, 0, 22, 1, 1, 11, 2, 1, 8, 0, 2},
      {3, 3, 3, 1, 0, 2, 0, 1, 20, 1, 1, 0, 2, 1, 1, 1, 2},
      {2, 3, 3, 0, 0, 3, 1, 0, 25, 0, 1, 26, 1, 1, 1, 0, 2, 1, 1, 2},
      {4, 3, 4, 0, 0, 7, 3, 0, 15, 1, 1, 16, 2, 1, 8, 0, 2, 9, 3, 2},
      {4, 4, 33, 0, 0, 34, 1, 0, 34, 2, 0, 35, 3, 0, 36, 0, 1, 37, 1, 1, 37, 2, 1, 38, 3, 1, 36, 0, 2, 37, 1, 2,
        37, 2, 2, 38, 3, 2, 39, 0, 3, 40, 1, 3, 40, 2, 3, 41, 3, 3},
      {4, 3, 3, 1, 0, 7, 3, 0, 2, 0, 1, 20, 1, 1, 16, 2, 1, 1, 1, 2, 9, 3, 2},
      {4, 3, 4, 0, 0, 7, 3, 0, 22, 1, 1, 23, 2, 1, 8, 0, 2, 9, 3, 2},
      {5, 4, 4, 0, 0, 7, 3, 0, 22, 1, 1, 23, 2, 1, 7, 4, 1, 8, 0, 2, 27, 3, 2, 8, 2, 3, 9, 4, 3},
      {4, 3, 4, 0, 0, 7, 3, 0, 22, 1, 1, 23, 2, 1, 8, 0, 2, 19, 3, 2},
      {5, 5, 49, 2, 0, 44, 1, 1, 45, 3, 1, 48, 0, 2, 50, 2, 2, 46, 4, 2, 43, 1, 3, 42, 3, 3, 47, 2, 4},
      {4, 3, 3, 1, 0, 3, 2, 0, 2, 0, 1, 20, 1, 1, 24, 2, 1, 11, 3, 1, 1, 1, 2},
      {4, 3, 3, 1, 0, 2, 0, 1, 20, 1, 1, 10, 2, 1, 0, 3, 1, 1, 1, 2},
      {7, 3, 3, 1, 0, 3, 2, 0, 3, 3, 0, 3, 4, 0, 3, 5, 0, 2, 0, 1, 20, 1, 1, 20, 2, 1, 20, 3, 1, 20, 4, 1, 20, 5,
        1, 0, 6, 1, 1, 1, 2, 1, 2, 2, 1, 3, 2, 1, 4, 2, 1, 5, 2},
      {4, 3, 3, 1, 0, 3, 2, 0, 2, 0, 1, 20, 1, 1, 20, 2, 1, 0, 3, 1, 1, 1, 2, 1, 2, 2},
      {4, 2, 12, 1, 0, 2, 0, 1, 28, 1, 1, 10, 2, 1, 0, 3, 1},
      {7, 4, 33, 3, 0, 34, 4, 0, 34, 5, 0, 32, 6, 0, 33, 2, 1, 40, 3, 1, 37, 4, 1, 41, 5, 1, 33, 1, 2, 37, 2, 2,
        34, 3, 2, 41, 4, 2, 31, 0, 3, 40, 1, 3, 40, 2, 3, 41, 3, 3},
      {6, 5, 4, 1, 0, 7, 4, 0, 22, 2, 1, 23, 3, 1, 2, 0, 2, 16, 1, 2, 15, 4, 2, 0, 5, 2, 22, 2, 3, 23, 3, 3, 8, 1,
        4, 9, 4, 4},
      {5, 3, 4, 0, 0, 3, 2, 0, 7, 4, 0, 15, 1, 1, 20, 2, 1, 16, 3, 1, 8, 0, 2, 1, 2, 2, 9, 4, 2},
      {6, 5, 4, 2, 0, 7, 5, 0, 4, 0, 1, 22, 3, 1, 23, 4, 1, 22, 1, 2, 23, 2, 2, 7, 4, 2, 9, 5, 2, 8, 0, 3, 27, 3,
        3, 8, 2, 4, 9, 4, 4},
      {6, 4, 4, 1, 0, 7, 3, 0, 7, 5, 0, 27, 2, 1, 13, 4, 1, 13, 1, 2, 27, 3, 2, 8, 0, 3, 8, 2, 3, 9, 4, 3},
      {4, 4, 31, 0, 0, 34, 1, 0, 34, 2, 0, 35, 3, 0, 33, 0, 1, 38, 1, 1, 36, 2, 1, 38, 3, 1, 36, 0, 2, 37, 1, 2,
        40, 2, 2, 41, 3, 2, 39, 0, 3, 40, 1, 3, 32, 2, 3},
      {6, 3, 3, 1, 0, 3, 4, 0, 2, 0, 1, 20, 1, 1, 17, 2, 1, 18, 3, 1, 20, 4, 1, 0, 5, 1, 1, 1, 2, 1, 4, 2},
      {6, 4, 4, 1, 0, 7, 4, 0, 4, 0, 1, 22, 2, 1, 23, 3, 1, 7, 5, 1, 27, 1, 2, 27, 4, 2, 8, 0, 3, 9, 2, 3, 8, 3,
        3, 9, 5, 3},
      {5, 4, 3, 1, 0, 3, 2, 0, 3, 3, 0, 2, 0, 1, 20, 1, 1, 20, 2, 1, 20, 3, 1, 0, 4, 1, 14, 1, 2, 14, 2, 2, 14, 3,
        2, 1, 1, 3, 1, 2, 3, 1, 3, 3},
      {5, 5, 4, 1, 0, 7, 3, 0, 4, 0, 1, 27, 2, 1, 7, 4, 1, 27, 1, 2, 27, 3, 2, 8, 0, 3, 27, 2, 3, 9, 4, 3, 8, 1,
        4, 9, 3, 4},
      {6, 5, 4, 3, 0, 7, 5, 0, 4, 1, 1, 27, 4, 1, 4, 0, 2, 22, 2, 2, 23, 3, 2, 9, 5, 2, 27, 1, 3, 9, 4, 3, 8, 0,
        4, 9, 2, 4},
      {7, 5, 49, 1, 0, 49, 3, 0, 49, 5, 0, 48, 0, 1, 43, 2, 1, 42, 4, 1, 46, 6, 1, 46, 1, 2, 50, 3, 2, 48, 5, 2,
        48, 0, 3, 44, 2, 3, 45, 4, 3, 46, 6, 3, 47, 1, 4, 47, 3, 4, 47, 5, 4},
      {2, 1, 31, 0, 0, 32, 1, 0},
      {3, 3, 49, 1, 0, 48, 0, 1, 46, 2, 1, 47, 1, 2}
    };
  }
}
